/*
 * Bridges an Android Activity and a native engine: the static fromNative* methods are what native
 * code calls for device facts, clipboard access, text rendering and string commands, while the
 * native* declarations carry input, lifecycle and commands the other way. One instance, installed
 * with set and read with get, owns the activity, the input and clipboard managers, a lazily built
 * music MediaPlayer and two repeating timers. Commands from native code are posted to the UI
 * thread and dispatched by name in the handleMiscCommand family, many of them to empty hooks meant
 * for subclasses. Input devices are sorted into hardware keyboards or game controllers in a static
 * map and announced through GameActivity.inputDeviceEvent. onCreate must run before any input or
 * clipboard use, and onResume creates the timers that onPause cancels.
 */
package com.torneria.ballistica;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.scottyab.rootbeer.RootBeer;

import java.io.File;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the MediaPlayer callbacks so the single music player reports preparation and
 * completion back to this object, and InputDeviceListener so hot-plugged devices are added and
 * removed while the listener is registered (from onResume until onPause).
 */
public class BallisticaContext implements
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    InputManager.InputDeviceListener {

  /**
   * Log tag used by every Log call in this class; it is public and not final, so other code can
   * change it.
   */
  public static String TAG = "BombSquad";

  /**
   * Cached result of fromNativeIsRunningOnFireTV; only meaningful once fireTVChecked is true.
   */
  static boolean onFireTV;
  static boolean fireTVChecked = false;

  /**
   * The single shared context that get() returns to every static entry point; it stays null until
   * set() is called, and the static field keeps the activity reachable for as long as it is set.
   */
  @SuppressLint("StaticFieldLeak")
  protected static BallisticaContext instance;

  // Known input devices, keyed by device id.
  private final static SparseArray<InputDeviceState> inputDevices = new SparseArray<>();

  private final Activity activity;
  /**
   * Filled in by onCreate from the package manager's touchscreen feature; false before that.
   */
  private boolean hasTouchScreen;
  /**
   * Current playlist; startNextSong plays musicPaths[musicIndex] and then advances the index
   * modulo the length, so any list, including a single path, loops forever.
   */
  private String[] musicPaths;
  private int musicIndex;
  /**
   * Created on demand by getMediaPlayer and set back to null by stopMusic and releaseMusic, so the
   * next play builds a fresh player.
   */
  private MediaPlayer musicPlayer;
  /**
   * Both timers are created in onResume and cancelled in onPause, so onPause expects onResume to
   * have run first.
   */
  private Timer slowTimer;
  private Timer tickTimer;

  /**
   * Checked by the timer ticks on the UI thread, because a tick posted just before onPause can
   * still run after the timers are cancelled.
   */
  private boolean resumed = false;

  /**
   * musicShouldPlay records that playback is wanted; musicPrepared is true only between onPrepared
   * and the next reset, and pause/resume touch the player only when both hold.
   */
  private boolean musicShouldPlay = false;
  private boolean musicPrepared = false;

  private InputManager inputManager;
  private ClipboardManager clipboardManager;

  /**
   * Only stores the activity; system services are looked up later in onCreate, and the object
   * becomes reachable from native calls only after it is passed to set().
   */
  public BallisticaContext(Activity inActivity) {
    activity = inActivity;
  }

  /**
   * Clears both flags before releasing the player so a late onCompletion cannot start another
   * song; the next MUSIC_PLAY then gets a new player from getMediaPlayer.
   */
  private void stopMusic() {
    musicShouldPlay = false;
    musicPrepared = false;
    try {
      if (musicPlayer != null) {
        musicPlayer.reset();
        musicPlayer.release();
        musicPlayer = null;
      }
    } catch (Exception e) {
      ErrorReporter.logWithError("exception in musicStop()", e);
    }

  }

  /**
   * Loads the current playlist entry into the reused player and prepares it asynchronously; actual
   * playback starts in onPrepared, and onCompletion calls back here for the following entry. With
   * three paths the index goes 0, 1, 2, 0 and so on. An empty playlist makes musicPaths[0] throw,
   * which lands in the catch with the path still "<unknown>".
   */
  private void startNextSong() {
    boolean oldShouldPlay = musicShouldPlay;
    boolean oldIsPrepared = musicPrepared;
    String path = "<unknown>";
    try {
      if (musicShouldPlay) {
        MediaPlayer player = getMediaPlayer();
        player.reset();
        path = musicPaths[musicIndex];
        // Only absolute paths are accepted; a relative one is thrown into the catch below and
        // reported to native code as MUSIC_PLAY_FAILED.
        if (!path.startsWith("/"))
          throw new RuntimeException("Invalid non-absolute path: '" + path + "'");
        player.setDataSource(path);
        // Cleared before preparing so onPause and onResume leave the player alone until onPrepared
        // sets it again.
        musicPrepared = false;
        player.prepareAsync();
        // Reached only if setDataSource and prepareAsync did not throw, so a failing entry is
        // retried on the next call rather than skipped.
        musicIndex = (musicIndex + 1) % musicPaths.length;
      } else {
        ErrorReporter.logWithError(
            "startNextSong called with musicPlayerShouldPlay off",
            null);
      }
    } catch (Exception e) {
      ErrorReporter.logWithError(
          "exception in startNextSong() for '" + path + "';" +
              " oldShouldPlay: " + oldShouldPlay +
              " oldIsPrepared: " + oldIsPrepared, e);
      // Tells the native side which path failed so it can react, after logging the flag values as
      // they were on entry.
      GameActivity.miscCommand2("MUSIC_PLAY_FAILED", path);

      // Returns the player to the idle state so the next setDataSource can succeed.
      try {
        getMediaPlayer().reset();
      } catch (Exception e1) {
        Log.v(TAG, "Exception on mediaplayer reset");
      }

    }
  }

  /**
   * inputManager is null if onCreate has not run or the input service was unavailable.
   */
  private void unregisterDeviceListener() {
    if (inputManager != null) inputManager.unregisterInputDeviceListener(this);
  }

  /**
   * A djb2-style hash: each step computes h*33 (as (h<<5)+h) plus the character code, reducing
   * modulo one billion after both the multiply and the add so the long never overflows. For "a":
   * 5381*33 = 177573, plus 97 gives 177670. The result always lies between 0 and 999999999.
   */
  private long hashString(String string) {
    long h = 5381;
    long mod = 1000000000;
    for (int i = 0; i < string.length(); i++)
      h = ((((h << 5) + h) % mod) + string.charAt(i)) % mod;
    return h & 0x7FFFFFFF;
  }

  // Returns the known state for a device, registering it if it is a
  // hardware keyboard or game controller.
  private InputDeviceState getOrCreateDevice(InputDevice device) {
    if (device == null) return null;
    // A cached device is returned without being reclassified or announced again, so each device is
    // announced once until it is removed.
    InputDeviceState state = inputDevices.get(device.getId());
    if (state == null) {
      boolean isHardwareGameController, isHardwareKeyboard;
      int deviceSources = device.getSources();

      // don't count virtual keyboards
      isHardwareKeyboard = !device.isVirtual() &&
          device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;

      // A device counts as a controller when its source mask contains every bit of the gamepad,
      // joystick or d-pad source constant.
      isHardwareGameController = ((deviceSources & InputDevice.SOURCE_GAMEPAD)
          == InputDevice.SOURCE_GAMEPAD
          || (deviceSources & InputDevice.SOURCE_JOYSTICK)
          == InputDevice.SOURCE_JOYSTICK
          || (deviceSources & InputDevice.SOURCE_DPAD)
          == InputDevice.SOURCE_DPAD);

      Log.v(TAG, "Potential input-device '" + device.getName() + "'" +
          ", isHardwareKeyboard:" + isHardwareKeyboard +
          ", isHardwareGameController:" + isHardwareGameController);

      if (isHardwareKeyboard && isHardwareGameController) {
        // if we've got both, demo builds treat it as a keyboard;
        // others treat it as a game controller.
        if (isDemoBuild()) {
          isHardwareGameController = false;
        } else {
          isHardwareKeyboard = false;
        }
      }

      // Keyboards are announced with event type 5 and their raw name, controllers with type 0 and
      // a cleaned display name; removal elsewhere uses 6 and 1 to match.
      if (isHardwareKeyboard) {
        state = new InputDeviceState(device, true);
        inputDevices.put(device.getId(), state);
        GameActivity.inputDeviceEvent(5,
            device.getId(), 1, 0, device.getName());
      } else if (isHardwareGameController) {
        state = new InputDeviceState(device, false);
        inputDevices.put(device.getId(), state);
        GameActivity.inputDeviceEvent(0,
            device.getId(), 1,
            0, getDeviceDisplayName(device));
      } else
        return null;

    }
    return state;
  }

  private InputDeviceState getDeviceForEvent(InputEvent event) {
    return getOrCreateDevice(event.getDevice());
  }

  /**
   * Drops the first word only when it equals the second, so "Foo Foo Pad" becomes "Foo Pad" while
   * "A A A" becomes "A A". Splitting on single spaces keeps empty tokens, so repeated spaces
   * survive the rejoin and an empty name yields "".
   */
  private String getDeviceDisplayName(InputDevice device) {
    // convert to display name (strip word repeats, etc)
    String name = device.getName();
    String[] splits = name.split(" ");
    StringBuilder sb = new StringBuilder();
    // we strip of first word
    // if it is the same as the second word
    int startWord = 0;
    if (splits.length > 1 && splits[0].equals(splits[1])) {
      startWord = 1;
    }
    for (int i = startWord; i < splits.length; i++) {
      sb.append(splits[i]);
      if (i < splits.length - 1) {
        sb.append(" ");
      }
    }
    // A name that is exactly this single word after de-duplication is replaced by a longer label.
    if (sb.toString().equals("Amazon")) {
      sb = new StringBuilder("Amazon Remote");
    }

    return sb.toString();
  }

  public static void fromNativeBootstrapComplete() {
    // Native code calls this from its own thread, so the queue drain is posted to the UI thread;
    // it assumes set() has already installed an instance.
    BallisticaContext.get().getActivity().runOnUiThread(() -> BallisticaContext.get().runNativeBootstrapQueue());
  }

  /**
   * Returns "" and logs when no context is installed; the same null check and logging pattern is
   * used by the other clipboard and device-query wrappers below.
   */
  public static String fromNativeClipboardGetText() {
    BallisticaContext context = BallisticaContext.get();
    if (context != null)
      return context.clipboardGetText();
    else
      ErrorReporter.log(
          "fromNativeClipboardGetText() called with no BallisticaContext");
    return "";
  }

  public static boolean fromNativeClipboardHasText() {
    BallisticaContext context = BallisticaContext.get();
    if (context != null)
      return context.clipboardHasText();
    else
      ErrorReporter.log(
          "fromNativeClipboardHasText() called with no BallisticaContext");
    return false;
  }

  public static void fromNativeClipboardSetText(String value) {
    BallisticaContext context = BallisticaContext.get();
    if (context != null)
      context.clipboardSetText(value);
    else
      ErrorReporter.log(
          "fromNativeClipboardSetText() called with no BallisticaContext");
  }

  /**
   * Renders white, anti-aliased text onto a transparent ARGB bitmap for the native renderer.
   * positions holds an x,y pair per string, so it needs at least 2*strings.length entries, and
   * widths holds each string's target width in unscaled units. The text size of 26*scale matches
   * the base size of 26 used by fromNativeGetTextBounds.
   */
  public static Bitmap fromNativeCreateTextTexture(int width, int height,
                                                   String[] strings,
                                                   float[] positions,
                                                   float[] widths,
                                                   float scale) {
    Bitmap bitmap = Bitmap.createBitmap(width,
        height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setTextSize(26 * scale);
    paint.setAntiAlias(true);
    paint.setHinting(Paint.HINTING_OFF);
    paint.setARGB(255, 255, 255, 255);
    Rect bounds = new Rect();
    for (int i = 0; i < strings.length; i++) {
      float newX = positions[i * 2];
      float newY = positions[i * 2 + 1];
      // The Paint is reused across strings, so the horizontal scale is reset before measuring each
      // one.
      paint.setTextScaleX(1.0f);
      paint.getTextBounds(strings[i], 0, strings[i].length(),
          bounds);
      float maxWidth = widths[i] * scale;
      float actualWidth = (bounds.right - bounds.left);
      // if we're off by more than 2 pixels, scale it..
      if (Math.abs(maxWidth - actualWidth) / scale >= 2) {
        paint.setTextScaleX(maxWidth / actualWidth);
      }
      canvas.drawText(strings[i], newX, newY, paint);
    }

    return bitmap;
  }

  public static void fromNativeEditText(String initialText, String hint, int maxChars) {
    // The dialog is built on the UI thread, after a 50 ms sleep on that same thread, and shown
    // under the fragment tag "edit".
    GameActivity.getStaticActivity().runOnUiThread(() -> {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        // ignored
      }
      TextInputDialog.newInstance(hint, initialText, maxChars).show(
          GameActivity.getStaticActivity().getSupportFragmentManager(),
          "edit");
    });
  }

  /**
   * Joins manufacturer and model and applies the same first-word de-duplication as
   * getDeviceDisplayName: manufacturer "Acme" with model "Acme Tab 7" gives "Acme Acme Tab 7",
   * which becomes "Acme Tab 7".
   */
  public static String fromNativeGetDeviceName() {
    // drop the first word if the second word repeats it

    String name = Build.MANUFACTURER + " " + Build.MODEL;
    String[] splits = name.split(" ");
    StringBuilder sb = new StringBuilder();
    // we strip of first word
    // if it is the same as the second word
    int startWord = 0;
    if (splits.length > 1 && splits[0].equals(splits[1])) {
      startWord = 1;
    }
    for (int i = startWord; i < splits.length; i++) {
      sb.append(splits[i]);
      if (i < splits.length - 1) {
        sb.append(" ");
      }
    }
    return sb.toString();
  }

  public static String fromNativeGetDeviceSize() {
    // Masks out the size bucket from screenLayout; an undefined or newer bucket falls through to
    // the log and the "Medium" default.
    int screenSize = get().getActivity().getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK;

    switch (screenSize) {
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        return "Small";
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        return "Medium";
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        return "Large";
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        return "XLarge";
    }
    // just need a little logging in case we haven't updated this
    ErrorReporter.logWithError("Unknown screenSize found:" + screenSize, null);
    return "Medium";
  }

  @SuppressLint("HardwareIds")
  public static String fromNativeGetDeviceUUID() {
    return Settings.Secure.getString(get().getActivity()
        .getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Never returns null: a missing activity or unset execStr both yield "".
   */
  public static String fromNativeGetExecArg() {
    String args = null;
    GameActivity activity = GameActivity.getStaticActivity();
    if (activity != null)
      args = activity.execStr;
    if (args == null)
      args = "";
    return args;
  }

  public static String fromNativeGetExternalStoragePath() {
    File extDir = Environment.getExternalStorageDirectory();
    // Returns "" when the platform reports no external storage directory.
    if (extDir == null) return "";
    return extDir.getAbsolutePath();
  }

  public static String fromNativeGetFilesDirString() {
    return BallisticaContext.get().getActivity().getApplicationContext()
        .getFilesDir().getAbsolutePath();
  }

  public static boolean fromNativeGetHasTouchScreen() {
    BallisticaContext context = BallisticaContext.get();
    if (context != null)
      return context.getHasTouchScreen();
    else
      ErrorReporter.log(
          "getHasTouchScreen() called with no BallisticaContext");
    // Without a context the answer defaults to true, assuming touch input is present.
    return true;
  }

  public static String fromNativeGetLocale() {
    return Locale.getDefault().toString();
  }

  public static String fromNativeGetMemUsageInfo() {
    // Refreshes the activity's memory counters first, then returns them as
    // "totalPss,sharedDirty,privateDirty" in kilobytes, for example "120000,3000,80000".
    GameActivity._updateMemUsageStats();
    return GameActivity.totalPssKb
        + "," + GameActivity.sharedDirtyKb
        + "," + GameActivity.privateDirtyKb;
  }

  public static String fromNativeGetSystemVersionString() {
    return Build.VERSION.RELEASE;
  }

  /**
   * Measures at the unscaled base size of 26 that fromNativeCreateTextTexture multiplies by its
   * scale. Returns left, right, negated top, negated bottom and the advance width, so a glyph box
   * with top -19 and bottom 5 comes back as 19 and -5, making the extent above the baseline
   * positive.
   */
  public static float[] fromNativeGetTextBounds(String string) {
    Paint paint = new Paint();
    paint.setTextSize(26);
    paint.setAntiAlias(true);
    paint.setHinting(Paint.HINTING_OFF);
    Rect bounds = new Rect();
    paint.getTextBounds(string, 0, string.length(), bounds);
    float width = paint.measureText(string);
    return new float[] {bounds.left, bounds.right, -bounds.top,
        -bounds.bottom, width};
  }

  public static boolean fromNativeHavePermission(String s) {
    // Only the name "storage" is actually checked; any other permission name is reported as
    // granted.
    if (s.equals("storage"))
      return ContextCompat.checkSelfPermission(GameActivity.getStaticActivity(),
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    else return true;
  }

  public static boolean fromNativeIsDaydream() {
    BallisticaContext context = BallisticaContext.get();
    if (context != null)
      return context.isDaydream();
    else
      ErrorReporter.log(
          "isDaydream() called with no BallisticaContext");
    return false;
  }

  public static boolean fromNativeIsDesktop() {
    BallisticaContext context = BallisticaContext.get();
    if (context != null)
      return context.isDesktop();
    else
      ErrorReporter.log(
          "isDesktop() called with no BallisticaContext");
    return false;
  }

  public static boolean fromNativeIsOnTV() {
    BallisticaContext context = BallisticaContext.get();
    if (context != null)
      return context.isOnTV();
    else
      ErrorReporter.log(
          "isOnTV() called with no BallisticaContext");
    return false;
  }

  public static boolean fromNativeIsRunningOnFireTV() {

    // Evaluated once and cached in the two static fields; the manufacturer must match one of two
    // values and the model must either carry a prefix or equal one exact name.
    if (!fireTVChecked) {
      // identify Fire TV devices by manufacturer and model name
      if ((Build.MANUFACTURER.equals("Amazon") || Build.MANUFACTURER.equals("unknown")) &&
          (Build.MODEL.startsWith("AFT") || Build.MODEL.equals("bueller"))) {
        onFireTV = true;
      } else {
        onFireTV = false;
      }
      fireTVChecked = true;
    }
    return onFireTV;
  }

  public static void fromNativeMiscAndroidCommand(String cmd) {
    // Posts the command to the UI thread; the lambda calls get() again when it runs, so it acts on
    // whatever instance is installed at that moment. The four wrappers below follow the same
    // pattern for the other argument shapes.
    if (BallisticaContext.get() == null) {
      ErrorReporter.log("miscAndroidCommand() called without a BallisticaContext (cmd=" + cmd + ")");
      return;
    }
    BallisticaContext.get().getActivity().runOnUiThread(() ->
        BallisticaContext.get().handleMiscCommand(cmd)
    );
  }

  public static void fromNativeMiscAndroidCommand2(String cmd, String val) {
    if (BallisticaContext.get() == null) {
      ErrorReporter.log("miscAndroidCommand2() called without a BallisticaContext (cmd=" + cmd + ")");
      return;
    }
    BallisticaContext.get().getActivity().runOnUiThread(() ->
        BallisticaContext.get().handleMiscCommand2(cmd, val)
    );
  }

  public static void fromNativeMiscAndroidCommand3(String cmd, String val, String val2) {
    if (BallisticaContext.get() == null) {
      ErrorReporter.log("miscAndroidCommand3() called without a BallisticaContext (cmd=" + cmd + ")");
      return;
    }
    BallisticaContext.get().getActivity().runOnUiThread(() ->
        BallisticaContext.get().handleMiscCommand3(cmd, val, val2)
    );
  }

  public static void fromNativeMiscAndroidCommandArray(String[] cmd) {
    if (BallisticaContext.get() == null) {
      ErrorReporter.log("miscAndroidCommandArray() called without" +
          " a BallisticaContext (cmd=" +
          ((cmd.length > 0) ? (cmd[0]) : "<empty>") + ")");
      return;
    }
    BallisticaContext.get().getActivity().runOnUiThread(() ->
        BallisticaContext.get().handleMiscCommandArray(cmd)
    );
  }

  public static void fromNativeMiscAndroidCommandBuffer(String cmd, String val, byte[] val2) {
    if (BallisticaContext.get() == null) {
      ErrorReporter.log("miscAndroidCommandBuffer() called without a context (cmd=" + cmd + "," + val + ")");
      return;
    }
    BallisticaContext.get().getActivity().runOnUiThread(() ->
        BallisticaContext.get().handleMiscCommandBuffer(cmd, val, val2));
  }

  /**
   * On the device family detected above no intent is tried at all. Elsewhere the URL is opened
   * only when some activity resolves it and that activity is not in the TV framework stub package;
   * no handler, the stub package, or any exception all fall back to sending DISPLAY_URL_STRING so
   * the native side can show the URL itself.
   */
  public static void fromNativeOpenURL(String url) {
    boolean showOverlay = true;
    boolean fireTV = fromNativeIsRunningOnFireTV();
    if (!fireTV) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ComponentName componentName = intent.resolveActivity(GameActivity.getStaticActivity().getPackageManager());
        // don't hand the URL to the TV framework stub package
        if (componentName != null && !componentName.getPackageName().startsWith("com.google.android.tv.frameworkpackagestubs")) {
          BallisticaContext.get().getActivity().startActivity(intent);
          showOverlay = false;
        } else {
          showOverlay = true;
        }
      } catch (Exception e) {
        ErrorReporter.logWithError("exc handling URL intent", e);
        showOverlay = true;
      }
    }
    if (showOverlay) {
      GameActivity.miscCommand2("DISPLAY_URL_STRING", url);
    }
  }

  public static void fromNativeQuit() {
    Activity a = BallisticaContext.get().getActivity();
    // finishAndRemoveTask closes the activity and also removes its task from the recent-apps list.
    if (a != null) a.finishAndRemoveTask();
  }

  private void registerExistingDevices() {
    // Classifies every device attached at startup; unlike refreshInputDevices it neither registers
    // the listener nor prunes stale entries.
    if (inputManager == null) return;
    for (int id : inputManager.getInputDeviceIds()) {
      InputDevice device = inputManager.getInputDevice(id);
      getOrCreateDevice(device);
    }
  }

  /**
   * Returns null until set() is called, which is why most wrappers check for it.
   */
  public static BallisticaContext get() {
    return instance;
  }

  /**
   * Attaches this object as both the prepared and completion listener every time a new player is
   * built, so a player created after a release still drives the playlist.
   */
  private MediaPlayer getMediaPlayer() {
    if (musicPlayer == null) {
      musicPlayer = new MediaPlayer();
      musicPlayer.setOnPreparedListener(this);
      musicPlayer.setOnCompletionListener(this);
    }
    return musicPlayer;
  }

  /**
   * Computes a SHA-1 digest of each signing certificate, Base64-encodes each digest and
   * concatenates them with newlines removed, falling back to a fixed string on any failure. It
   * then hashes the current seconds-since-epoch text followed by that string and appends the last
   * six digits of the hash to the seconds. With t = 1000 and a hash of 177670 the result is
   * "1000177670"; a four-digit hash such as 4521 is right-padded to "452100".
   */
  private String buildLaunchTimeString() {
    StringBuilder h = new StringBuilder();
    try {
      Activity a = getActivity();
      PackageInfo info = a.getPackageManager().getPackageInfo(
          a.getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        h.append(Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
      String keyHash = h.toString().replace("\n", "");
      h = new StringBuilder(keyHash);
    } catch (Exception e) {
      ErrorReporter.logWithError("Err in getTimeStringH", e);
      h = new StringBuilder("a9cjwefjclefijwef");
    }
    long t = System.currentTimeMillis() / 1000;
    h = new StringBuilder(Long.toString(hashString((Long.toString(t) + h))));
    // pad to 6 chars
    while (h.length() < 6) h.append("0");
    return Long.toString(t) + h.substring(h.length() - 6);
  }

  private void refreshInputDevices() {
    // look for disconnected inputdevices
    inputManager.registerInputDeviceListener(this, null);
    // Stale ids are collected first and deleted afterwards because deleting from the SparseArray
    // while walking it by index would shift entries and skip some.
    LinkedList<Integer> disconnectKeys = new LinkedList<>();
    LinkedList<Integer> keyboardDisconnectKeys = new LinkedList<>();
    for (int i = 0; i < inputDevices.size(); i++) {
      InputDeviceState state = inputDevices.get(inputDevices.keyAt(i));
      if (inputManager.getInputDevice(state.getDeviceId()) == null) {
        if (state.isKeyboard()) keyboardDisconnectKeys.add(state.getDeviceId());
        else disconnectKeys.add(state.getDeviceId());
      }
    }

    // Controller removals (type 1) are all sent before keyboard removals (type 6), matching the
    // event types used in onInputDeviceRemoved.
    for (Integer deviceId : disconnectKeys) {
      inputDevices.delete(deviceId);
      GameActivity.inputDeviceEvent(1, deviceId, 0, 0, null);
    }
    for (Integer deviceId : keyboardDisconnectKeys) {
      inputDevices.delete(deviceId);
      GameActivity.inputDeviceEvent(6, deviceId, 0, 0, null);
    }

    // Finally registers any device that appeared while paused; ids already stored are returned
    // as-is by getOrCreateDevice.
    for (int id : inputManager.getInputDeviceIds()) {
      InputDevice device = inputManager.getInputDevice(id);
      getOrCreateDevice(device);
    }
  }

  public static void set(BallisticaContext c) {
    // Replaces the shared instance used by every static entry point; passing null makes the
    // wrappers log and return their defaults.
    instance = c;
  }

  /**
   * Wraps a single path in a one-entry playlist, so that song repeats after each completion.
   */
  private void playMusic(String path) {
    musicShouldPlay = true;
    musicPaths = new String[1];
    musicPaths[0] = path;
    musicIndex = 0;
    startNextSong();
  }

  private void playMusicList(String[] paths) {
    musicShouldPlay = true;
    // Keeps the caller's array as the playlist; an empty array ends up in startNextSong's failure
    // path.
    musicPaths = paths;
    musicIndex = 0;
    startNextSong();
  }

  private void setMusicVolume(float volume) {
    try {
      // Builds a player if none exists yet, then applies the same volume to the left and right
      // channels.
      getMediaPlayer().setVolume(volume, volume);
    } catch (Exception e) {
      ErrorReporter.logWithError("exception in musicSetVolume()", e);

      try {
        getMediaPlayer().reset();
      } catch (Exception e1) {
        Log.v(TAG, "exc on mediaplayer reset fallback 2");
      }

    }
  }

  /**
   * Performs the same steps as stopMusic: flags cleared first, then the player reset, released and
   * dropped.
   */
  private void releaseMusic() {
    musicShouldPlay = false;
    musicPrepared = false;
    try {
      // kill existing music to be safe
      if (musicPlayer != null) {
        musicPlayer.reset();
        musicPlayer.release();
        musicPlayer = null;
      }
    } catch (Exception e) {
      ErrorReporter.logWithError("exception in musicStop()", e);
    }
  }

  protected void runNativeBootstrapQueue() {
    // Marks native code as ready, then replays everything GameActivity collected, grouped by kind:
    // screen messages, input events, then each command shape in turn. Order is kept within a kind
    // but not across kinds, and every list is cleared after it is replayed so nothing is delivered
    // twice.
    GameActivity.nativeBootstrapped = true;
    for (GameActivity.ScreenMessage m : GameActivity.pendingScreenMessages)
      BallisticaContext.nativeScreenMessage(m.text, m.red, m.green, m.blue);
    GameActivity.pendingScreenMessages.clear();

    for (GameActivity.InputDeviceEvent m : GameActivity.pendingInputEvents)
      BallisticaContext.nativeInputDeviceEvent(m.eventType, m.deviceId,
          m.keyCode, m.value, m.text);
    GameActivity.pendingInputEvents.clear();

    for (String c : GameActivity.pendingMiscCommands)
      BallisticaContext.nativeMiscCommand(c);
    GameActivity.pendingMiscCommands.clear();

    for (GameActivity.MiscCommand2 c : GameActivity.pendingMiscCommand2s)
      BallisticaContext.nativeMiscCommand2(c.command, c.arg);
    GameActivity.pendingMiscCommand2s.clear();

    for (GameActivity.MiscCommand3 c : GameActivity.pendingMiscCommand3s)
      BallisticaContext.nativeMiscCommand3(c.command, c.arg1, c.arg2);
    GameActivity.pendingMiscCommand3s.clear();

    for (GameActivity.MiscCommandArray c : GameActivity.pendingMiscCommandArrays)
      BallisticaContext.nativeMiscCommandArray(c.command, c.args);
    GameActivity.pendingMiscCommandArrays.clear();

    for (GameActivity.MiscCommandBuffer c : GameActivity.pendingMiscCommandBuffers)
      BallisticaContext.nativeMiscCommandBuffer(c.command, c.label, c.payload);
    GameActivity.pendingMiscCommandBuffers.clear();
  }

  /**
   * A no-op kept so callers have a method to invoke.
   */
  public static void flipBuffers() {
    // dummy
  }

  /**
   * The native methods below are implemented in the engine's native library; calling one before
   * that library is loaded throws UnsatisfiedLinkError.
   */
  public static native void nativeKeyDownEvent(int key);

  public static native void nativeKeyUpEvent(int key);

  public static native void nativeCanStart();

  public static native void nativeOnPause();

  public static native void nativeOnResume();

  public static native void nativeOnDrawFrame();

  public static native void nativeOnSurfaceCreated();

  public static native void nativeOnSurfaceChanged(int width, int height);

  public static native void nativeScreenMessage(String msg, float r, float g, float b);

  public static native void nativeInputDeviceEvent(
      int eventType, int deviceId, int buttonId, float value,
      String deviceName);

  /**
   * The x and y passed in by this class are fractions of the view size with y flipped so that 0 is
   * the bottom edge.
   */
  public static native void nativeTouchEvent(
      int deviceId, int touchId, int eventType, float xPos, float yPos,
      float pressure);

  public static native void nativeGyro(float gyroX, float gyroY,
                                       float gyroZ);

  public static native void nativeAccel(float x, float y, float z);

  public static native void nativeMiscCommand(String command);

  public static native void nativeMiscCommand2(String cmd, String val);

  public static native void nativeMiscCommand3(
      String cmd, String val, String val2);

  public static native void nativeMiscCommandArray(String cmd, String[] val);

  public static native void nativeMiscCommandBuffer(
      String cmd, String val, byte[] val2);

  public static native void nativeFatalErrorOkPressed();

  /**
   * Relies on clipboardManager, which onCreate sets; calling any clipboard method before onCreate
   * fails on the null manager.
   */
  public void clipboardSetText(String value) {
    ClipData clip = ClipData.newPlainText("text", value);
    clipboardManager.setPrimaryClip(clip);
  }

  public String clipboardGetText() {
    // Reads only the first item; coerceToText turns a URI or intent item into text, and a missing
    // clip or item yields "" after a log line.
    ClipData clip = clipboardManager.getPrimaryClip();
    if (clip != null) {
      ClipData.Item item = clip.getItemAt(0);
      if (item != null) {
        CharSequence text = item.coerceToText(getActivity());
        return text.toString();
      }
    }
    ErrorReporter.log("clipboardGetText() failed.");
    return "";
  }

  public boolean clipboardHasText() {
    return clipboardManager.hasPrimaryClip();
  }

  public void fatalError(String errMsg) {
    // The base version only logs; a subclass is expected to provide the real handling.
    ErrorReporter.log("fatalError base implementation called; shouldn't happen");
  }

  public Activity getActivity() {
    // Logs a warning but still returns null, so callers must cope with a null activity.
    if (activity == null) {
      ErrorReporter.log("Warning: getActivity() returning null");
    }
    return activity;
  }

  public boolean getHasTouchScreen() {
    return hasTouchScreen;
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
    //  override me
    return false;
  }

  // Handles joystick and pointer (mouse) motion.
  public boolean handleGenericMotion(View v, MotionEvent event) {
    // Joystick-class events go to the registered device's state; events from unregistered devices
    // are reported as unhandled.
    boolean handled = false;
    if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
      InputDeviceState state = getDeviceForEvent(event);
      if (state != null) {
        state.handleMotion(event);
        handled = true;
      }
    } else if (event.getDevice() != null && ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)) {
      // mouse-move or mouse-wheel
      int action = event.getActionMasked();
      // Scroll sends VSCROLL and HSCROLL through miscCommand2 with the axis value as text, each
      // only when nonzero. Hover moves become a touch event with zero pressure but leave handled
      // false; other pointer actions are ignored.
      switch (action) {
        case MotionEvent.ACTION_SCROLL:
          if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) != 0.0) {
            GameActivity.miscCommand2("VSCROLL", "" + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
          }
          if (event.getAxisValue(MotionEvent.AXIS_HSCROLL) != 0.0) {
            GameActivity.miscCommand2("HSCROLL", "" + (event.getAxisValue(MotionEvent.AXIS_HSCROLL)));
          }
          handled = true;
          break;
        case MotionEvent.ACTION_HOVER_MOVE:
          int width = v.getWidth();
          int height = v.getHeight();
          int deviceId = event.getDeviceId();
          int index = event.getActionIndex();
          int touchId = event.getPointerId(index);
          float xPos = event.getX(index) / width;
          // Normalized and flipped like handleTouch: y = 0 on a 1000-pixel-high view gives 1.0,
          // and y = 1000 gives 0.0.
          float yPos = 1.0f - (event.getY(index) / height);
          float pressure = 0.0f;
          BallisticaContext.nativeTouchEvent(deviceId, touchId, action, xPos, yPos, pressure);
      }
    }
    return handled;
  }

  public boolean handleKey(int keyCode, KeyEvent event) {
    // leave volume and search keys to the system
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
        keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_SEARCH)
      return false;

    // Events from unregistered devices skip the state object and send the raw key code to native
    // code, repeats included.
    InputDeviceState state = getDeviceForEvent(event);
    if (state != null) {
      // Key repeats are passed through for keyboards but dropped for game controllers. Every down
      // or up from a known device is consumed, even the dropped repeats.
      if (event.getAction() == KeyEvent.ACTION_DOWN &&
          (event.getRepeatCount() == 0 || state.isKeyboard())) {
        state.handleKeyDown(event);
      } else if (event.getAction() == KeyEvent.ACTION_UP) {
        state.handleKeyUp(event);
      }
      return true;
    } else {
      // Any action other than down or up, such as ACTION_MULTIPLE, falls through and is left to
      // the system.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        nativeKeyDownEvent(keyCode);
        return true;
      } else if (event.getAction() == KeyEvent.ACTION_UP) {
        nativeKeyUpEvent(keyCode);
        return true;
      }
    }
    return false;
  }

  public boolean handleNewIntent(Intent intent) {
    //  override me
    return false;
  }

  /**
   * Sends each pointer to native code as a fraction of the view size with y flipped: x = 540 on a
   * 1080-wide view gives 0.5, and y = 0 on any height gives 1.0. Every event is consumed,
   * including action types that send nothing.
   */
  public boolean handleTouch(View v, MotionEvent event) {
    final int touchAction = event.getAction() & MotionEvent.ACTION_MASK;
    int i;
    int deviceId = event.getDeviceId();
    int count = event.getPointerCount();

    int width = v.getWidth();
    int height = v.getHeight();

    int hist = event.getHistorySize();
    // Batched samples are expected only on move and cancel; for moves, every historical sample is
    // sent for all pointers, oldest first, before the current positions, while cancel history is
    // dropped and other actions with history are only logged.
    if (hist > 0) {
      if (!(touchAction == MotionEvent.ACTION_MOVE ||
          touchAction == MotionEvent.ACTION_CANCEL)) {
        ErrorReporter.log(
            "Unexpected actionType with history: " + touchAction);
      } else if (touchAction == MotionEvent.ACTION_MOVE) {
        // for moves, send historical positions first
        for (int h = 0; h < hist; h++) {
          for (i = 0; i < count; i++) {
            int touchId = event.getPointerId(i);
            float xPos = event.getHistoricalX(i, h) / width;
            float yPos = 1.0f - (event.getHistoricalY(i, h) / height);
            float pressure = event.getHistoricalPressure(i, h);
            BallisticaContext.nativeTouchEvent(deviceId, touchId,
                touchAction, xPos, yPos, pressure);
          }
        }
      }

    }
    // Down and up actions concern one pointer, identified by getActionIndex, so only that pointer
    // is reported.
    if (touchAction == MotionEvent.ACTION_DOWN ||
        touchAction == MotionEvent.ACTION_POINTER_DOWN) {
      // for these events, only process the action-index
      i = event.getActionIndex();
      int touchId = event.getPointerId(i);
      float xPos = event.getX(i) / width;
      float yPos = 1.0f - (event.getY(i) / height);
      float pressure = event.getPressure(i);
      BallisticaContext.nativeTouchEvent(deviceId, touchId, touchAction,
          xPos, yPos, pressure);
    } else if (touchAction == MotionEvent.ACTION_UP ||
        touchAction == MotionEvent.ACTION_POINTER_UP) {
      // for these events, only process the action-index
      i = event.getActionIndex();
      int touchId = event.getPointerId(i);
      float xPos = event.getX(i) / width;
      float yPos = 1.0f - (event.getY(i) / height);
      float pressure = event.getPressure(i);
      BallisticaContext.nativeTouchEvent(deviceId, touchId, touchAction,
          xPos, yPos, pressure);
    } else if (touchAction == MotionEvent.ACTION_MOVE ||
        touchAction == MotionEvent.ACTION_CANCEL) {
      // for these events, all pointers are valid
      for (i = 0; i < count; i++) {
        int touchId = event.getPointerId(i);
        float xPos = event.getX(i) / width;
        float yPos = 1.0f - (event.getY(i) / height);
        float pressure = event.getPressure(i);
        BallisticaContext.nativeTouchEvent(deviceId, touchId, touchAction,
            xPos, yPos, pressure);
      }
    }
    return true;
  }

  /**
   * Is this device running in Daydream mode.
   */
  public boolean isDaydream() {
    // The base implementation never reports this mode.
    return false;
  }

  /**
   * Is this device running in the "Desktop" UI mode.
   */
  public boolean isDesktop() {
    // First reads the vendor desktop-mode fields by reflection and returns true when the instance
    // value equals the constant; a missing field or access failure falls through to the platform
    // check, which looks for the desk UI mode type.
    boolean result = false;

    Configuration config = activity.getResources().getConfiguration();

    // First try Samsung's method on their flagship devices.
    try {
      final Class<?> config_class = config.getClass();
      // The field is static, so the object passed to getInt is ignored.
      final int SEM_DESKTOP_MODE_ENABLED = config_class.getField(
          "SEM_DESKTOP_MODE_ENABLED").getInt(config_class);
      final int semDesktopModeEnabled = config_class.getField(
          "semDesktopModeEnabled").getInt(config);

      if (SEM_DESKTOP_MODE_ENABLED == semDesktopModeEnabled) {
        return true;
      }
    } catch (NoSuchFieldException ignored) {
      // SEM Desktop mode detection failed.
    } catch (IllegalAccessException ignored) {
      // SEM Desktop mode detection failed.
    } catch (IllegalArgumentException ignored) {
      // SEM Desktop mode detection failed.
    }

    UiModeManager uiModeManager = (UiModeManager) activity
        .getSystemService(Context.UI_MODE_SERVICE);

    if (uiModeManager != null) {
      result = uiModeManager.getCurrentModeType() ==
          Configuration.UI_MODE_TYPE_DESK;
    } else {
      Log.e(TAG, "BallisticaContext.isDesktop() unable" +
          " to get UiModeManager");
    }

    return result;
  }

  /**
   * Is this device running in the television UI mode.
   */
  public boolean isOnTV() {
    // True only when the platform UI mode type is television; a missing UiModeManager logs and
    // returns false.
    boolean result = false;

    UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);

    if (uiModeManager != null) {
      result = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    } else {
      Log.e(TAG, "BallisticaContext.isOnTV() unable to get UiModeManager");
    }

    return result;
  }

  public boolean isArcadeBuild() { return false; }

  /**
   * Decides how getOrCreateDevice classifies a device that looks like both a keyboard and a
   * controller.
   */
  public boolean isDemoBuild() { return false; }

  /**
   * Media player callback.
   */
  @Override
  public void onCompletion(MediaPlayer player) {
    // if music is still meant to play, start the next song..
    if (musicShouldPlay)
      startNextSong();
  }

  /**
   * Hook run on the UI thread about once a second, and only while resumed.
   */
  protected void onSecondTick() {}

  public void onCreate(Bundle savedInstanceState) {
    // Reads the stored misc-read-vals JSON, defaulting to "{}", and parses it only to log a decode
    // error; the parsed object is not kept.
    Activity a = this.getActivity();
    // read misc read-vals json
    SharedPreferences prefs = a.getSharedPreferences("BombSquad",
        Context.MODE_PRIVATE);
    if (prefs != null) {
      String mrvs = prefs.getString("mrv", "{}");
      try {
        new JSONObject(mrvs);
      } catch (Exception e) {
        ErrorReporter.logWithError("error decoding misc-read-vals", e);
        new JSONObject();
      }
    } else {
      ErrorReporter.logWithError("NULL PREFS!", null);
    }

    // Managers are looked up here, so clipboard and input handling both require onCreate to have
    // run.
    hasTouchScreen = activity
        .getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    inputManager = (InputManager) (getActivity()
        .getSystemService(Context.INPUT_SERVICE));
    clipboardManager = (ClipboardManager)
        (getActivity().getSystemService(Context.CLIPBOARD_SERVICE));
    // Registers devices attached at startup; the hot-plug listener itself is registered later, in
    // onResume via refreshInputDevices.
    if (inputManager != null) {
      registerExistingDevices();
    }

    boolean rooted = false;
    try {
      // A failure of the RootBeer check is logged and treated as not rooted.
      rooted = new RootBeer(getActivity()).isRooted();
    } catch (Exception e) {
      ErrorReporter.logWithError("error in root check", e);
    }

    String timeStr = buildLaunchTimeString();

    // Sends the seconds-plus-hash string from buildLaunchTimeString to native code under the key
    // "time".
    GameActivity.miscCommand2("SET_LAUNCH_VLS",
        "time=" + timeStr);

    if (rooted) {
      GameActivity.miscCommand2("SET_LAUNCH_VLS",
          "time=" + timeStr);
    }
  }

  public boolean onBackPressed() {
    // Returning false leaves the back press to the activity.
    return false;
  }

  public void onDestroy() {}

  @Override
  public void onInputDeviceAdded(int deviceId) {
    // The listener is registered only from refreshInputDevices, which runs only when inputManager
    // is non-null; a device that vanished already comes back null, which getOrCreateDevice
    // ignores.
    InputDevice device = inputManager.getInputDevice(deviceId);
    getOrCreateDevice(device);
  }

  @Override
  public void onInputDeviceChanged(int deviceId) {}

  @Override
  public void onInputDeviceRemoved(int deviceId) {
    // Ids never registered are ignored; known ones are removed and announced as type 6 for
    // keyboards or type 1 for controllers.
    InputDeviceState state = inputDevices.get(deviceId);
    if (state != null) {
      inputDevices.delete(deviceId);
      if (state.isKeyboard()) {
        GameActivity.inputDeviceEvent(6, deviceId, 0, 0, null);
      } else {
        GameActivity.inputDeviceEvent(1, deviceId, 0, 0, null);
      }
    }
  }

  public void onPause() {
    // Cleared first so ticks already posted to the UI thread do nothing.
    resumed = false;

    // pause music
    if (musicShouldPlay && musicPrepared) {
      try {
        getMediaPlayer().pause();
      } catch (Exception e) {
        ErrorReporter.logWithError("exception pausing music in onSafePause()", e);
        try {
          getMediaPlayer().reset();
        } catch (Exception e1) {
          // ignore reset failures
        }
      }
    }

    unregisterDeviceListener();

    // A cancelled Timer cannot schedule again, which is why onResume builds new ones.
    slowTimer.cancel();
    tickTimer.cancel();
  }

  /**
   * Media player callback.
   */
  @Override
  public void onPrepared(MediaPlayer player) {
    // Set before starting so onPause and onResume may act on the player from here on.
    musicPrepared = true;
    try {
      if (musicShouldPlay) {
        player.start();
      } else {
        ErrorReporter.logWithError("got onPrepared() with musicPlayerShouldPlay false", null);
      }
    } catch (Exception e) {
      ErrorReporter.logWithError("exception in onPrepared for music playback", e);

      try {
        player.reset();
      } catch (Exception e1) {
        Log.v(TAG, "exc in mediaplayer reset fallback 1");
      }

    }
  }

  public void onResume() {
    // Set first so the ticks scheduled below act as soon as they run.
    resumed = true;

    // resume music
    if (musicShouldPlay && musicPrepared) {
      try {
        getMediaPlayer().start();
      } catch (Exception e) {
        ErrorReporter.logWithError("exception restarting music in onSafeResume()", e);
        try {
          getMediaPlayer().reset();
        } catch (Exception e1) {
          // ignore reset failures
        }
      }
    }

    // Prunes devices removed while paused, registers new ones and re-registers the hot-plug
    // listener.
    if (inputManager != null) refreshInputDevices();
    // fire up the ten-second timer
    slowTimer = new Timer();
    // Both timers fire once immediately (delay 0) and then every 10 s and every 1 s; TimerTask.run
    // happens on the timer thread, so each tick is posted to the UI thread and rechecks resumed
    // there.
    slowTimer.schedule(new TimerTask() {
      private void doTick() {
        if (resumed) {
          onTenSecondTick();
        }
      }

      public void run() {
        getActivity().runOnUiThread(this::doTick);
      }
    }, 0, 10000);
    // fire up the one-second timer
    tickTimer = new Timer();
    tickTimer.schedule(new TimerTask() {
      private void doTick() {
        if (resumed) {
          onSecondTick();
        }
      }

      public void run() {
        getActivity().runOnUiThread(this::doTick);
      }
    }, 0, 1000);
  }

  // override me..
  public void onSaveInstanceState(Bundle outState) {}

  // override me..
  public void onStart() {}

  // override me..
  public void onStartRaw() {}

  // override me..
  public void onStop() {}

  // override me..
  public void onStopRaw() {}

  /**
   * Flushes logs every ten seconds while resumed; an override that does not call this version
   * stops the periodic flush.
   */
  protected void onTenSecondTick() {
    ErrorReporter.flushLogs();
  }

  // override me..
  public void pauseResumeHack() {
    // The base version only logs; subclasses are expected to replace it.
    ErrorReporter.log("pauseResumeHack base implementation called; shouldn't happen");
  }

  // override me..
  public void purchase(String item) {}

  // override me..
  public void purchaseAck(String purchase, String purchaseData) {}

  // call me..
  void handleMiscCommand(String cmd) {
    // Runs on the UI thread via fromNativeMiscAndroidCommand; unrecognized names are logged.
    // MUSIC_STOP and MUSIC_SHUTDOWN have the same effect, and SHOW_WIFI_SETTINGS returns instead
    // of breaking, which ends the method just the same.
    switch (cmd) {
      case "SIGN_IN":
        signIn();
        break;
      case "SIGN_OUT":
        signOut();
        break;
      case "MUSIC_STOP":
        stopMusic();
        break;
      case "MUSIC_SHUTDOWN":
        releaseMusic();
        break;
      case "SUBMIT_ANALYTICS_COUNTS":
        submitAnalyticsCounts();
        break;
      case "SHOW_ACHIEVEMENTS":
        showAchievements();
        break;
      case "SHOW_LEADERBOARDS":
        showLeaderboards();
        break;
      case "PAUSE_RESUME_HACK":
        pauseResumeHack();
        break;
      case "SHOW_WIFI_SETTINGS":
        getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        return;
      case "BACK":
        getActivity().onBackPressed();
        break;
      case "SHOW_GAME_SERVICE":
        showGameService();
        break;
      case "REFRESH_FILES":
        GameActivity.screenMessage("Not currently implemented; reboot your device to do a full re-scan");
        break;
      case "REQUEST_STORAGE_PERMISSION":
        // Request code 1234 identifies this request when the activity receives the permission
        // result.
        ActivityCompat.requestPermissions(getActivity(),
            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
            1234
        );
        break;
      default:
        ErrorReporter.logWithError("miscAndroidCommand() got unrecognized command (cmd=" + cmd + ")", null);
    }
  }

  // call me..
  void handleMiscCommand2(String cmd, String val) {
    // Runs on the UI thread via fromNativeMiscAndroidCommand2; numeric commands parse val with
    // Float.parseFloat or Integer.parseInt, and unrecognized names are logged.
    switch (cmd) {
      case "SHOW_LEADERBOARD":
        showLeaderboard(val);
        break;
      case "LOG":
        ErrorReporter.logWithError(val, null);
        break;
      case "ANDROID_MISC_READ_VALS":
        // Store it as a pref
        SharedPreferences prefs = getActivity()
            .getSharedPreferences("BombSquad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The raw string is stored whether or not it parses, and onCreate reads it back on the
        // next launch; apply writes in the background.
        editor.putString("mrv", val);
        editor.apply();
        try {
          new JSONObject(val);
        } catch (Exception e) {
          ErrorReporter.logWithError("error decoding miscreadvals", e);
          new JSONObject();
        }
        miscReadValsChanged();
        break;
      case "MUSIC_PLAY":
        playMusic(val);
        break;
      case "MUSIC_SET_VOLUME":
        setMusicVolume(Float.parseFloat(val));
        break;
      case "PURCHASE":
        purchase(val);
        break;
      case "SUBMIT_ACHIEVEMENT":
        submitAchievement(val);
        break;
      case "SET_GVR_RENDER_TARGET_SCALE":
        setGVRRenderTargetScale(Float.parseFloat(val));
        break;
      case "SET_RES":
        setRes(val);
        break;
      case "FATAL_ERROR_MESSAGE":
        fatalError(val);
        break;
      case "SHOW_AD":
        showAd(val);
        break;
      case "REFRESH_FILE":
        // ask the media scanner to rescan this file
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(Uri.fromFile(new File(val)));
        getActivity().sendBroadcast(i);
        break;
      case "SET_ANALYTICS_SCREEN":
        setAnalyticsScreen(val);
        break;
      case "SET_AD_ROTATE_MODE":
        setAdRotateMode(Integer.parseInt(val));
        break;
      default:
        ErrorReporter.logWithError("miscAndroidCommand2() got unrecognized command (cmd=" + cmd + ")", null);
    }
  }

  // call me..
  void handleMiscCommand3(String cmd, String val, String val2) {
    // SUBMIT_SCORE and the two count commands parse val2 as an integer, for example "5" gives 5.
    switch (cmd) {
      case "SUBMIT_SCORE":
        submitScore(val, Integer.parseInt(val2));
        break;
      case "GET_FRIEND_SCORES":
        getFriendScores(val, val2);
        break;
      case "PURCHASE_ACK":
        purchaseAck(val, val2);
        break;
      case "INCREMENT_ANALYTICS_COUNT":
        incrementAnalyticsCount(val, Integer.parseInt(val2));
        break;
      case "INCREMENT_ANALYTICS_COUNT_RAW":
        incrementAnalyticsCountRaw(val, Integer.parseInt(val2));
        break;
      default:
        ErrorReporter.logWithError("miscAndroidCommand3() got unrecognized command (cmd=" + cmd + ")", null);
    }
  }

  // call me..
  void handleMiscCommandArray(String[] cmd) {
    // cmd[0] names the command and the rest are its arguments: ["MUSIC_PLAY_MULTIPLE", "/a.ogg",
    // "/b.ogg"] gives a two-song looping playlist. The fixed-arity commands are silently ignored
    // unless exactly four elements arrive, and for the RAW2 count any nonzero second element
    // becomes true.
    switch (cmd[0]) {
      case "MUSIC_PLAY_MULTIPLE":
        String[] subCmd = new String[cmd.length - 1];
        System.arraycopy(cmd, 1, subCmd, 0, cmd.length - 1);
        playMusicList(subCmd);
        break;
      case "SHOW_APP_INVITE":
        if (cmd.length == 4) {
          showAppInviteUI(cmd[1], cmd[2], cmd[3]);
        }
        break;
      case "INCREMENT_ANALYTICS_COUNT_RAW2":
        if (cmd.length == 4) {
          incrementAnalyticsCountRaw2(cmd[1], Integer.parseInt(cmd[2]) != 0, Integer.parseInt(cmd[3]));
        }
        break;
      default:
        ErrorReporter.logWithError("miscAndroidCommandArray() got unrecognized command (cmd=" + cmd[0] + ")", null);
    }
  }

  // call me..
  void handleMiscCommandBuffer(String cmd, String val, byte[] val2) {
    // No buffer command is recognized here, so every call is logged.
    switch (cmd) {
      default:
        ErrorReporter.logWithError("miscAndroidCommand3() got unrecognized command (cmd=" + cmd + ")", null);
    }
  }

  // override me..
  public void getFriendScores(String cmd, String val) {}

  // override me..
  public void incrementAnalyticsCount(String name, int increment) {}

  // override me..
  public void incrementAnalyticsCountRaw(String name, int increment) {}

  // override me..
  public void incrementAnalyticsCountRaw2(String name, boolean d, int increment) {}

  // override me..
  public void miscReadValsChanged() {}

  // override me..
  public void setAdRotateMode(int mode) {}

  // override me..
  public void setAnalyticsScreen(String screen) {}

  // override me..
  public void setGVRRenderTargetScale(float scale) {}

  // override me..
  public void setRes(String res) {}

  // override me..
  public void showAchievements() {}

  // override me..
  public void showAd(String loc) {}

  // override me..
  public void showAppInviteUI(String title, String msg, String invId) {}

  // override me..
  public void showGameService() {}

  // override me..
  public void showLeaderboard(String board) {}

  // override me..
  public void showLeaderboards() {}

  // override me..
  public void signIn() {}

  // override me..
  public void signOut() {}

  // override me..
  public void submitAchievement(String achievement) {}

  // override me..
  public void submitAnalyticsCounts() {}

  // override me..
  public void submitScore(String leaderboard, int value) {}
}
