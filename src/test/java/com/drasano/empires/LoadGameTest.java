/*
 * Tests the game download against the local publisher server. serveZip writes a stored zip with
 * index.html and a zero-filled resource/data.bin of the given size. It then launches the app and
 * sends listenconfigaddr pointing at the server's games folder, so c2n_loadgame fetches from
 * there. The tests cover a full install, a repeated name, a missing or corrupt archive, and the
 * speed cap.
 */
package com.drasano.empires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LoadGameTest extends GameTestBase {

    private void serveZip(String name, int size) throws Exception {
        File folder = new File(serverFiles, "games");
        folder.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, name)))) {
            // Level 0 stores entries uncompressed, so the download is at least size bytes long.
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("resource/data.bin"));
            zip.write(new byte[size]);
        }
        launch();
        game("listenconfigaddr", server.url() + "/games");
    }

    @Test
    public void downloadsUnzipsAndRecordsTheGame() throws Exception {
        serveZip("game_a1b2.zip", 60000);
        // At 200000 bytes a second, the 60000-byte entry takes about 0.3 s.
        game("c2n_loadgameSpeed", "{\"downLimit\":200000}");
        assertEquals(200000, Consts.downLimit);
        game("c2n_loadgame", "game_a1b2.zip");
        assertEquals(View.GONE, activity.splashView.getVisibility());
        VersionDialog dialog = (VersionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        assertEquals("loadState=1&name=game_a1b2.zip", answer("n2c_loadgame"));
        assertFalse(dialog.isShowing());
        // The bar reaches 100 once every byte has arrived.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        String dir = Util.getInstance().getLocalGameDirPath();
        assertEquals("<html></html>", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals(60000, new File(dir, "resource/data.bin").length());
        assertEquals("game_a1b2.zip", Util.getInstance().getLocalVersion());

        // After the reset, getLatestDialog stays null unless a new dialog is shown.
        ShadowDialog.reset();
        // The same name now matches the local version. It is answered at once with no dialog, and
        // it is the second answer, index 1.
        game("c2n_loadgame", "game_a1b2.zip");
        assertEquals("loadState=1&name=game_a1b2.zip", answerAfter("n2c_loadgame", 1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMissingOrBrokenZipFailsWithoutAVersion() throws Exception {
        serveZip("game_a1b2.zip", 10);
        Files.write(new File(serverFiles, "games/broken_e5f6.zip").toPath(), "not a zip archive".getBytes(StandardCharsets.UTF_8));
        // game_ffff.zip does not exist on the server, so the download fails. broken_e5f6.zip
        // downloads but fails when ZipFile opens it.
        String[] names = {"game_ffff.zip", "broken_e5f6.zip"};
        for (int i = 0; i < names.length; i++) {
            game("c2n_loadgame", names[i]);
            String answer = answerAfter("n2c_loadgame", i);
            assertTrue(answer, answer.startsWith("loadState=0&name=" + names[i] + "&message="));
            // No version is recorded, because writeVersion runs only after a successful unzip.
            assertNull(Util.getInstance().getLocalVersion());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void downloadLimitCapsTheSpeed() throws Exception {
        serveZip("game_a1b2.zip", 2500);
        // Sets both the cap and the type in one call.
        game("c2n_loadgameLimit", "{\"downLimit\":1000,\"downType\":1}");
        assertEquals(1000, Consts.downLimit);
        assertEquals(1, Consts.downType);
        long start = System.currentTimeMillis();
        game("c2n_loadgame", "game_a1b2.zip");
        assertEquals("loadState=1&name=game_a1b2.zip", answer("n2c_loadgame"));
        // At least 2500 bytes at 1000 bytes a second means at least 2500 ms.
        assertTrue(System.currentTimeMillis() - start >= 2500);
    }
}
