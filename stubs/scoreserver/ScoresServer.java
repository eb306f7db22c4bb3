/*
 * Stand-in for the game's scores server, not the server itself: a plain HTTP server on this
 * machine (127.0.0.1) that keeps the rows in SQLite (sqlite-jdbc) in the table
 * flies(name, nbr, hit, score) and answers the SQL that FusionDb sends it:
 *   GET  /req.php?sql=<url-encoded select>  ->  {"rows":[[...],...]}
 *   POST /exec.php, form body sql=<statement> ->  {"rows":[]}
 * A failing statement answers {"error":"<message>"}.
 * By hand: main(port [, database file]); the rows are kept in memory unless a file is given.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoresServer {
    private HttpServer mServer;
    private Connection mDb;

    /** Starts on the port (0: a free one) and returns the port it listens on. */
    public int start(int port) throws Exception {
        return start(port, ":memory:");
    }

    public int start(int port, String file) throws Exception {
        mDb = DriverManager.getConnection("jdbc:sqlite:" + file);
        try (Statement st = mDb.createStatement()) {
            st.execute("create table if not exists flies (name, nbr, hit, score)");
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/req.php", ex -> answer(ex, ex.getRequestURI().getRawQuery(), true));
        mServer.createContext("/exec.php", ex -> answer(ex,
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false));
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() throws Exception {
        mServer.stop(0);
        mDb.close();
    }

    private void answer(HttpExchange ex, String form, boolean query) throws IOException {
        String json;
        try (Statement st = mDb.createStatement()) {
            String sql = null;
            for (String pair : form == null ? new String[0] : form.split("&"))
                if (pair.startsWith("sql="))
                    sql = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            JSONArray rows = new JSONArray();
            if (query) {
                ResultSet rs = st.executeQuery(sql);
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    JSONArray row = new JSONArray();
                    for (int i = 1; i <= columns; i++)
                        row.put(rs.getObject(i));
                    rows.put(row);
                }
            } else {
                st.execute(sql);
            }
            json = "{\"rows\":" + rows + "}";
        } catch (Exception e) {
            json = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = new ScoresServer().start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : ":memory:");
        System.out.println("Scores server on http://127.0.0.1:" + port);
    }
}
