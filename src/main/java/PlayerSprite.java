/*
 * The player's sprite: it moves by a fixed step using keypad direction codes, turns its image to
 * face that way, and fires bullets from the matching edge. Movement is tested against the map
 * layer and the enemy, so setMap and setOpponent must come first. placeAt sets the start point,
 * since reset does not move the sprite. The most recently constructed player is kept in the static
 * instance field.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class PlayerSprite extends Sprite
{

	public PlayerSprite(Image image)
	{
		// The image is cut into a 2 by 3 grid, giving the six frames listed in frames.
		super(image, image.getWidth() / 2, image.getHeight() / 3);
		setFrameSequence(frames);
		setFrame(0);
		PlayerSprite.instance = this;
		try
		{
			shadowImage = Image.createImage("/res/image/shadow.png");
			bulletImage = Image.createImage("/res/image/shoot.png");
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public final void reset(int x, int y)
	{
		// Sets step and health only; the x and y arguments are not used.
		step = 2;
		health = 100;
	}

	public final void setMap(TiledLayer tiledlayer)
	{
		layer = tiledlayer;
	}

	public final void moveRight()
	{
		direction = 6;
		setTransform(Sprite.TRANS_ROT90);
		x += step;
		setPosition(x, y);
		// The non-short-circuit or runs both tests; on a hit the step is rolled back and the
		// sprite put back on the last free coordinate.
		if (collidesWith(layer, false) | collidesWith(opponent, false))
		{
			x -= step;
			setPosition(x, y);
		}
	}

	public final void moveLeft()
	{
		direction = 4;
		setTransform(Sprite.TRANS_ROT270);
		x -= step;
		setPosition(x, y);
		if (collidesWith(layer, false) | collidesWith(opponent, false))
		{
			x += step;
			setPosition(x, y);
		}
	}

	public final void moveUp()
	{
		direction = 2;
		setTransform(Sprite.TRANS_NONE);
		y -= step;
		setPosition(x, y);
		if (collidesWith(layer, false) | collidesWith(opponent, false))
		{
			y += step;
			setPosition(x, y);
		}
	}

	public final void moveDown()
	{
		direction = 8;
		setTransform(Sprite.TRANS_ROT180);
		y += step;
		setPosition(x, y);
		if (collidesWith(layer, false) | collidesWith(opponent, false))
		{
			y -= step;
			setPosition(x, y);
		}
	}

	public final void setHealth(int value)
	{
		health = value;
	}

	public final int getHealth()
	{
		return health;
	}

	public final int getDirection()
	{
		return direction;
	}

	public final void placeAt(int posX, int posY)
	{
		x = posX;
		y = posY;
		setPosition(x, y);
	}

	public final Bullet fire()
	{
		switch (direction)
		{
		case 2:
			bullet = new Bullet(bulletImage, 2);
			// Centred on the sprite's top edge: with the player at x 100, 30 pixels wide, and a
			// 6-pixel bullet, the bullet starts at 100+15-3-1 = 111.
			bullet.setPosition(
					(getX() + getWidth() / 2 - bullet.getWidth() / 2) - 1,
					getY());
			bullet.setTransform(Sprite.TRANS_NONE);
			break;

		case 6:
			bullet = new Bullet(bulletImage, 6);
			bullet.setPosition(getX() + getWidth() / 2 + 13,
					(getY() + getHeight() / 2 - bullet.getHeight() / 2) + 3);
			bullet.setTransform(Sprite.TRANS_ROT90);
			break;

		case 8:
			bullet = new Bullet(bulletImage, 8);
			bullet.setPosition(getX() + getWidth() / 2 - bullet.getWidth() / 2,
					getY() + getHeight());
			bullet.setTransform(Sprite.TRANS_NONE);
			break;

		case 4:
			bullet = new Bullet(bulletImage, 4);
			bullet.setPosition(getX(),
					(getY() + getHeight() / 2 - bullet.getHeight() / 2) + 4);
			bullet.setTransform(Sprite.TRANS_ROT90);
			break;
		}
		// Any other direction returns the previously made bullet, or null if none has been made.
		return bullet;
	}

	int health;
	public static PlayerSprite instance;
	int direction = 2;
	private int x;
	private int y;
	private int[] frames = new int[] 
	{ 0, 1, 2, 3, 4, 5 };
	private int counter = 0;
	private int step;
	private TiledLayer layer;
	private Image shadowImage;
	private Sprite shadowSprite;
	private Image bulletImage;
	private Bullet bullet;
	private boolean unusedFlag = false;

	public final Sprite createShadow()
	{
		shadowSprite = new Sprite(shadowImage);
		return shadowSprite;
	}

	public final void setOpponent(EnemySprite enemySprite)
	{
		opponent = enemySprite;
	}

	private EnemySprite opponent;
}
