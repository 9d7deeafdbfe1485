/*
 * Tests GameWorld's static helpers directly, calling update() by hand instead of running the game
 * loop. It covers the key latches, deferred actor removal, map bounds, the 256-scaled sine and
 * cosine, distance and angle math, save slots, camera clamping, the game-state timer, messages and
 * an Enemy's box. GameWorld keeps all of this in static fields, so the @After method resets the
 * actors, the keys and the map before the next test.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class GameWorldTest {

    @After
    public void clearWorld() {
        GameWorld.unloadLevel();
        GameWorld.clearKeys();
        GameWorld.setMap(0, 0, null);
    }

    @Test
    public void aKeyTappedBetweenTwoUpdatesReadsPressedAndNotHeld() {
        // 0x2000 | 64 is 8256. A down and an up before the same update must read as a tap: pressed
        // and released, but not held.
        GameWorld.keyDown(0x2000 | 64);
        GameWorld.keyUp(0x2000 | 64);
        GameWorld.update();
        // update() clears the latches at its end; the actors read them inside it, as the copy below does.
        GameWorld.keyDown(0x2000 | 64);
        GameWorld.keyUp(0x2000 | 64);
        Enemy probe = new Enemy() {
            @Override
            public void updatePhysics() {
                // Only a check made inside update() sees the latches; 0x1000 was never pressed, so
                // that query stays false.
                assertTrue(GameWorld.isKeyPressed(8256));
                assertTrue(GameWorld.isKeyReleased(0x2000));
                assertFalse(GameWorld.isKeyHeld(8256));
                assertFalse(GameWorld.isKeyPressed(0x1000));
                type = 99;
            }
        };
        GameWorld.addActor(probe);
        GameWorld.update();
        assertEquals(99, probe.type);
        // Once update() has returned, the latches are cleared and the tap no longer reads as
        // pressed.
        assertFalse(GameWorld.isKeyPressed(8256));
    }

    @Test
    public void aKeyStaysHeldUntilReleasedAndClearKeysForgetsIt() {
        GameWorld.keyDown(0x1000);
        GameWorld.update();
        // 4112 is 0x1010 and shares the 0x1000 bit with the held key. After one update the key
        // reads as held but no longer as newly pressed.
        assertTrue(GameWorld.isKeyHeld(4112));
        assertFalse(GameWorld.isKeyPressed(4112));
        GameWorld.update();
        assertTrue(GameWorld.isKeyHeld(4112));
        // clearKeys forgets a key that is still down, so the next update reads it as not held.
        GameWorld.clearKeys();
        GameWorld.update();
        assertFalse(GameWorld.isKeyHeld(4112));
    }

    @Test
    public void removalsInsideTheUpdatePassTwiceOnOneActorLeaveTheListWhole() {
        // Every actor removes a[1] twice during its own update. The removal is deferred: the count
        // stays 4 and no slot is null during the pass, yet findActor already misses group 1.
        final Enemy[] a = new Enemy[4];
        final int[] updated = new int[1];
        for (int i = 0; i < a.length; i++) {
            a[i] = new Enemy() {
                @Override
                public void updatePhysics() {
                    GameWorld.removeActor(a[1]);
                    GameWorld.removeActor(a[1]);
                    assertEquals(4, GameWorld.actorCount);
                    for (int j = 0; j < GameWorld.actorCount; j++) {
                        assertTrue(GameWorld.actors[j] != null);
                    }
                    assertNull(GameWorld.findActor(1));
                    updated[0]++;
                }
            };
            a[i].groupId = i;
            GameWorld.addActor(a[i]);
        }
        // Adding an actor already in the list does not add it twice, and a group no actor has
        // gives null.
        GameWorld.addActor(a[2]);
        assertEquals(4, GameWorld.actorCount);
        assertSame(a[2], GameWorld.findActor(2));
        assertNull(GameWorld.findActor(-1));
        GameWorld.update();
        // a[0] removes a[1] before its turn, so only a[0], a[2] and a[3] update: 3 calls. The list
        // is then packed in order with 3 entries.
        assertEquals(3, updated[0]);
        assertEquals(3, GameWorld.actorCount);
        assertSame(a[0], GameWorld.actors[0]);
        assertSame(a[2], GameWorld.actors[1]);
        assertSame(a[3], GameWorld.actors[2]);
    }

    @Test
    public void tileAtOutsideTheMapIsEmptyAndSetTileThereIsIgnored() {
        // The map is row-major with 3 columns, so (1,0) is index 1 = 7 and (2,1) is index 5 = 12.
        GameWorld.setMap(3, 2, new byte[] {0, 7, 20, 10, 11, 12});
        assertEquals(7, GameWorld.tileAt(1, 0));
        assertEquals(12, GameWorld.tileAt(2, 1));
        assertEquals(0, GameWorld.tileAt(-1, 0));
        assertEquals(0, GameWorld.tileAt(3, 0));
        assertEquals(0, GameWorld.tileAt(0, 2));
        assertEquals(0, GameWorld.tileAt(0, -5));
        assertEquals(0, GameWorld.tileAt(2400, 9));
        // x 3 is past the last column, so this write must not fall into index 3, which is (0,1).
        // The next write sets (0,1) to 20.
        GameWorld.setTile(3, 0, 20);
        GameWorld.setTile(0, 1, 20);
        assertEquals(0, GameWorld.tileAt(0, 2));
        assertEquals(20, GameWorld.tileAt(0, 1));
    }

    @Test
    public void sinAndCosAreExactAtRightAnglesAndWrapNegativeAngles() {
        // Rows are angle, sine and cosine, scaled so that 1.0 is 256; angles wrap by any multiple
        // of 360, negative or past 360.
        int[][] sinCos = {{0, 0, 256}, {90, 256, 0}, {180, 0, -256}, {270, -256, 0}};
        for (int[] r : sinCos) {
            assertEquals(r[1], GameWorld.sin(r[0]));
            assertEquals(r[2], GameWorld.cos(r[0]));
            assertEquals(r[1], GameWorld.sin(r[0] - 720));
            assertEquals(r[2], GameWorld.cos(r[0] + 3600));
        }
        assertEquals(-GameWorld.sin(30), GameWorld.sin(-30));
        assertEquals(GameWorld.cos(30), GameWorld.cos(-30));
        // Sine is odd and cosine even, and sin 30 is exactly 128, half of 256.
        assertEquals(128, GameWorld.sin(30));
    }

    @Test
    public void mathOfLargeValuesAndAngles() {
        // 136000 squared overflows an int, yet the result is 192333, the truncated value of 136000
        // times the square root of 2.
        assertEquals(192333, GameWorld.distance(136000, -136000));
        assertEquals(5, GameWorld.distance(-3, 4));
        // The angle is 0 for negative y, 90 for negative x and 180 for positive y. Equal bounds
        // make random return that bound.
        assertEquals(90, GameWorld.angleOf(-5, 0));
        assertEquals(0, GameWorld.angleOf(0, -9));
        assertEquals(180, GameWorld.angleOf(3, 10000));
        assertEquals(550, GameWorld.random(550, 550));
    }

    @Test
    public void saveSlotsHoldNegativeShortsWithoutOverlap() {
        byte[] save = new byte[80];
        // Adjacent slots 15 and 16 are both written before either is read, so a write that spilled
        // into its neighbour would fail here.
        GameWorld.writeSaveShort(save, 15, -2);
        GameWorld.writeSaveShort(save, 16, 32767);
        GameWorld.writeSaveShort(save, 39, -32768);
        assertEquals(-2, GameWorld.readSaveShort(save, 15));
        assertEquals(32767, GameWorld.readSaveShort(save, 16));
        assertEquals(-32768, GameWorld.readSaveShort(save, 39));
    }

    @Test
    public void theCameraFollowsItsFocusWithinTheMapAndTheLocks() {
        // 40 columns of 24 pixels make the map 960 wide. A focus at x 10 puts the view's left edge
        // at 0.
        GameWorld.setMap(40, 10, new byte[400]);
        Enemy focus = new Enemy() {
            @Override
            public void updatePhysics() {
            }
        };
        GameWorld.addActor(focus);
        GameWorld.cameraFocus = focus;
        focus.posX = 10;
        GameWorld.update();
        assertEquals(0, GameWorld.viewRect[0]);
        assertEquals(LayoutConstants.CONTENT_WIDTH, GameWorld.viewRect[2]);
        focus.posX = 950;
        GameWorld.update();
        // At x 950 the camera stops where the view's right edge meets the map's, at 960 minus the
        // content width.
        assertEquals(40 * 24 - LayoutConstants.CONTENT_WIDTH, GameWorld.cameraX);
        // A right lock of 700 caps the view's right edge there. It is reset to 0 because the field
        // is static and would carry into later tests.
        GameWorld.camLockRight = 700;
        GameWorld.update();
        assertEquals(700, GameWorld.viewRect[2]);
        GameWorld.camLockRight = 0;
    }

    @Test
    public void theStateItIsInKeepsItsTimerAndTheDialogsNoGoesBackToPlay() {
        GameWorld.setGameState(13);
        GameWorld.update();
        GameWorld.update();
        // Setting the state the game is already in keeps its timer, so it still reads 2 after two
        // updates. A change to 15 resets it to 0, and one update there leads back to state 8.
        GameWorld.setGameState(13);
        assertEquals(2, GameWorld.stateTimer);
        GameWorld.setGameState(15);
        assertEquals(0, GameWorld.stateTimer);
        GameWorld.update();
        assertEquals(8, GameWorld.gameState);
    }

    @Test
    public void aMessageWithoutTextDoesNotOpenAndAnOverlayReturnsToItsStateOnATap() {
        assertEquals("", GameWorld.getText(0, 9999));
        // An id with no text returns the empty string, and showMessage then returns false.
        assertFalse(GameWorld.showMessage(0, 77, 1, -1));
        assertTrue(GameWorld.showMessage(0, 0, 64, -1));
        GameWorld.setGameState(8);
        GameWorld.setGameState(21);
        GameWorld.setGameState(16);
        GameWorld.update();
        assertEquals(16, GameWorld.gameState);
        // Overlay 16 stays up through an update and returns to 8 on a tap, not to the 21 set just
        // before it.
        GameWorld.actionTap();
        GameWorld.update();
        assertEquals(8, GameWorld.gameState);
        // The state is set back to 0 because it is static.
        GameWorld.setGameState(0);
    }

    @Test
    public void anActorWithoutAnimationDataKeepsItsPositionAsItsBox() {
        Enemy a = new Enemy();
        a.posX = 100;
        a.posY = 50;
        // Calling getBox twice gives the same result: with no animation data the box collapses to
        // the actor's position on both corners.
        a.getBox();
        assertArrayEquals(new int[] {100, 50, 100, 50}, a.getBox());
    }
}
