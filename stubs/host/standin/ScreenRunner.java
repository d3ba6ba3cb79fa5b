// Starts one screen here, with Robolectric as the Android device, and prints what the engine
// stand-in received and what the screen shows. The README's start commands run it:
//   mvn -q test -Dtest=ScreenRunner -Dscreen=game|vr|cardboard [-Dexec=...]
package standin;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenRunner {

  @Test
  public void start() {
    String screen = System.getProperty("screen", "game");
    Class<? extends Activity> activity;
    switch (screen) {
      case "game":
        activity = net.brararel.bombsquad.BombSquadActivity.class;
        break;
      case "vr":
        activity = net.brararel.bombsquad.MainActivity.class;
        break;
      case "cardboard":
        activity = net.brararel.bombsquadcb.MainActivity.class;
        break;
      default:
        throw new IllegalArgumentException("screen is one of game, vr, cardboard: " + screen);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
    if (System.getProperty("exec") != null) {
      intent.putExtra("exec", System.getProperty("exec"));
    }
    System.out.println("Started " + activity.getName() + "\n" + Host.report(Host.start(activity, intent).get()));
  }
}
