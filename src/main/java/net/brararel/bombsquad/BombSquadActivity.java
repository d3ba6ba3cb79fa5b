package net.brararel.bombsquad;

import com.torneria.ballistica.GameActivity;

/**
 * The flat game screen. GameActivity does all the work, and creates its own ActivityContext.
 */
public class BombSquadActivity extends GameActivity {
}
