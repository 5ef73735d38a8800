import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/** Start-up as a player sees it: logos, language, sound menu, loading, splash, main menu. */
public class StartupTest {
    @Test
    public void startUpReachesTheMainMenuWithEverythingLoaded() throws Exception {
        Game game = Game.atMainMenu();
        // the game runs in MicroEmulator's own MIDlet class loader, which serves its resources
        assertTrue(game.get("MainMidlet", "instance").getClass().getClassLoader() instanceof MIDletClassLoader);
        // loadResources ran to its end, with the sound choice stored and the scores written
        assertEquals(1, game.i("gameMode"));
        assertArrayEquals(new byte[] { 1 }, game.record("sound"));
        for (int i = 0; i < 5; i++) assertEquals(7, game.record("score" + i).length);
        assertFalse(game.z("showPlay"));
        game.frames(10);
        assertEquals(0, game.i("bannerIndex"));
    }
}
