// Stand-in for the game's native engine (library "main"), which is not part of this project: a
// Robolectric shadow of every native method of BallisticaContext and BallisticaContextCardboard.
// It records each call in order, with its arguments, and does what the engine does once its data
// is ready: nativeCanStart leads to BallisticaContext.fromNativeBootstrapComplete().
package standin;

import com.torneria.ballistica.BallisticaContext;

import net.brararel.bombsquad.BallisticaContextCardboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Array arguments are cloned when recorded, and calls() hands back a copy taken under the lock, so
 * a list a test holds stays fixed while later calls arrive. clear() empties the record between
 * tests. miscCommands() covers every nativeMiscCommand variant and joins each call's arguments
 * with spaces, so a call of nativeMiscCommand2 with "a" and "b" reads "a b".
 */
@Implements(BallisticaContext.class)
public class Engine {

  /** One call the engine received. */
  public static final class Call {
    public final String name;
    public final Object[] args;

    Call(String name, Object[] args) {
      this.name = name;
      this.args = args;
    }

    /** The arguments as text, arrays in brackets, joined by the separator. */
    String args(String separator) {
      StringBuilder out = new StringBuilder();
      for (Object arg : args) {
        if (out.length() > 0) {
          out.append(separator);
        }
        String a = Arrays.deepToString(new Object[] {arg});
        out.append(a, 1, a.length() - 1);
      }
      return out.toString();
    }

    @Override
    public String toString() {
      return name + "(" + args(", ") + ")";
    }
  }

  private static final List<Call> calls = new ArrayList<>();

  private static void record(String name, Object... args) {
    synchronized (calls) {
      calls.add(new Call(name, args));
    }
  }

  /** Every call so far, in the order received. */
  public static List<Call> calls() {
    synchronized (calls) {
      return new ArrayList<>(calls);
    }
  }

  /** The calls of one name, in the order received. */
  public static List<Call> calls(String name) {
    List<Call> named = new ArrayList<>();
    for (Call c : calls()) {
      if (c.name.equals(name)) {
        named.add(c);
      }
    }
    return named;
  }

  /** Misc commands as the engine reads them: the command and its arguments, joined by spaces. */
  public static List<String> miscCommands() {
    List<String> commands = new ArrayList<>();
    for (Call c : calls()) {
      if (c.name.startsWith("nativeMiscCommand")) {
        commands.add(c.args(" "));
      }
    }
    return commands;
  }

  /** Robolectric calls this after each test. */
  @Resetter
  public static void clear() {
    synchronized (calls) {
      calls.clear();
    }
  }

  @Implementation
  protected static void nativeKeyDownEvent(int key) {
    record("nativeKeyDownEvent", key);
  }

  @Implementation
  protected static void nativeKeyUpEvent(int key) {
    record("nativeKeyUpEvent", key);
  }

  @Implementation
  protected static void nativeCanStart() {
    record("nativeCanStart");
    BallisticaContext.fromNativeBootstrapComplete();
  }

  @Implementation
  protected static void nativeOnPause() {
    record("nativeOnPause");
  }

  @Implementation
  protected static void nativeOnResume() {
    record("nativeOnResume");
  }

  @Implementation
  protected static void nativeOnDrawFrame() {
    record("nativeOnDrawFrame");
  }

  @Implementation
  protected static void nativeOnSurfaceCreated() {
    record("nativeOnSurfaceCreated");
  }

  @Implementation
  protected static void nativeOnSurfaceChanged(int width, int height) {
    record("nativeOnSurfaceChanged", width, height);
  }

  @Implementation
  protected static void nativeScreenMessage(String msg, float r, float g, float b) {
    record("nativeScreenMessage", msg, r, g, b);
  }

  @Implementation
  protected static void nativeInputDeviceEvent(
      int eventType, int deviceId, int buttonId, float value, String deviceName) {
    record("nativeInputDeviceEvent", eventType, deviceId, buttonId, value, deviceName);
  }

  @Implementation
  protected static void nativeTouchEvent(
      int deviceId, int touchId, int eventType, float xPos, float yPos, float pressure) {
    record("nativeTouchEvent", deviceId, touchId, eventType, xPos, yPos, pressure);
  }

  @Implementation
  protected static void nativeGyro(float gyroX, float gyroY, float gyroZ) {
    record("nativeGyro", gyroX, gyroY, gyroZ);
  }

  @Implementation
  protected static void nativeAccel(float x, float y, float z) {
    record("nativeAccel", x, y, z);
  }

  @Implementation
  protected static void nativeMiscCommand(String command) {
    record("nativeMiscCommand", command);
  }

  @Implementation
  protected static void nativeMiscCommand2(String cmd, String val) {
    record("nativeMiscCommand2", cmd, val);
  }

  @Implementation
  protected static void nativeMiscCommand3(String cmd, String val, String val2) {
    record("nativeMiscCommand3", cmd, val, val2);
  }

  @Implementation
  protected static void nativeMiscCommandArray(String cmd, String[] val) {
    record("nativeMiscCommandArray", cmd, val.clone());
  }

  @Implementation
  protected static void nativeMiscCommandBuffer(String cmd, String val, byte[] val2) {
    record("nativeMiscCommandBuffer", cmd, val, val2.clone());
  }

  @Implementation
  protected static void nativeFatalErrorOkPressed() {
    record("nativeFatalErrorOkPressed");
  }

  /** The VR part of the engine. */
  @Implements(BallisticaContextCardboard.class)
  public static class Vr {
    @Implementation
    protected static void nativeVRSetSimpleRemote(boolean leftHanded, float x, float y, float z,
        boolean isTouching, boolean clickButtonState, float x1, float y2, boolean appButtonState) {
      record("nativeVRSetSimpleRemote", leftHanded, x, y, z, isTouching, clickButtonState, x1, y2,
          appButtonState);
    }

    @Implementation
    protected static void nativeVRSetHead(float x, float y, float z, float a1, float a2, float a3) {
      record("nativeVRSetHead", x, y, z, a1, a2, a3);
    }

    @Implementation
    protected static void nativeVROnNewFrame() {
      record("nativeVROnNewFrame");
    }

    @Implementation
    protected static void nativeVROnDrawEye(int eye, int viewportX, int viewportY, float fovL,
        float fovR, float fovB, float fovT, float[] headAngles, float[] position) {
      record("nativeVROnDrawEye", eye, viewportX, viewportY, fovL, fovR, fovB, fovT,
          headAngles.clone(), position.clone());
    }

    @Implementation
    protected static void nativeVROnFinishFrame() {
      record("nativeVROnFinishFrame");
    }

    @Implementation
    protected static void nativeVRSetDrawDimensions(int x, int y) {
      record("nativeVRSetDrawDimensions", x, y);
    }
  }
}
