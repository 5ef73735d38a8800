import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Main menu: up and down move over the six rows and wrap, the right soft key asks to exit. */
public class NavigationTest {
    @Test
    public void theCursorWrapsAndFireOpensTheRowsScreen() throws Exception {
        Game game = Game.atMainMenu();
        game.press(Game.UP);
        assertEquals(5, game.i("selectedIndex"));
        game.press(Game.DOWN);
        assertEquals(0, game.i("selectedIndex"));
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals("high scores", 4, game.i("bannerIndex"));
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.i("bannerIndex"));
        game.press(Game.RIGHT_SOFT);
        assertEquals("exit prompt", 3, game.i("bannerIndex"));
    }
}
