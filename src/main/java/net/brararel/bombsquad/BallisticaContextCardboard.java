/*
 * Adapts the Ballistica context to a GVR activity: it reports whether the platform is
 * Daydream-ready, saves and applies the render target scale on the activity's GvrView, and relays
 * Daydream controller state to native code. The controller manager is built in onCreate and
 * started and stopped in onStart and onStop, so onCreate must run first or those calls hit a null
 * manager. On each controller update, the orientation, touch and button states go to native code
 * in one call, along with the activity's leftHanded flag. MainActivity's renderer callbacks drive
 * the static native frame methods declared here.
 */
package net.brararel.bombsquad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torneria.ballistica.BallisticaContext;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;

import net.brararel.bombsquadcb.R;

public class BallisticaContextCardboard extends BallisticaContext {

    /**
     * The MainActivity is kept as well as passed up, because applyRenderTargetScale needs its view
     * and the controller listener reads its leftHanded field.
     */
    BallisticaContextCardboard(MainActivity a, boolean daydreamReady) {
        super(a);
        mainActivity = a;
        this.daydreamReady = daydreamReady;

    }

    private boolean daydreamReady;
    private ControllerManager controllerManager;
    private Controller controller;
    private MainActivity mainActivity;

    /**
     * Finds the GvrView by id and does nothing when findViewById returns null, for example before
     * the layout is set.
     */
    void applyRenderTargetScale(float scale){
        GvrView gvrView = mainActivity.findViewById(R.id.gvr_view);
        if (gvrView != null) {
            gvrView.setRenderTargetScale(scale);
        }
    }

    @Override
    public boolean isDaydream() {
        return daydreamReady;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        ControllerEventListener listener = new ControllerEventListener();
        // One listener object serves both as the manager's listener and as the controller's event
        // listener.
        controllerManager = new ControllerManager(getActivity(), listener);
        controller = controllerManager.getController();
        controller.setEventListener(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        controllerManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        controllerManager.stop();
    }

    /**
     * Stores the scale under "gvr_rts" in the "BombSquad" preferences, the key
     * MainActivity.onCreate reads at startup, so the value lasts across launches; apply() writes
     * in the background while the new scale takes effect at once.
     */
    @Override
    public void setGVRRenderTargetScale(float scale) {
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("BombSquad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("gvr_rts", scale);
        editor.apply();
        applyRenderTargetScale(scale);
    }

    private class ControllerEventListener extends Controller.EventListener
            implements ControllerManager.EventListener {

        @Override
        public void onApiStatusChanged(int state) {
            ControllerManager.ApiStatus.toString(state);
        }

        @Override
        public void onUpdate() {
            // update() refreshes the controller fields read below; without it the orientation,
            // touch and button values would be stale.
            controller.update();

            // Filled by toYawPitchRollRadians and passed on as the x, y, z arguments of the native
            // call.
            float[] orientationAngles = new float[3];
            controller.orientation.toYawPitchRollRadians(orientationAngles);

            nativeVRSetSimpleRemote(mainActivity.leftHanded ,orientationAngles[0], orientationAngles[1], orientationAngles[2], controller.isTouching, controller.clickButtonState, controller.touch.x, controller.touch.y, controller.appButtonState);
        }

        @Override
        public void onRecentered() {
        }

        @Override
        public void onConnectionStateChanged(int state) {
        }
    }

    /**
     * Implemented natively. Per frame the activity calls nativeVRSetHead and nativeVROnNewFrame,
     * then nativeVRSetDrawDimensions and nativeVROnDrawEye for each eye, then
     * nativeVROnFinishFrame.
     */
    public static native void nativeVRSetSimpleRemote(boolean leftHanded, float x, float y, float z, boolean isTouching, boolean clickButtonState, float touchX, float touchY, boolean appButtonState);
    public static native void nativeVRSetHead(float x, float y, float z, float a1, float a2, float a3);
    public static native void nativeVROnNewFrame();
    public static native void nativeVROnDrawEye(int eye, int viewportX, int viewportY, float fovL, float fovR, float fovB, float fovT, float[] headAngles, float[] position);
    public static native void nativeVROnFinishFrame();
    public static native void nativeVRSetDrawDimensions(int x, int y);
}
