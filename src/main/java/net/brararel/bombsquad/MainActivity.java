/*
 * Hosts the game in a GVR stereo view. onCreate registers the Cardboard context globally and
 * configures the GvrView: EGL format, controller handedness, async reprojection, multisampling and
 * render target scale. It also routes key and generic-motion events through that context. As
 * stereo renderer it reads the head pose each frame in onNewFrame into headAngles, which onDrawEye
 * then passes to native code with each eye's viewport, field of view and camera position; both
 * methods save and restore the framebuffer binding around the native calls. Lifecycle callbacks go
 * to the context, and pause and resume are also queued onto the renderer thread. Asset syncing
 * starts once per process, and its success tells native code it may start.
 */
package net.brararel.bombsquad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torneria.ballistica.AssetSyncer;
import com.torneria.ballistica.BallisticaContext;
import com.torneria.ballistica.ErrorReporter;
import com.torneria.ballistica.GameActivity;
import com.google.vr.ndk.base.DaydreamApi;
import com.google.vr.ndk.base.GvrLayout;
import com.google.vr.ndk.base.UserPrefs;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

import net.brararel.bombsquadcb.R;

public class MainActivity extends GvrActivity implements GvrView.StereoRenderer, AssetSyncer.AssetSyncTarget, View.OnKeyListener, View.OnGenericMotionListener {


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Activity assetSyncTargetGetActivity() {return this;}

    /**
     * The install dialog hooks are empty, so this activity shows no UI while assets sync.
     */
    @Override
    public void assetSyncTargetShowInstallDialog() {}

    @Override
    public void assetSyncTargetDismissInstallDialog() {}

    @Override
    public void assetSyncTargetOnSuccess() {
        // Let the native layer know its ok to start.
        BallisticaContext.nativeCanStart();
    }

    @Override
    public void assetSyncTargetOnFailure() {}

    /**
     * Static, so both outlive a recreated activity in the same process; together they keep the
     * syncer thread to a single start.
     */
    private static Thread syncerThread;
    private static boolean firstLaunch = true;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private Vibrator vibrator;
    private BallisticaContextCardboard cardboardContext;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the context, whatever the request code.
        cardboardContext.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCardboardTrigger() {
        Log.i("BombSquad", "onCardboardTrigger");
        // A ring pull is sent to the game as a command, then the head tracker is recentered and
        // the phone vibrates for 50 ms as feedback.
        GameActivity.miscCommand("CARDBOARD_RING_PULL");
        GvrView gvrView = findViewById(R.id.gvr_view);
        if (gvrView != null) {
            gvrView.recenterHeadTracker();
        }

        vibrator.vibrate(50);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean daydreamReady = DaydreamApi.isDaydreamReadyPlatform(this);

        // Save off our app context so we can get to things from anywhere.
        cardboardContext = new BallisticaContextCardboard(this, daydreamReady);
        // Registered globally before the context's own onCreate runs and before the view exists.
        BallisticaContext.set(cardboardContext);
        cardboardContext.onCreate(savedInstanceState);

        // Set up our basic view.
        setContentView(R.layout.common_ui);
        GvrView gvrView = findViewById(R.id.gvr_view);
        // RGB 5-6-5 colour, no alpha, 16-bit depth, no stencil.
        gvrView.setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        gvrView.setRenderer(this);
        gvrView.setTransitionViewEnabled(true);

        // read vr settings
        try {
            // A first child that is not a GvrLayout throws ClassCastException, which the catch
            // logs, leaving leftHanded at its default of true.
            GvrLayout gvrLayout = (GvrLayout)gvrView.getChildAt(0);

            if(gvrLayout != null) {
                UserPrefs userPrefs = gvrLayout.getGvrApi().getUserPrefs();
                // Handedness value 1 means left-handed. Any other value means right-handed.
                leftHanded = (userPrefs.getControllerHandedness() == 1);
            }
        } catch (Exception ex) {
            ErrorReporter.logWithError("exception getting handedness", ex);
        }

        // Sustained performance mode is turned on only when async reprojection was accepted.
        if(gvrView.setAsyncReprojectionEnabled(true)) {
            AndroidCompat.setSustainedPerformanceMode(this, true);
            Log.v("BombSquad", "GVR AsyncReprojection/SustainedPerformance ENABLED");
        } else {
            Log.v("BombSquad", "GVR AsyncReprojection/SustainedPerformance NOT ENABLED");
        }

        // Daydream devices get 2x multisampling.
        if (daydreamReady){
            gvrView.setMultisampling(2);
        }

        // enforce render target scale app setting
        float defaultRTScale;
        // The default is 1.0 on Daydream and 0.5 otherwise, and a saved "gvr_rts" value overrides
        // it; with nothing saved, a Cardboard-only phone renders at 0.5.
        if (daydreamReady) {
            defaultRTScale = 1.0f;
        } else {
            defaultRTScale = 0.5f;
        }
        float rtScale = defaultRTScale;
        SharedPreferences sharedPreferences = this.getSharedPreferences("BombSquad", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            rtScale = sharedPreferences.getFloat("gvr_rts",  defaultRTScale);
        }
        cardboardContext.applyRenderTargetScale(rtScale);

        // Handed to GvrActivity after the scale is applied, and later fetched back with getGvrView
        // for pause and resume.
        setGvrView(gvrView);

        // allow keyboard events etc..
        gvrView.setOnKeyListener(this);
        gvrView.setOnGenericMotionListener(this);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // The view must be focusable and hold focus, or the key listener set above gets no key
            // events.
            gvrView.setFocusable(true);
        gvrView.setFocusableInTouchMode(true);
        gvrView.requestFocus();

        // If this is the first activity launch, launch our thread to
        // check for data updates.. otherwise just tell the app
        // to reset and head for the main menu.
        if (firstLaunch) {
            // Because firstLaunch is static, an activity recreated in the same process takes the
            // else branch instead.
            firstLaunch = false;
            if (syncerThread == null) {
                syncerThread = new Thread(
                        new AssetSyncer(this), "SyncerThread");
                syncerThread.start();
            }
        } else {
            GameActivity.miscCommand("RESET_TO_MAIN_MENU");
        }
    }

    /**
     * Defaults to true and changes only if the handedness read in onCreate succeeds; the
     * controller listener reads it on every update.
     */
    boolean leftHanded = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        cardboardContext.onDestroy();
    }

    @Override
    public void onDrawEye(Eye eye) {
        // Sends each eye's viewport size before its draw call.
        BallisticaContextCardboard.nativeVRSetDrawDimensions(eye.getViewport().width, eye.getViewport().height);

        // Need to go from world-space to camera space for our view matrix.
        float[] world =  eye.getEyeView();
        float[] xlate = new float[16];
        // Inverting the eye view gives camera-to-world; in the column-major layout, elements 12 to
        // 14 are its translation, the eye's position in world space.
        Matrix.invertM(xlate, 0, world, 0);

        float[] position = new float[3];
        position[0] = xlate[12];
        position[1] = xlate[13];
        position[2] = xlate[14];

        int[] framebufferBinding = new int[1];
        // Saved so the binding can be restored after the native draw, giving GVR back whatever
        // framebuffer it had bound.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebufferBinding, 0);

        // The left eye maps to index 0, and every other type maps to 1. headAngles were filled by
        // onNewFrame for this frame.
        BallisticaContextCardboard.nativeVROnDrawEye((eye.getType()==Eye.Type.LEFT ? 0 : 1), eye.getViewport().x, eye.getViewport().y,eye.getFov().getLeft(), eye.getFov().getRight(), eye.getFov().getBottom(), eye.getFov().getTop(), headAngles, position);

        // restore the framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferBinding[0]);
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
        BallisticaContextCardboard.nativeVROnFinishFrame();
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent e) {
        // The context's return value decides whether the event counts as consumed.
        return cardboardContext.handleGenericMotion(v, e);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent e) {
        return cardboardContext.handleKey(keyCode, e);
    }

    /**
     * Reused every frame instead of reallocated; headAngles is written in onNewFrame and read by
     * both onDrawEye calls that follow.
     */
    private float[] headAngles = new float[3];
    private float[] inverseHeadView = new float[16];
    private float[] headPosition = new float[3];

    @Override
    public void onNewFrame(HeadTransform headTransform) {
        int[] framebufferBinding = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebufferBinding, 0);

        headTransform.getEulerAngles(headAngles, 0);
        float[] headView = new float[16];
        headTransform.getHeadView(headView, 0);
        // Same translation extraction as in onDrawEye, but for the head rather than one eye.
        Matrix.invertM(inverseHeadView, 0, headView, 0);
        headPosition[0] = inverseHeadView[12];
        headPosition[1] = inverseHeadView[13];
        headPosition[2] = inverseHeadView[14];

        // The head pose goes to native code before the frame-start call.
        BallisticaContextCardboard.nativeVRSetHead(headPosition[0], headPosition[1], headPosition[2], headAngles[0], headAngles[1], headAngles[2]);
        BallisticaContextCardboard.nativeVROnNewFrame();

        // restore the framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferBinding[0]);
    }

    @Override
    protected void onPause() {
        Log.v("BombSquad", "onPause()");

        // The context pauses before super.onPause; native pause is queued to the GL renderer
        // thread, not run on the UI thread.
        cardboardContext.onPause();
        super.onPause();

        // Run this on the renderer thread.
        GvrView gvrView = getGvrView();
        gvrView.queueEvent(new Runnable() {
            @Override
            public void run() {
                BallisticaContext.nativeOnPause();
            }
        });
    }

    @Override
    public void onRendererShutdown() {
        Log.i("BombSquad", "onRendererShutdown");
    }

    @Override
    protected void onResume() {
        Log.v("BombSquad", "onResume()");
        // Mirrors onPause in reverse: super first, then the context, then native resume on the
        // renderer thread.
        super.onResume();

        cardboardContext.onResume();

        // Run this on the renderer thread.
        GvrView gvrView = getGvrView();
        gvrView.queueEvent(new Runnable() {
            @Override
            public void run() {
                BallisticaContext.nativeOnResume();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the controller manager via the context.
        cardboardContext.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the controller manager via the context.
        cardboardContext.onStop();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The surface size is only logged; native code gets per-eye dimensions in onDrawEye
        // instead.
        Log.i("BombSquad", "onSurfaceChanged(" + width + "," + height + ")");
    }

    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        Log.i("BombSquad", "onSurfaceCreated()");
        // GvrView calls this on its GL thread, so native code is told of the new surface on that
        // thread.
        BallisticaContext.nativeOnSurfaceCreated();

    }
}
