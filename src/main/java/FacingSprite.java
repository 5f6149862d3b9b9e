/*
 * Positions a single-frame sprite beside the player and rotates it to match
 * PlayerSprite.instance.direction. placeAround first finds the top-left of a player-sized box
 * centred in the given area, shifted by the graphics translation. It then picks a rotation from
 * the facing and an offset from val, with offsets tuned separately for each rotation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FacingSprite extends Sprite{
	
	private byte facing;
	private Image image;private int imageWidth,imageHeight,x,y;
	
	public FacingSprite(Image image){
		super(image,image.getWidth(),image.getHeight());
		this.image=image;
		imageWidth=image.getWidth();
		imageHeight=image.getHeight();
	 }
	public final void placeAround(Graphics g,int width,int height,int val){
		facing=(byte)PlayerSprite.instance.direction;
		// With no translation, a 240 by 320 area and a 32 by 32 player, x is 0+120-16=104 and y is
		// 0+160-16=144.
		x=g.getTranslateX()+width/2-PlayerSprite.instance.getWidth()/2;
		y=g.getTranslateY()+height/2-PlayerSprite.instance.getHeight()/2;
		// Only facings 2, 6, 8 and 4 and vals 1, 2 and 3 move the sprite; any other value leaves
		// image, transform and position as they were.
		if(facing==2){
		setImage(image,imageWidth,imageHeight);
		setTransform(Sprite.TRANS_NONE);
			if(val==3) setPosition(x+10, y-getHeight()+3);
			if(val==2 || val==1) setPosition(x+PlayerSprite.instance.getWidth()/2-2,y-getHeight()+5);
		}
		if(facing==6){
		setImage(image,imageWidth,imageHeight);
		setTransform(Sprite.TRANS_ROT90);
			if(val==3) setPosition(x+27, y-getHeight()/2+12);
			if(val==2 || val==1) setPosition(x+PlayerSprite.instance.getWidth()-5,y-getHeight()/2+PlayerSprite.instance.getHeight()/2);
		}
		if(facing==8){
		setImage(image,imageWidth,imageHeight);
		setTransform(Sprite.TRANS_ROT180);
			if(val==3) setPosition(x+18-getWidth()/2,y+27);
			if(val==2 || val==1) setPosition(x+PlayerSprite.instance.getWidth()/2-getWidth()/2,y+PlayerSprite.instance.getHeight()-5);
		}
		if(facing==4){
		setImage(image,imageWidth,imageHeight);
		setTransform(Sprite.TRANS_ROT270);
			if(val==3) setPosition(x-getWidth()+5-2,y+17);
			if(val==2 || val==1) setPosition(x-getWidth()+5,y+PlayerSprite.instance.getHeight()/2);
		}
	}
}
