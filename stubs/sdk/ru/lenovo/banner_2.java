// Stand-in for an ad banner library (an ad service is not rebuilt here): it shows nothing.
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
  public static void lenovo(Activity activity) {
  }
}
