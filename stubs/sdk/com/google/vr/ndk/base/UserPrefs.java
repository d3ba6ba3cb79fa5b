// Stand-in for the GVR SDK's UserPrefs (a device SDK that no registry serves): it holds the
// controller handedness that the device's settings give it.
package com.google.vr.ndk.base;

public class UserPrefs {
  /** The device's setting, set only by a test that plays the device. */
  public static int controllerHandedness;

  public int getControllerHandedness() {
    return controllerHandedness;
  }
}
