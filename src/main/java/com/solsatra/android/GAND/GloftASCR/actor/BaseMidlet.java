package com.solsatra.android.GAND.GloftASCR.actor;

import android.app.Activity;

/** The Activity that hosts the game (the MIDlet of the J2ME-style code). */
public class BaseMidlet extends Activity {

    /** Ends the activity; GameApp.exitGame calls it when the game quits. */
    public void notifyDestroyed() {
        finish();
    }
}
