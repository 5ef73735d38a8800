import static org.junit.Assert.assertTrue;

import org.microemu.app.classloader.MIDletClassLoader;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletStartsInItsHostAndLeavesTheLogos() throws Exception {
        Game game = Game.start();
        assertTrue(game.get("MainMidlet", "instance").getClass().getClassLoader() instanceof MIDletClassLoader);
        game.waitFor("the logos", () -> game.i("screenState") == 4);
        game.waitFor("the logos to end", () -> game.i("screenState") != 4);
        assertTrue(game.i("screenState") == 2 || game.i("screenState") == 3);
    }
}
