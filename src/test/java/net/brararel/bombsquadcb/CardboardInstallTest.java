/*
 * Follows the install overlay through a Cardboard start: the first start shows the
 * completing-install text, syncs the files and asks the engine to start; a sync that cannot write
 * shows the failure text; a later start in the same process resets to the main menu without asking
 * to start again.
 */
package net.brararel.bombsquadcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.torneria.ballistica.AssetSyncer;
import com.torneria.ballistica.BallisticaContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class CardboardInstallTest {

  private static String overlay(MainActivity a) {
    return ((TextView) a.findViewById(R.id.overlay)).getText().toString();
  }

  @Test
  public void theInstallIsToldOnTheOverlayAndALaterCreateResetsToTheMenu() throws Exception {
    ActivityController<MainActivity> c = Host.start(MainActivity.class, null);
    MainActivity a = c.get();
    assertTrue(BallisticaContext.get() instanceof MainActivity.ActivityBSContext);
    assertEquals("Completing install; one moment...", overlay(a));
    assertEquals(1, Engine.calls("nativeCanStart").size());
    assertTrue(new File(a.getFilesDir(), "ballistica_files/readme.txt").exists());

    // A sync that can't write its files says so.
    File data = new File(a.getFilesDir(), "ballistica_files");
    // Deleted children first, because File.delete fails on a directory that still has entries;
    // every delete is asserted so the tree is known to be gone.
    for (File f : new File[] {new File(data, "data/config.json"), new File(data, "data"),
        new File(data, "readme.txt"), new File(data, "payload_info"), data}) {
      assertTrue(f.delete());
    }
    // A plain file now sits where the data directory belongs, so the syncer cannot build its tree.
    Files.write(data.toPath(), new byte[] {1});
    // run is called directly, so the sync and its overlay update finish before the next line.
    new AssetSyncer(a).run();
    assertEquals("Could not complete install; clear space and try again.", overlay(a));

    c.pause().stop();
    Engine.clear();
    // Paused right after starting, so nothing beyond the start path is recorded.
    Host.start(MainActivity.class, null).pause();
    assertTrue(Engine.miscCommands().contains("RESET_TO_MAIN_MENU"));
    assertEquals(0, Engine.calls("nativeCanStart").size());
  }
}
