// Stand-in for the GVR SDK's GvrView (a device SDK that no registry serves): a ViewGroup whose
// first child is a GvrLayout. It keeps what it is given; whoever plays the device calls the
// renderer, and queued events run at once.
package com.google.vr.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.vr.ndk.base.GvrLayout;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrView extends FrameLayout {
  public interface StereoRenderer {
    void onNewFrame(HeadTransform headTransform);

    void onDrawEye(Eye eye);

    void onFinishFrame(Viewport viewport);

    void onSurfaceChanged(int width, int height);

    void onSurfaceCreated(EGLConfig config);

    void onRendererShutdown();
  }

  public StereoRenderer renderer;
  public int[] eglConfig;
  public boolean transitionViewEnabled;
  public int multisampling;
  public float renderTargetScale = 1.0f;
  public int recenterCount;

  public GvrView(Context context, AttributeSet attrs) {
    super(context, attrs);
    addView(new GvrLayout(context));
  }

  public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
    eglConfig = new int[] {red, green, blue, alpha, depth, stencil};
  }

  public void setRenderer(StereoRenderer renderer) {
    this.renderer = renderer;
  }

  public void setTransitionViewEnabled(boolean enabled) {
    transitionViewEnabled = enabled;
  }

  /** This host has no async reprojection. */
  public boolean setAsyncReprojectionEnabled(boolean enabled) {
    return false;
  }

  public void setMultisampling(int samples) {
    multisampling = samples;
  }

  public void setRenderTargetScale(float scale) {
    renderTargetScale = scale;
  }

  public void queueEvent(Runnable event) {
    event.run();
  }

  public void recenterHeadTracker() {
    recenterCount++;
  }
}
