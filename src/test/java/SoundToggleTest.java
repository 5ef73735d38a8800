import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The menu's sound row turns the music off, stores it and shows the other choice. */
public class SoundToggleTest {
    @Test
    public void theSoundRowTogglesAndStoresTheSetting() throws Exception {
        Game game = Game.atMainMenu();
        String[] labels = (String[]) game.get("SoundManager", "optionLabels");
        assertEquals(labels[2], ((String[]) game.get("mainMenuItems"))[3]);
        game.choose(2);
        assertEquals(0, game.i("SoundManager", "soundOption"));
        assertArrayEquals(new byte[] { 0 }, game.record("sound"));
        assertEquals(labels[1], ((String[]) game.get("mainMenuItems"))[3]);
        assertEquals(0, game.i("bannerIndex"));
    }
}
