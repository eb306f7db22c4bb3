/*
 * Sends a GET or a form POST and returns the answer's body decoded as UTF-8. Both paths go through
 * open, which sets the timeouts, and then answer, which checks the status, reads the body and
 * disconnects.
 */
package no.ob.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) calls that return the answer's body as text. A failed connection or an error
 * status throws to the caller.
 */
public class NetUtils {
    /**
     * Milliseconds, used for both the connect and the read timeout, so a slow server can hold a
     * call for 15 s before connecting and again for each stalled read.
     */
    private static final int TIMEOUT = 15000;

    public static String get(String url) throws IOException {
        return answer(open(url));
    }

    /**
     * Posts the body as a form (application/x-www-form-urlencoded).
     */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        // Output must be enabled before getOutputStream is asked for; the body is written and
        // closed before answer reads the status.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        os.write(body.getBytes("UTF-8"));
        os.close();
        return answer(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String answer(HttpURLConnection conn) throws IOException {
        try {
            // Asking for the response code is what sends the request; any status of 400 or more
            // throws with the code and URL, while lower codes go on to read the body.
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyStream(in, out);
            return out.toString("UTF-8");
        } finally {
            // Runs after a normal return and after a thrown error alike.
            conn.disconnect();
        }
    }
}
