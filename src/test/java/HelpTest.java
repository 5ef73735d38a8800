/*
 * Two checks: Help opens from menu row 3 with the offset at 0, up cannot go below it, each press
 * moves it by one line, and the right soft key returns. Then wrapText, called through reflection,
 * puts a word wider than the line on a line of its own.
 */
import static org.junit.Assert.assertEquals;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Help: the lines scroll with up and down, within the text, and back returns to the menu. */
public class HelpTest {
    @Test
    public void helpScrollsAndBackReturns() throws Exception {
        Game game = Game.atMainMenu();
        game.choose(3);
        assertEquals(2, game.i("bannerIndex"));
        assertEquals(0, game.i("scrollOffset"));
        game.press(Game.UP);
        assertEquals("no scrolling above the first line", 0, game.i("scrollOffset"));
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        assertEquals(2, game.i("scrollOffset"));
        game.press(Game.UP);
        assertEquals(1, game.i("scrollOffset"));
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.i("bannerIndex"));
    }

    @Test
    public void aWordWiderThanTheLineTakesALineOfItsOwn() throws Exception {
        Game game = Game.atMainMenu();
        byte[] text = (byte[]) game.call("MainMidlet", "encodeString", new Class<?>[] { String.class }, "ab cd");
        // The wrap runs on a daemon thread, so a wrap that never ends fails at the 30-second
        // timeout instead of hanging the run.
        FutureTask<Object> wrap = new FutureTask<>(() -> game.call("MainMidlet", "wrapText", new Class<?>[] { byte[].class, int.class }, text, 1));
        Thread thread = new Thread(wrap);
        thread.setDaemon(true);
        thread.start();
        // At width 1 neither word fits, so "ab cd" gives one line for each word: two.
        assertEquals(2, ((byte[][]) wrap.get(30, TimeUnit.SECONDS)).length);
    }
}
