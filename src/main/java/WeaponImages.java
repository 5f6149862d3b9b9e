/*
 * Loads the six weapon images into static fields, so constructing any instance replaces the shared
 * images. The fields stay null until the first construction, and a missing file stops loading at
 * that image with an IOException.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class WeaponImages
{

	public WeaponImages() throws IOException
	{
		uspImage = Image.createImage("/res/image/weapon/usp.png");
		glockImage = Image.createImage("/res/image/weapon/glock.png");
		m4a1Image = Image.createImage("/res/image/weapon/m4a1.png");
		ak47Image = Image.createImage("/res/image/weapon/ak47.png");
		knifeImage = Image.createImage("/res/image/weapon/knife.png");
		nullImage = Image.createImage("/res/image/weapon/null.png");
	}

	public static Image uspImage;
	public static Image glockImage;
	public static Image m4a1Image;
	public static Image ak47Image;
	public static Image knifeImage;
	public static Image nullImage;

}
