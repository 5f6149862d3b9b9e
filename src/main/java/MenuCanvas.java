/*
 * Shows the main menu: a background, a cursor image moved between five rows, and a version string.
 * A separate thread repaints every 100 ms while running is true. Key presses change the selected
 * item, and on fire they ask the midlet to switch screens, after which the loop is told to stop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable
{

	private Image background;
	
	private Image cursorImage;
	private Font font;
	private int selectedItem;
	private int cursorY;
	boolean running;
	Thread thread;

	public MenuCanvas()
	{
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		selectedItem = 1;
		try
		{
			background = Image.createImage("/res/image/menu/m.png");
			cursorImage = Image.createImage("/res/image/menu/cur.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g)
	{
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);

		// Items 1 to 5 map to fixed cursor rows, from 148 down to 276 pixels; any other value
		// keeps the last row set.
		if (selectedItem == 1)
		{
			cursorY = 148;
		}
		if (selectedItem == 2)
		{
			cursorY = 180;
		}
		if (selectedItem == 3)
		{
			cursorY = 211;
		}
		if (selectedItem == 4)
		{
			cursorY = 245;
		}
		if (selectedItem == 5)
		{
			cursorY = 276;
		}
		g.drawImage(cursorImage, 0, cursorY, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		g.setColor(132, 134, 140);
		// Anchored bottom-right at the far corner of the clip, so the text sits in the lower right
		// of the painted area.
		g.drawString("a 1.0.5",
				g.getTranslateX() + g.getClipWidth(),
				g.getTranslateY() + g.getClipHeight(),
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void run()
	{
		while (running)
		{
			repaint();
			try
			{
				Thread.sleep(100L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void stop()
	{
		running = false; 
		thread = null;
	}

	protected final void keyPressed(int keyCode)
	{
			int action = getGameAction(keyCode);
			switch (action)
			{
			case Canvas.UP:
				selectedItem--;
				// The selection is clamped to 1..5 rather than wrapping around.
				if (selectedItem <= 0)
				{
					selectedItem = 1;
				}
				return;
			case Canvas.DOWN:
				selectedItem++;
				if (selectedItem > 5)
				{
					selectedItem = 5;
				}
				return;
			}
			if (action == Canvas.FIRE)
			{
				// Items 2 and 3 have no fire action.
				if (selectedItem == 1)
				{
					Main.midlet.initMapChooser();
					stop(); 

				}
				
				if (selectedItem == 4)
				{
					Main.midlet.initAbout();
					stop(); 
				}
				if (selectedItem == 5)
				{
					Main.midlet.destroyApp(true);
				}

			}
		
	}
}
