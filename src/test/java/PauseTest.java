/*
 * Pauses play in three ways: the left soft key twice and a hidden canvas once. It checks the same
 * pause menu each time and resumes with fire on continue and with the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The left soft key pauses, continue or the right soft key resumes, and so does it a second time. */
public class PauseTest {
    /**
     * The pause menu is banner 0 showing, with the cursor on continue, and play stopped.
     */
    private static void assertPaused(Game game) {
        assertEquals(0, game.i("bannerIndex"));
        assertTrue(game.z("bannerShow"));
        assertEquals("continue is at the top", 0, game.i("selectedIndex"));
        assertFalse(game.z("inGame"));
        assertFalse(game.z("showPlay"));
    }

    @Test
    public void pauseAndResumeTwiceAndOnAnInterruption() throws Exception {
        Game game = Game.atStoryLevel(1);
        game.press(Game.LEFT_SOFT);
        assertPaused(game);
        game.press(Game.FIRE);
        assertTrue(game.z("inGame"));
        assertTrue(game.z("showPlay"));
        int[] e = game.ints("entityData");
        int x = e[1134];
        // Play has truly resumed only if holding right still moves the hero.
        game.hold(Game.RIGHT, 10);
        assertTrue("play goes on after continue", e[1134] > x);
        game.press(Game.LEFT_SOFT);
        assertPaused(game);
        game.press(Game.RIGHT_SOFT);
        assertTrue(game.z("inGame"));
        Object canvas = game.get("MainMidlet", "gameCanvas");
        // hideNotify is called directly, as the platform does when the canvas is hidden; the game
        // pauses itself and the helper waits for that.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        game.waitFor("the pause menu", () -> game.z("bannerShow") && !game.z("inGame"));
        assertPaused(game);
    }
}
