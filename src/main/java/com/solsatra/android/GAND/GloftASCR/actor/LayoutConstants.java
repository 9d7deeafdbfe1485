/*
 * Screen layout coordinates, all derived from GameApp.gameWidth and gameHeight. These fields are
 * not compile-time constants, so each one is computed once, when the interface is first
 * initialized. Any value read before screen detection finishes therefore keeps the default 533 by
 * 320 size for the rest of the run.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

public interface LayoutConstants {
    public static final int SCREEN_WIDTH = GameApp.gameWidth;
    public static final int SCREEN_HEIGHT = GameApp.gameHeight;
    public static final int CANVAS_WIDTH = SCREEN_WIDTH;
    /**
     * At 320 high, the canvas is 336 high, so VIEW_CENTER_Y is 168 and PANEL_Y is 136.
     */
    public static final int CANVAS_HEIGHT = SCREEN_HEIGHT + 16;
    public static final int VIEW_WIDTH = CANVAS_WIDTH - 0;
    public static final int VIEW_HEIGHT = CANVAS_HEIGHT - 0;

    public static final int VIEW_CENTER_X = VIEW_WIDTH >> 1;
    public static final int VIEW_CENTER_Y = VIEW_HEIGHT >> 1;
    public static final int PANEL_Y = VIEW_HEIGHT - 200;
    public static final int BOTTOM_BAR_Y = SCREEN_HEIGHT - 40;

    public static final int HALF_SCREEN_WIDTH = SCREEN_WIDTH / 2;
    /**
     * Subtraction binds tighter than the shift, so this is (533 - 180) / 2 = 176, which makes
     * BOX_CENTER_X 266.
     */
    public static final int CENTERED_BOX_X = SCREEN_WIDTH - 180 >> 1;
    /**
     * (320 - 210) >> 1 gives 55, so BOX_INNER_Y is 100.
     */
    public static final int CENTERED_BOX_Y = SCREEN_HEIGHT - 210 >> 1;
    public static final int BOX_CENTER_X = CENTERED_BOX_X + 90;
    public static final int BOX_INNER_Y = CENTERED_BOX_Y + 45;
    /**
     * (533 - 240) >> 1 gives 146, and WIDE_BOX_Y gives (320 - 60) >> 1 = 130.
     */
    public static final int WIDE_BOX_X = SCREEN_WIDTH - 240 >> 1;
    public static final int WIDE_BOX_Y = SCREEN_HEIGHT - 60 >> 1;
    public static final int MESSAGE_Y = (SCREEN_HEIGHT >> 1) - 30;

    public static final int SCREEN_CENTER_Y = SCREEN_HEIGHT >> 1;
    public static final int CONTENT_WIDTH = VIEW_WIDTH;
    public static final int CONTENT_HEIGHT = CANVAS_HEIGHT - 40;

    /**
     * 533 - 65 gives 468.
     */
    public static final int RIGHT_ICON_X = SCREEN_WIDTH - 50 - 15;
    public static final int RIGHT_EDGE_X = SCREEN_WIDTH - 20;
    public static final int RIGHT_EDGE_TEXT_X = RIGHT_EDGE_X + 3;
    public static final int BOTTOM_TEXT_Y = SCREEN_HEIGHT - 24;

    public static final int SCREEN_CENTER_X = SCREEN_WIDTH >> 1;
    public static final int VIEW_HALF_WIDTH = VIEW_WIDTH >> 1;
    public static final int VIEW_MESSAGE_Y = (VIEW_HEIGHT >> 1) - 30;

    public static final int VIEW_MID_X = VIEW_WIDTH >> 1;
    public static final int FULL_HEIGHT = SCREEN_HEIGHT;
    public static final int FULL_WIDTH = SCREEN_WIDTH;
    public static final int CLIP_HEIGHT = SCREEN_HEIGHT;

    /**
     * Wrap widths of AnimTable's wrapped text, in characters: 533 / 12 = 44 at width 533.
     */
    public static final int COLUMN_WIDTH = SCREEN_WIDTH / 12;
    public static final int COLUMN_SPACING = SCREEN_WIDTH / 12;
    public static final int COLUMN_MARGIN = SCREEN_WIDTH / 12;
    /**
     * 320 / 4 - 10 gives 70.
     */
    public static final int ROW_HEIGHT = SCREEN_HEIGHT / 4 - 10;

    public static final int BG_WIDTH = SCREEN_WIDTH;
    public static final int BG_HEIGHT = SCREEN_HEIGHT;

    public static final int SCALED_BG_WIDTH = BG_WIDTH * 1 / 1;
    public static final int SCALED_BG_HEIGHT = BG_HEIGHT * 1 / 1;

    /**
     * These depend on Game.baseUnit, whose value at interface initialization is the one captured.
     */
    public static final int LARGE_STEP = Game.baseUnit * 5;
    public static final int SMALL_STEP = Game.baseUnit * 3;

    public static final int POPUP_CENTER_X = VIEW_CENTER_X;
    public static final int POPUP_HEIGHT = VIEW_HEIGHT;

    /**
     * At 320 high, soft keys sit at y 295 and their text at y 300.
     */
    public static final int SOFTKEY_Y = SCREEN_HEIGHT - 25;
    public static final int SOFTKEY_TEXT_Y = SOFTKEY_Y + 5;
}
