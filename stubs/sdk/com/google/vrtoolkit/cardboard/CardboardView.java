// Stand-in for the Cardboard SDK's CardboardView (a device SDK that no registry serves): it keeps
// the renderer it is given for whoever plays the device, and queued events run at once.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends View {
  public interface StereoRenderer {
    void onNewFrame(HeadTransform headTransform);

    void onDrawEye(Eye eye);

    void onFinishFrame(Viewport viewport);

    void onSurfaceChanged(int width, int height);

    void onSurfaceCreated(EGLConfig config);

    void onRendererShutdown();
  }

  public StereoRenderer renderer;

  public CardboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRenderer(StereoRenderer renderer) {
    this.renderer = renderer;
  }

  public void queueEvent(Runnable event) {
    event.run();
  }
}
