/*
 * Checks how ScreenSizeDetector maps a measured canvas size to screen_mode and GameApp.gameWidth.
 * detect puts a new instance in place through reflection and writes the static width and height
 * fields before calling detectScreenSize. GameApp.gameWidth is static, so its value carries over
 * from one call to the next.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class ScreenSizeDetectorTest {

    /** Detects a canvas of w x h as the detector's polling thread would have measured it. */
    private static boolean detect(int w, int h) throws Exception {
        // Replacing the private static instance gives each call a fresh detector.
        Field instance = ScreenSizeDetector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new ScreenSizeDetector());
        for (String name : new String[] {"screen_width", "screen_height"}) {
            Field f = ScreenSizeDetector.class.getDeclaredField(name);
            f.setAccessible(true);
            // The field name's suffix picks which value it gets, w or h.
            f.setInt(null, name.endsWith("width") ? w : h);
        }
        return ScreenSizeDetector.detectScreenSize();
    }

    @Test
    public void eachListedSizeGivesItsModeAndWidth() throws Exception {
        // Each row is width, height, expected mode and expected game width; for example, 320x240
        // gives mode 2 and width 427.
        int[][] table = {
            {854, 480, 0, 569}, {569, 320, 0, 569}, {480, 320, 1, 480}, {320, 240, 2, 427},
            {427, 320, 2, 427}, {800, 480, 3, 533}, {533, 320, 3, 533},
        };
        for (int[] row : table) {
            assertTrue(detect(row[0], row[1]));
            assertEquals(row[0] + "x" + row[1], row[2], ScreenSizeDetector.screen_mode);
            assertEquals(row[0] + "x" + row[1], row[3], GameApp.gameWidth);
        }
    }

    @Test
    public void size640x360KeepsTheWidthAndAnUnknownSizeIsNotDetected() throws Exception {
        // Setting width 480 first lets the next check show that 640x360 leaves it unchanged.
        detect(480, 320);
        assertTrue(detect(640, 360));
        assertEquals(-1, ScreenSizeDetector.screen_mode);
        assertEquals(480, GameApp.gameWidth);
        // A zero width returns false.
        assertFalse(detect(0, 320));
        assertEquals(-1, ScreenSizeDetector.screen_mode);
        // Restores width 533, the value the mode 3 sizes give, because the static field is shared
        // with other tests.
        GameApp.gameWidth = 533;
    }
}
