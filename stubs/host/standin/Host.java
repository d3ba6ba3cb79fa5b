// The host's part of running a screen here, shared by the start commands and the tests: Robolectric
// plays the Android device. It starts a screen through the lifecycle a device gives it (create,
// start, resume, window focus), lets the asset sync and the main looper finish, and describes what
// the engine stand-in received and what the screen shows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.brararel.bombsquadcb.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public final class Host {

  /** Starts the screen as a device does, then waits for it to settle. */
  public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
    LogServer.start();
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    controller.windowFocusChanged(true);
    settle();
    return controller;
  }

  /**
   * Runs the main looper until no asset sync is running and the engine has received nothing new
   * for a while (events queued to the GL thread arrive late), or ten seconds have passed.
   */
  public static void settle() {
    long end = System.currentTimeMillis() + 10000;
    long quietSince = System.currentTimeMillis();
    int seen = -1;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      int count = Engine.calls().size();
      if (syncing() || count != seen) {
        seen = count;
        quietSince = System.currentTimeMillis();
      } else if (System.currentTimeMillis() - quietSince > 300) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Runs the main looper until the condition holds (say, a GL-thread event arrived), or 5 s. */
  public static boolean settleUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 5000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
  }

  private static boolean syncing() {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.isAlive() && (t.getName().equals("AssetSync") || t.getName().equals("SyncerThread"))) {
        return true;
      }
    }
    return false;
  }

  /** The engine calls received, in order, then what the screen shows. */
  public static String report(Activity activity) {
    StringBuilder out = new StringBuilder("Engine calls:\n");
    for (Engine.Call call : Engine.calls()) {
      out.append("  ").append(call).append('\n');
    }
    out.append("Title: ").append(activity.getTitle()).append('\n');
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      out.append(d.isShowing() ? "Dialog showing: " : "Dialog shown and closed: ")
          .append(shadowOf(d).getTitle() == null ? "" : shadowOf(d).getTitle() + ": ")
          .append(d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : "")
          .append('\n');
    }
    View overlay = activity.findViewById(R.id.overlay);
    if (overlay instanceof TextView && ((TextView) overlay).length() > 0) {
      out.append("Overlay: ").append(((TextView) overlay).getText()).append('\n');
    }
    return out.toString();
  }
}
