package net.brararel.bombsquadcb;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text laid over the Cardboard view, telling the player how the install is going.
 */
public class CardboardOverlayView extends TextView {

  public CardboardOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setGravity(Gravity.CENTER);
    setTextColor(Color.WHITE);
    setShadowLayer(4, 0, 0, Color.BLACK);
  }

  public void showMessage(String message) {
    setText(message);
  }
}
