// Stand-in for the GVR SDK's ControllerManager (a device SDK that no registry serves): it hands
// out one controller and keeps whether it is started.
package com.google.vr.sdk.controller;

import android.content.Context;

public class ControllerManager {
  public interface EventListener {
    void onApiStatusChanged(int state);

    void onRecentered();
  }

  public static class ApiStatus {
    public static String toString(int state) {
      return "ApiStatus(" + state + ")";
    }
  }

  public boolean started;
  private final Controller controller = new Controller();

  public ControllerManager(Context context, EventListener listener) {
  }

  public Controller getController() {
    return controller;
  }

  public void start() {
    started = true;
  }

  public void stop() {
    started = false;
  }
}
