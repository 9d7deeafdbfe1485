package com.solsatra.android.GAND.GloftASCR.actor;

/** The game's world: everything the actors share, updated once a frame by Game's loop. */
public class GameWorld {

    /** Frames updated so far. */
    public static int frameCount;
    /** Milliseconds a frame lasts, 1..1000. */
    public static int frameTimeMs = 40;

    /** One frame of the world. */
    public static void update() {
        frameCount++;
    }
}
