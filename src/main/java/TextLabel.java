/*
 * Draws a number of up to five digits as sprites cut from a digit strip image, right-aligned in
 * five fixed slots. Callers set the text and the Graphics, then call drawText; the five sprites
 * are reused, with their frame and position rewritten on every draw.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextLabel
{
	private String text;
	private Graphics graphics;
	private int frameWidth = 11;
	private int frameHeight = 16;
	private int[] frameSequence = new int[] 
	{ 0,1,2,3,4,5,6,7,8,9 };
	private Sprite[] digitSprites = new Sprite[5];
	private static int LENGTH_1 = 1;
	private static int LENGTH_2 = 2;
	private static int LENGTH_3 = 3;
	private static int LENGTH_4 = 4;
	private static int LENGTH_5 = 5;
	private int length = 0;
	private String imagePath = "/res/image/numbers.png";
	private Image numbersImage;
	private int digitOffset = 48;

	public TextLabel()
	{
		try
		{
			numbersImage = Image.createImage(imagePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		for (int i = 0; i < 5; i++)
		{
			// Frames are 11 by 16 pixels, one per digit, so frame n shows digit n.
			digitSprites[i] = new Sprite(numbersImage, frameWidth, frameHeight);
			digitSprites[i].setFrameSequence(frameSequence);
		}
	}

	public final void setText(String string)
	{
		text = string;
		length = text.length();
	}
	public final void setGraphics(Graphics g)
	{
		graphics = g;
	}
	// Digits are right-aligned within five slots
	public final void drawText(int x, int y)
	{
		int i = y;
		int j = x;
		try
		{
			// Shorter text starts at a later slot; for example "42" fills slots 3 and 4. Text that
			// is empty or longer than five matches no branch and draws nothing.
			if (length == LENGTH_5)
			{
				for (int k = 0; k < 5; k++)
				{
					// Subtracting 48, the char code of '0', turns a digit character into its frame
					// index; a non-digit gives an out-of-range frame, which the catch below
					// reports.
					digitSprites[k].setFrame(text.charAt(k) - digitOffset);
					if (k > 0)
					{
						// Slot k sits at x plus k sprite widths plus one pixel, so with 11-pixel
						// digits slots 1 to 4 land at x+12, x+23, x+34 and x+45.
						digitSprites[k].setPosition(
								j + digitSprites[k].getWidth() * k + 1, i);
					}
					digitSprites[0].setPosition(j, i);
					digitSprites[k].paint(graphics);
				}
			}
			if (length == LENGTH_4)
			{
				for (int k = 1; k < 5; k++)
				{
					digitSprites[k].setFrame(text.charAt(k - 1) - digitOffset);
					digitSprites[k].setPosition(
							j + digitSprites[k].getWidth() * k + 1, i);
					digitSprites[k].paint(graphics);
				}
			}
			if (length == LENGTH_3)
			{
				for (int k = 2; k < 5; k++)
				{
					digitSprites[k].setFrame(text.charAt(k - 2) - digitOffset);
					digitSprites[k].setPosition(
							j + digitSprites[k].getWidth() * k + 1, i);
					digitSprites[k].paint(graphics);
				}
			}
			if (length == LENGTH_2)
			{
				for (int k = 3; k < 5; k++)
				{
					digitSprites[k].setFrame(text.charAt(k - 3) - digitOffset);
					digitSprites[k].setPosition(
							j + digitSprites[k].getWidth() * k + 1, i);
					digitSprites[k].paint(graphics);
				}
			}
			if (length == LENGTH_1)
			{
				digitSprites[4].setFrame(text.charAt(0) - digitOffset);
				// The width shifted left by two is the width times four, giving the same x+45 as
				// slot 4 in the other branches.
				digitSprites[4].setPosition(j + (digitSprites[4].getWidth() << 2) + 1,
						i);
				digitSprites[4].paint(graphics);
			}
		}
		catch (Exception e)
		{
			System.err.println("FJGHGH" + e);
		}
	}
}
