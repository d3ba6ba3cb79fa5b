/*
 * Checks the first start of the flat-screen activity: calls made before the engine exists are
 * held, the payload is installed into ballistica_files, and the engine then receives
 * nativeCanStart followed by the held calls. A second activity in the same process skips the sync
 * and instead resets the engine to the main menu.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FlatScreenStartTest {

  /**
   * Whole-file UTF-8 read, shared by the asset sync tests.
   */
  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  @Test
  public void firstStartInstallsThePayloadAndBootsTheEngineWithWhatWasQueued() throws Exception {
    // Calls made before the engine boots wait for it, each kind in its own queue.
    GameActivity.screenMessage("hello");
    GameActivity.inputDeviceEvent(2, 7, 15, 0.5f, null);
    GameActivity.miscCommandArray("ARRAY", new String[] {"a", "b"});
    GameActivity.miscCommandBuffer("BUFFER", "label", new byte[] {1, 2});
    GameActivity.miscCommand3("THREE", "x", "y");

    GameActivity a = Host.start(BombSquadActivity.class, null).get();

    assertSame(a, GameActivity.getStaticActivity());
    assertTrue(BallisticaContext.get() instanceof ActivityContext);
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    assertEquals(1, dialogs.size());
    // Exactly one dialog was shown during install, and it is already dismissed by the time start
    // returns.
    assertFalse(dialogs.get(0).isShowing());
    File data = new File(a.getFilesDir(), "ballistica_files");
    assertEquals("Game data.\n", read(new File(data, "readme.txt")));
    assertEquals("{\"version\": 1}\n", read(new File(data, "data/config.json")));
    assertTrue(read(new File(data, "payload_info")).startsWith("2\n1\n"));

    List<Engine.Call> calls = Engine.calls();
    assertEquals("nativeCanStart", calls.get(0).name);
    // Held calls are replayed right after nativeCanStart in the order they were made; the screen
    // message goes out with colour values of 1.0.
    assertEquals("nativeScreenMessage(hello, 1.0, 1.0, 1.0)", calls.get(1).toString());
    assertEquals("nativeInputDeviceEvent(2, 7, 15, 0.5, null)", calls.get(2).toString());
    List<String> commands = Engine.miscCommands();
    assertEquals("ACTIVITY_START", commands.get(0));
    // ACTIVITY_START and SET_LAUNCH_VLS lead the misc commands; the replayed ones are checked only
    // for presence.
    assertTrue(commands.get(1).startsWith("SET_LAUNCH_VLS time="));
    assertTrue(commands.contains("THREE x y"));
    assertTrue(commands.toString(), commands.contains("SET_NATIVE_RES 320 470"));
    assertTrue(commands.contains("ARRAY [a, b]"));
    assertTrue(commands.contains("BUFFER label [1, 2]"));
    // nativeOnResume arrives later, so the test settles until it appears.
    assertTrue(Host.settleUntil(() -> Engine.calls("nativeOnResume").size() == 1));

    // Another activity in the same process does not sync again.
    Engine.clear();
    Host.start(BombSquadActivity.class, null);
    assertEquals(0, Engine.calls("nativeCanStart").size());
    assertTrue(Engine.miscCommands().contains("RESET_TO_MAIN_MENU"));
    assertTrue(Engine.miscCommands().contains("SET_NATIVE_RES 320 470"));
  }
}
