import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that paints the menu screens and reads their keys. All state is static, so the drawing
 * and key handlers share it across frames.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    public static int endCode = -6;
    public static final int[] colorTable;
    public static final int[] angleTable;
    public static final byte[] byteTableT;
    public static final byte[] byteTableU;
    public static int columns;
    public static int mapRows;
    public static int[] entityData;
    public static int[] counters3;
    public static int counterZ;
    public static int counterA;
    public static final int[] cellSizes;
    public static final int[] intTableE;
    public static final int[] intTableF2;
    public static int[] activeFrames;
    public static final int[] defaultPaths;
    public static boolean darkMode;
    public static int[] bulletHeights;
    public static final int[] defaultPalette;
    public static boolean darkMode2;
    public static boolean flagCk;
    public static int counterCo;
    public static int bannerY;
    public static int bannerX;
    public static boolean bannerActive;
    public static int selectedIndex;
    public static int bannerIndex;
    public static int animCounterA;
    public static int animCounterB;
    public static int animCounterC;
    public static int counterCN;
    public static String textCO;
    public static boolean bannerShow;
    public static boolean exitReady;
    public static int levelNumber;
    public static byte[][] byteTableCS;
    public static byte[][] byteTableCT;
    public static byte[][] byteTableCV;
    public static byte[][] byteTableCW;
    public static final String[] highScoreNames;
    public static final String[] highScoreScores;
    public static StringBuffer nameBuffer;
    public static String[] menuItems;
    public static Image bannerLeft;
    public static Image footerImage;
    public static Image rowImage;
    public static Image arrowBadgeImage;
    public static Image backImage;
    public static Image backImage2;
    public static Image upArrowImage;
    public static Image downArrowImage;
    public static boolean flagDP;
    public static String[] allTexts;
    public static boolean flagDV;
    public static int counterDW;
    public static String[] mainMenuItems;
    public static String[] optionMenuA;
    public static String[] optionMenuB;
    public static String[] aboutLines;
    public static String[] menuLabels2;
    public static String[] creditsLines;
    public static int counterEt;
    public static int counterEu;
    public static Image cachedImage;

    // Draws the menu screen selected by bannerIndex and runs its key handler.
    private static void drawScreen(Graphics graphics)
    {
        // Nothing is painted while the banner is inactive and flagCk is set.
        if(!bannerActive && flagCk)
            return;
        try
        {
            // The splash is loaded once and cached. If loading fails, the trace is printed,
            // cachedImage stays null, and the load is retried on the next frame.
            if(cachedImage == null)
                cachedImage = Image.createImage("/splash.png");
            // Anchor 40 is RIGHT|BOTTOM, so the image hangs from the bottom-right corner of the
            // 176x208 screen. Anchor 36 is LEFT|BOTTOM and 17 is HCENTER|TOP.
            graphics.drawImage(cachedImage, 176, 208, 40);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        graphics.setColor(0);
        // The whole 176x208 screen is cleared to black before the selected screen draws. Cases 9
        // to 17 draw nothing after this.
        graphics.fillRect(0, 0, 176, 208);
        MainMidlet.selectFont(1);
        graphics.setColor(0xffc765);
        switch(bannerIndex)
        {
        case 0:
        {
            handleMenuInput();
            if(!bannerShow && !SoundManager.isPlaying("menu"))
                SoundManager.playMusic("menu");
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerLeft.getHeight();
            graphics.setClip(0, 0, 176, 208);
            // With bannerShow off, one fewer item is listed. Entry length-2 is then skipped, and
            // entry length-1 is always the title.
            int count = bannerShow ? mainMenuItems.length - 1 : mainMenuItems.length - 2;
            // Entry 3 is rewritten from the sound setting every frame. soundOption values other
            // than 0 and 1 leave it as it was.
            if(SoundManager.soundOption == 1)
                mainMenuItems[3] = SoundManager.optionLabels[2];
            else
            if(SoundManager.soundOption == 0)
                mainMenuItems[3] = SoundManager.optionLabels[1];
            graphics.drawString(mainMenuItems[mainMenuItems.length - 1], 176 / 2, 0 + bannerY * 2 + bannerLeft.getHeight() / 3, 17);
            final int textY = 0 + bannerLeft.getHeight();
            // rows+1 strips are drawn, each clipped to counterCo in height. For example, count 5,
            // counterCo 20 and strip height 16 give 100/16 = 6, so 7 strips.
            int rows = bannerShow ? count * counterCo / rowImage.getHeight() + 1 : count * counterCo / rowImage.getHeight();
            for(int row = rows; row >= 0; row--)
            {
                graphics.setClip(0, rowY += rowImage.getHeight(), 176, counterCo);
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
            }

            for(int item = count - 1; item >= 0; item--)
            {
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, 176, 208);
                // Rows list the array in reverse. For example, with length 7 and bannerShow off,
                // count is 5, and rows 0..4 show entries 4,3,2,1,0.
                graphics.drawString(mainMenuItems[bannerShow ? mainMenuItems.length - 2 - item : mainMenuItems.length - 3 - item], 176 / 2, textY + counterCo + item * counterCo, 17);
                if(selectedIndex == item)
                {
                    // The selected row is drawn white and then overdrawn in the highlight colour
                    // at the same y.
                    graphics.setColor(0x8aea);
                    graphics.drawString(mainMenuItems[bannerShow ? mainMenuItems.length - 2 - item : mainMenuItems.length - 3 - item], 176 / 2, textY + counterCo + selectedIndex * counterCo, 17);
                }
            }

            graphics.setClip(0, rowY + rowImage.getHeight(), 176, rowImage.getHeight());
            graphics.drawImage(footerImage, 81, rowY + rowImage.getHeight(), 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(!bannerShow ? backImage : backImage2, 176, 208, 40);
            break;
        }

        case 1:
        {
            moveMainCursor();
            // The scroll offset is clamped so at least the last about line stays on the page.
            if(counterEu >= aboutLines.length)
                counterEu = aboutLines.length - 1;
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerLeft.getHeight();
            graphics.drawString("关于游戏", 176 / 2, rowY - bannerY, 17);
            int textY = rowY + bannerLeft.getHeight() / 2;
            counterEt = 104 / (SoundManager.font.getHeight() + 3);
            graphics.setClip(0, 0, 176, 208);
            for(int row = (counterEt * (SoundManager.font.getHeight() + 3)) / rowImage.getHeight(); row >= 0; row--)
            {
                graphics.setClip(0, rowY += rowImage.getHeight(), 176, counterCo);
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, rowY + rowImage.getHeight(), 176, rowImage.getHeight());
            graphics.drawImage(footerImage, 81, rowY + rowImage.getHeight(), 17);
            // This is one line fewer than the page size computed for the strips. For example, a
            // font height of 10 gives 104/13 = 8, so 7 text lines per page.
            counterEt = 104 / (SoundManager.font.getHeight() + 3) - 1;
            graphics.setClip(0, 0, 176, 208);
            for(int line = counterEu; line < aboutLines.length && line < counterEu + counterEt; line++)
            {
                graphics.setFont(SoundManager.font);
                graphics.setColor(0xffffff);
                graphics.drawString(aboutLines[line], 176 / 2 + 1, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, 17);
            }

            // The down arrow appears while lines remain below the page. The up arrow sits 12 px
            // above it once the page has scrolled.
            if(aboutLines.length > counterEt + counterEu)
                graphics.drawImage(downArrowImage, 176 / 2, rowY + rowImage.getHeight(), 17);
            if(counterEu > 0)
                graphics.drawImage(upArrowImage, 176 / 2, (rowY + rowImage.getHeight()) - 12, 17);
            graphics.drawImage(backImage2, 176, 208, 40);
            break;
        }

        case 2:
        {
            handleHelpKeys();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerLeft.getHeight();
            graphics.drawString("游戏帮助", 176 / 2, rowY - bannerY, 17);
            int textY = rowY + bannerLeft.getHeight() / 2;
            counterEt = 104 / (SoundManager.font.getHeight() + 3);
            graphics.setClip(0, 0, 176, 208);
            for(int row = (counterEt * (SoundManager.font.getHeight() + 3)) / rowImage.getHeight(); row >= 0; row--)
            {
                graphics.setClip(0, rowY += rowImage.getHeight(), 176, counterCo);
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, rowY + rowImage.getHeight(), 176, rowImage.getHeight());
            graphics.drawImage(footerImage, 81, rowY + rowImage.getHeight(), 17);
            counterEt = 104 / (SoundManager.font.getHeight() + 3) - 1;
            // the badge image holds four frames side by side
            int frameWidth = arrowBadgeImage.getWidth() / 4;
            graphics.setClip(0, 0, 176, 208);
            for(int line = counterEu; line < allTexts.length && line < counterEu + counterEt; line++)
            {
                graphics.setFont(SoundManager.font);
                graphics.setColor(0xffffff);
                graphics.drawString(allTexts[line], 176 / 2 + 1, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, 17);
                if(line == allTexts.length - 4)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, arrowBadgeImage.getHeight());
                    graphics.drawImage(arrowBadgeImage, 176 / 2 - frameWidth / 2 - frameWidth * 3, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
                if(line == allTexts.length - 10)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, arrowBadgeImage.getHeight());
                    graphics.drawImage(arrowBadgeImage, 176 / 2 - frameWidth / 2 - frameWidth * 2, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
                if(line == allTexts.length - 16)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, arrowBadgeImage.getHeight());
                    graphics.drawImage(arrowBadgeImage, 176 / 2 - frameWidth / 2 - frameWidth, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
                if(line == allTexts.length - 21)
                {
                    graphics.setClip(176 / 2 - frameWidth / 2, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, frameWidth, arrowBadgeImage.getHeight());
                    graphics.drawImage(arrowBadgeImage, 176 / 2 - frameWidth / 2, (line - counterEu) * (SoundManager.font.getHeight() + 3) + textY + 1, 0);
                    graphics.setClip(0, 0, 176, 208);
                }
            }

            if(allTexts.length > counterEt + counterEu)
                graphics.drawImage(downArrowImage, 176 / 2, rowY + rowImage.getHeight(), 17);
            if(counterEu > 0)
                graphics.drawImage(upArrowImage, 176 / 2, (rowY + rowImage.getHeight()) - 12, 17);
            graphics.drawImage(backImage2, 176, 208, 40);
            break;
        }

        case 3:
        {
            toggleBlink();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 81, 0 + bannerY * 2, 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0xffc765);
            graphics.drawString(mainMenuItems[0], 176 / 2, 30, 17);
            int rowY = 0 + bannerLeft.getHeight();
            int textY = 30 + counterCo;
            MainMidlet.selectFont(0);
            // The pre-decrement loop draws exactly the computed number of strips, here the rows
            // for the items plus 2.
            int rows = (byteTableCV.length - 1) * counterCo / rowImage.getHeight() + 2;
            while(--rows >= 0)
            {
                graphics.setClip(0, rowY += rowImage.getHeight(), 176, rowImage.getHeight());
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0xffffff);
            graphics.drawString(menuLabels2[2], 176 / 2, 30 + bannerY * 2 + bannerLeft.getHeight() / 3, 17);
            int itemY = textY + counterCo * 2;
            int highlightY = itemY;
            for(int item = 0; item < menuLabels2.length - 1; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(menuLabels2[item], 176 / 2, itemY + item * counterCo, 17);
                // Only items 0..length-2 are listed. The highlight follows |animCounterA| % 3.
                if(Math.abs(animCounterA) % 3 == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(menuLabels2[item], 176 / 2, highlightY + item * counterCo, 17);
                }
            }

            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(backImage2, 176, 208, 40);
            graphics.setClip(0, rowY + bannerY * 2, 176, footerImage.getHeight());
            graphics.drawImage(footerImage, 81, rowY + bannerY * 2, 17);
            break;
        }

        case 4:
        {
            moveMainCursor();
            int titleY = 0 + bannerY;
            graphics.setClip(0, 0, 176, 40);
            graphics.drawImage(bannerLeft, 81, 0, 17);
            int rowY = 0 + bannerLeft.getHeight();
            // The score table uses a fixed 12 background strips whatever the entry count.
            int rows = 12;
            graphics.drawString("高分排行", 176 / 2, titleY + 10, 17);
            int lineY = titleY + (bannerLeft.getHeight() >> 1);
            MainMidlet.selectFont(0);
            while(--rows >= 0)
            {
                graphics.setClip(0, rowY, 176, rowImage.getHeight());
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
                rowY += rowImage.getHeight();
            }

            graphics.setClip(0, 0, 176, 208);
            // Scores are drawn from the last entry up, so the last array element is at the top.
            // highScoreNames needs at least as many entries as highScoreScores.
            int entry = highScoreScores.length;
            while(--entry >= 0)
            {
                graphics.setFont(SoundManager.font);
                lineY += SoundManager.font.getHeight() + 2;
                MainMidlet.drawTextCentered(new StringBuffer(highScoreNames[entry]).toString(), 88 - 20, lineY, graphics);
                // The clip is narrowed to one text line before drawing the score at x 108. Names
                // are centred at x 68.
                graphics.setClip(0, lineY, 176, SoundManager.font.getHeight());
                graphics.setColor(0xffffff);
                graphics.drawString(highScoreScores[entry], 88 + 20, lineY, 17);
            }
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(footerImage, 81, rowY, 17);
            graphics.drawImage(backImage2, 176, 208, 40);
            break;
        }

        case 5:
        {
            handleSoundKeys();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerLeft.getHeight();
            graphics.drawString(optionMenuA[0], 176 / 2, 0 + bannerY * 2 + bannerLeft.getHeight() / 3, 17);
            int textY = 0 + bannerLeft.getHeight();
            int highlightY = textY;
            MainMidlet.selectFont(0);
            int rows = (optionMenuA.length - 1) * counterCo / rowImage.getHeight();
            // The post-decrement test runs the body rows+1 times. Entry 0 is the title, so the
            // list starts at entry 1.
            while(rows-- >= 0)
            {
                graphics.setClip(0, rowY += rowImage.getHeight(), 176, rowImage.getHeight());
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            for(int item = 1; item < optionMenuA.length; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(optionMenuA[item], 176 / 2, textY + item * counterCo, 17);
                // The highlight lands on entry 1 or 2, following the toggle in handleSoundKeys.
                if((Math.abs(animCounterB) + 1) % 3 == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(optionMenuA[item], 176 / 2, highlightY + item * counterCo, 17);
                }
            }

            graphics.setClip(0, rowY + rowImage.getHeight(), 176, footerImage.getHeight());
            graphics.drawImage(footerImage, 81, rowY + rowImage.getHeight(), 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(backImage2, 176, 208, 40);
            break;
        }

        case 6:
        {
            handleToggleKeys();
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerLeft.getHeight();
            graphics.drawString(optionMenuB[0], 176 / 2, 0 + bannerY * 2 + bannerLeft.getHeight() / 3, 17);
            int textY = 0 + bannerLeft.getHeight();
            int highlightY = textY;
            int rows = (optionMenuB.length - 1) * counterCo / rowImage.getHeight() + 1;
            while(rows-- >= 0)
            {
                graphics.setClip(0, rowY += rowImage.getHeight(), 176, rowImage.getHeight());
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            for(int item = 1; item < optionMenuB.length; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(optionMenuB[item], 176 / 2, textY + item * counterCo, 17);
                if((Math.abs(animCounterC) + 1) % 3 == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(optionMenuB[item], 176 / 2, highlightY + item * counterCo, 17);
                }
            }

            graphics.setClip(0, rowY + bannerY, 176, footerImage.getHeight());
            graphics.drawImage(footerImage, 81, rowY + bannerY, 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.drawImage(backImage2, 176, 208, 40);
            break;
        }

        case 7:
        {
            // Once counterDW passes 30, it and flagDV are reset before keys are read.
            if(counterDW > 30)
            {
                counterDW = 0;
                flagDV = false;
            }
            handleOptionsKeys();
            int titleY = 0 + bannerY + 5;
            graphics.setClip(0, 0 + bannerY * 2, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 81, 0 + bannerY * 2, 17);
            int rowY = 0 + bannerLeft.getHeight();
            int textY = titleY + bannerLeft.getHeight();
            int highlightY = textY;
            MainMidlet.selectFont(0);
            for(int row = 0; row <= (levelNumber - 1) * counterCo / rowImage.getHeight() + 2; row++)
            {
                graphics.setClip(0, rowY += rowImage.getHeight(), 176, rowImage.getHeight());
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
            }

            graphics.setClip(0, 0, 176, 208);
            // menuItems must hold at least levelNumber entries. Item counterCN is redrawn in the
            // highlight colour.
            for(int item = 0; item <= levelNumber - 1; item++)
            {
                graphics.setColor(0xffffff);
                graphics.drawString(menuItems[item], 176 / 2, textY + item * counterCo, 17);
                if(counterCN == item)
                {
                    graphics.setColor(0x8aea);
                    graphics.drawString(menuItems[item], 176 / 2, highlightY + item * counterCo, 17);
                }
            }

            graphics.setClip(0, rowY + bannerY, 176, footerImage.getHeight());
            graphics.drawImage(footerImage, 81, rowY + bannerY, 17);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(backImage2, 176, 208, 40);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            graphics.setColor(0xffc765);
            graphics.drawString(textCO, 176 / 2, 0 + bannerY * 2 + bannerLeft.getHeight() / 3, 17);
            break;
        }

        case 8:
        {
            // With darkMode2 set, the name is drawn 528 px further right. With bannerX at 0 it
            // lands at x 616, past the 176-px width.
            int offset = darkMode2 ? 176 * 3 : 0;
            int titleY = 0 + bannerY;
            int nameX = 88 - bannerX + offset;
            graphics.setClip(0, 0, 176, bannerLeft.getHeight());
            graphics.drawImage(bannerLeft, 176 / 2 - 8, 0, 17);
            int rowY = 0 + bannerLeft.getHeight();
            int row = -1;
            int lineY = titleY + bannerLeft.getHeight();
            MainMidlet.selectFont(0);
            while(++row < (creditsLines.length - 1) + 9)
            {
                graphics.setClip(0, rowY, 176, rowImage.getHeight());
                graphics.drawImage(rowImage, 176 / 2, rowY, 17);
                rowY += rowImage.getHeight();
            }

            int line = -1;
            // The last credits line is not drawn. The background adds 9 strips beyond the drawn
            // lines.
            while(++line < creditsLines.length - 1)
            {
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, 176, 208);
                graphics.drawString(creditsLines[line], 176 / 2, lineY += (SoundManager.font.getHeight() + 1), 17);
            }
            graphics.setClip(0, rowY, 176, footerImage.getHeight());
            graphics.drawImage(footerImage, 176 / 2 - 8, rowY, 17);

            MainMidlet.drawTextCentered(nameBuffer.toString(), nameX, lineY + counterCo, graphics);
            graphics.setClip(0, 0, 176, 208);
            graphics.drawImage(SoundManager.fireImage, 0, 208, 36);
            // Name entry is updated after drawing, so changes show on the next frame.
            updateNameEntry();
            break;
        }

        case 9:
            break;
        case 10:
            break;
        case 11:
            break;
        case 14:
            break;
        case 15:
            break;
        case 16:
            break;
        case 17:
            break;
        case 18:
            paintMessage(graphics);
            break;

        default:
            break;
        }
    }


    private static void applyPalettes()
    {
        // soundOption indexes byteTableCT directly and must lie within its bounds. darkMode picks
        // entry 0 of byteTableCW, and its absence picks entry 1.
        byteTableCS[3] = byteTableCT[SoundManager.soundOption];
        byteTableCS[4] = byteTableCW[darkMode ? 0 : 1];
        bulletHeights = defaultPalette;
        // System.gc only requests a collection. The replaced arrays can be reclaimed once no other
        // reference holds them.
        System.gc();
    }

    private static void handleOptionsKeys()
    {
        if(!bannerActive)
            return;
        switch(MainMidlet.keyPressed)
        {
        case 1:
        case 4:
            resetKeys();
            // Codes 1 and 4 step back and wrap to the last level. Codes 2 and 8 step forward and
            // wrap to 0. Code 16 confirms and 32 goes back.
            counterCN--;
            if(counterCN < 0)
                counterCN = levelNumber - 1;
            break;

        case 2:
        case 8:
            resetKeys();
            // levelNumber must be at least 1. The modulo throws ArithmeticException on 0, and the
            // wrap-around on the other branch would set counterCN to -1.
            counterCN = (counterCN + 1) % levelNumber;
            break;

        case 16:
            resetKeys();
            // Confirm resets the main menu cursor, deactivates the banner and jumps to screen 18,
            // which only calls paintMessage.
            selectedIndex = 0;
            bannerActive = false;
            flagCk = false;
            entityData[1139] = 100;
            defaultPaths[6] = 0;
            bannerIndex = 18;
            break;

        case 32:
            resetKeys();
            // While flagDP is set, the first back press only clears it and stays on this screen.
            // The next press returns to screen 6.
            if(!flagDP)
                bannerIndex = 6;
            else
                flagDP = false;
            break;
        }
    }

    private static void handleToggleKeys()
    {
        if(!bannerActive)
            return;
        int i = MainMidlet.keyPressed;
        switch(i)
        {
        default:
            break;

        case 1:
        case 2:
        case 4:
        case 8:
            resetKeys();
            // The ~ toggle only swaps between x and -x-1. Starting from 0 it alternates 0 and -1,
            // so (|c|+1)%3 highlights item 1 or item 2. Any other start value breaks the
            // two-choice highlight.
            animCounterC = ~animCounterC;
            break;

        case 16:
            resetKeys();
            // A value of -1 (the second item highlighted) picks intTableE. A value of 0 (the first
            // item) picks intTableF2.
            activeFrames = animCounterC != 0 ? intTableE : intTableF2;
            // The branch that skips screen 7 sets the same start state as confirm in
            // handleOptionsKeys (entityData[1139], defaultPaths[6], flagCk). Keep the two in step.
            bannerIndex = exitReady ? 7 : 18;
            if(exitReady)
            {
                selectedIndex = 0;
            } else
            {
                selectedIndex = 0;
                bannerActive = false;
                entityData[1139] = 100;
                defaultPaths[6] = 0;
                flagCk = false;
            }
            break;

        case 32:
            resetKeys();
            bannerIndex = 5;
            break;
        }
    }

    private static void handleSoundKeys()
    {
        switch(MainMidlet.keyPressed)
        {
        default:
            break;

        case 1:
        case 2:
        case 4:
        case 8:
            resetKeys();
            animCounterB = ~animCounterB;
            break;

        case 16:
            resetKeys();
            // A value of 0 means the first item is highlighted. That item sets exitReady, which
            // later makes handleToggleKeys open screen 7 instead of going straight to 18.
            exitReady = animCounterB == 0;
            bannerIndex = 6;
            break;

        case 32:
            resetKeys();
            bannerIndex = 0;
            break;
        }
    }
}
