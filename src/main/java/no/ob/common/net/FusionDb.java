/*
 * Sends SQL to two scripts under a base URL. Queries go as a URL-encoded GET to req.php, and their
 * JSON reply becomes a GoogleResultSetJson. Other statements go as a form POST to exec.php. Both
 * replies pass through checkError, which throws if an error marker appears near the start.
 */
package no.ob.common.net;

import java.net.URLEncoder;
import java.util.Calendar;

import no.ob.common.util.NetUtils;

public class FusionDb {

    private String mExec, mReq;

    /**
     * The script names are added with a leading slash, so the base URL should not end in one.
     */
    public FusionDb(String url) {
        mExec = url+"/exec.php";
        mReq = url+"/req.php";
    }

    /**
     * Returns epoch milliseconds, the same unit getTimestamp parses back from a cell.
     */
    public static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private String queryString(String sql) throws Exception {
        String urlStr = URLEncoder.encode(sql);
        String request = mReq+"?sql="+urlStr;
        String response = NetUtils.get(request);
        checkError(response);
        return response;
    }

    public GoogleResultSet query(String sql) throws Exception {
        String json = queryString(sql);
        return new GoogleResultSetJson(json);
    }

    public void exec(String sql) throws Exception {
        String response = NetUtils.post(mExec, "sql="+URLEncoder.encode(sql));
        checkError(response);
    }

    /**
     * Only an "error" found within the first 15 characters counts, and index 0 is skipped. For
     * {"error":"message"} the text between the quotes after the colon becomes the message.
     */
    private void checkError(String response) throws Exception {
        int v = response.indexOf("error");
        if (v > 0 && v < 15) {
            int e = response.indexOf('}', v);
            // The offset 8 skips error":" and e - 1 drops the closing quote. For {"error":"bad"},
            // v is 2 and e is 14, so substring(10, 13) gives bad.
            String error = response.substring(v + 8, e - 1).replaceAll("&#39;", "'");
            throw new Exception(error);
        }
    }

    public void logout() {
    }
}
