/*
 * Draws the sound options menu and plays looping background music. drawSoundMenu runs once per
 * frame, sets itself up while soundOption is negative, moves the highlight by key, and on confirm
 * saves the choice under 'sound' in RecordStorage. playMusic starts a player only when soundOption
 * is 1, using the first audio file found for the name, and isPlaying compares against the name
 * last started.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{	
	
	/**
	 * -1 until the menu sets itself up.
	 */
	public static int soundOption=-1;
	private static Player player;
	private static String currentSound;

	private static byte[][] soundData;
	
	public static int maxOption;
	/**
	 * Index 0 is the heading; row i is highlighted when soundOption+1 equals i.
	 */
	public static String[] optionLabels=new String[] {"声音选项", "开启音乐", "声音关闭", };
	public static Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Image arrowImage, fireImage;
	
	public static boolean done;

	/**
	 * Sets done and returns true only on the confirming frame.
	 */
	public static boolean drawSoundMenu(Graphics g)
	{
		try { if (arrowImage==null) { arrowImage=Image.createImage("/images/arrow.png"); fireImage=Image.createImage("/images/fire.png"); } } catch (IOException ex) { ex.printStackTrace(); }
		MainMidlet.selectFont(0);
		
		if (soundOption<0)
		{
			soundData=MainMidlet.splitPath("sound");

			detectMidiSupport();

			soundOption=maxOption;

			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);

			GameScreen.resetKeys();
		}

		g.setClip(0, 0, 176, 208);
		g.setColor(0xFFC765); g.drawString(optionLabels[0], 88, 64, Graphics.HCENTER | Graphics.TOP);
		for (int i=1; i<optionLabels.length; i++)
		{
			// Rows sit 20 pixels apart from y 124; the highlighted row is redrawn in the highlight
			// colour.
			g.setColor(0xFFFFFF); g.drawString(optionLabels[i], 88, 64+40+i*20, Graphics.HCENTER | Graphics.TOP);
			if (soundOption+1==i) { g.setColor(0x8AEA); g.drawString(optionLabels[i], 88, 64+40+i*20, Graphics.HCENTER | Graphics.TOP); }
		}

		for (int i=1; i<optionLabels.length; i++)
			if (soundOption+1==i)
			{
				// Blanks the arrow column first so the previous arrow is erased.
				g.setClip(30, 64+40, arrowImage.getWidth(), 64+40);
				g.setColor(0); g.fillRect(30, 64+40, arrowImage.getWidth(), 64+40); g.setColor(0xC0C0C0); g.setClip(0, 0, 176, 208);
				g.drawImage(arrowImage, 30, 64+40+i*20, Graphics.LEFT | Graphics.TOP);
			}
		
		g.drawImage(fireImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);
		
		switch (MainMidlet.keyPressed)
		{
			// 2 and 1 move the highlight, wrapping within 0..maxOption; 16 confirms.
			case 2: MainMidlet.resetKeys(); soundOption=(soundOption+1)%(maxOption+1); break;
			case 1: if (--soundOption<0) soundOption=maxOption; MainMidlet.resetKeys(); break;
			case 16: MainMidlet.resetKeys();
				soundData=null;
				// The swap stores the first row, soundOption 0, as 1, the value playMusic plays
				// on, and the second row as 0.
				if (soundOption==0) soundOption=1;
				else if (soundOption==1) soundOption=0;
				RecordStorage.putValue("sound", new byte[] {(byte)soundOption});
				RecordStorage.saveRecords();
				done=true; return true;
		}

		done=false; return false;
	}
	
	public static void setSoundOption(int option)
	{
		soundOption=option;
		RecordStorage.putValue("sound", new byte[] {(byte)option});
		RecordStorage.saveRecords();
	}
	
	
	/**
	 * Tries .amr, .wav, .mid, then .midi; a failure moves on to the next format, and null means
	 * none worked.
	 */
	private static Player createPlayer(String resourceName)
	{
		System.gc();
		
		resourceName="/"+resourceName;
		
		try { if (MainMidlet.resourceExists(resourceName+".amr")) return Manager.createPlayer(MainMidlet.instance.getClass().getResourceAsStream(resourceName+".amr"), "audio/amr"); } catch (Exception ex) { }
		try { if (MainMidlet.resourceExists(resourceName+".wav")) return Manager.createPlayer(MainMidlet.instance.getClass().getResourceAsStream(resourceName+".wav"), "audio/x-wav"); } catch (Exception ex) { }
		try { if (MainMidlet.resourceExists(resourceName+".mid")) return Manager.createPlayer(MainMidlet.instance.getClass().getResourceAsStream(resourceName+".mid"), "audio/midi"); } catch (Exception ex) { }
		try { if (MainMidlet.resourceExists(resourceName+".midi")) { Player p=Manager.createPlayer(MainMidlet.instance.getClass().getResourceAsStream(resourceName+".midi"), "audio/midi"); p.setLoopCount(-1); return p; } } catch (Exception ex) { }
		
		return null;
	}
	
	public static void playMusic(String resourceName)
	{
		if (soundOption==1)
		{
		   try
		   {
			   stopMusic();
			   // A null player makes realize throw; the error is printed and currentSound stays
			   // null, as stopMusic left it.
			   player=createPlayer(resourceName);
			   player.realize();
			   // A rewind the player rejects is ignored.
			   player.setLoopCount(-1);
			   try { player.setMediaTime(0); } catch (Exception ex) { }
			   player.start();
			   // Stored without the slash createPlayer adds, for isPlaying to compare.
			   currentSound=resourceName;
		   }
		   catch (Exception ex) { ex.printStackTrace(); }
		}
	}
	
	/**
	 * Clears the player even if closing it failed.
	 */
	public static void stopMusic()
	{
		if (player!=null)
		{
			try
			{
				player.deallocate();
				player.close();
			} catch (Exception ex) { ex.printStackTrace(); }
			player = null;
		}
		currentSound=null;
	}
	
	public static boolean isPlaying(String resourceName)
	{
		if (currentSound!=null && currentSound.compareTo(resourceName)==0) return true;
		return false;
	}
	
	
	private static void detectMidiSupport()
	{
		String platform = System.getProperty("microedition.platform");
		
		if(platform != null)
		{
			platform = platform.toUpperCase();

			if(platform.indexOf("NOKIA") != -1 || platform.indexOf("SONYERICSSON") != -1)
			{
			}
		}
		
		// An exact 'audio/midi' match breaks with n at its index, so n<0 below means no match, and
		// maxOption is left unchanged.
		String[] supportedContent = Manager.getSupportedContentTypes(null);

		String midiTest="audio/midi";
		int n=supportedContent.length;
		while (--n>=0)
		{
			if (supportedContent[n].compareTo(midiTest)==0)
			{
				maxOption=1;
				break;
			}
		}

		// without MIDI support the last entries move up by one
		if (n<0)
		{
			// Needs at least three sound entries.
			int size=soundData.length;
			soundData[size-3]=soundData[size-2];
			soundData[size-2]=soundData[size-1];
			soundData[size-1]=new byte[0];
		}
	}
}
