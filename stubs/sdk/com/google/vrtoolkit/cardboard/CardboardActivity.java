// Stand-in for the Cardboard SDK's CardboardActivity (a device SDK that no registry serves): an
// activity that holds its stereo view; the device's trigger calls onCardboardTrigger.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;

public class CardboardActivity extends Activity {
  private CardboardView cardboardView;

  public void setCardboardView(CardboardView cardboardView) {
    this.cardboardView = cardboardView;
  }

  public CardboardView getCardboardView() {
    return cardboardView;
  }

  public void onCardboardTrigger() {
  }
}
