/*
 * Drives the dialogs the engine can ask for through BallisticaContext: the text-entry dialog,
 * whose result goes back as misc commands, and the fatal-error dialog, which is held back while
 * the activity is paused. Each request is made on the static entry point, Host.settle lets it
 * reach the UI, and the latest dialog is then inspected and clicked.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

  /**
   * Asks for a text dialog the way the engine does and returns the dialog that results.
   */
  private static AlertDialog editText(String text, String hint, int maxChars) {
    BallisticaContext.fromNativeEditText(text, hint, maxChars);
    Host.settle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void click(AlertDialog d, int button) {
    d.getButton(button).performClick();
    Host.settle();
  }

  @Test
  public void theTextDialogSendsItsTextOnDoneOrEnterAndCancelsOnCancel() {
    ActivityController<BombSquadActivity> c = Host.start(BombSquadActivity.class, null);
    Engine.clear();

    // maxChars 3 cuts "Bobby" to "Bob", and the hint is shown as the message with a colon added.
    AlertDialog d = editText("Bobby", "Name", 3);
    assertEquals("Name:", shadowOf(d).getMessage());
    assertEquals("Bob", ((EditText) shadowOf(d).getView()).getText().toString());
    click(d, DialogInterface.BUTTON_POSITIVE);

    d = editText("Al", "Team", 10);
    EditText input = (EditText) shadowOf(d).getView();
    input.append("ex");
    // IME_ACTION_DONE submits "Al" plus the appended "ex" as "Alex" without a button click.
    input.onEditorAction(EditorInfo.IME_ACTION_DONE);

    click(editText("x", "Nick", 5), DialogInterface.BUTTON_NEGATIVE);

    assertEquals(List.of("STRING_EDIT_SET Bob", "STRING_EDIT_SET Alex", "STRING_EDIT_CANCEL"),
        Engine.miscCommands());
    c.pause();
  }

  @Test
  public void aFatalErrorShowsItsDialogNowOrOnTheNextResume() {
    ActivityController<BombSquadActivity> c = Host.start(BombSquadActivity.class, null);
    BallisticaContext.fromNativeMiscAndroidCommand2("FATAL_ERROR_MESSAGE", "boom");
    Host.settle();
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    String message = shadowOf(d).getMessage().toString();
    assertTrue(message, message.contains("support@studio.example"));
    assertTrue(message, message.endsWith("\nerr=boom"));
    click(d, DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, Engine.calls("nativeFatalErrorOkPressed").size());

    c.pause();
    // While paused the new error produces no dialog, so the latest one is still the first.
    BallisticaContext.fromNativeMiscAndroidCommand2("FATAL_ERROR_MESSAGE", "later");
    Host.settle();
    assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    c.resume();
    // Resuming shows the held error, whose message ends with its own text.
    Host.settle();
    assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
        .endsWith("\nerr=later"));
    c.pause();
  }
}
