// Stand-in for the GVR SDK's Daydream Controller (a device SDK that no registry serves): it holds
// the state that the device gives it; the device calls the listener's onUpdate.
package com.google.vr.sdk.controller;

import android.graphics.PointF;

public class Controller {
  public abstract static class EventListener {
    public void onUpdate() {
    }

    public void onRecentered() {
    }

    public void onConnectionStateChanged(int state) {
    }
  }

  public EventListener listener;
  public final Orientation orientation = new Orientation();
  public final PointF touch = new PointF();
  public boolean isTouching;
  public boolean clickButtonState;
  public boolean appButtonState;

  public void setEventListener(EventListener listener) {
    this.listener = listener;
  }

  /** The fields already hold the latest state. */
  public void update() {
  }
}
