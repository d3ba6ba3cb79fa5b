/*
 * Checks the failure path of the first-start asset sync: with the data folder blocked, the
 * activity must show the disk-space dialog and keep the engine from starting, and the dialog's
 * positive button must run the sync again. Once the block is removed, that retry installs the
 * payload and starts the engine.
 */
package com.torneria.ballistica;

import static com.torneria.ballistica.AssetSyncTest.write;
import static com.torneria.ballistica.FlatScreenStartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AssetSyncFailureTest {

  @Test
  public void aFailedSyncShowsTheDiskSpaceDialogOnceAndItsRetrySyncsAgain() throws Exception {
    // A file where the data folder should be: the folder can't be made.
    File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ballistica_files");
    write(data, "in the way");

    ActivityController<BombSquadActivity> controller = Host.start(BombSquadActivity.class, null);
    GameActivity a = controller.get();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(a.getInstallDiskSpaceErrorText(),
        shadowOf(dialog).getMessage());
    // No nativeCanStart yet: the engine is started only after a sync succeeds.
    assertEquals(0, Engine.calls("nativeCanStart").size());

    // The blocking file is removed before the click, so the retried sync can create the folder.
    assertTrue(data.delete());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.settle();
    assertEquals(1, Engine.calls("nativeCanStart").size());
    assertEquals("Game data.\n", read(new File(data, "readme.txt")));

    // The error was shown at once; a later resume does not show it again.
    int shown = ShadowDialog.getShownDialogs().size();
    // A pause and resume cycle checks that the error already shown is not queued to appear again.
    controller.pause().resume();
    Host.settle();
    assertEquals(shown, ShadowDialog.getShownDialogs().size());
    controller.pause();
  }
}
