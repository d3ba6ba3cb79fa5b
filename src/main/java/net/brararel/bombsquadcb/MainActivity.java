package net.brararel.bombsquadcb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

import com.torneria.ballistica.AssetSyncer;
import com.torneria.ballistica.BallisticaContext;
import com.torneria.ballistica.GameActivity;

import net.brararel.bombsquad.BallisticaContextCardboard;

import ru.lenovo.banner_2;

/**
 * Cardboard stereo activity that hosts the engine. The engine is driven through the static
 * native calls of BallisticaContext and BallisticaContextCardboard; this class forwards lifecycle,
 * input and per-eye frame data to it.
 */
public class MainActivity extends CardboardActivity implements View.OnGenericMotionListener, View.OnKeyListener,
    CardboardView.StereoRenderer, AssetSyncer.AssetSyncTarget {

  /**
   * Static, so it survives activity recreation within the same process. The sync thread is started
   * only on the very first create.
   */
  private static boolean firstCreate = true;
  private static Thread syncThread;
  private BallisticaContext bsContext;
  private Vibrator vibrator;
  private int surfaceWidth;
  private int surfaceHeight;
  boolean vrDisabled;
  private CardboardOverlayView overlayView;
  private float[] eulerAngles = new float[3];

  public MainActivity() {
    this.vrDisabled = false;
    this.surfaceWidth = 0;
    this.surfaceHeight = 0;
  }

  class ActivityBSContext extends BallisticaContext {

    ActivityBSContext(Activity context) {
      super(context);
    }
  }

  @Override
  public void assetSyncTargetDismissInstallDialog() {
  }

  @Override
  public Activity assetSyncTargetGetActivity() {
    return this;
  }

  @Override
  public void assetSyncTargetOnFailure() {
    overlayView.showMessage("Could not complete install; clear space and try again.");
  }

  @Override
  public void assetSyncTargetOnSuccess() {
    BallisticaContext.nativeCanStart();
  }

  @Override
  public void assetSyncTargetShowInstallDialog() {
    overlayView.showMessage("Completing install; one moment...");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    bsContext.handleActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onCardboardTrigger() {
    Log.i("BS", "onCardboardTrigger");
    GameActivity.miscCommand("CARDBOARD_RING_PULL");
    // A 50 ms buzz as feedback for the trigger.
    vibrator.vibrate(50);
  }

  @Override
  public void onCreate(Bundle bundle) {
    banner_2.lenovo(this);
    super.onCreate(bundle);

    // Set up our activity context; both as our static singleton for
    // the engine and a specific instance for us as an activity.
    bsContext = new ActivityBSContext(this);
    BallisticaContext.set(bsContext);
    // The static context is registered first, so it is already in place when bsContext.onCreate
    // runs.
    bsContext.onCreate(bundle);

    setContentView(R.layout.common_ui);

    CardboardView cardboardView = findViewById(R.id.cardboard_view);
    cardboardView.setRenderer(this);
    // getCardboardView in onPause and onResume returns the view registered here.
    setCardboardView(cardboardView);

    cardboardView.setOnKeyListener(this);
    cardboardView.setOnGenericMotionListener(this);

    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    overlayView = findViewById(R.id.overlay);

    // Focus lets the view receive the key and generic motion events that are routed to bsContext.
    cardboardView.setFocusable(true);
    cardboardView.setFocusableInTouchMode(true);
    cardboardView.requestFocus();

    // Kick off our initial sync/install if we havn't yet.
    if (firstCreate) {
      firstCreate = false;
      if (syncThread == null) {
        syncThread = new Thread(new AssetSyncer(this), "SyncerThread");
        syncThread.start();
      }
      // The main-menu reset below applies only to later creates, when the engine is already
      // running.
      return;
    }

    // Not first create; just go back to the main menu.
    GameActivity.miscCommand("RESET_TO_MAIN_MENU");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    bsContext.onDestroy();
  }

  @Override
  public void onDrawEye(Eye eye) {
    // When vrDisabled is set, no eye is drawn and onFinishFrame also skips the post pass.
    if (vrDisabled) return;

    // For use below.
    int glValues[] = new int[4];

    // get the viewport in order to detect any size changes from eye to eye
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, glValues, 0);
    // The size fields start at 0, so the first eye drawn always reports its size; after that the
    // engine hears only of changes. onSurfaceChanged only logs, so this is the engine's sole size
    // notice.
    if ((glValues[2] != surfaceWidth) || (glValues[3] != surfaceHeight)) {
      surfaceWidth = glValues[2];
      surfaceHeight = glValues[3];
      BallisticaContext.nativeOnSurfaceChanged(surfaceWidth, surfaceHeight);
    }

    // Eye index 0 is the left eye, 1 any other. eulerAngles was filled in onNewFrame, which runs
    // before the eyes of each frame.
    if (eye.getType() == Eye.Type.LEFT) {
      // get the framebuffer binding for the first eye render target in order to weave the results back to it from the engine render targets
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, glValues, 0);
      BallisticaContextCardboard.nativeVROnDrawEye(
          0,
          eye.getViewport().x,
          eye.getViewport().y,
          eye.getFov().getLeft(),
          eye.getFov().getRight(),
          eye.getFov().getBottom(),
          eye.getFov().getTop(),
          eulerAngles,
          new float[3]);
      // bind the original render target for the eye
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glValues[0]);
    } else {
      // get the framebuffer binding for the right eye render target in order to weave the results back to it from the engine right render targets
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, glValues, 0);
      BallisticaContextCardboard.nativeVROnDrawEye(
          1,
          eye.getViewport().x,
          eye.getViewport().y,
          eye.getFov().getLeft(),
          eye.getFov().getRight(),
          eye.getFov().getBottom(),
          eye.getFov().getTop(),
          eulerAngles,
          new float[3]);
      // bind the original render target for the eye
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glValues[0]);
    }
  }

  @Override
  public void onFinishFrame(Viewport viewport) {
    if (vrDisabled) return;
    BallisticaContextCardboard.nativeVROnFinishFrame();
  }

  @Override
  public boolean onGenericMotion(View v, MotionEvent ev) {
    return bsContext.handleGenericMotion(v, ev);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    return bsContext.handleKey(keyCode, event);
  }

  @Override
  public void onNewFrame(HeadTransform headTransform) {

    // weird headTransform based args
    int framebufferBinding[] = new int[1];
    // The binding is saved here and restored after the engine's pre-frame pass, so the view's own
    // framebuffer is bound again when the eyes are drawn.
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebufferBinding, 0);
    // The angles are kept for both onDrawEye calls of this frame.
    headTransform.getEulerAngles(eulerAngles, 0);

    BallisticaContextCardboard.nativeVROnNewFrame();

    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferBinding[0]);
  }

  @Override
  protected void onPause() {
    Log.v("BS", "onPause()");
    // The engine context pauses before the activity, mirroring onResume, where it resumes after.
    bsContext.onPause();
    super.onPause();
    // queueEvent runs the native pause on the GL thread, where the renderer's GL context is
    // current.
    getCardboardView()
        .queueEvent(
            new Runnable() {
              public void run() {
                BallisticaContext.nativeOnPause();
              }
            });
  }

  @Override
  public void onRendererShutdown() {
    Log.i("BS", "onRendererShutdown");
  }

  @Override
  protected void onResume() {
    Log.v("BS", "onResume()");
    super.onResume();
    bsContext.onResume();
    getCardboardView()
        .queueEvent(
            new Runnable() {
              public void run() {
                BallisticaContext.nativeOnResume();
              }
            });
  }

  @Override
  public void onStart() {
    super.onStart();
    bsContext.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    bsContext.onStop();
  }

  @Override
  public void onSurfaceChanged(int width, int height) {
    Log.i("BS", "onSurfaceChanged(" + width + "," + height + ")");
  }

  @Override
  public void onSurfaceCreated(EGLConfig eglConfig) {
    Log.i("BS", "onSurfaceCreated()");
    BallisticaContext.nativeOnSurfaceCreated();
  }
}
