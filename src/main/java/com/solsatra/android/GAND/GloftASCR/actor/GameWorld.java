package com.solsatra.android.GAND.GloftASCR.actor;

import com.solsatra.android.GAND.GloftASCR.ML.Actor;
import com.solsatra.android.GAND.GloftASCR.ML.AnimTable;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The game's world: everything the actors share, updated once a frame by Game's loop. Its static
 * set-up must not touch LayoutConstants (nor Actor or Enemy), which may only be initialised after
 * screen detection.
 */
public class GameWorld {

    // --- Input ---
    // Key mask bits: bit n is keypad digit n, 0x1000 LEFT, 0x2000 RIGHT, 0x4000 UP, 0x8000 DOWN,
    // 0x10000 FIRE. The event-side copies are written by Game on the UI thread; update() copies
    // them into the frame masks, which the actors read.

    private static int held;
    private static int pressed;
    private static int released;
    private static boolean action;
    private static int eventHeld;
    private static int eventPressed;
    private static int eventReleased;
    private static boolean eventAction;

    /** Kind of the last touch gesture, -1 = none. The consumer resets it to -1. */
    public static int gestureType = -1;
    /** A gesture waits to be consumed. The consumer sets it false. */
    public static boolean gesturePending;
    /** Last pointer position in virtual-screen px. */
    public static int pointerX;
    public static int pointerY;
    /** Copied from pointerX/Y while the player hides. */
    public static int targetX;
    public static int targetY;

    // --- Actors ---

    /** The controlled actor. */
    public static Enemy player;
    /** Live actors in slots [0, actorCount); a slot in that range is never null. */
    public static Enemy[] actors = new Enemy[64];
    public static int actorCount;
    private static Enemy[] removals = new Enemy[16];
    private static int removalCount;

    /** The player's throwable (type 16, data[5] == 1); flag 0x80 = idle. May be null. */
    public static Enemy thrownObject;
    /** The type-7 actor, else the first type-34 actor. May be null. */
    public static Enemy companion;
    /** The type-34 actor that owns the boss/camera sequence. */
    public static Enemy activeEnemy;
    /** Tested instead of the player by camera triggers while player.stateFlags & 0x20. */
    public static Enemy altPlayer;
    /** Put in state 2 when key 0 opens the menu. */
    public static Enemy promptActor;
    /** Scripted actors, set by the level loader. */
    public static Enemy eventActor;
    public static Enemy stageActor;
    /** While non-null and not in state 19, the boost drains. */
    public static Enemy currentEnemy;
    public static Enemy lockedTarget;
    public static Enemy carriedEnemy;
    public static Enemy hitEnemy;
    /** The type-7 actor while it holds the player, and its victim. */
    public static Enemy grabber;
    public static Enemy grabbedActor;
    /** Set by a carrier on arrival; consumed after the update pass. */
    public static Enemy pendingActor;
    public static boolean pendingTransfer;
    /** Hiding spot while the player is inside it, then the player again. */
    public static Enemy lastInteracted;

    // --- Map ---

    private static byte[] tiles;
    private static int mapCols;
    private static int mapRows;
    /** Vertical repeat period in px for Actor.checkGround. Never 0. */
    public static int wrapSize = 240;
    /** x of the shaft centre line. */
    public static int mapCenterX;

    // --- Camera and scrolling ---

    /** World px of the view's top-left corner. */
    public static int cameraX;
    public static int cameraY;
    /** {left, top, right, bottom} of the view in world px. */
    public static int[] viewRect = new int[4];
    /** Camera limits set by type-37 triggers; 0 = none. */
    public static int camLockLeft;
    public static int camLockRight;
    public static int camLockTop;
    public static int camLockBottom;
    /** The camera trigger the player is in. */
    public static Enemy cameraTrigger;
    /** Actor the camera follows; the player by default. */
    public static Enemy cameraFocus;
    /** Camera anchor set by a type-37 kind-3 trigger; 0 = unset. */
    public static int anchorX;
    public static int anchorY;
    /** Screen-space focus point given by setCameraTarget. */
    static int cameraTargetX;
    static int cameraTargetY;
    public static int scrollTarget;
    /** 8.8 px/frame vertical auto-scroll speed of type-3 levels. */
    public static int scrollSpeedY;
    public static int altGravity;
    /** Vertical scroll position of the vehicle mode and its bounds. */
    public static int scrollY;
    public static int scrollMinY;
    public static int scrollMaxY;
    // Fraction bits of the auto-scroll, so the camera moves exactly as velY = scrollSpeedY does.
    private static int scrollFraction;

    // --- Game flow, level, timers, flags ---

    /** 8 playing, 12 death, 13 caught, 15 dialog "no", 16 menu, 17 level end, 20/21 message, 28 reward. */
    public static int gameState;
    /** The state overlays 16, 21 and 28 return to when dismissed. */
    static int previousState;
    /** Frames in the current game state. */
    public static int stateTimer;
    /** Frames that game states 13 (caught) and 17 (level end) hold before the level restarts or the next loads. */
    private static final int CAUGHT_FRAMES = 50;
    private static final int LEVEL_END_FRAMES = 50;
    /** Index of the current level. */
    public static int currentLevel;
    /** Type of each level (3 = vertical auto-scroll); set by the level loader. */
    public static int[] levelTypes = new int[16];
    public static int levelPhase;
    /** 0..2. */
    public static int difficulty;
    /** Frames updated so far. */
    public static int frameCount;
    /** Milliseconds a frame lasts, 1..1000. */
    public static int frameTimeMs = 40;
    /** While true only actors using sprites[18] animate. */
    public static boolean paused;
    public static int transitionFlag;
    /** Game state a started transition leads to, -1 = none. */
    static int transitionState = -1;
    /** 35 while a tutorial popup is pending. */
    public static int busyState;
    /** Enemy-engagement timer, counted down by 1 a frame. */
    public static int alertTimer;
    private static int eventFlags;

    // --- Text, HUD, sprites ---

    private static final int HINT_FRAMES = 60;

    /** Style of the current message. */
    public static int fontMode;
    /** Texts by group and id; set by the text loader. */
    static String[][] texts;
    /** Text of the current message box, and its second choice ("" when none). */
    static String messageText = "";
    static String messageText2 = "";
    /** Hint line, drawn while non-null. */
    public static String hintText;
    /** -1 = keep the hint, else frames left. */
    public static int hintTimer;
    public static boolean showPrompt;
    /** HUD bonus timer. */
    public static int timerDisplay;
    public static int timerStart;
    /** Sprite sets by id. */
    public static AnimTable[] sprites = new AnimTable[40];

    // --- Sound ---

    /** Sound ids of the door states and of an opening counted gate. */
    public static final int DOOR_SOUND = 17;
    public static final int GATE_SOUND = 19;
    /** Effect and music playing now, -1 = none. */
    static int soundPlaying = -1;
    static int musicPlaying = -1;
    static int musicLoops;
    private static int soundStartFrame;
    private static AudioTrack[] tracks = new AudioTrack[20];

    // --- Math ---

    private static final int[] SIN = new int[91];
    private static final Random RANDOM = new Random();

    static {
        for (int i = 0; i <= 90; i++) {
            SIN[i] = (int) Math.round(256 * Math.sin(Math.toRadians(i)));
        }
    }

    // --- Items, rewards, save data ---

    /** itemCounts[1] of a new type-0 player. */
    public static int initialSupply = 30;
    /** Cap of Actor.itemCounts[1] after a refill. */
    public static int maxAmmo = 90;
    /** Cap of the power gauge. */
    public static int maxPowerGauge = 100;
    /** Items collected for the current gate, and items it needs. */
    public static int collectedCount;
    public static int requiredCount;
    /** > 0 blocks grabbing a rope object. */
    public static int attachCooldown;
    /** Actor type per slot. */
    public static int[] weaponSlots = new int[5];
    /** Reward id handled by game state 28. */
    public static int pendingReward;
    public static int linkedActorId;
    /** velY of the prompt sprite spawned above the player. */
    public static final int DROP_VELOCITY = 0;
    public static int playerInWalkerIndex;
    /** Save record: 2-byte slots. */
    public static byte[] saveData = new byte[80];
    public static int[] levelStats = new int[5];
    public static int score;
    public static int collected;
    public static int bonus;
    /** Actors whose state a checkpoint stores. */
    public static Enemy[] actorSlots = new Enemy[0];
    public static int actorSlotCount;
    /** Stored actor states: posX, posY, state, flags per slot. */
    static int[] actorStates = new int[0];
    /** Per spawn record; -99 = consumed. */
    public static int[] spawnStates = new int[0];
    /** Spawn records, 14 words each. */
    public static short[] spawnData = new short[0];
    public static int spawnCount;
    /** 4 ints per entry. */
    public static int[] spawnTable = new int[4];
    public static int spawnIndex;

    // --- Input ---

    /** A key of mask is down now. */
    public static boolean isKeyHeld(int mask) {
        return (held & mask) != 0;
    }

    /** A key of mask went down since the last update. */
    public static boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /** A key of mask went up since the last update. */
    public static boolean isKeyReleased(int mask) {
        return (released & mask) != 0;
    }

    /** Forgets all input; a key still down stays not held until its next key-down. */
    public static void clearKeys() {
        held = pressed = released = 0;
        eventHeld = eventPressed = eventReleased = 0;
        action = eventAction = false;
        gesturePending = false;
        gestureType = -1;
    }

    /** A tap happened since the last update. */
    public static boolean isActionPressed() {
        return action;
    }

    /** Key-down event (first event only, not auto-repeat). */
    static void keyDown(int bits) {
        eventHeld |= bits;
        eventPressed |= bits;
    }

    /** Key-up event. */
    static void keyUp(int bits) {
        eventHeld &= ~bits;
        eventReleased |= bits;
    }

    /** A touch tap: the one-shot action input. */
    static void actionTap() {
        eventAction = true;
    }

    // --- Actors ---

    /** Appends a, unless it is null or already listed. */
    public static void addActor(Enemy a) {
        if (a == null || indexOf(a) >= 0) {
            return;
        }
        if (actorCount == actors.length) {
            actors = Arrays.copyOf(actors, Math.max(16, actors.length * 2));
        }
        actors[actorCount++] = a;
    }

    /** Marks a for removal after the update pass; repeated calls are ignored. */
    public static void removeActor(Enemy a) {
        if (a == null || indexOf(a) < 0 || isRemoved(a)) {
            return;
        }
        if (removalCount == removals.length) {
            removals = Arrays.copyOf(removals, removals.length * 2);
        }
        removals[removalCount++] = a;
        if (cameraFocus == a) {
            cameraFocus = player;
        }
    }

    /** First listed actor, not pending removal, whose groupId is id; null for id < 0. */
    public static Enemy findActor(int id) {
        if (id < 0) {
            return null;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].groupId == id && !isRemoved(actors[i])) {
                return actors[i];
            }
        }
        return null;
    }

    private static int indexOf(Enemy a) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] == a) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isRemoved(Enemy a) {
        for (int i = 0; i < removalCount; i++) {
            if (removals[i] == a) {
                return true;
            }
        }
        return false;
    }

    /** Drops the actors pending removal, keeping the order of the others. */
    private static void compactActors() {
        if (removalCount == 0) {
            return;
        }
        int n = 0;
        for (int i = 0; i < actorCount; i++) {
            if (!isRemoved(actors[i])) {
                actors[n++] = actors[i];
            }
        }
        Arrays.fill(actors, n, actorCount, null);
        actorCount = n;
        Arrays.fill(removals, 0, removalCount, null);
        removalCount = 0;
    }

    /** Callback after the type-7 knock-down ends. */
    public static void onGrabEnded(Enemy e) {
    }

    /** Called every frame while a patrolling enemy attacks. */
    public static void handleAttack(Enemy e) {
    }

    /** True makes the caller forget its attached sprite. */
    public static boolean releaseAttached() {
        return true;
    }

    // --- Map ---

    /** Sets the map: cols x rows codes, row by row. */
    public static void setMap(int cols, int rows, byte[] map) {
        mapCols = cols;
        mapRows = rows;
        tiles = map;
    }

    /** Map code of the cell; 0 outside the map. */
    public static int tileAt(int col, int row) {
        int i = cellIndex(col, row);
        return i < 0 ? 0 : tiles[i];
    }

    /** Writes a code into the cell; ignored outside the map. */
    public static void setTile(int col, int row, int code) {
        int i = cellIndex(col, row);
        if (i >= 0) {
            tiles[i] = (byte) code;
        }
    }

    private static int cellIndex(int col, int row) {
        if (tiles == null || col < 0 || row < 0 || col >= mapCols || row >= mapRows) {
            return -1;
        }
        int i = row * mapCols + col;
        return i < tiles.length ? i : -1;
    }

    // --- Camera ---

    public static void link(Enemy t) {
        cameraTrigger = t;
    }

    public static void unlink() {
        cameraTrigger = null;
    }

    /** Stores the screen-space focus point. */
    public static void setCameraTarget(int x, int y) {
        cameraTargetX = x;
        cameraTargetY = y;
    }

    /** The camera follows e; null is ignored. */
    public static void followActor(Enemy e) {
        if (e != null) {
            cameraFocus = e;
        }
    }

    private static boolean isScrollLevel() {
        return currentLevel >= 0 && currentLevel < levelTypes.length && levelTypes[currentLevel] == 3;
    }

    /**
     * Centres the camera on cameraFocus (or on the anchor, per axis, when set), clamps it to the
     * map and the locks, applies the type-3 auto-scroll and refreshes viewRect.
     */
    private static void updateCamera() {
        int w = LayoutConstants.CONTENT_WIDTH;
        int h = LayoutConstants.CONTENT_HEIGHT;
        boolean scrolling = isScrollLevel();
        if (cameraFocus != null) {
            cameraX = (anchorX != 0 ? anchorX : cameraFocus.posX) - w / 2;
            if (!scrolling) {
                cameraY = (anchorY != 0 ? anchorY : cameraFocus.posY) - h / 2;
            }
        }
        if (scrolling) {
            scrollFraction += scrollSpeedY;
            cameraY += scrollFraction >> 8;
            scrollFraction &= 0xFF;
        }
        if (tiles != null) {
            cameraX = Math.max(0, Math.min(cameraX, mapCols * 24 - w));
            if (!scrolling) {
                cameraY = Math.max(0, Math.min(cameraY, mapRows * 24 - h));
            }
        }
        if (camLockRight != 0 && cameraX + w > camLockRight) {
            cameraX = camLockRight - w;
        }
        if (camLockLeft != 0 && cameraX < camLockLeft) {
            cameraX = camLockLeft;
        }
        if (camLockBottom != 0 && cameraY + h > camLockBottom) {
            cameraY = camLockBottom - h;
        }
        if (camLockTop != 0 && cameraY < camLockTop) {
            cameraY = camLockTop;
        }
        viewRect[0] = cameraX;
        viewRect[1] = cameraY;
        viewRect[2] = cameraX + w;
        viewRect[3] = cameraY + h;
    }

    // --- Game flow ---

    /**
     * Switches the game state; overlays 16, 21 and 28 remember the state to return to. The state
     * it is already in keeps its stateTimer.
     */
    public static void setGameState(int s) {
        if ((s == 16 || s == 21 || s == 28) && gameState != 16 && gameState != 21 && gameState != 28) {
            previousState = gameState;
        }
        if (gameState != s) {
            stateTimer = 0;
        }
        gameState = s;
    }

    /** Starts the transition toward game state s. */
    public static void startTransition(int s) {
        transitionState = s;
    }

    /** Ends the transition in game state s. */
    public static void finishTransition(int s) {
        transitionState = -1;
        if (gameState != s) {
            setGameState(s);
        }
    }

    public static boolean isFlagSet(int bits) {
        return (eventFlags & bits) != 0;
    }

    public static void clearFlag(int bits) {
        eventFlags &= ~bits;
    }

    /** Called when the player stands up from crawling. */
    public static void signalEvent() {
    }

    /** An invisible trigger fired: its value sets those event flag bits. */
    public static void raiseEvent(int bits) {
        eventFlags |= bits;
    }

    // --- Text, HUD, sprites ---

    /** Prepares a message box; true when there is text to show. */
    public static boolean showMessage(int style, int group, int textId, int textId2) {
        fontMode = style;
        messageText = getText(group, textId);
        messageText2 = textId2 != -1 ? getText(group, textId2) : "";
        return messageText.length() > 0;
    }

    /** Text by group and id, "" when missing. */
    public static String getText(int group, int id) {
        if (texts == null) {
            texts = loadTexts();
        }
        if (texts == null || group < 0 || group >= texts.length || texts[group] == null
                || id < 0 || id >= texts[group].length || texts[group][id] == null) {
            return "";
        }
        return texts[group][id];
    }

    /** Stands for a w x h HUD icon at screen (x, y); there are no HUD images, so it draws nothing. */
    public static void drawFrame(int x, int y, int w, int h, int icon, int imageId) {
        // The HUD images are missing art: a blank placeholder draws nothing.
    }

    /** Fills a band behind the type-39 banner. */
    public static void drawBar(int x, int y, int w, int h) {
        Actor.graphics.setColor(0);
        Actor.graphics.fillRect(x, y, w, h);
    }

    /** The sprite set id, loaded on first use; an empty one when its file is missing. */
    public static AnimTable loadAnim(int id) {
        if (id < 0) {
            return new AnimTable();
        }
        if (id >= sprites.length) {
            sprites = Arrays.copyOf(sprites, id + 1);
        }
        if (sprites[id] == null) {
            AnimTable t = new AnimTable();
            byte[] data = readResource("/sprites/" + id + ".bin");
            if (data != null) {
                t.loadData(data, 0);
            }
            sprites[id] = t;
        }
        return sprites[id];
    }

    /** The trimmed lines of a text resource, without blank lines and # comments; none when missing. */
    private static List<String> readLines(String name) {
        List<String> lines = new ArrayList<>();
        byte[] data = readResource(name);
        for (String line : data == null ? new String[0] : new String(data, StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.length() > 0 && line.charAt(0) != '#') {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The text table of /texts.txt, one "group id text" a line. */
    private static String[][] loadTexts() {
        String[][] table = new String[0][];
        for (String line : readLines("/texts.txt")) {
            String[] fields = line.split("\\s+", 3);
            int group = Integer.parseInt(fields[0]);
            int id = Integer.parseInt(fields[1]);
            if (group >= table.length) {
                table = Arrays.copyOf(table, group + 1);
            }
            if (table[group] == null || id >= table[group].length) {
                table[group] = Arrays.copyOf(table[group] == null ? new String[0] : table[group], id + 1);
            }
            table[group][id] = fields.length > 2 ? fields[2] : "";
        }
        return table;
    }

    /** Starts level id anew, without a checkpoint (save slot 16, the checkpoint's id, is -1). */
    public static void loadLevel(int id) {
        writeSaveShort(saveData, 16, -1);
        buildLevel(id);
    }

    /**
     * Loads level id from /levels/id.txt: "map cols rows" and its rows of tile codes, then one
     * "actor" line of 16 record words per actor, the player first, and the group ids of the
     * scripted actors ("event ID", "stage ID"). Builds each actor, stamps its tiles, and starts
     * play. After a checkpoint of this level (save slots 16, 17, 19, 21) the player starts there,
     * and the checkpoint is not built again.
     */
    private static void buildLevel(int id) {
        unloadLevel();
        currentLevel = id;
        List<String> words = new ArrayList<>();
        for (String line : readLines("/levels/" + id + ".txt")) {
            words.addAll(Arrays.asList(line.split("\\s+")));
        }
        int cols = Integer.parseInt(words.get(1));
        int rows = Integer.parseInt(words.get(2));
        byte[] map = new byte[cols * rows];
        for (int i = 0; i < map.length; i++) {
            map[i] = (byte) Integer.parseInt(words.get(3 + i));
        }
        setMap(cols, rows, map);
        wrapSize = rows * 24;
        mapCenterX = cols * 12;
        levelTypes[currentLevel] = 0;
        gameState = 8;
        stateTimer = 0;
        alertTimer = 0;
        camLockLeft = camLockRight = camLockTop = camLockBottom = 0;
        anchorX = anchorY = 0;
        hintText = null;
        hintTimer = 0;
        eventFlags = 1 | 2 | 4 | 16;
        for (int spriteId : new int[] {12, 15, 17, 18, 19}) {
            loadAnim(spriteId);
        }
        int checkpoint = readSaveShort(saveData, 16);
        int eventId = -1;
        int stageId = -1;
        List<short[]> records = new ArrayList<>();
        for (int w = 3 + map.length; w < words.size(); ) {
            String key = words.get(w);
            if (key.equals("event")) {
                eventId = Integer.parseInt(words.get(w + 1));
                w += 2;
            } else if (key.equals("stage")) {
                stageId = Integer.parseInt(words.get(w + 1));
                w += 2;
            } else {
                short[] record = new short[16];
                for (int k = 0; k < 16; k++) {
                    record[k] = Short.parseShort(words.get(w + 1 + k));
                }
                w += 17;
                if (checkpoint >= 0 && record[0] == 0) {
                    record[2] = (short) readSaveShort(saveData, 17);
                    record[3] = (short) readSaveShort(saveData, 19);
                    record[6] = (short) (record[6] & ~1 | readSaveShort(saveData, 21));
                }
                if (checkpoint < 0 || record[0] != 2 || record[1] != checkpoint) {
                    records.add(record);
                }
            }
        }
        Enemy[] built = new Enemy[records.size()];
        for (int i = 0; i < built.length; i++) {
            built[i] = new Enemy(records.get(i));
            if (player == null && built[i].type == 0) {
                player = built[i];
                cameraFocus = built[i];
            }
            addActor(built[i]);
        }
        for (int i = 0; i < built.length; i++) {
            built[i].loadLevel(records.get(i));
        }
        eventActor = findActor(eventId);
        stageActor = findActor(stageId);
        // The menu's prompt (key 0 opens game state 16): an effect sprite (type 8), not drawn.
        promptActor = new Enemy(new short[] {8, -1, 0, 0, 0, 0, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        updateCamera();
    }

    private static byte[] readResource(String name) {
        InputStream in = GameWorld.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    // --- Sound ---

    /**
     * Plays effect id from /sounds/id.wav; ignored while that id is still playing. The effect
     * playing before is stopped first.
     */
    public static void playSound(int id) {
        AudioTrack t = track(id);
        if (t == null || id == soundPlaying && frameCount - soundStartFrame < soundFrames(t)) {
            return;
        }
        stopTrack(soundPlaying);
        t.setLoopPoints(0, 0, 0);
        t.play();
        soundPlaying = id;
        soundStartFrame = frameCount;
    }

    /** Starts music id; loops -1 = forever. Ignored while the same music plays. */
    public static void playMusic(int id, int loops) {
        AudioTrack t = track(id);
        if (t == null || id == musicPlaying) {
            return;
        }
        stopTrack(musicPlaying);
        t.setLoopPoints(0, t.getBufferSizeInFrames(), loops);
        t.play();
        musicPlaying = id;
        musicLoops = loops;
    }

    /** Stops music and effects. */
    public static void stopSound() {
        stopTrack(soundPlaying);
        stopTrack(musicPlaying);
        soundPlaying = -1;
        musicPlaying = -1;
    }

    private static void stopTrack(int id) {
        if (id >= 0 && id < tracks.length && tracks[id] != null) {
            tracks[id].stop();
            tracks[id].reloadStaticData();
        }
    }

    /** Frames the sound of t lasts. */
    private static int soundFrames(AudioTrack t) {
        return (int) ((long) t.getBufferSizeInFrames() * 1000 / t.getSampleRate() / frameTimeMs) + 1;
    }

    /** The track of sound id, made from its 16-bit mono PCM WAV file on first use; null when missing. */
    private static AudioTrack track(int id) {
        if (id < 0) {
            return null;
        }
        if (id >= tracks.length) {
            tracks = Arrays.copyOf(tracks, id + 1);
        }
        if (tracks[id] == null) {
            byte[] wav = readResource("/sounds/" + id + ".wav");
            if (wav == null || wav.length <= 44) {
                return null;
            }
            int rate = (wav[24] & 0xFF) | (wav[25] & 0xFF) << 8 | (wav[26] & 0xFF) << 16;
            AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, wav.length - 44, AudioTrack.MODE_STATIC);
            t.write(wav, 44, wav.length - 44);
            tracks[id] = t;
        }
        return tracks[id];
    }

    // --- Math ---

    private static int normalize(int deg) {
        return ((deg % 360) + 360) % 360;
    }

    /** 256 * sin(deg), deg in degrees. */
    public static int sin(int deg) {
        int a = normalize(deg);
        if (a <= 90) {
            return SIN[a];
        }
        if (a <= 180) {
            return SIN[180 - a];
        }
        if (a <= 270) {
            return -SIN[a - 180];
        }
        return -SIN[360 - a];
    }

    /** 256 * cos(deg), deg in degrees. */
    public static int cos(int deg) {
        return sin(normalize(deg) + 90);
    }

    /** Length of (dx, dy), computed in long. */
    public static int distance(int dx, int dy) {
        long sq = (long) dx * dx + (long) dy * dy;
        return (int) Math.sqrt(sq);
    }

    /** Degrees from straight up: 0 up, 90 horizontal, 180 down, either side alike. */
    public static int angleOf(int dx, int dy) {
        return (int) Math.round(Math.toDegrees(Math.atan2(Math.abs((double) dx), -(double) dy)));
    }

    /** Flight-direction frame 0..6 of the thrown object. */
    public static int directionFrame(int dx, int dy) {
        return Math.max(0, Math.min(6, (angleOf(dx, dy) - 20) / 20));
    }

    /** Uniform in [min, max); min when max <= min. */
    public static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RANDOM.nextInt(max - min);
    }

    // --- Items, rewards, save data ---

    /** A power-up is active. None is granted yet: its source is not in the game's code. */
    public static boolean isBoostActive() {
        return false;
    }

    /** Switches the player to the form of weapon slot slot. */
    public static void selectWeapon(int slot) {
        if (player == null || slot < 0 || slot >= weaponSlots.length) {
            return;
        }
        int type = weaponSlots[slot];
        player.type = type;
        if (type >= 0 && type < Actor.typeToSprite.length && Actor.typeToSprite[type] != -1) {
            player.animData = loadAnim(Actor.typeToSprite[type]);
        }
    }

    /** The reward of a level-data id. */
    public static int rewardFor(int id) {
        return id;
    }

    /** Grants reward r. */
    public static void giveReward(int r) {
        pendingReward = r;
    }

    /** The signed short in slot slot (bytes 2*slot and 2*slot+1) of d. */
    public static int readSaveShort(byte[] d, int slot) {
        return (short) (((d[2 * slot] & 0xFF) << 8) | (d[2 * slot + 1] & 0xFF));
    }

    /** Stores (short) v in slot slot of d. */
    public static void writeSaveShort(byte[] d, int slot, int v) {
        d[2 * slot] = (byte) (v >> 8);
        d[2 * slot + 1] = (byte) v;
    }

    /** Records a's posX, posY, state and flags under slot. */
    public static void storeActorState(Enemy a, int slot) {
        if (a == null || slot < 0) {
            return;
        }
        if (slot * 4 + 4 > actorStates.length) {
            actorStates = Arrays.copyOf(actorStates, slot * 4 + 4);
        }
        actorStates[slot * 4] = a.posX;
        actorStates[slot * 4 + 1] = a.posY;
        actorStates[slot * 4 + 2] = a.state;
        actorStates[slot * 4 + 3] = a.flags;
    }

    // --- Level and frame ---

    /** Forgets the level's actors and actor references. */
    public static void unloadLevel() {
        Arrays.fill(actors, 0, actorCount, null);
        actorCount = 0;
        Arrays.fill(removals, 0, removalCount, null);
        removalCount = 0;
        player = null;
        promptActor = null;
        eventActor = null;
        stageActor = null;
        thrownObject = null;
        companion = null;
        activeEnemy = null;
        cameraFocus = null;
        cameraTrigger = null;
        grabber = null;
        grabbedActor = null;
        lastInteracted = null;
        Actor.resetState();
    }

    /**
     * One frame of the world: input masks, every actor's update (also those added during the
     * pass, not those pending removal), then the bookkeeping.
     */
    public static void update() {
        held = eventHeld;
        pressed = eventPressed;
        released = eventReleased;
        action = eventAction;
        eventPressed = eventReleased = 0;
        eventAction = false;

        if (gameState == 12 || gameState == 13 && stateTimer >= CAUGHT_FRAMES) {
            // Death, or caught for a while: the level starts again, at its checkpoint if taken.
            buildLevel(currentLevel);
            return;
        }
        if (gameState == 17 && stateTimer >= LEVEL_END_FRAMES) {
            // The next level, or level 0 again after the last.
            loadLevel(readResource("/levels/" + (currentLevel + 1) + ".txt") != null ? currentLevel + 1 : 0);
            return;
        }
        if (gameState == 15) {
            // The dialog's "no": play goes on.
            setGameState(8);
        }
        if (gameState == 16 || gameState == 21 || gameState == 28) {
            // An overlay holds the actors still until a key or a tap dismisses it.
            if (isKeyPressed(127999) || action) {
                clearKeys();
                setGameState(previousState);
            }
        } else if (gameState != 13 && gameState != 17) {
            // Caught and level end hold the actors still too.
            for (int i = 0; i < actorCount; i++) {
                Enemy a = actors[i];
                if (!isRemoved(a)) {
                    a.updatePhysics();
                }
            }
        }

        frameCount++;
        stateTimer++;
        if (alertTimer > 0) {
            alertTimer--;
        }
        if (hintTimer > 0) {
            hintTimer--;
        } else if (hintTimer == -1) {
            // Not renewed by the sign in the next pass: the hint then stays for HINT_FRAMES.
            hintTimer = HINT_FRAMES;
        }
        if (attachCooldown > 0) {
            attachCooldown--;
        }
        updateCamera();
        compactActors();
        if (pendingTransfer) {
            pendingTransfer = false;
            pendingActor = null;
        }
        pressed = released = 0;
        action = false;
    }
}
