package com.torneria.ballistica;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import net.brararel.bombsquadcb.R;

/**
 * Our central Activity.
 */
public abstract class GameActivity extends FragmentActivity implements SensorEventListener,
    AssetSyncer.AssetSyncTarget, View.OnLayoutChangeListener {

  static {
    // This runs on class initialization, before any lifecycle callback.
    System.loadLibrary("main");
  }

  public static final String TAG = "BombSquad";
  /** The primary view for the activity. */
  InputSurfaceView glView;
  /** Value of the "exec" intent extra, if any. */
  public String execStr;

  private Point screenSize;
  private static Display display;

  public String requestedRes;
  /** Set to true once safeStart() has run; cleared by safeStop(). */
  private boolean safeStarted = false;
  /** Set to true once onSafeResume() has run; cleared by onSafePause(). */
  private boolean safeResumed = false;
  private static boolean assetsSynced = false;
  /** Set to true after onStart() has been called */
  boolean started = false;
  /** Set to true once the activity has been resumed. */
  boolean resumed = false;
  /** Until this is set, commands and events are queued instead of being sent to native. */
  public static boolean nativeBootstrapped = false;
  /**
   * This starts true so that the first focused resume queues nativeOnResume.
   */
  public static boolean nativePaused = true;
  private static boolean needsAssetSync = true;
  public boolean paused = false;
  /**
   * Whether the activity currently has window-focus. This is necessary to gate immersive mode
   * requests which inherently require focus to work.
   */
  public boolean windowFocused = false;

  private static Thread syncThread;
  private static SensorManager sensorManager;
  private DialogFragment installDialog;

  private boolean pendingSyncError = false;
  private boolean activityPaused = true;
  private boolean resumeApplied = true;
  /** The active instance. */
  private static GameActivity instance;

  /**
   * A background thread publishes these kilobyte values, so readers can see the previous ones,
   * which start at zero.
   */
  public static void _updateMemUsageStats() {
    new Thread(
            () -> {
              Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
              Debug.getMemoryInfo(memInfo);
              totalPssKb = memInfo.getTotalPss();
              sharedDirtyKb = memInfo.getTotalSharedDirty();
              privateDirtyKb = memInfo.getTotalPrivateDirty();
            })
        .start();
  }

  static int totalPssKb = 0;
  static int sharedDirtyKb = 0;
  static int privateDirtyKb = 0;

  static boolean gyroWarned = false;

  /**
   * This assumes 4 bytes per pixel. A 100x50 bitmap gives 20000 bytes, and a config with more
   * bytes per pixel would not fit the buffer.
   */
  public static byte[] bitmapToByteArray(Bitmap bitmap) {
    ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
    bitmap.copyPixelsToBuffer(byteBuffer);
    return byteBuffer.array();
  }

  /** The rotation of the default display. */
  public static int getRotation() {
    // display is null until createGLView has run.
    return display.getRotation();
  }

  /** The active GameActivity. */
  public static GameActivity getStaticActivity() {
    return instance;
  }

  public String fatalErrorMessage = "";
  public boolean shouldDieOnNextResume = false;

  static class ScreenMessage {
    public String text;
    float red;
    float green;
    float blue;
  }

  /**
   * Each kind of call has its own queue, so order is kept within a kind but not across kinds.
   */
  static LinkedList<ScreenMessage> pendingScreenMessages = new LinkedList<>();

  public static void screenMessage(String s) {
    screenMessage(s, 1, 1, 1);
  }

  public static void screenMessage(String s, float r, float g, float b) {
    if (!nativeBootstrapped) {
      ScreenMessage m = new ScreenMessage();
      m.text = s;
      m.red = r;
      m.green = g;
      m.blue = b;
      pendingScreenMessages.add(m);
    } else {
      BallisticaContext.nativeScreenMessage(s, r, g, b);
    }
  }

  static class InputDeviceEvent {
    String text;
    int eventType;
    int deviceId;
    int keyCode;
    float value;
  }

  static LinkedList<InputDeviceEvent> pendingInputEvents = new LinkedList<>();

  public static void inputDeviceEvent(
      int eventType, int deviceId, int keyCode, float value, String s) {
    if (!nativeBootstrapped) {
      InputDeviceEvent m = new InputDeviceEvent();
      m.deviceId = deviceId;
      m.eventType = eventType;
      m.keyCode = keyCode;
      m.value = value;
      m.text = s;
      pendingInputEvents.add(m);
    } else {
      BallisticaContext.nativeInputDeviceEvent(eventType, deviceId, keyCode, value, s);
    }
  }

  static LinkedList<String> pendingMiscCommands = new LinkedList<>();

  public static void miscCommand(String command) {
    if (!nativeBootstrapped) {
      pendingMiscCommands.add(command);
    } else {
      BallisticaContext.nativeMiscCommand(command);
    }
  }

  static class MiscCommand2 {
    String command;
    String arg;
  }

  static LinkedList<MiscCommand2> pendingMiscCommand2s = new LinkedList<>();

  public static void miscCommand2(String command, String arg) {
    if (!nativeBootstrapped) {
      MiscCommand2 c = new MiscCommand2();
      c.command = command;
      c.arg = arg;
      pendingMiscCommand2s.add(c);
    } else {
      BallisticaContext.nativeMiscCommand2(command, arg);
    }
  }

  static class MiscCommand3 {
    String command;
    String arg1;
    String arg2;
  }

  static LinkedList<MiscCommand3> pendingMiscCommand3s = new LinkedList<>();

  public static void miscCommand3(String command, String arg1, String arg2) {
    if (!nativeBootstrapped) {
      MiscCommand3 c = new MiscCommand3();
      c.command = command;
      c.arg1 = arg1;
      c.arg2 = arg2;
      pendingMiscCommand3s.add(c);
    } else {
      BallisticaContext.nativeMiscCommand3(command, arg1, arg2);
    }
  }

  static class MiscCommandArray {
    String command;
    String[] args;
  }

  static LinkedList<MiscCommandArray> pendingMiscCommandArrays = new LinkedList<>();

  public static void miscCommandArray(String command, String[] args) {
    if (!nativeBootstrapped) {
      MiscCommandArray c = new MiscCommandArray();
      c.command = command;
      // The array is stored by reference, so changes the caller makes before it is sent are
      // carried along.
      c.args = args;
      pendingMiscCommandArrays.add(c);
    } else {
      BallisticaContext.nativeMiscCommandArray(command, args);
    }
  }

  static class MiscCommandBuffer {
    String command;
    String label;
    byte[] payload;
  }

  static LinkedList<MiscCommandBuffer> pendingMiscCommandBuffers = new LinkedList<>();

  public static void miscCommandBuffer(String command, String label, byte[] payload) {
    if (!nativeBootstrapped) {
      MiscCommandBuffer c = new MiscCommandBuffer();
      c.command = command;
      c.label = label;
      // The payload is stored by reference, like the array above.
      c.payload = payload;
      pendingMiscCommandBuffers.add(c);
    } else {
      BallisticaContext.nativeMiscCommandBuffer(command, label, payload);
    }
  }

  private void setImmersiveMode() {
    if (glView == null) {
      return;
    }
    int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    // The flags are written only when they differ.
    if (glView.getSystemUiVisibility() != flags) {
      glView.setSystemUiVisibility(flags);
    }
  }

  /**
   * This path and onSyncComplete can finish in either order. The safeStarted and safeResumed
   * checks keep each call to once per start or resume.
   */
  protected void onNativeBootstrapComplete() {
    Log.v(TAG, "onNativeBootstrapComplete()");

    if (started && nativeBootstrapped && !safeStarted) {
      safeStart();
    }

    if (resumed && nativeBootstrapped && !safeResumed) {
      onSafeResume();
    }

    setNativeRes();
  }

  protected void safeStart() {
    Log.v(TAG, "onSafeStart()");
    if (BallisticaContext.get() != null) {
      BallisticaContext.get().onStart();
    }
    safeStarted = true;
  }

  protected void safeStop() {
    Log.v(TAG, "onSafeStop()");
    safeStarted = false;
    if (BallisticaContext.get() != null) {
      BallisticaContext.get().onStop();
    }
  }

  /**
   * Forwards the result to the current BallisticaContext.
   *
   * @param requestCode The integer request code originally supplied to startActivityForResult(),
   *     allowing you to identify who this result came from.
   * @param resultCode The integer result code returned by the child activity through its
   *     setResult().
   * @param data An Intent, which can return result data to the caller (various data can be
   *     attached to Intent "extras").
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (BallisticaContext.get() == null) {
      return;
    }
    BallisticaContext.get().handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    if (BallisticaContext.get() == null
        || !BallisticaContext.get().onBackPressed()) {
      // Do default behavior if b_c doesn't do anything with it.
      super.onBackPressed();
    }
  }

  /**
   * @param savedInstanceState Instance state data, if we're re-launching.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v(TAG, "onCreate()");

    // Bail if an existing instance was merely brought to the front.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      Log.v(TAG, "existing activity detected; bailing.");
      finish();
      return;
    }

    // The context is installed before its onCreate, so BallisticaContext.get() returns it during
    // that call.
    BallisticaContext.set(createContext());

    instance = this;

    BallisticaContext.get().onCreate(savedInstanceState);

    getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      execStr = extras.getString("exec");
    } else {
      execStr = null;
    }

    createGLView();

    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

    // This flag is static and is cleared before the sync starts, so only the first creation in a
    // process syncs. Later instances skip the sync and resend the resolution instead.
    if (needsAssetSync) {
      needsAssetSync = false;
      syncAssets();
    } else {
      miscCommand("RESET_TO_MAIN_MENU");
      setNativeRes();
    }

    _updateMemUsageStats();
  }

  protected BallisticaContext createContext() {
    return new ActivityContext(this);
  }

  @Override
  protected void onDestroy() {
    Log.v(TAG, "onDestroy()");
    super.onDestroy();
    // A launch that bailed in onCreate installed no context; the one set belongs to another screen.
    if (BallisticaContext.get() == null || BallisticaContext.get().getActivity() != this) {
      return;
    }
    BallisticaContext.get().onDestroy();
  }

  @Override
  public void onLayoutChange(
      View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
      int oldBottom) {

    // screenSize is updated in place to the view's bounds. Both applyRes and setNativeRes read it.
    screenSize.x = right - left;
    screenSize.y = bottom - top;
    applyRes(requestedRes);
  }

  /**
   * fres must not be null, since switching on a null String throws. Example for "Auto" on a
   * 2340x1080 layout: y is over 800, so maxHeight is 720 and the width is 720*2340/1080 = 1560. On
   * an 854x480 layout, the 800 cap is clamped to 480, which gives 854x480. Integer division
   * truncates the width.
   */
  public void applyRes(String fres) {
    int maxHeight = 0;
    boolean fixedSize = false;

    switch (fres) {
      case "Auto":
        // Small screens keep an 800 cap (clamped to native below); larger ones use 720.
        maxHeight = 800;
        fixedSize = true;
        if (screenSize.y > 800) {
          maxHeight = 720;
        }
        break;
      case "1440p":
        maxHeight = 1440;
        fixedSize = true;
        break;
      case "1200p":
        maxHeight = 1200;
        fixedSize = true;
        break;
      case "1080p":
        maxHeight = 1080;
        fixedSize = true;
        break;
      case "960p":
        maxHeight = 960;
        fixedSize = true;
        break;
      case "720p":
        maxHeight = 720;
        fixedSize = true;
        break;
      case "480p":
        maxHeight = 480;
        fixedSize = true;
        break;
      case "Native":
        maxHeight = screenSize.y;
        fixedSize = false;
        break;
      default:
        ErrorReporter.logWithError("Unknown res value: " + fres, null);
        maxHeight = 0;
        fixedSize = false;
        break;
    }

    // don't want to exceed native resolution..
    if (maxHeight > screenSize.y) {
      maxHeight = screenSize.y;
    }
    // The check that y is not zero avoids dividing by zero before the first real layout. "Native"
    // and unknown values follow the view's layout size instead of a fixed buffer.
    if (fixedSize && screenSize.y != 0) {
      int maxWidth = maxHeight * screenSize.x / screenSize.y;
      glView.getHolder().setFixedSize(maxWidth, maxHeight);
    } else {
      glView.getHolder().setSizeFromLayout();
    }
  }

  /**
   * The field is cleared before dismissing so the same dialog is never dismissed twice. When not
   * resumed, the dialog is kept so that doResume can dismiss it later.
   */
  public void dismissInstallDialog() {
    if (installDialog != null && resumed) {
      Log.v(TAG, "Dismissing install dialog.");
      DialogFragment idCopy = installDialog;
      installDialog = null;
      idCopy.dismiss();
    } else {
      if (installDialog == null) {
        Log.v(TAG, "dismissInstallDialog: no progress dialog");
      }
      if (!resumed) {
        Log.v(TAG, "dismissInstallDialog: skipping; activity not resumed");
      }
    }
  }

  /**
   * Forwards generic motion events to the current BallisticaContext.
   *
   * @param m A MotionEvent object containing full information about the event.
   * @return true if the event was handled, false otherwise.
   */
  public boolean handleGenericMotion(View v, MotionEvent m) {
    // A context must be set, because this is not checked for null.
    return BallisticaContext.get().handleGenericMotion(v, m);
  }

  /**
   * Forwards key events to the current BallisticaContext.
   *
   * @param keyCode The value in event.getKeyCode().
   * @param keyEvent Description of the key event.
   * @return If you handled the event, return true. If you want to allow the event to be handled by
   *     the next receiver, return false.
   */
  public boolean handleKey(int keyCode, KeyEvent keyEvent) {
    return BallisticaContext.get().handleKey(keyCode, keyEvent);
  }

  /**
   * @param windowFocused Whether the window of the Activity has focus.
   */
  public void handleOnWindowFocusChanged(boolean windowFocused) {
    this.windowFocused = windowFocused;

    updateNativeState();

    if (windowFocused) {
      setImmersiveMode();
    }
  }

  /**
   * Clearing syncThread lets syncAssets start a new thread. If the activity is not resumed, the
   * error is held until the next doResume.
   */
  public void handleSyncFailure() {
    syncThread = null;
    if (resumed) {
      showErrorDialog();
    } else {
      pendingSyncError = true;
    }
  }

  /**
   * Forwards touch events to the current BallisticaContext.
   *
   * @param v The view the touch event has been dispatched to.
   * @param m The MotionEvent object containing full information about the event.
   * @return Return true if you have consumed the event, false if you haven't
   */
  public boolean handleTouch(View v, MotionEvent m) {
    return BallisticaContext.get().handleTouch(v, m);
  }

  public void onSafePause() {
    Log.v(TAG, "onSafePause()");
    BallisticaContext.get().onPause();
    safeResumed = false;
  }

  public void onSafeResume() {
    Log.v(TAG, "onSafeResume()");
    BallisticaContext.get().onResume();
    safeResumed = true;
  }

  /**
   * @param outState A Bundle in which the most recent state data can be saved.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (BallisticaContext.get() != null) {
      BallisticaContext.get().onSaveInstanceState(outState);
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      // Dividing by GRAVITY_EARTH gives units of g, so 9.80665 m/s² becomes 1.0.
      BallisticaContext.nativeAccel(
              event.values[0] / SensorManager.GRAVITY_EARTH,
              event.values[1] / SensorManager.GRAVITY_EARTH,
              event.values[2] / SensorManager.GRAVITY_EARTH);
    }

    // z is always sent as 0. ROTATION_180 forwards nothing.
    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
      // Remap gyro axes according to the display rotation.
      if (getRotation() == Surface.ROTATION_270) {
        BallisticaContext.nativeGyro(-event.values[1], event.values[0], 0);
      } else if (getRotation() == Surface.ROTATION_90) {
        BallisticaContext.nativeGyro(event.values[1], -event.values[0], 0);
      } else if (getRotation() == Surface.ROTATION_0) {
        BallisticaContext.nativeGyro(-event.values[0], -event.values[1], 0);
      } else {
        if (!gyroWarned) {
          gyroWarned = true;
        }
      }
    }
  }

  /**
   * @param sensor The Sensor which has a new accuracy value.
   * @param accuracy The new accuracy of this sensor.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  protected void onStart() {
    Log.v(TAG, "onStart()");
    super.onStart();
    if (BallisticaContext.get() == null) {
      return;
    }
    BallisticaContext.get().onStartRaw();

    // Before the sync completes, onSyncComplete performs safeStart instead.
    if (assetsSynced) {
      safeStart();
    }

    miscCommand("ACTIVITY_START");
    started = true;
  }

  @Override
  protected void onStop() {
    Log.v(TAG, "onStop()");
    super.onStop();
    if (BallisticaContext.get() == null) {
      return;
    }
    BallisticaContext.get().onStopRaw();

    if (safeStarted) {
      safeStop();
    }

    miscCommand("ACTIVITY_STOP");
    started = false;
  }

  public void onSyncComplete() {
    Log.v(TAG, "onSyncComplete()");

    assetsSynced = true;

    // Jump right into the real thing if we're started and already done installing.
    if (started && nativeBootstrapped && !safeStarted) {
      safeStart();
    }

    if (resumed && nativeBootstrapped && !safeResumed) {
      onSafeResume();
    }
    // This comes after the safe start and resume above.
    BallisticaContext.nativeCanStart();
  }

  /**
   * @param hasFocus Whether the window of the Activity has focus.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    Log.v(TAG, "onWindowFocusChange() " + hasFocus);
    super.onWindowFocusChanged(hasFocus);
    handleOnWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onNewIntent(Intent i) {
    super.onNewIntent(i);
    if (BallisticaContext.get() == null) {
      return;
    }

    // This keeps getIntent() returning the newest intent.
    setIntent(i);
    BallisticaContext.get().handleNewIntent(i);
  }

  @Override
  protected void onPause() {
    Log.v(TAG, "onPause()");
    super.onPause();
    if (BallisticaContext.get() == null) {
      return;
    }

    // The actual work happens only when the pause or resume state changes.
    activityPaused = true;
    updateResumeState();
  }

  protected void reapplyImmersiveIfFocused() {
    if (windowFocused) {
      setImmersiveMode();
    }
  }

  @Override
  protected void onResume() {
    Log.v(TAG, "onResume()");
    super.onResume();
    if (BallisticaContext.get() == null) {
      return;
    }

    activityPaused = false;
    updateResumeState();
  }

  /**
   * resumeApplied set to true means the next due transition is a resume, so the first onResume
   * resumes. Repeated onResume or onPause calls without the opposite call between them do nothing.
   */
  private void updateResumeState() {
    if (resumeApplied) {
      if (!activityPaused) {
        doResume();
        resumeApplied = false;
      }
    } else {
      if (activityPaused) {
        doPause();
        resumeApplied = true;
      }
    }
  }

  /**
   * paused must be set before updateNativeState, which reads it.
   */
  private void doPause() {
    Log.v(TAG, "doPause()");
    if (safeResumed) {
      onSafePause();
    }
    if (glView != null) {
      glView.onPause();
    }
    resumed = false;
    paused = true;
    updateNativeState();
    enableSensor(Sensor.TYPE_ACCELEROMETER, false);
    enableSensor(Sensor.TYPE_GYROSCOPE, false);
  }

  /**
   * onSafeResume runs here only after the sync. Otherwise onSyncComplete calls it.
   */
  private void doResume() {
    Log.v(TAG, "doResume()");

    if (assetsSynced) {
      onSafeResume();
    }

    if (pendingSyncError) {
      showErrorDialog();
      pendingSyncError = false;
    }

    if (shouldDieOnNextResume) {
      new FatalErrorDialog().show(getStaticActivity().getSupportFragmentManager(), "ferror");
    }

    // This must be set before dismissInstallDialog below, which does nothing unless resumed is
    // true.
    resumed = true;
    paused = false;

    // Now that we're resumed, a finished sync can take the install dialog down.
    if (assetsSynced && installDialog != null) {
      Log.v(TAG, "delay-dismissing install dialog");
      dismissInstallDialog();
    }

    enableSensor(Sensor.TYPE_ACCELEROMETER, true);
    enableSensor(Sensor.TYPE_GYROSCOPE, true);

    updateNativeState();

    if (glView != null) {
      glView.onResume();
    }
  }

  public void presentInstallDialog() {
    Log.v(TAG, "Presenting install dialog.");
    installDialog = new InstallProgressDialog();
    installDialog.show(this.getSupportFragmentManager(), "progress");
  }

  private void showErrorDialog() {
    new DiskSpaceErrorDialog().show(this.getSupportFragmentManager(), "error");
  }

  /**
   * This sends the full layout size as decimal strings, not the scaled buffer size chosen by
   * applyRes.
   */
  protected void setNativeRes() {
    miscCommand3(
        "SET_NATIVE_RES",
        Integer.toString(screenSize.x),
        Integer.toString(screenSize.y));
  }

  /**
   * @param sensor The type of sensor to be enabled/disabled.
   * @param enabled Enable/disable sensor.
   */
  public void enableSensor(int sensor, boolean enabled) {
    if (sensorManager == null) {
      return;
    }

    Sensor thisSensor = sensorManager.getDefaultSensor(sensor);
    // null means unsupported/unavailable
    if (thisSensor != null) {
      if (enabled) {
        // With a null handler, events are delivered on the main thread.
        sensorManager.registerListener(
                this, thisSensor, SensorManager.SENSOR_DELAY_GAME, null);
      } else {
        sensorManager.unregisterListener(this, thisSensor);
      }
    }
  }

  /**
   * syncThread is cleared only on failure, so at most one sync runs and a successful one is never
   * repeated.
   */
  public void syncAssets() {
    if (syncThread == null) {
      syncThread = new Thread(new AssetSyncer(this), "AssetSync");
      syncThread.start();
    }
  }

  public String getAppNameText() {
    return getString(R.string.app_name);
  }

  public String getInstallDiskSpaceErrorText() {
    return getString(R.string.install_disk_space_error_text);
  }

  public String getFinishingInstallText() {
    return getString(R.string.finishing_install_text);
  }

  public String getFatalErrorText() {
    return getString(R.string.fatal_error_text);
  }

  public String getDoneText() {
    return getString(R.string.done_text);
  }

  public String getOkText() {
    return getString(R.string.ok_text);
  }

  public String getCancelText() {
    return getString(R.string.cancel_text);
  }

  public String getRetryText() {
    return getString(R.string.retry_text);
  }

  /**
   * Callable from any thread. The title is set on the UI thread.
   */
  public static void setActivityTitle(String s) {
    BallisticaContext.get().getActivity().runOnUiThread(
        () -> BallisticaContext.get().getActivity().setTitle(s));
  }

  /**
   * Native resume needs both not paused and window focus. Native pause needs only paused, so
   * losing focus alone never pauses native. The flag still flips when glView is null, and in that
   * case nothing is queued.
   */
  public void updateNativeState() {

    if (nativePaused) {
      if (!paused && windowFocused) {
        // we're unpaused and we have focus, so start up..
        if (glView != null) {
          glView.queueEvent(BallisticaContext::nativeOnResume);
        }
        nativePaused = false;
      }
    } else {
      if (paused) {
        if (glView != null) {
          glView.queueEvent(BallisticaContext::nativeOnPause);
        }
        nativePaused = true;
      }
    }
  }

  @Override
  public FragmentActivity assetSyncTargetGetActivity() {
    return this;
  }

  @Override
  public void assetSyncTargetDismissInstallDialog() {
    // A dismiss that is skipped here is handled in doResume once the sync is done.
    if (resumed) {
      dismissInstallDialog();
    }
  }

  @Override
  public void assetSyncTargetShowInstallDialog() {
    // A show request that arrives while not resumed is dropped.
    if (resumed) {
      presentInstallDialog();
    }
  }

  @Override
  public void assetSyncTargetOnFailure() {
    handleSyncFailure();
  }

  @Override
  public void assetSyncTargetOnSuccess() {
    onSyncComplete();
  }

  public void createGLView() {
    display = this.getWindowManager().getDefaultDisplay();
    screenSize = new Point();
    display.getSize(screenSize);

    glView = new InputSurfaceView(getApplication());

    SharedPreferences renderPrefs = getSharedPreferences("BombSquad", MODE_PRIVATE);
    if (renderPrefs != null) {
      requestedRes = renderPrefs.getString("res", "Auto");
      applyRes(requestedRes);
    } else {
      ErrorReporter.logWithError("NULL PREFS!", null);
    }

    setContentView(glView);
    glView.addOnLayoutChangeListener(this);
  }
}
