/*
 * A projectile sprite that moves a fixed 12 pixels on each update call, along one of eight keypad
 * directions given at construction.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Bullet extends Sprite
{
	private int speed;
	private int direction;
	private boolean moved;

	public Bullet(Image image, int dir)
	{
		super(image);
		speed = 12;
		moved = false;
		direction = dir;
	}

	// Directions follow the numeric keypad layout
	public final void update()
	{
		// Diagonals move 12 pixels on both axes, so they travel farther per step; any other
		// direction leaves the bullet where it is.
		switch (direction)
		{
		
		case 2:
			move(0, -speed);
			break;
		case 6:
			move(speed, 0);
			break;
		case 8:
			move(0, speed);
			break;
		case 4:
			move(-speed, 0);
			break;
		case 1:
			move(-speed, -speed);
			break;
		case 3:
			move(speed, -speed);
			break;
		case 9:
			move(speed, speed);
			break;
		case 7:
			move(-speed, speed);
			break;
		}
		moved = false;
	}
}
