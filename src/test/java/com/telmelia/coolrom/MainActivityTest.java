/*
 * Runs MainActivity end to end under Robolectric against an HTTP server on loopback that serves
 * 100000 zero bytes at /game.zip. Each test launches the activity from the manifest's launcher
 * intent and finds the RecyclerView set as its content. It then feeds one game through ROMParser
 * into the adapter and clicks the row's button. The download runs on a real thread, so the tests
 * poll and idle the main looper to deliver the posted refreshes.
 */
package com.telmelia.coolrom;

import static com.telmelia.coolrom.view.ROMRecyclerViewAdapterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmelia.coolrom.downloader.ROM;
import com.telmelia.coolrom.downloader.ROMParser;
import com.telmelia.coolrom.view.ROMRecyclerViewAdapter;
import com.telmelia.coolrom.view.ROMRecyclerViewAdapterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The feed declares this game as size 100, which the row shows as "100 KB".
     */
    private static final int GAME_BYTES = 100000;

    private final App app = App.getInstance();
    private HttpServer server;
    private RecyclerView list;
    private ROMRecyclerViewAdapter adapter;

    @Before
    public void startServerAndApp() throws IOException {
        // Port 0 lets the system pick a free port; showGame reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length lets the download compute progress up to 100. Paths with no
                // context, such as /missing.zip, get a 404 from the server.
                exchange.sendResponseHeaders(200, GAME_BYTES);
                exchange.getResponseBody().write(new byte[GAME_BYTES]);
                exchange.close();
            }
        });
        server.start();

        // Asserts that the manifest's launcher entry is MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs onCreate through onResume, so the folders, file copy and list are all
        // prepared.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The RecyclerView passed to setContentView is the first child of the content frame.
        list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        adapter = (ROMRecyclerViewAdapter) list.getAdapter();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ROM showGame(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // One game with pkg_name "game.zip", size 100, numofbutton 4 and bplusx 2, pointing at the
        // local server.
        adapter.addAll(ROMParser.parseFeed("{\"game\":[{\"id\":1,\"name\":\"Game\",\"size\":100,\"score\":4,"
                + "\"down_url\":\"" + url + "\",\"icon\":\"i\",\"pkg_name\":\"game.zip\",\"numofbutton\":4,\"bplusx\":2}]}"));
        return adapter.getROM(0);
    }

    private String text(int id) {
        return ROMRecyclerViewAdapterTest.text(row(list, 0), id);
    }

    /** Clicks the row's button, then runs the main looper until the row shows the expected text. */
    private void clickAndWaitFor(int id, String expected) throws InterruptedException {
        row(list, 0).findViewById(R.id.btnDownload).performClick();
        // At most 500 rounds of 10 ms, about five seconds. The loop stops early on a match, and a
        // timeout shows up as a failed assertion after it.
        for (int i = 0; i < 500 && !text(id).equals(expected); i++) {
            Thread.sleep(10);
            // Idling runs the refreshes the worker has posted, which rebind the row and update its
            // text.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File gameFile() {
        // The same path the activity writes: installation folder + "roms/" + pkgName.
        return new File(app.getInstalationDIR() + "roms/game.zip");
    }

    @Test
    public void startsFromTheManifestAndShowsTheList() {
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(app.getBillingProcessor());
        assertEquals(app.getDefaultInstallationDIR(), app.getInstalationDIR());
        assertTrue(new File(app.getInstalationDIR(), "roms").isDirectory());
        assertTrue(new File(app.getInstalationDIR(), "saves").isDirectory());
        // No interstitial ad is available in this run.
        assertFalse(App.isInterstitialReady());
        showGame("/game.zip");
        assertEquals("Game", text(R.id.tittleText));
    }

    @Test
    public void downloadFillsTheFileAndTurnsTheRowToPlay() throws Exception {
        ROM rom = showGame("/game.zip");
        // Before downloading, the button shows the feed size.
        assertEquals("100 KB", text(R.id.btnDownload));
        clickAndWaitFor(R.id.btnDownload, "PLAY");
        assertEquals(2, rom.getStatus());
        // With a known length, 100000*100/100000 gives 100.
        assertEquals(100, rom.getProgress());
        assertEquals(GAME_BYTES, rom.getDownloadedSize());
        assertEquals(GAME_BYTES, gameFile().length());
        assertEquals("PLAY", text(R.id.btnDownload));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        // The 404 makes getInputStream throw, so the ROM gets status 3 and the partial file is
        // deleted.
        ROM rom = showGame("/missing.zip");
        clickAndWaitFor(R.id.statusText, "Failed");
        assertEquals(3, rom.getStatus());
        assertFalse(gameFile().exists());
        assertEquals("Failed", text(R.id.statusText));
    }

    @Test
    public void playHandsTheGameToTheEmulator() throws Exception {
        showGame("/game.zip");
        // An empty file is enough for PLAY: the row checks that the file exists, not its size.
        gameFile().createNewFile();
        assertEquals("PLAY", text(R.id.btnDownload));
        row(list, 0).findViewById(R.id.btnDownload).performClick();
        // The name handed over is the package name without ".zip", along with the feed's button
        // values.
        assertEquals("game", app.romName);
        assertEquals(2, app.bplusx);
        assertEquals(4, app.buttonCount);
    }
}
