/*
 * Animated 32 by 32 leg sprite with an eight-frame sequence, turned to one of four right angles
 * and nudged 2 pixels off the given point.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LegsSprite extends Sprite{
  
  private int[] seq={0,1,2,3,4,5,6,7};
  private Image image;
  
  public LegsSprite() throws IOException{
    super(Image.createImage("/res/image/player/legs.png"),32,32);
    setFrameSequence(seq);
    image=Image.createImage("/res/image/player/legs.png");
  }
  /**
   * Only 0, 90, 180 and 270 act; any other angle leaves image, transform and position untouched.
   * For a=90 at (50,60) the sprite lands at (48,60).
   */
  public final void placeForAngle(int a,int x,int y){
     if(a==0){
      setImage(image,32,32);
      setTransform(Sprite.TRANS_NONE);
      setPosition(x, y+2);
    }
    if(a==90){
      setImage(image,32,32);
      setTransform(Sprite.TRANS_ROT90);
      setPosition(x-2,y);
    }
   if(a==180){
     setImage(image,32,32);
     setTransform(Sprite.TRANS_ROT180);
     setPosition(x,y-2);
   }
   if(a==270){
     setImage(image,32,32);
     setTransform(Sprite.TRANS_ROT270);
     setPosition(x+2,y);
   }
  }
}
