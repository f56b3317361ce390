/*
 * Runs the whole application against a local HTTP server that answers every request the
 * application makes through the proxy, returning whatever the static list holds at that moment.
 * All tests share one window, launched once in launch, and each one replaces list before it
 * fetches. Joins go through serve, which waits out any earlier joiner and deletes the game log
 * first. A join counts as started once stubs/game.log gains text, whose trimmed content is
 * compared with the expected arguments.
 */
package selderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Launches the program as SeldeRiaApp.main does, with an HTTP server here as the server list,
 * reached through the JVM's proxy setting, and stubs/game as the game executable.
 */
public class SeldeRiaAppTest {
    /**
     * Volatile because the test thread replaces it while the HTTP server's own thread reads it for
     * each response.
     */
    static volatile String list = line("Alpha", 3, "8") + line("Beta", 16, "16");
    static final File gameLog = new File("stubs/game.log");
    /**
     * Counts answered requests, so a test can check how many requests one fetch made.
     */
    static final AtomicInteger requests = new AtomicInteger();
    static SeldeRiaView view;

    @BeforeClass
    public static void launch() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        // The handler ignores the path and sends list as UTF-8 with its exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = list.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These JVM properties send the application's plain HTTP requests through this server,
        // which answers all of them with list.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // The game is reached through a folder whose name has a space.
        Path gameFolder = Paths.get("target/game folder");
        // A link left by an earlier run is removed first, since createSymbolicLink fails when the
        // path exists. The target is absolute so the link does not resolve relative to target/.
        Files.deleteIfExists(gameFolder);
        Files.createSymbolicLink(gameFolder, new File("stubs").getAbsoluteFile().toPath());
        SeldeRiaApp.main(new String[0]);
        // Reading the main view inside an event-thread task gives the test thread the view the
        // application built there.
        SwingUtilities.invokeAndWait(() -> view = (SeldeRiaView) SeldeRiaApp.getApplication().getMainView());
        // The window fetches the list once at start.
        waitFor(() -> view.model.getRowCount() == 2, 10);
    }

    static String line(String name, int players, String maxPlayers) {
        // Builds one tab-separated line in which only the name, the players and the max-players
        // text vary. The max-players text is a string so it can also be "-".
        return name + "\t192.0.2.1\t6000\t" + players + "\t" + maxPlayers + "\tSiege\t2\tnotes\t-\t1.2\tfalse\n";
    }

    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        // The deadline is a long in milliseconds. The condition is polled every 100 ms, and the
        // test fails with "timed out" when a check still finds it false after the deadline.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Serves the given list, fetches it and waits until the table shows it. */
    static void serve(String servers) throws Exception {
        // A joiner left waiting by an earlier test could otherwise start the game and write the
        // log after it has been deleted.
        waitFor(() -> view.joiner == null || view.joiner.isDone(), 5);
        Files.deleteIfExists(gameLog.toPath());
        list = servers;
        view.refreshServers();
        // The empty task finishes only after every event-thread task queued before it, such as the
        // table rebuild from setServers, so the rows are in place on return.
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void joinFirstRow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // All Swing calls run on the event thread. The path goes through the linked folder
            // whose name has a space.
            view.gameExe.setText("target/game folder/game");
            view.table.setRowSelectionInterval(0, 0);
            view.joinButton.doClick();
        });
    }

    static void assertGameStartedWith(String arguments) throws Exception {
        // Allows up to 20 s for the joiner to start the game. trim drops any trailing newline or
        // spaces in the log.
        waitFor(() -> gameLog.length() > 0, 20);
        assertEquals(arguments, new String(Files.readAllBytes(gameLog.toPath())).trim());
    }

    @Test
    public void refreshShowsOneRowPerServerAndTheTimeSinceTheFetch() throws Exception {
        list = line("Gamma", 1, "4") + line("Delta", 2, "4") + line("Epsilon", 3, "4");
        SwingUtilities.invokeAndWait(view.refreshButton::doClick);
        waitFor(() -> view.model.getRowCount() == 3, 10);
        assertEquals("Gamma", view.model.getValueAt(0, 0));
        assertEquals("Epsilon", view.model.getValueAt(2, 0));
        // The label can only show 1 s or more once a full second has passed since the fetch, hence
        // the wait.
        waitFor(() -> view.updated.getText().matches("Updated [1-9][0-9]* s ago"), 5);
    }

    @Test
    public void parserMergesRepeatedNamesAndReadsMaxPlayersAndPassword() throws Exception {
        // The two Open Fields lines merge into one: the asserts expect the later line's players
        // but the first line's port and max players. The blank line adds no server, "-" reads as 0
        // and "TRUE" as true.
        list = line("Open Fields", 3, "8") + "\n"
            + "Open Fields\t192.0.2.9\t7000\t5\t9\tCTF\t4\tother\t-\t2.0\ttrue\n"
            + "No Limit\t192.0.2.2\t6000\t50\t-\tFFA\t0\tnotes\t-\t1.1\tTRUE\n";
        int before = requests.get();
        Vector<Server> servers = new ServerParser(view).getServers();
        assertEquals("one request per fetch", before + 1, requests.get());
        assertEquals(2, servers.size());
        Server first = servers.get(0);
        assertEquals(5, first.getPlayers());
        assertEquals(6000, first.getPort());
        assertEquals(8, first.getMaxPlayers());
        assertFalse(first.isPassword());
        Server noLimit = servers.get(1);
        assertEquals(0, noLimit.getMaxPlayers());
        assertFalse(noLimit.isFull());
        assertTrue(noLimit.isPassword());
    }

    @Test
    public void failedFetchShowsTheParsersReason() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The socket is closed before the fetch, so its just-freed port most likely refuses the
        // connection. The real port is restored even if refreshServers throws.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        try {
            view.refreshServers();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        waitFor(() -> view.message.getText().equals("Check internet-settings(2)."), 5);
    }

    @Test
    public void joinStartsTheGameWithConnect() throws Exception {
        serve(line("Room Server", 3, "8"));
        joinFirstRow();
        assertGameStartedWith("-connect Room Server");
    }

    @Test
    public void joinWaitsWhileFullThenStartsTheGame() throws Exception {
        serve(line("Busy", 8, "8"));
        joinFirstRow();
        waitFor(() -> view.joinButton.getText().equals("Cancel"), 5);
        // This opens one slot after the joiner has begun waiting. One second later the game must
        // still not have run, and the next assert allows up to 20 s for it to start.
        list = line("Busy", 7, "8");
        Thread.sleep(1000);
        assertFalse(gameLog.exists());
        assertGameStartedWith("-connect Busy");
        waitFor(() -> view.joinButton.getText().equals("Join"), 5);
    }

    @Test
    public void cancelStopsTheWait() throws Exception {
        serve(line("Busy", 8, "8"));
        joinFirstRow();
        waitFor(() -> view.joinButton.getText().equals("Cancel"), 5);
        // A second click while the joiner waits goes to join's cancel branch, not to a new join.
        SwingUtilities.invokeAndWait(view.joinButton::doClick);
        waitFor(() -> view.joinButton.getText().equals("Join"), 5);
        assertTrue(view.joiner.isCancelled());
        assertFalse(gameLog.exists());
    }

    @Test
    public void joinWithNothingSelectedStartsNothing() throws Exception {
        serve(line("Room Server", 3, "8"));
        // serve rebuilt the table and left no row selected, so join stops at the row check.
        SwingUtilities.invokeAndWait(view.joinButton::doClick);
        assertEquals("Select a server to join.", view.message.getText());
        assertTrue(view.joiner == null || view.joiner.isDone());
    }
}
