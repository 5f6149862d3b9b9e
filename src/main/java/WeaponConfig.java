/*
 * Holds a weapon spawn's position, duration and random delay; the no-argument constructor sets
 * only a duration of 300.
 */
import java.util.Random;

public final class WeaponConfig
{

	public WeaponConfig()
	{
		duration = 300;
	}

	public int x;
	public int y;
	private int range;
	private int shift;

	public WeaponConfig(int posX, int posY, int maxDelay, int bitShift, int reserved, int time)
	{
		x = posX;
		y = posY;
		range = maxDelay;
		shift = bitShift;
		duration = time;
		// Random delay in the range 1..range
		delay = new Random().nextInt() >>> shift + 1;
		delay = delay % range + 1;
	}

	public int delay;
	

	public int duration;
}
