/*
 * An enemy sprite with 30-pixel frames that patrols in one of four directions. It reverses when it
 * hits the map and holds still when a step would overlap the player. Callers must set the map
 * layer, the opponent and a start point with setTarget before calling updateMovement.
 * updateMovement is the only method that moves the sprite; the move methods only choose a
 * direction.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class EnemySprite extends Sprite
{

	public EnemySprite(Image image, int x, int y)
	{
		// The x and y arguments are not used; the position comes from setTarget.
		super(image, 30, 30);
		width = 30;
		height = 30;
	}

	public final void spawn(int x, int y)
	{
		// Health and speed are zero until spawn runs, so an unspawned enemy does not move.
		health = 100;
		speed = 1;
		setFrame(frame);
	}

	public final int getHealth()
	{
		return health;
	}

	public final void takeDamage(int damage)
	{
		// Health is clamped at zero; for example, 3 minus 10 gives 0.
		health -= damage;
		if (health < 0)
		{
			health = 0;
		}
	}

	public final void moveRight()
	{
		direction = 6;
	}

	public final void moveLeft()
	{
		direction = 4;
	}

	public final void moveUp()
	{
		direction = 2;
	}

	public final void attackOpponent()
	{
		// Writes the player's package field directly, with no clamp, so the value can go below
		// zero.
		player.health -= 4; 
	}

	public final void moveDown()
	{
		direction = 8;
	}

	public final void heal(int amount)
	{
		health = 100;
	}

	public final void setMap(TiledLayer tiledlayer)
	{
		layer = tiledlayer;
	}

	public final void setTarget(int x, int y)
	{
		targetX = x;
		targetY = y;
	}

	private boolean collidesWithMap()
	{
		if (collidesWith(layer, false))
			return true;
		else
			return false;
	}

	public final void setOpponent(PlayerSprite playersprite)
	{
		player = playersprite;
	}

	// Maps an angle in degrees to a sprite transform
	private void applyRotation(int degrees)
	{
		int transform = Sprite.TRANS_NONE;
		// The values are the Sprite rotation transforms: 5 is 90 degrees, 3 is 180 and 6 is 270;
		// any other angle resets to no transform.
		if (degrees == 0)
		{
			transform = Sprite.TRANS_NONE;
		}
		if (degrees == 90)
		{
			transform = Sprite.TRANS_ROT90;
		}
		if (degrees == 180)
		{
			transform = Sprite.TRANS_ROT180;
		}
		if (degrees == 270)
		{
			transform = Sprite.TRANS_ROT270;
		}
		setTransform(transform);
	}

	private PlayerSprite player;
	private int speed;
	private int targetX;
	private int targetY;
	private int health;
	private int width;
	private int height;
	private int frame = 2;
	private int direction;
	private TiledLayer layer;

	public final Sprite createShadow() throws IOException
	{
		Sprite sprite = new Sprite(Image.createImage("/res/image/shadow.png"),
				width, height);
		return sprite;
	}

	// Moves one step; on hitting the map the direction is reversed
	public final void updateMovement()
	{
		switch (direction)
		{
		case 2:
			applyRotation(0);
			targetY -= speed;
			setPosition(targetX, targetY);
			// A hit on either the map or the player undoes the step in targetY; only a map hit
			// also reverses the heading.
			if (collidesWithMap() || collidesWithOpponent())
			{
				targetY += speed;
			}
			if (collidesWithMap())
			{
				direction = 8;
			}
			break;

		case 6:
			applyRotation(90);
			targetX += speed;
			setPosition(targetX, targetY);
			if (collidesWithMap() || collidesWithOpponent())
			{
				targetX -= speed;
			}
			if (collidesWithMap())
			{
				direction = 4;
			}
			break;

		case 8:
			applyRotation(180);
			targetY += speed;
			setPosition(targetX, targetY);
			if (collidesWithMap() || collidesWithOpponent())
			{
				targetY -= speed;
			}
			if (collidesWithMap())
			{
				direction = 2;
			}
			break;

		case 4:
			applyRotation(270);
			targetX -= speed;
			setPosition(targetX, targetY);
			if (collidesWithMap() || collidesWithOpponent())
			{
				targetX += speed;
			}
			if (collidesWithMap())
			{
				direction = 6;
			}
			break;
		}
		// A step into the map is undone on screen too; a step into the player stays drawn, as
		// that overlap is the contact GameScreen checks before an attack.
		if (collidesWithMap())
		{
			setPosition(targetX, targetY);
		}
	}

	private boolean collidesWithOpponent()
	{
		if (collidesWith(player, false))
			return true;
		else
			return false;
	}
}
