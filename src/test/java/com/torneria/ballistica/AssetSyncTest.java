/*
 * Checks how the asset sync brings the data folder in line with the payload shipped in the app's
 * assets, and that running it again with the same payload changes nothing. A payload_info file and
 * some files are seeded before the activity starts, then each file is checked after the sync.
 */
package com.torneria.ballistica;

import static com.torneria.ballistica.FlatScreenStartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AssetSyncTest {

  /**
   * Creates any missing parent folders first; the failure test also uses it to plant a blocking
   * file.
   */
  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void changedFilesAreCopiedUnchangedOnesKeptAndStrayOnesRemoved() throws Exception {
    File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ballistica_files");
    // readme.txt is listed with the hash the shipped payload also has, so it stays as "kept";
    // config.json's hash differs, so it is replaced.
    write(new File(data, "payload_info"),
        "2\n1\ndata/config.json oldhash\nreadme.txt 3a4b25bd3ec3eec14b476723f134b605\n");
    write(new File(data, "readme.txt"), "kept");
    write(new File(data, "data/config.json"), "old");
    write(new File(data, "old/stray.bin"), "stray");

    Activity a = Host.start(BombSquadActivity.class, null).get();

    assertEquals("kept", read(new File(data, "readme.txt")));
    assertEquals("{\"version\": 1}\n", read(new File(data, "data/config.json")));
    assertFalse(new File(data, "old/stray.bin").exists());
    byte[] apkPayload = a.getAssets().open("ballistica_files/payload_info").readAllBytes();
    assertEquals(new String(apkPayload, "UTF-8"), read(new File(data, "payload_info")));
    assertEquals(1, Engine.calls("nativeCanStart").size());

    // The same payload again: nothing is copied and no dialog is shown.
    int dialogs = ShadowDialog.getShownDialogs().size();
    new AssetSyncer((AssetSyncer.AssetSyncTarget) a).run();
    Host.settle();
    assertEquals("kept", read(new File(data, "readme.txt")));
    assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    // nativeCanStart rises to 2 because each sync ends by letting the engine start, even when
    // nothing was copied.
    assertEquals(2, Engine.calls("nativeCanStart").size());
  }
}
