/*
 * Application class whose startup just runs the base Ballistica application setup.
 */
package net.brararel.bombsquad;

import com.torneria.ballistica.BallisticaApplication;

public class App extends BallisticaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
