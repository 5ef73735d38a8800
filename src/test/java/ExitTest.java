/*
 * Opens the exit prompt from main menu row 5, where back (exitChoice -1) is preselected, so fire
 * returns to the main menu. The right soft key reopens the prompt, down selects choice 0, and fire
 * on it ends the MIDlet, which shows as its static instance turning null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit: "back" returns to the menu, the other choice ends the MIDlet. */
public class ExitTest {
    @Test
    public void backReturnsAndConfirmEndsTheMidlet() throws Exception {
        Game game = Game.atMainMenu();
        game.choose(5);
        assertEquals(3, game.i("bannerIndex"));
        assertEquals("back is chosen first", -1, game.i("exitChoice"));
        game.press(Game.FIRE);
        assertEquals(0, game.i("bannerIndex"));
        assertFalse(game.z("exitRequested"));
        // On the main menu the right soft key opens the exit prompt.
        game.press(Game.RIGHT_SOFT);
        game.press(Game.DOWN);
        assertEquals(0, game.i("exitChoice"));
        game.press(Game.FIRE);
        game.waitFor("the MIDlet to end", () -> game.get("MainMidlet", "instance") == null);
        assertNull(game.get("MainMidlet", "instance"));
    }
}
