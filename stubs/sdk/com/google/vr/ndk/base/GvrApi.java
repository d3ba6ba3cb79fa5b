// Stand-in for the GVR SDK's GvrApi (a device SDK that no registry serves): it holds the user's
// preferences.
package com.google.vr.ndk.base;

public class GvrApi {
  private final UserPrefs userPrefs = new UserPrefs();

  public UserPrefs getUserPrefs() {
    return userPrefs;
  }
}
