// Stand-in for the GVR SDK's controller Orientation (a device SDK that no registry serves): it
// holds the yaw, pitch and roll, in radians, that the device gives it.
package com.google.vr.sdk.controller;

public class Orientation {
  public float yaw;
  public float pitch;
  public float roll;

  public float[] toYawPitchRollRadians(float[] out) {
    out[0] = yaw;
    out[1] = pitch;
    out[2] = roll;
    return out;
  }
}
