import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts MainMidlet in MicroEmulator's headless mode, with the emulator's own MIDlet class
 * loader, and drives it as a player does: by key codes sent to the display. The game's classes
 * live in that loader, so their state is read through it.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    private final ClassLoader loader;
    /** Frames the game has shown: each flushGraphics paints the emulator's screen once. */
    private static volatile int frames;

    private Game(ClassLoader loader) {
        this.loader = loader;
    }

    static Game start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "MainMidlet" });
        long end = System.currentTimeMillis() + 90000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) Thread.sleep(20);
        // the headless display tells one listener of each paint; its emulator context is not public
        Field context = DeviceFactory.getDevice().getDeviceDisplay().getClass().getDeclaredField("context");
        context.setAccessible(true);
        ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
                .addDisplayRepaintListener(image -> frames++);
        return new Game(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** Start-up as a player goes through it: logos, sound menu (fire: sound off), loading, splash. */
    static Game atMainMenu() throws Exception {
        Game game = start();
        game.waitFor("the sound menu", () -> game.i("screenState") == 3 && game.i("SoundManager", "soundOption") >= 0);
        game.press(FIRE);
        game.waitFor("the splash", () -> game.i("screenState") == 6);
        game.press(FIRE);
        game.waitFor("the main menu", () -> game.i("screenState") == 7 && game.i("bannerIndex") == 0);
        game.frames(2);
        return game;
    }

    /** From the main menu into play of a story level. */
    static Game atStoryLevel(int level) throws Exception {
        Game game = atMainMenu();
        game.toBriefing(level);
        game.play();
        return game;
    }

    /** From the main menu: single player, story, hard (the preselected), the level, its briefing. */
    void toBriefing(int level) throws Exception {
        press(FIRE);
        press(FIRE);
        press(FIRE);
        for (int i = 1; i < level; i++) press(DOWN);
        press(FIRE);
        waitFor("the briefing", () -> i("bannerIndex") == 18);
    }

    /** Fire on the briefing: the level loads and play starts. */
    void play() throws Exception {
        press(FIRE);
        waitFor("the level", () -> z("inGame") && ints("entityData")[1134 + 5] > 0);
    }

    /** Sets one of the game's fields, for setting a scene up that play would take too long to reach. */
    void set(String name, Object value) {
        try {
            field("GameScreen", name).set(null, value);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Walks the hero right until the level is clear. */
    void walkToTheExit() throws Exception {
        // at least 20 px a turn, 150 turns cross the whole 128-column map
        for (int i = 0; i < 150 && !z("levelClear"); i++) hold(RIGHT, 10);
    }

    /** Puts a crystal under the hero, through the game's own placement, and waits until it is picked up. */
    void pickUpACrystal() throws Exception {
        int[] e = ints("entityData");
        int score = ints("playerState")[6];
        call("dropItem", new Class<?>[] { int.class, boolean.class, int.class, int.class, int.class }, 0, true, e[1134], e[1135], 0);
        waitFor("the crystal to be picked up", () -> ints("playerState")[6] == score + 1);
    }

    /** Calls one of the game's own methods, for setting a scene up. */
    Object call(String name, Class<?>[] types, Object... args) {
        return call("GameScreen", name, types, args);
    }

    Object call(String className, String name, Class<?>[] types, Object... args) {
        try {
            Method m = loader.loadClass(className).getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** From the main menu with the cursor on the top row: moves down to the row and presses fire. */
    void choose(int row) throws Exception {
        for (int i = 0; i < row; i++) press(DOWN);
        press(FIRE);
    }

    private Field field(String className, String name) throws Exception {
        Field f = loader.loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String className, String name) {
        try {
            return field(className, name).get(null);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    Object get(String name) {
        return get("GameScreen", name);
    }

    int i(String name) {
        return ((Number) get(name)).intValue();
    }

    int i(String className, String name) {
        return ((Number) get(className, name)).intValue();
    }

    boolean z(String name) {
        return (Boolean) get(name);
    }

    int[] ints(String name) {
        return (int[]) get(name);
    }

    /** A record of the game's own store, read through RecordStorage. */
    byte[] record(String key) {
        try {
            Method m = loader.loadClass("RecordStorage").getMethod("getValue", String.class);
            return (byte[]) m.invoke(null, key);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Stores a record in the game's own store, as an earlier game would have. */
    void put(String key, byte[] value) {
        try {
            Class<?> storage = loader.loadClass("RecordStorage");
            storage.getMethod("putValue", String.class, byte[].class).invoke(null, key, value);
            storage.getMethod("saveRecords").invoke(null);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Presses a key, holds it until the game has taken it (or for two frames), then lets go. */
    void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        delivered(display);
        int start = frames;
        waitFor("the game to take the key", () -> i("MainMidlet", "keyPressed") == 0 && i("MainMidlet", "keyEvent") == 0
                || frames >= start + 2 || z("exitRequested"));
        release(display, key);
    }

    /** Holds a key down for the given number of frames, as a player holding an arrow does. */
    void hold(int key, int count) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        delivered(display);
        frames(count);
        release(display, key);
    }

    private void release(DisplayAccess display, int key) throws Exception {
        display.keyReleased(key);
        delivered(display);
        frames(2);
    }

    /** Waits until the display has handed the game every key event sent so far. */
    private void delivered(DisplayAccess display) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        display.getDisplay().callSerially(() -> done.set(true));
        waitFor("the key event", () -> done.get() || z("exitRequested"));
    }

    /** Waits until the game has shown the given number of frames more (none come after it ends). */
    void frames(int count) throws Exception {
        int start = frames;
        waitFor(count + " frames", () -> frames >= start + count || z("exitRequested"));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
