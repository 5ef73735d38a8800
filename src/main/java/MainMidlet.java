/*
 * Shows the shared GameScreen canvas and holds static state the other classes read: key codes,
 * bitmap font metrics, the text table and the chosen language. loadFonts parses font.dat and the
 * font.N.png strips, then loadText fills parallel key and value tables from text.dat, so it must
 * run before any text call. lookupText adds the language suffix to a key and returns glyph indices
 * in reverse order, which splitPath, decodeString and wrapText consume. Each draw method renders
 * one clipped glyph at a time from the selected font's strip.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
	public static MainMidlet instance;
	
	public static final GameScreen gameCanvas=new GameScreen();

	public static String appVersion;
	
	/**
	 * Key codes read by the menu screens; resetKeys zeroes both once a press is handled.
	 */
	public static int keyPressed, keyEvent;
	
	/**
	 * Read only in selectFont, so a new gap takes effect when a different font is next selected.
	 */
	public static int lineGap=0;
	
	public MainMidlet()
	{
		try
		{
			instance=this;
			Display.getDisplay(this); 
			
			appVersion=getAppProperty("MIDlet-Version");
			if (appVersion==null) appVersion="1.00.00";
		}
		catch (Exception ex) { }
	}
	
	public void startApp()
	{
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

	public void pauseApp()
	{
		startApp();
	}

	public void destroyApp(boolean unconditional) { }

	static public final void exitApp()
	{  
		instance.destroyApp(true);  
		instance.notifyDestroyed();  
		instance = null;
	}
	
	public static final void resetKeys() { keyPressed=keyEvent=0; }
	
	
	public static Image loadImage(String resourceStr) throws Exception
	{ 
		GameScreen.openScreen(resourceStr);
		System.gc();   
		return Image.createImage("/"+resourceStr); 
	}
	

	/**
	 * Grows the buffer 256 bytes per read. The final -1 leaves size one short: for 300 bytes,
	 * reads of 256 and 44 give 300, the -1 gives 299, and the step below restores 300.
	 */
	public static byte[] readResource(String resourcePath) throws Exception
	{  
		byte[] resourceData;
		int size;
		int read;

		System.gc();
		InputStream resourceStream="".getClass().getResourceAsStream("/"+resourcePath);

		size=0;
		resourceData=new byte[0];

		do
		{
			byte[] temp=new byte[size+256];
			System.arraycopy(resourceData, 0, temp, 0, size);
			resourceData=temp;
			size+=(read=resourceStream.read(resourceData, size, 256));
		} while (read>=0);

		resourceStream.close();

		// the final read returned -1, which is made up for here
		size++;
		byte[] resourceBytes=new byte[size];
		System.arraycopy(resourceData, 0, resourceBytes, 0, size);
		return resourceBytes;
	}
	
	/**
	 * Reads big-endian 16-bit values from the end; with an odd length the first byte is ignored,
	 * e.g. five bytes give shorts from bytes 1-2 and 3-4.
	 */
	public static short[] readShortArray(String resourceStr) throws Exception
	{
		byte[] temp=readResource(resourceStr);
		int n=temp.length;
		int i=n>>1;
		short[] resourceData=new short[i];
		while (--i>=0) resourceData[i]=(short)((temp[--n]&0xFF)|((temp[--n]&0xFF)<<8));
		return resourceData;
	}
	
	public static boolean resourceExists(String resourceStr)
	{
		try
		{
			InputStream is=instance.getClass().getResourceAsStream(resourceStr);
			if (is==null) return false;
			is.close();
			return true;
		}
		catch (Exception ex) { ex.printStackTrace(); }
		return false;
	}
	
	private static int languageCount;
	public static int languageIndex=0;
	
	
	public static String[] langSuffixes;
	
	private static byte[][] langData;
	
	private static int fontCount, textCount;
	private static byte[][] textKeys;
	public static byte[][] textValues;

	private static Image[] fontImages;
	/**
	 * Per font: [0] glyph width, [1] glyph height, [2] charBase, [3] glyph rows in its image.
	 */
	private static int[][] fontMetrics;
	private static int currentFont=-1;
	private static Image currentFontImage;

	public static int charWidth, charHeight;
	public static int fontHeight;
	/**
	 * A character minus charBase is its glyph row in the font strip.
	 */
	private static int charBase;
	
	
	public static void loadFonts()
	{
		try
		{
			System.gc();
			
			byte[] data=readResource("font.dat");
			
			int i=(data.length-2);
			int last=data.length-1;
			int iStart=0;
			
			int n=0;
			fontCount=0;
			while (--i>=0) if (data[i]==13 || i==0) fontCount++;
			fontImages=new Image[fontCount];
			fontMetrics=new int[fontCount][4];
			
			i=0;
			
			// Each line is base, comma, rows, then byte 13 and one more byte, which iStart skips.
			do
			{
				while (data[++i]!=44);
				fontMetrics[n][2]=Integer.parseInt(new String(data, iStart, i-iStart));
				iStart=++i;
				while (++i<=last && data[i]!=13);
				fontMetrics[n++][3]=Integer.parseInt(new String(data, iStart, i-iStart));
				iStart=++i+1;
			} while (i<last);
				
			i=fontCount; while (--i>=0)
			{
				try
				{
					// A strip is one glyph wide, so glyph height is the image height divided by
					// rows; a missing image is skipped.
					fontImages[i]=Image.createImage("/font."+i+".png");
					fontMetrics[i][0]=fontImages[i].getWidth();
					fontMetrics[i][1]=fontImages[i].getHeight()/fontMetrics[i][3];
				}
				catch (Exception ex) { }
			}
				
			// Needs at least six fonts; otherwise the catch below skips selectFont and loadText.
			fontMetrics[4][0]--;
			fontMetrics[2][0]++;
			fontMetrics[5][0]++;
			
			selectFont(0);
			
			loadText();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	

	/**
	 * Reads lines of key, space, value, each ended by byte 13 and one more byte. A line with no
	 * space stores the value as the single byte 32; values keep raw bytes for lookupText to
	 * convert.
	 */
	private static void loadText() throws Exception
	{
		System.gc();
		
		byte[] data=readResource("text.dat");
			
		int i=(data.length-2);
		int n=0, size=0, maxlen=0;
		textCount=0;
		while (--i>=0) if (data[i]==13||i==0) { textCount++; if (maxlen<size) maxlen=size; size=0; } else size++;
		byte[] buffer=new byte[maxlen+1];
		
		textKeys=new byte[textCount][];
		textValues=new byte[textCount][];

		n=0;

		i=0;
		int last=data.length-1;

		while (true)
		{
			size=0; int b=0; while (i<=last&&(b=data[i++])!=32&&b!=13) buffer[size++]=(byte)b;
			if (i>last) break;

			textKeys[n]=new byte[size];
			System.arraycopy(buffer, 0, textKeys[n], 0, size);
			
			size=0;

			if (b==13)
			{
				i++;
				textValues[n]=new byte[1];
				textValues[n][0]=32;
			}
			else
			{
				while (i<=last && (b=data[i++])!=13) buffer[size++]=(byte)b;
				i++;
				textValues[n]=new byte[size];
				System.arraycopy(buffer, 0, textValues[n], 0, size);
			}
			
			n++;
		}
	}
	
	
	/**
	 * Matches key plus language suffix byte by byte, from the last entry. The inner loop leaves j
	 * at -1 on a full match and sets it to 0 on a mismatch, so ++j is 0 only for a match. Returns
	 * null when nothing matches or an exception is caught.
	 */
	public static byte[] lookupText(String key)
	{
		try {
			byte[] keyBytes=(new StringBuffer(key).append(langSuffixes[languageIndex])).toString().getBytes();
			int n=keyBytes.length;

			int i=textCount;
			while (--i>=0)
			{
				if (textKeys[i].length==n)
				{
					int j=n; while (--j>=0)
					{
						if (textKeys[i][j]!=keyBytes[j]) { j=0; break; }
					}

					if (++j==0)
					{
						n=textValues[i].length;
						int iEnd=n-1;
						byte[] resultBytes=new byte[n];

						// the stored value is reversed; bytes with the high bit set use a fixed offset
						while (--n>=0)
						{
							int b=(int)textValues[i][iEnd-n];

							if (b>=0) resultBytes[n]=(byte)((int)b-charBase);
							else resultBytes[n]=(byte)((int)(b&0x7F)-21);

						}

						return resultBytes;
					}
				}
			}

			System.gc();
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		return null;
	}
	
	
	/**
	 * Since lookupText reverses bytes, segments and their order come out reversed: stored 'ab/cd'
	 * gives glyph bytes {'dc','ba'}, which decodeStrings turns into 'cd','ab'.
	 */
	public static byte[][] splitPath(String key)
	{
		byte[] data=lookupText(key);
		
		int n=data.length;
		int m=1, size=0;
		while (--n>=0) if (data[n]==('/'-charBase)) m++;
		byte[][] text=new byte[m][];
		
		n=data.length; while (--n>=0)
		{
			if (data[n]==('/'-charBase)) { text[--m]=new byte[size]; System.arraycopy(data, n+1, text[m], 0, size); size=0; }
			else size++;
		}
		
		text[0]=new byte[size]; System.arraycopy(data, 0, text[0], 0, size);
		
		return text;
	}
	
	
	/**
	 * Adds charBase while reversing, undoing lookupText; encodeString is its inverse, e.g. 'AB'
	 * becomes {'B'-charBase, 'A'-charBase}.
	 */
	public static StringBuffer decodeString(byte[] toDecode)
	{
		int n=toDecode.length;
		StringBuffer result=new StringBuffer(n);
		while (--n>=0) result.append((char)(toDecode[n]+charBase));
		return result;
	}

	public static StringBuffer[] decodeStrings(byte[][] toDecode)
	{
		int m=toDecode.length;
		StringBuffer[] result=new StringBuffer[m];
		while (--m>=0)
		{
			int n=toDecode[m].length;
			result[m]=new StringBuffer(n);
			while (--n>=0) result[m].append((char)(toDecode[m][n]+charBase));
		}
		return result;
	}
	
	
	public static byte[] encodeString(String toEncode)
	{
		int i=0;
		int n=toEncode.length();
		byte[] byteString=new byte[n];
		while (--n>=0) byteString[n]=(byte)(toEncode.charAt(i++)-charBase);
		return byteString;
	}
	
	
	public static void selectFont(int fontIndex)
	{	
		if (fontIndex==currentFont) return;
		currentFont=fontIndex;
		currentFontImage=fontImages[fontIndex];
	
		charWidth=fontMetrics[fontIndex][0];
		charHeight=fontMetrics[fontIndex][1];

		fontHeight=charHeight+lineGap;

		charBase=fontMetrics[fontIndex][2];
	}
	
	

	/**
	 * Always returns true. Setup runs while langData is null: the empty suffix makes lookupText
	 * find the bare 'lang_prefix' key, and a missing 'lang' record leaves index 0.
	 */
	public static boolean updateLangScreen(Graphics g)
	{
		if (langData==null)
		{
			loadFonts();	
			
			languageIndex=0;
			selectFont(0);

			langSuffixes=new String[1];
			langSuffixes[0]=new String("");
			StringBuffer[] languages=decodeStrings(splitPath("lang_prefix"));

			for (int i=0; i<languages.length; i++) langData=splitPath("lang"); langSuffixes=null;
			
			languageCount=languages.length;
			langSuffixes=new String[languageCount]; 
			{
				// Restores the code order splitPath reversed and prefixes '.', so lookups use key,
				// '.', code.
				int n=languageCount;
				while (--n>=0) langSuffixes[languageCount-1-n]=languages[n].insert(0, '.').toString();
			}
			
			try { languageIndex=RecordStorage.getValue("lang")[0]; } catch (Exception ex) { }

			g.setClip(0, 0, 176, 208);

			g.setColor(0xC0C0C0);
			GameScreen.resetKeys();
		}

		switch (keyPressed)
		{
			// 2 and 8 step forward, 1 and 4 step back, wrapping at both ends; 16 saves the index
			// and clears langData so setup runs again.
			case 2: GameScreen.resetKeys(); if (++languageIndex==languageCount) languageIndex=0; break;
			case 8: GameScreen.resetKeys(); if (++languageIndex==languageCount) languageIndex=0; break;
			case 1: GameScreen.resetKeys(); if (--languageIndex<0) languageIndex=languageCount-1; break;
			case 4: GameScreen.resetKeys(); if (--languageIndex<0) languageIndex=languageCount-1; break;
			case 16: GameScreen.resetKeys(); RecordStorage.putValue("lang", new byte[]{(byte)languageIndex}); RecordStorage.saveRecords(); langData=null; return true;
		}
		
		return true;
	}
	
	
	
	/**
	 * The byte at each break is left out of the lines. Example, charWidth 6, maxWidth 30, 'abcd
	 * efgh': the second word brings px to 60, i rewinds to the space at 4, and the lines are
	 * 'abcd' and 'efgh'.
	 */
	public static byte[][] wrapText(byte[] textString, int maxWidth)
	{
		int l=textString.length;
		int px=0, i=0, n=0, size=0, c=0;
		
		// first pass counts the lines, second pass fills them
		do
		{
			// A word ends at a space or '/', and '/' always ends the line. If a word overflows
			// maxWidth after other words, i rewinds by its length so the word starts the next line; a
			// word wider than maxWidth alone takes a line of its own.
			size=0; while (++i<l && (c=textString[i]+charBase)!=32&&c!=47) size++;
			size++; px+=size*charWidth;
			boolean mustBreak=(px>maxWidth) || (c!=32);
			
			if (mustBreak)
			{
				if (px>maxWidth && px>size*charWidth) i-=size;
				n++; px=0;
			}
		} while (i<l);
		
		byte[][] resultBytes=new byte[n][];

		n=0; px=0;
		i=0;
		int iStart=-1;
		do
		{
			size=0; while (++i<l && (c=textString[i]+charBase)!=32&&c!=47) size++;
			size++; px+=size*charWidth;
			boolean mustBreak=(px>maxWidth) || (c!=32);
			
			if (mustBreak)
			{
				if (px>maxWidth && px>size*charWidth) i-=size;

				resultBytes[n]=new byte[i-iStart-1];
				System.arraycopy(textString, iStart+1, resultBytes[n], 0, i-iStart-1);
				iStart=i; n++; px=0;
			}
		} while (i<l);

		return resultBytes;
	}
	
	
	
	
	/**
	 * The strip is drawn at y0 minus row times charHeight under a one-row clip, e.g. row 3 with
	 * height 10 puts its top at y0-30. Drawing starts half the text width right of x0 and goes
	 * backwards.
	 */
	public static void drawTextCentered(String textString, int x0, int y0, Graphics g)
	{
		g.setClip(0, y0, 176, charHeight);

		int l=textString.length();
		int x=x0+((l*charWidth)>>1);

		while (--l>=0)
		{
			x-=charWidth;
			g.drawImage(currentFontImage, x, y0-((int)textString.charAt(l)-charBase)*charHeight, 0);
		}
	}

	
	public static int drawTextLeft(String textString, int x0, int y0, Graphics g)
	{
		g.setClip(0, y0, 176, charHeight);

		int x=x0;
		int i=0;
		int n=textString.length();
		while (i<n)
		{
			g.drawImage(currentFontImage, x, y0-((int)textString.charAt(i++)-charBase)*charHeight, 0);
			x+=charWidth;
		}

		return x;
	}
	
	
	/**
	 * Text ends at x0, each glyph stepping charWidth+1; returns the left edge.
	 */
	public static int drawTextRight(String textString, int x0, int y0, Graphics g)
	{
		g.setClip(0, y0, 176, charHeight);

		int x=x0;
		int l=textString.length();

		while (--l>=0)
		{
			x-=charWidth+1; g.drawImage(currentFontImage, x, y0-((int)textString.charAt(l)-charBase)*charHeight, 0);
		}

		return x;
	}
}
