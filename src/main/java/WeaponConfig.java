/*
 * Holds a weapon's clip size, reserve, fire delay in milliseconds and a damage drawn at random;
 * the no-argument constructor sets only a fire delay of 300.
 */
import java.util.Random;

public final class WeaponConfig
{

	public WeaponConfig()
	{
		fireDelay = 300;
	}

	public int clipSize;
	public int reserveSize;
	private int maxDamage;
	private int shift;

	public WeaponConfig(int clip, int reserve, int maxHit, int bitShift, int reserved, int delayMillis)
	{
		clipSize = clip;
		reserveSize = reserve;
		maxDamage = maxHit;
		shift = bitShift;
		fireDelay = delayMillis;
		// Random damage in the range 1..maxDamage
		damage = new Random().nextInt() >>> shift + 1;
		damage = damage % maxDamage + 1;
	}

	public int damage;
	

	public int fireDelay;
}
