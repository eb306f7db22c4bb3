/*
 * Packs named files from a directory into a zip written to a caller's stream, and unpacks a zip
 * stream into a directory. zip reports any failure as false after printing the stack trace, while
 * unzip throws. unzip stops with an IOException at the first entry whose resolved path lies
 * outside the target directory; files written before it stay in place.
 */
package no.ob.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Compress {

    /**
     * Chunk size for both the buffered streams and the copy array in zip.
     */
    private static final int BUFFER = 2048;

    /*************************************************************
     * Zip files; false when a file could not be read or written
     **************************************************************/
    public static boolean zip(File dir, String[] files, OutputStream os) {
        try {
            BufferedInputStream origin = null;
            ZipOutputStream zipout =
                new ZipOutputStream(new BufferedOutputStream(os, BUFFER));
            byte data[] = new byte[BUFFER];

            // Each name is resolved against dir and also used unchanged as the entry name, so
            // "a/b.txt" keeps its subfolder inside the archive.
            for (int i = 0; i < files.length; i++) {
                FileInputStream fileInStream = new FileInputStream(new File(dir, files[i]));
                origin = new BufferedInputStream(fileInStream, BUFFER);

                ZipEntry entry = new ZipEntry(files[i]);
                zipout.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zipout.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the zip stream writes the archive's end and also closes os.
            zipout.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /*************************************************************
     * UnZip Zip Files
     **************************************************************/
    public static void unzip(InputStream is, File dir) throws FileNotFoundException, IOException {
        ZipInputStream zipin = new ZipInputStream(is);
        ZipEntry zipEntry = null;
        String dirPath = dir.getCanonicalPath();

        while ((zipEntry = zipin.getNextEntry()) != null) {
            File file = new File(dir, zipEntry.getName());
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." and links; appending the separator keeps a sibling such
            // as "/data/out2" from matching dir "/data/out".
            if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
                zipin.close();
                throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
            }

            if (zipEntry.isDirectory()) {
                file.mkdirs();
            } else {
                // Creates parent folders for file entries that arrive without a directory entry
                // before them.
                file.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(file);
                int read = 0;
                try {
                    // Reads the current entry one byte at a time; read returns -1 at the end of
                    // that entry.
                    while ((read = zipin.read()) != -1) {
                        fout.write(read);
                    }
                } finally {
                    fout.close();
                }
                zipin.closeEntry();
            }
        }
        zipin.close();
    }

}
