package no.ob.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

  /**
   * Copy a file to another file.
   * @param source Name of source file.
   * @param destination Name of destination file.
   * @throws IOException If copy fails.
   */
  public static void copyFile(String source, String destination) throws IOException {
    // The input stream is opened before the output stream, so a missing source throws before the
    // destination file is created or truncated.
    copyStream(new FileInputStream(source), new FileOutputStream(destination));
  }

  /**
   * Copy a file to another file
   * @param source Source file.
   * @param destination Destination file.
   * @throws IOException If copy fails.
   */
  public static void copyFile(File source, File destination) throws IOException {
    copyStream(new FileInputStream(source), new FileOutputStream(destination));
  }

  /**
   * Copy an InputStream to an OutputStream.
   * Both streams are closed.
   * @param in InputStream
   * @param out OutputStream.
   * @throws IOException If Copy fails.
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    // Both streams are closed, also when read or write throws.
    try {
      rawCopyStream(in, out);
    } finally {
      in.close();
      out.close();
    }
  }

  /**
   * Copy an InputStream to an OutputStream.
   * Both streams are NOT closed.
   * @param in InputStream
   * @param out OutputStream.
   * @throws IOException If Copy fails.
   */
  public static void rawCopyStream(InputStream in, OutputStream out) throws IOException {
    // The caller keeps ownership of both streams and must close them. Loops until read returns -1
    // at end of stream; a read of 0 bytes would also end the copy.
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0){
      out.write(buf, 0, len);
    }
  }

  /**
   * Deletes only direct children; a non-empty subdirectory is left in place. listFiles returns
   * null when path is not a directory, which throws NullPointerException here.
   */
  public static void deleteAllFiles(File path) {
    for (File f : path.listFiles()) {
      f.delete();
    }
  }

  /**
   * Return an external storage File  
   * @param subDir Public directory type
   * @return File object on external storage
   */
  public static File externalPath(final String subDir) {
    // The directory may not exist yet; nothing here creates it.
    return Environment.getExternalStoragePublicDirectory(subDir);
  }

  /**
   * Returns a File on the application internal disk space
   * @param context Application context
   * @param subDir Name of folder or file
   * @return File object on internal storage
   */
  public static File dataPath(final Context context, final String subDir) {
    // Builds a path under the app's private files directory without creating it.
    return new File(context.getFilesDir(), subDir);
  }

  /**
   * Get an application asset as an InputStream
   * @param context Application context 
   * @param subDir Name of folder or file
   * @return InputStream
   * @throws IOException If InputStream cannot be created.
   */
  public static InputStream assetPath(final Context context, final String subDir) throws IOException {
    return context.getAssets().open(subDir);
  }

  /**
   * Returns the entry names directly under subDir in the assets, not full paths.
   */
  public static String[] assetList(final Context context, final String subDir) throws IOException {
    return context.getAssets().list(subDir);
  }

  /**
   * Strip extensions from a file name.
   * @param fName Name of file
   * @return Name of file without extension
   */
  public static String getBaseFile(String fName) {
    // The parent directories are dropped first, so a dot in a folder name cannot be taken as the
    // extension.
    File f = new File(fName);
    fName = f.getName();
    int index = fName.lastIndexOf('.');
    // index > 0 keeps hidden names like ".profile" whole; "a.tar.gz" gives "a.tar".
    return index > 0 ? fName.substring(0, index) : fName ;  
  }  

  /**
   * Strip extension from a file path.
   * @param fName Name of file
   * @return Absolute path of file without extension
   */
  public static String getBasePath(final String fName) {
    File f = new File(fName);
    String fPath = f.getAbsolutePath();
    int index = extensionDot(fPath);
    return index  > 0 ? fPath.substring(0, index) : fPath ;  
  }  

  /**
   * Get the extension from a file name.
   * @param fName Name of file
   * @return Extension without the leading dot.
   */
  public static String getExtention(final String fName) {
    int index = extensionDot(fName);
    // A leading-dot name like ".bashrc" yields "", and "a.tar.gz" yields "gz".
    return index  > 0 ? fName.substring(index+1) : "" ;  
  }  

  /**
   * The index of the dot that starts the extension of the path's last name, or -1 when it has
   * none: a dot in a folder name or at the start of the name does not count.
   */
  private static int extensionDot(final String path) {
    int index = path.lastIndexOf('.');
    return index > path.lastIndexOf(File.separatorChar) + 1 ? index : -1;
  }

  /**
   * Create a simple text file.
   * @param file Name of file.
   * @param text Text to write to the file.
   * @throws IOException If write fails.
   */
  public static void makeTextFile(File file, String text) throws IOException {
    FileOutputStream fos = new FileOutputStream(file);
    // getBytes uses the platform default charset, while readText decodes as UTF-8.
    try {
      fos.write(text.getBytes());
    } finally {
      fos.close();
    }
  }

  /**
   * Read UTF-8 text from an InputStream
   * @param st InputStream to read.
   * @return Text read.
   * @throws IOException If read operation fails.
   */
  public static String readText(InputStream st) throws IOException {
    // The stream is closed by readBytes.
    return new String(readBytes(st),"UTF-8");
  }

  private static byte[] readBytes(InputStream input) throws IOException {
    // Reads to the end of the stream, since available() is only an estimate and a single read may
    // return fewer bytes.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    copyStream(input, buffer);
    return buffer.toByteArray();
  }

  public static String stripExt(final String fName) {
    // Unlike getBaseFile, the directory part is kept.
    int index = extensionDot(fName);
    return index > 0 ? fName.substring(0,index) : fName;
  }

  /**
   * Match a filename to its mime type. Returns "text/*" if unknown.
   * @param url Name or HTML link.
   * @param text If false, "text/plain" is always returned.
   * @return Mime type of requested url.
   */
  public static String getMime(final String url, boolean text) {
    final String lurl = url.toLowerCase();
    if (!text) return "text/plain";
    else if (lurl.endsWith(".pdf")) return "application/pdf";
    else if (lurl.endsWith(".doc")) return "application/msword";
    else if (lurl.endsWith(".docx")) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";    
    else if (lurl.endsWith(".tar")) return "application/x-tar";
    else if (lurl.endsWith(".tgz")) return "application/x-tgz";
    else if (lurl.endsWith(".gz")) return "application/x-gzip";
    else if (lurl.endsWith(".bz2")) return "application/x-bzip2";
    else if (lurl.endsWith(".zip")) return "application/zip";
    else if (lurl.endsWith(".js")) return "application/x-javascript";
    else if (lurl.endsWith(".crt") | lurl.endsWith(".cer") | lurl.endsWith(".der") |
        lurl.endsWith(".pem")) return  "application/x-x509-ca-cert";
    else if (lurl.endsWith(".bin")) return "application/octet-stream";
    else if (lurl.endsWith(".ps")) return "application/postscript";
    else if (lurl.endsWith(".xls")) return "application/vnd.ms-excel";   
    else if (lurl.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    else if (lurl.endsWith(".ppsx")) return "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
    else if (lurl.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    else if (lurl.endsWith(".jpg") || lurl.endsWith(".png") || lurl.endsWith(".gif") || lurl.endsWith(".jpeg") || 
        lurl.endsWith(".bmp") || lurl.endsWith(".ico")) return "image/*";
    else if (lurl.endsWith(".mkv")) return "video/mkv";
    else if (lurl.endsWith(".mp4")) return "video/mp4";
    else if (lurl.endsWith(".webm")) return "video/webm";
    else if (lurl.endsWith(".avi") || lurl.endsWith(".mpg") || lurl.endsWith(".flv") ||
        lurl.endsWith(".mov") || lurl.endsWith(".ogg") || lurl.endsWith(".mkv")) return "video/*";
    else if (lurl.endsWith(".mp3")) return "audio/mpeg";
    else if (lurl.endsWith(".ogg")) return "audio/ogg";
    else if (lurl.endsWith(".wav")) return "audio/vnd.wave";
    else if (lurl.endsWith(".htm") || lurl.endsWith(".html")) return "text/html";
    else if (lurl.endsWith(".pps") || lurl.endsWith(".ppt")) return "application/vnd.ms-powerpoint";
    else if (lurl.endsWith(".weba") || lurl.endsWith(".au") || lurl.endsWith(".aif") || lurl.endsWith(".wma") ||
        lurl.endsWith(".aiff")) return "audio/*";
    else if (lurl.endsWith(".p7m")) return "application/pkcs7-mime";
    else if (lurl.endsWith(".p7s")) return "application/pkcs7-signature";
    else if (lurl.endsWith(".pgp")) return "application/pgp-signature";
    else if (lurl.endsWith(".xml")) return "application/xml";
    else if (lurl.endsWith(".epub")) return "application/epub+zip";
    else if (lurl.endsWith(".apk")) return "application/vnd.android.package-archive";
    else if (lurl.endsWith(".exe")) return "application/octet-stream";
    else if (lurl.endsWith(".gtar")) return "application/x-gtar";
    else if (lurl.endsWith(".mid") || lurl.endsWith(".midi")) return "audio/midi";
    else if (lurl.endsWith(".qt")) return "video/quicktime";
    else if (lurl.endsWith(".sh")) return "application/x-sh";
    else if (lurl.endsWith(".tif") || lurl.endsWith(".tiff")) return "image/tiff";
    else if (lurl.endsWith(".bin")) return "application/octet-stream";
    else if (lurl.endsWith(".json")) return "application/json";
    else return "text/*";
  }

}
