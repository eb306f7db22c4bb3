/*
 * Robolectric test of FusionDb against a local HTTP server. Query results are walked with
 * GoogleResultSet, exec sends its statement, and an error in the answer throws.
 */
package no.ob.common.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FusionDbTest {

    @Test
    public void queryWalksTheRowsExecPostsAndAnErrorThrows() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back when the FusionDb is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // POST requests carry the form in the body and others in the query string; the first
            // four characters are dropped before the statement is URL-decoded.
            String form = ex.getRequestMethod().equals("POST")
                    ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : ex.getRequestURI().getRawQuery();
            String sql = URLDecoder.decode(form.substring(4), "UTF-8");
            seen.add(ex.getRequestURI().getPath() + " " + sql);
            // The error answer still has status 200, so the exception can come only from the JSON
            // error field.
            byte[] body = (sql.startsWith("bad") ? "{\"error\":\"no such table: x\"}"
                    : "{\"rows\":[[\"ann\",5,2.5,1700000000000],[\"bob\",7,-1,0]]}").getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            FusionDb db = new FusionDb("http://127.0.0.1:" + server.getAddress().getPort());
            GoogleResultSet rs = db.query("select * from flies where name='a&b'");
            assertEquals(4, rs.getColumnCount());
            assertTrue(rs.next());
            assertEquals("ann", rs.getString(0));
            assertEquals(5, rs.getInt(1));
            assertEquals(2.5, rs.getDouble(2), 0);
            assertEquals(1700000000000L, rs.getTimestamp(3).getTime());
            // Column 0 holds a string, so no timestamp is expected from it.
            assertNull(rs.getTimestamp(0));
            assertTrue(rs.next());
            assertFalse(rs.next());
            // Once next returns false, the set still reads bob's row, whose third value is -1.
            assertEquals(-1, rs.getInt(2));
            assertTrue(rs.previous());
            // previous from the last row reaches ann; a second previous returns false and stays on
            // ann.
            assertFalse(rs.previous());
            assertEquals("ann", rs.getString(0));
            rs.last();
            assertEquals("bob", rs.getString(0));
            rs.first();
            assertEquals(5, rs.getInt(1));

            // The quotes, plus, ampersand and percent sign must survive encoding, as the path list
            // below shows.
            db.exec("insert into flies values (\"a+b & 5%\", 1)");
            try {
                db.query("bad");
                fail();
            } catch (Exception e) {
                assertEquals("no such table: x", e.getMessage());
            }
            // Queries go to /req.php and exec goes to /exec.php, in call order.
            assertEquals("[/req.php select * from flies where name='a&b', "
                    + "/exec.php insert into flies values (\"a+b & 5%\", 1), /req.php bad]", seen.toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
