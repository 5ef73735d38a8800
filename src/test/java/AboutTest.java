import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** About: the lines scroll until the last one shows, and back returns to the menu. */
public class AboutTest {
    @Test
    public void aboutScrollsToItsEndAndBackReturns() throws Exception {
        Game game = Game.atMainMenu();
        game.choose(4);
        assertEquals(1, game.i("bannerIndex"));
        int lines = ((String[]) game.get("aboutLines")).length;
        int visible = game.i("visibleLines");
        for (int i = 0; i < lines; i++) game.press(Game.DOWN);
        assertEquals(lines - visible, game.i("scrollOffset"));
        game.press(Game.UP);
        assertEquals(lines - visible - 1, game.i("scrollOffset"));
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.i("bannerIndex"));
    }
}
