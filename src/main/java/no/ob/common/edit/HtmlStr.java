/*
 * Builds a styled string from HTML through Html.fromHtml, using a custom image getter and tag
 * handler. Both keep their state in static fields, so every instance shares the settings and
 * stacks. setMetrics must run before network images load, because their sizing reads mContext and
 * mMetrics. setPictureDir must run before any cid: image, and setBaseUrl and timeouts are
 * optional. Network bitmaps are scaled to fit the screen; file images get their intrinsic size
 * times the density. The tag handler records the body bgcolor, removes style content, turns table
 * cells into tabs and rows into lines, and spans ul content with bullets.
 */
package no.ob.common.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.XMLReader;

public class HtmlStr extends SpannableString {
    private static String mBaseUrl;
    protected static File mPictureDir;
    protected static int mBgColor;
    private static Context mContext;
    protected static float mDensity;
    private static DisplayMetrics mMetrics;
    /**
     * Set when a td closes and cleared when a tr opens, so a closing tr adds a newline only if the
     * row had at least one cell.
     */
    protected static boolean mTr;
    protected static int mw;
    /**
     * Output offsets at which the currently open style tags began.
     */
    protected static Stack<Integer> mStack = new Stack<>();
    /**
     * Bullet spans of open ul tags, popped in reverse order as they close.
     */
    protected static Stack<Object> mFormatStack = new Stack<>();
    protected static int mConnTime = 5000;
    protected static int mReadTime = 5000;
    /**
     * Shared scratch rectangle for setBounds.
     */
    protected static Rect mRect = new Rect();
    private static Html.ImageGetter mImgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            InputStream is;
            Drawable drawable = null;
            // false: the bounds are still to be taken from the drawable's intrinsic size
            boolean sized = true;
            try {
                // The file is looked up by the text after "cid:". If nothing matches,
                // findPictureFile returns null, the stream constructor throws, and the catch below
                // returns null.
                if (source.startsWith("cid:")) {
                    File f = HtmlStr.findPictureFile(source.substring(4));
                    is = new FileInputStream(f);
                    drawable = Drawable.createFromStream(is, source.substring(5));
                    is.close();
                    sized = false;
                } else if (source.startsWith("file:")) {
                    // The path is the text after "file:", e.g. "file:/sdcard/a.png" gives
                    // "/sdcard/a.png".
                    File f = new File(source.substring(5)).getAbsoluteFile();
                    String path = f.getAbsolutePath();
                    drawable = Drawable.createFromPath(path);
                    sized = false;
                } else if (source.startsWith("http")) {
                    URLConnection conn = new URL(source).openConnection();
                    conn.setConnectTimeout(HtmlStr.mConnTime);
                    conn.setReadTimeout(HtmlStr.mReadTime);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half the width and half the height, a quarter of the pixels.
                    options.inSampleSize = 2;
                    is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(HtmlStr.mContext.getResources(), bitmap);
                        setBounds(drawable, bitmap.getWidth(), bitmap.getHeight());
                    } else {
                        sized = false;
                    }
                } else if (HtmlStr.mBaseUrl != null) {
                    URLConnection urlConn = new URL(HtmlStr.mBaseUrl + source).openConnection();
                    urlConn.setConnectTimeout(HtmlStr.mConnTime);
                    urlConn.setReadTimeout(HtmlStr.mReadTime);
                    is = urlConn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // If decoding fails, drawable stays null and null is returned.
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(HtmlStr.mContext.getResources(), bitmap);
                        setBounds(drawable, bitmap.getWidth(), bitmap.getHeight());
                    }
                } else {
                    drawable = Drawable.createFromPath(source);
                    sized = false;
                }
            } catch (Throwable x) {
                Log.e("ImageGetter", x.getMessage(), x);
                return drawable;
            }
            try {
                // Intrinsic size times density, e.g. 100x50 at density 2.0 gives 200x100. Without
                // setMetrics the scale stays 1.
                if (!sized && drawable != null) {
                    float scale = 1.0f;
                    if (HtmlStr.mMetrics != null) {
                        scale = HtmlStr.mMetrics.density;
                    }
                    int iw = drawable.getIntrinsicWidth();
                    int ih = drawable.getIntrinsicHeight();
                    int w = (int) (iw * scale);
                    int h = (int) (ih * scale);
                    drawable.setBounds(0, 0, w, h);
                }
            } catch (Throwable x) {
                Log.e("ImageGetter", x.getMessage(), x);
            }
            return drawable;
        }

        // Keeps the current top-left and sizes the drawable to density size times scale, which
        // defaults to 2. If the doubled size exceeds the screen's short side, scale becomes (side
        // - 100) / scaled size. Example in portrait at width 1080 and density 3: bitmap width 200
        // gives 600, and 1200 > 1080, so scale is 980/600 and the width is 980. Width 150 gives
        // 450; 900 fits, so the width is 900. Throws if setMetrics was never called.
        private void setBounds(Drawable drawable, float bmWidth, float bmHeight) {
            drawable.copyBounds(HtmlStr.mRect);
            float scaledWidth = bmWidth * HtmlStr.mMetrics.density;
            float scaledHeight = bmHeight * HtmlStr.mMetrics.density;
            float scale = 2.0f;
            if (HtmlStr.mMetrics.widthPixels > HtmlStr.mMetrics.heightPixels) {
                if (scaledHeight * 2.0f > HtmlStr.mMetrics.heightPixels) {
                    scale = (HtmlStr.mMetrics.heightPixels - 100) / scaledHeight;
                }
            } else if (scaledWidth * 2.0f > HtmlStr.mMetrics.widthPixels) {
                scale = (HtmlStr.mMetrics.widthPixels - 100) / scaledWidth;
            }
            HtmlStr.mRect.bottom = (int) (HtmlStr.mRect.top + (scaledHeight * scale));
            HtmlStr.mRect.right = (int) (HtmlStr.mRect.left + (scaledWidth * scale));
            drawable.setBounds(HtmlStr.mRect);
        }
    };
    private static Html.TagHandler mTagHandler = new Html.TagHandler() {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            try {
                // The tag's position in the text built so far.
                int len = output.length();
                // Only an opening body tag with bgcolor matters. An unparseable colour throws, the
                // exception is ignored, and the previous mBgColor is kept.
                if (tag.equalsIgnoreCase("body")) {
                    if (opening) {
                        try {
                            Hashtable<String, String> data = getAttribute(xmlReader);
                            if (data.containsKey("bgcolor")) {
                                HtmlStr.mBgColor = Color.parseColor(data.get("bgcolor"));
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                        return;
                    }
                    return;
                } else if (tag.equalsIgnoreCase("style")) {
                    if (opening) {
                        HtmlStr.mStack.push(len);
                    } else {
                        // Removes the style tag's content, e.g. open at 10 and close at 40 deletes
                        // offsets 10 to 39; nested style tags pair through the stack.
                        output.delete(HtmlStr.mStack.pop().intValue(), len);
                    }
                } else if (tag.equalsIgnoreCase("td")) {
                    if (opening) {
                        // Each cell starts with a tab, so the cells of a row appear tab-separated
                        // on one line.
                        output.append('\t');
                    } else {
                        HtmlStr.mTr = true;
                        return;
                    }
                } else if (tag.equalsIgnoreCase("tr")) {
                    if (opening) {
                        HtmlStr.mTr = false;
                    } else if (HtmlStr.mTr) {
                        output.append("\n");
                    }
                } else if (tag.startsWith("ul")) {
                    if (opening) {
                        processBullet(opening, output);
                    } else if (!HtmlStr.mFormatStack.isEmpty()) {
                        applySpan(output, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // For any other tag, the style attribute is only logged; a failed attribute
                    // read is ignored.
                    try {
                        Hashtable<String, String> data = getAttribute(xmlReader);
                        if (data != null && data.containsKey("style")) {
                            String style = data.get("style");
                            if (style != null) {
                                Log.i("STYLE", style);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                }
            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
            }
        }

        // Reads the attributes of the current element from the parser's internal fields by reflection
        private Hashtable<String, String> getAttribute(Object o) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
            Hashtable<String, String> data = new Hashtable<>();
            Field fld = o.getClass().getDeclaredField("theNewElement");
            fld.setAccessible(true);
            Object el = fld.get(o);
            Field attrField = el.getClass().getDeclaredField("theAtts");
            attrField.setAccessible(true);
            Object baseAttr = attrField.get(el);
            Field dataField = baseAttr.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] fields = (String[]) dataField.get(baseAttr);
            Field lenField = baseAttr.getClass().getDeclaredField("length");
            lenField.setAccessible(true);
            int length = ((Integer) lenField.get(baseAttr)).intValue();
            for (int i = 0; i < length; i++) {
                int ix = i * 5;
                data.put(fields[ix + 1].trim(), fields[ix + 4].trim());
            }
            return data;
        }

        private void processBullet(boolean opening, Editable output) {
            int len = output.length();
            // The argument is the bullet's gap width.
            BulletSpan span = new BulletSpan(2);
            HtmlStr.mFormatStack.add(span);
            // SPAN_MARK_MARK is the flag getLast looks for to find the open marker.
            output.setSpan(span, len, len, Spanned.SPAN_MARK_MARK);
        }

        // The popped object is normally the same BulletSpan as the marker found. It is re-attached
        // from the marker's start to len, e.g. ul opened at 5 and closed at 30 spans 5 to 30. An
        // empty list (start equals len) gets no span.
        private void applySpan(Editable output, int len, int flags) {
            Object obj = HtmlStr.mFormatStack.pop();
            Object span = getLast(output, obj.getClass());
            int where = output.getSpanStart(span);
            output.removeSpan(span);
            if (where != len) {
                output.setSpan(obj, where, len, flags);
            }
        }

        // Searches from the end for a span whose flags are exactly SPAN_MARK_MARK. Closed lists
        // already carry SPAN_EXCLUSIVE_EXCLUSIVE, so with nested lists the innermost open one is
        // found.
        private Object getLast(Editable text, Class<?> kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length != 0) {
                for (int i = objs.length; i > 0; i--) {
                    if (text.getSpanFlags(objs[i - 1]) == Spanned.SPAN_MARK_MARK) {
                        return objs[i - 1];
                    }
                }
                return null;
            }
            return null;
        }
    };

    public HtmlStr(String source) {
        // Parsing happens here; the spans of the parsed result are copied into this string.
        // mBgColor holds the last body colour parsed.
        super(Html.fromHtml(source, mImgGetter, mTagHandler));
    }

    public static void setPictureDir(File dir) {
        // White is the reset value until a body bgcolor is parsed.
        mBgColor = Color.WHITE;
        // findPictureFile lists this directory, so it must be set before any cid: image loads.
        mPictureDir = dir;
    }

    public static File findPictureFile(String cid) {
        // Only the part after the last slash is matched, but a slash at index 0 is kept.
        int ix = cid.lastIndexOf('/');
        if (ix > 0) {
            cid = cid.substring(ix + 1);
        }
        final String fileName = cid;
        // Prefix match, so "logo" matches "logo.png" or "logo2.gif"; the first entry in listFiles
        // order is used.
        File[] list = mPictureDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(fileName);
            }
        });
        // No match gives null.
        if (list.length > 0) {
            return list[0];
        }
        return null;
    }

    public static void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public static void setMetrics(Context context) {
        mContext = context;
        // Metrics are read once here, and setBounds reads them for each network image.
        mMetrics = context.getResources().getDisplayMetrics();
    }

    public static int getBgColor() {
        return mBgColor;
    }

    /**
     * Both values are in milliseconds and apply to http and base-URL image connections; each
     * defaults to 5000.
     */
    public static void timeouts(int conTimeout, int readTimeout) {
        mConnTime = conTimeout;
        mReadTime = readTimeout;
    }
}
