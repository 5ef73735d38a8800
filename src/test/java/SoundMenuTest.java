import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The sound choice at start: the cursor moves over the rows the phone offers, fire stores it. */
public class SoundMenuTest {
    @Test
    public void theChoiceIsStoredAndTheMenuSoundRowFollowsIt() throws Exception {
        Game game = Game.start();
        game.waitFor("the sound menu", () -> game.i("screenState") == 3 && game.i("SoundManager", "soundOption") >= 0);
        assertNull(game.record("sound"));
        int rows = game.i("SoundManager", "maxOption") + 1;
        int cursor = game.i("SoundManager", "soundOption");
        game.press(Game.DOWN);
        assertEquals((cursor + 1) % rows, game.i("SoundManager", "soundOption"));
        game.press(Game.UP);
        assertEquals(cursor, game.i("SoundManager", "soundOption"));
        // up from the top row wraps to the last; a phone without MIDI offers the one row "music on"
        game.press(Game.UP);
        assertEquals(rows == 1 ? 0 : cursor, game.i("SoundManager", "soundOption"));
        if (rows > 1) game.press(Game.UP);
        game.press(Game.FIRE);
        // the cursor row 0 is "music on", stored as 1
        int stored = game.i("SoundManager", "soundOption");
        assertEquals(1, stored);
        assertArrayEquals(new byte[] { 1 }, game.record("sound"));
        game.waitFor("the splash", () -> game.i("screenState") == 6);
        game.press(Game.FIRE);
        game.waitFor("the main menu", () -> game.i("screenState") == 7 && game.i("bannerIndex") == 0);
        game.frames(2);
        String[] labels = (String[]) game.get("SoundManager", "optionLabels");
        assertEquals(labels[stored == 1 ? 2 : 1], ((String[]) game.get("mainMenuItems"))[3]);
    }
}
