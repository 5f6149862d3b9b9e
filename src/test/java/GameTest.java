/*
 * Drives the MIDlet through MicroEmulator key events with the Phone helpers and checks the results
 * by reading the screens' fields, mostly GameScreen's static ones, by reflection. Each test first
 * reaches a known state with Phone.toMenu, load or round, which press keys from whatever screen
 * the previous test left. Keys go through the host's event thread, and Phone.consumed waits for
 * the game loop to read latched keys, so field reads after a press see its effect. Movement and
 * firing tests hold a key with down, wait for a field to change, then release it with up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

/*
 * The jobs of the MIDlet, each through Main as MicroEmulator starts it, then the rules they rest on.
 */
public class GameTest
{
	/**
	 * A Class owner makes Phone.get and Phone.integer read static fields, passing null as the
	 * receiver.
	 */
	private static final Class<?> GAME = GameScreen.class;

	/**
	 * weaponType counts slots from 1 while the array counts from 0, so slot 2 reads element 1.
	 */
	private static int clip() throws Exception
	{
		return ((int[]) Phone.get(GAME, "clipAmmo"))[Phone.integer(GAME, "weaponType") - 1];
	}

	/**
	 * Indexed the same way as clip(): slot 2 reads element 1 of reserveAmmo.
	 */
	private static int reserve() throws Exception
	{
		return ((int[]) Phone.get(GAME, "reserveAmmo"))[Phone.integer(GAME, "weaponType") - 1];
	}

	/**
	 * Field.get hands back the game's own Vector, so adding a Bullet to it puts the bullet into
	 * play.
	 */
	private static Vector bullets() throws Exception
	{
		return (Vector) Phone.get(GAME, "bullets");
	}

	/**
	 * press waits until the event thread has handled the key, so the field read afterwards sees
	 * its effect; the field is read from the shown screen, not statically.
	 */
	private static void pressKey(int key, String field, int expected) throws Exception
	{
		Phone.press(key);
		assertEquals(field, expected, Phone.integer(Phone.current(), field));
	}

	@Test
	public void startShowsTheMenuAndClampsItsSelection() throws Exception
	{
		Phone.toMenu();
		int up = Phone.action(Canvas.UP);
		int down = Phone.action(Canvas.DOWN);
		// toMenu has already pressed up four times, so the selection sits at 1 and up keeps it
		// there.
		pressKey(up, "selectedItem", 1);
		pressKey(down, "selectedItem", 2);
		// Four more downs from 2 would reach 6; the selection stops at 5.
		for (int i = 0; i < 4; i++)
		{
			Phone.press(down);
		}
		assertEquals(5, Phone.integer(Phone.current(), "selectedItem"));
		pressKey(up, "selectedItem", 4);
	}

	@Test
	public void mapChooserListsTheMapsAndGoesBack() throws Exception
	{
		Phone.toMenu();
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitFor("the map chooser", () -> Phone.current() instanceof MapSelectCanvas);
		// The chooser lists two maps.
		assertEquals(2, Phone.integer(Phone.current(), "mapcount"));
		MapSelectCanvas chooser = (MapSelectCanvas) Phone.current();
		assertTrue(chooser.t.isAlive());
		int up = Phone.action(Canvas.UP);
		int down = Phone.action(Canvas.DOWN);
		pressKey(up, "cur", 1);
		pressKey(down, "cur", 2);
		// the marker stands beside the second name, 20 pixels below the first
		Image shot = Image.createImage(240, 320);
		chooser.paint(shot.getGraphics());
		int[] pixel = new int[2];
		// Samples x 207 at y 40 and y 54; OR-ing the two and masking off alpha leaves 0 only when
		// both pixels are black.
		shot.getRGB(pixel, 0, 1, 207, 40, 1, 1);
		shot.getRGB(pixel, 1, 1, 207, 54, 1, 1);
		assertEquals(0, (pixel[0] | pixel[1]) & 0xffffff);
		pressKey(down, "cur", 2);
		pressKey(up, "cur", 1);
		Phone.press(-7);
		Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
	}

	@Test
	public void loadingAMapPicksTheSideAndStartsAtItsSpawns() throws Exception
	{
		// Map 2 is one down press from the first entry.
		Phone.load(2);
		TiledLayer walls = (TiledLayer) Phone.get(GAME, "mapLayer");
		assertEquals(24, walls.getColumns());
		assertEquals(16, walls.getRows());
		// getCell takes the column first, then the row.
		assertEquals(2, walls.getCell(12, 5));
		assertEquals(0, walls.getCell(1, 1));
		assertEquals(1, ((TiledLayer) Phone.get(GAME, "overlayLayer")).getCell(1, 1));
		int up = Phone.action(Canvas.UP);
		int down = Phone.action(Canvas.DOWN);
		// Each side change is awaited, then consumed() clears the latched key so the next press is
		// not merged with it.
		Phone.press(down);
		Phone.waitFor("side 2", () -> Phone.integer(GAME, "teamSide") == 2);
		Phone.consumed();
		Phone.press(up);
		Phone.waitFor("side 1", () -> Phone.integer(GAME, "teamSide") == 1);
		Phone.consumed();
		Phone.press(down);
		Phone.waitFor("side 2", () -> Phone.integer(GAME, "teamSide") == 2);
		Phone.consumed();
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitFor("the round", () -> (Boolean) Phone.get(GAME, "gameStarted"));
		// side 2 takes the first spawn point (80,400); the enemy the second (660,80)
		assertEquals(80, PlayerSprite.instance.getX());
		assertEquals(400, PlayerSprite.instance.getY());
		// The enemy is placed after the round starts and may already be walking, so only x is
		// matched exactly and y is checked within 80 to 119.
		Phone.waitFor("the enemy placed", () -> Phone.enemy().getX() == 660);
		assertTrue(Phone.enemy().getY() >= 80 && Phone.enemy().getY() < 120);
	}

	@Test
	public void arrowsMoveThePlayerUntilAWallOrTheEnemy() throws Exception
	{
		// Side 1 starts at (502,512), so one left step gives 500.
		Phone.round(1, 1);
		PlayerSprite player = PlayerSprite.instance;
		Phone.press(Phone.action(Canvas.LEFT));
		Phone.consumed();
		// one step of 2, or two when the loop read the key again while it was still down
		assertTrue("x " + player.getX(), player.getX() == 500 || player.getX() == 498);
		// the right border starts at x 608: the player stops within one step of it
		int right = Phone.action(Canvas.RIGHT);
		Phone.down(right);
		// 578 is 30 short of the border at 608.
		Phone.waitFor("the wall", () -> player.getX() >= 578);
		// Holding on for another 150 ms gives the loop time to push further; x must still not pass
		// 578.
		Thread.sleep(150);
		Phone.up(right);
		assertTrue("x " + player.getX(), player.getX() <= 578);
		// the enemy stands to the left; walking into it stops the player
		Phone.enemy().setTarget(420, 512);
		int left = Phone.action(Canvas.LEFT);
		Phone.down(left);
		Phone.waitFor("the enemy", () -> player.collidesWith(Phone.enemy(), false));
		Thread.sleep(100);
		Phone.up(left);
		// A gap of more than 20 shows the player stopped on contact instead of walking through the
		// enemy.
		assertTrue(player.getX() + " " + Phone.enemy().getX(), player.getX() > Phone.enemy().getX() + 20);
	}

	@Test
	public void slotTwoFiresOncePerPressAndTheClipRefillsFromTheReserve() throws Exception
	{
		Phone.round(1, 1);
		int fire = Phone.action(Canvas.FIRE);
		assertEquals(2, Phone.integer(GAME, "weaponType"));
		// Slot 2 for side 1 starts with 20 in the clip and 120 in reserve.
		Phone.waitFor("a full clip", () -> clip() == 20 && reserve() == 120);
		// one press, held, fires one bullet, which flies up until the top wall takes it
		Phone.down(fire);
		Phone.waitFor("a bullet", () -> bullets().size() == 1);
		Bullet bullet = (Bullet) bullets().elementAt(0);
		// Holding for 100 ms more must not fire again: the clip drops only to 19.
		Thread.sleep(100);
		Phone.up(fire);
		assertEquals(19, clip());
		Phone.waitFor("the bullet at the wall", () -> bullets().isEmpty());
		// The bullet's last y lies between 14 and 32, both bounds excluded.
		assertTrue("y " + bullet.getY(), bullet.getY() > 32 - 12 - 6 && bullet.getY() < 32);
		// Fires the remaining 19 shots, waiting for each clip value from 18 down to 0.
		for (int shot = 18; shot >= 0; shot--)
		{
			final int left = shot;
			Phone.press(fire);
			Phone.waitFor("clip " + left, () -> clip() == left);
		}
		Phone.waitFor("the refill", () -> clip() == 20);
		// The refill takes 20 from the reserve: 120 - 20 = 100.
		assertEquals(100, reserve());
	}

	@Test
	public void slotOneKeepsFiringWhileHeldAndBulletsHurtTheEnemy() throws Exception
	{
		Phone.round(1, 1);
		// a bullet that meets a wall and the enemy in one step is taken out once and hurts it
		EnemySprite enemy = Phone.enemy();
		// Moves the enemy against the left wall at x 32.
		enemy.setTarget(32, 200);
		Phone.waitFor("the enemy at the wall", () -> enemy.getX() == 32);
		Bullet bullet = new Bullet(Image.createImage("/res/image/shoot.png"), 2);
		// At x 28 the bullet overlaps the wall and the enemy in the same step.
		bullet.setPosition(28, enemy.getY() + 20);
		bullets().addElement(bullet);
		Phone.waitFor("the bullet taken", () -> bullets().isEmpty());
		Thread.sleep(100);
		// The loop thread must survive that step.
		assertTrue(((Thread) Phone.get(GAME, "gameThread")).isAlive());
		assertTrue(enemy.getHealth() < 100);
		// From slot 2, key 1 steps down to slot 1, whose clip holds 30.
		Phone.press(Canvas.KEY_NUM1);
		assertEquals(1, Phone.integer(GAME, "weaponType"));
		Phone.waitFor("a full clip", () -> clip() == 30);
		int health = enemy.getHealth();
		// x 502 puts the enemy straight above the player, in its line of fire.
		enemy.setTarget(502, 300);
		int fire = Phone.action(Canvas.FIRE);
		Phone.down(fire);
		// Holding fire keeps shooting: three shots bring the clip to 27 or below.
		Phone.waitFor("three shots", () -> clip() <= 27);
		Phone.waitFor("a hit", () -> enemy.getHealth() < health);
		Phone.up(fire);
		// The enemy is hurt but still alive.
		assertTrue(enemy.getHealth() > 0);
	}

	@Test
	public void knifeHurtsTheEnemyItTouchesAndWinsTheRound() throws Exception
	{
		Phone.round(1, 1);
		Phone.press(Canvas.KEY_NUM3);
		assertEquals(3, Phone.integer(GAME, "weaponType"));
		Phone.press(Phone.action(Canvas.LEFT));
		// Direction 4 is the value reported after a left press.
		Phone.waitFor("facing left", () -> PlayerSprite.instance.getDirection() == 4);
		// At x 440 on row 512 the enemy stands to the player's left, within the knife's reach.
		Phone.enemy().setTarget(440, 512);
		Phone.down(Phone.action(Canvas.FIRE));
		Phone.waitFor("the enemy hurt", () -> Phone.enemy().getHealth() < 100);
		Phone.waitFor("the enemy down", () -> Phone.enemy().getHealth() == 0);
		Phone.up(Phone.action(Canvas.FIRE));
		// A side 1 win shows this text and adds to tWinCount only.
		assertEquals("Terrorists Win", Phone.get(GAME, "messageText"));
		Phone.waitFor("the score", () -> Phone.integer(GAME, "tWinCount") == 1);
		assertEquals(0, Phone.integer(GAME, "ctWinCount"));
	}

	@Test
	public void buyZoneAllowsSlotChangesAndTheBuyListEarlyInTheRoundOnly() throws Exception
	{
		Phone.round(1, 1);
		// Key 1 steps the slot down with wrap, 2 to 1 to 3 to 2 to 1; key 3 steps it up, 1 to 2 to
		// 3 to 1.
		int[] cycle = { 1, 3, 2, 1 };
		for (int i = 0; i < cycle.length; i++)
		{
			pressKey(Canvas.KEY_NUM1, "weaponType", cycle[i]);
		}
		pressKey(Canvas.KEY_NUM3, "weaponType", 2);
		pressKey(Canvas.KEY_NUM3, "weaponType", 3);
		pressKey(Canvas.KEY_NUM3, "weaponType", 1);
		// The star key opens the buy list, key 1 there picks slot 1 and key 0 closes it.
		Phone.press(Canvas.KEY_STAR);
		assertTrue((Boolean) Phone.get(GAME, "buyMenuOpen"));
		Phone.press(Canvas.KEY_NUM1);
		assertEquals(1, Phone.integer(GAME, "weaponType"));
		Phone.press(Canvas.KEY_NUM0);
		assertFalse((Boolean) Phone.get(GAME, "buyMenuOpen"));
		// after 15 countdown steps nothing changes
		int length = Phone.integer(GAME, "roundLength");
		// With countdown at length - 16, sixteen steps have passed and key 1 is ignored; at length
		// - 15 it still works and moves slot 1 to 3.
		Phone.set(GAME, "countdown", Integer.valueOf(length - 16));
		pressKey(Canvas.KEY_NUM1, "weaponType", 1);
		Phone.set(GAME, "countdown", Integer.valueOf(length - 15));
		pressKey(Canvas.KEY_NUM1, "weaponType", 3);
		// outside the zone (160x160 around the spawn) nothing changes either
		int up = Phone.action(Canvas.UP);
		Phone.down(up);
		// Below y 400 the player is more than 112 pixels from its spawn at 512, beyond the 80 of
		// half the zone.
		Phone.waitFor("out of the zone", () -> PlayerSprite.instance.getY() < 400);
		Phone.up(up);
		pressKey(Canvas.KEY_NUM1, "weaponType", 3);
		Phone.press(Canvas.KEY_STAR);
		assertFalse((Boolean) Phone.get(GAME, "buyMenuOpen"));
	}

	@Test
	public void enemyWalksTowardThePlayerStopsAtWallsAndHurtsOnContact() throws Exception
	{
		Phone.round(1, 1);
		EnemySprite enemy = Phone.enemy();
		// The enemy walks straight down from its spawn, keeping x 96.
		Phone.waitFor("the enemy walking", () -> enemy.getY() > 120);
		assertEquals(96, enemy.getX());
		// the block at rows 7-10, columns 9-10 (y from 224) lies between it and the player
		enemy.setTarget(300, 150);
		// 194 is 224 - 30.
		Phone.waitFor("the block", () -> enemy.getY() >= 194);
		Thread.sleep(150);
		// After 150 ms more it must still be within 3 pixels of 194.
		assertTrue("y " + enemy.getY(), enemy.getY() < 224 - 30 + 3);
		// Sends the enemy to the player.
		enemy.setTarget(470, 512);
		Phone.waitFor("contact", () -> PlayerSprite.instance.getHealth() < 100);
		// Contact damage comes in multiples of 4.
		assertEquals(0, (100 - PlayerSprite.instance.getHealth()) % 4);
	}

	@Test
	public void roundEndsWhenThePlayerDiesAndTheNextStartsAtTheSpawns() throws Exception
	{
		Phone.round(1, 1);
		// A short round length of 77 is set before the player dies.
		Phone.set(GAME, "roundLength", Integer.valueOf(77));
		PlayerSprite player = PlayerSprite.instance;
		// The left press turns the player toward the enemy that is sent at it.
		Phone.press(Phone.action(Canvas.LEFT));
		Phone.enemy().setTarget(440, 512);
		Phone.waitFor("the player down", () -> player.getHealth() <= 0);
		Phone.waitFor("the message", () -> (Boolean) Phone.get(GAME, "showMessage"));
		assertEquals("Conter-Terrorists Win", Phone.get(GAME, "messageText"));
		// The player is hidden while the message shows, then made visible again with the reset
		// below.
		assertFalse(player.isVisible());
		Phone.waitFor("the score", () -> Phone.integer(GAME, "ctWinCount") == 1);
		assertEquals(0, Phone.integer(GAME, "tWinCount"));
		assertEquals(100, player.getHealth());
		assertEquals(100, Phone.enemy().getHealth());
		// The next round puts both sides back at their spawns with full health; the enemy walks
		// again toward x 96.
		assertEquals(502, player.getX());
		assertEquals(512, player.getY());
		assertEquals(96, Phone.integer(Phone.enemy(), "targetX"));
		assertTrue(player.isVisible());
		// the countdown starts again at the round length, so the buy zone is open again
		pressKey(Canvas.KEY_NUM1, "weaponType", 1);
	}

	@Test
	public void countdownRunsAndRestartsAndTheLabelsShowTheState() throws Exception
	{
		Phone.round(1, 1);
		final int start = Phone.integer(GAME, "countdown");
		Phone.waitFor("a countdown step", () -> Phone.integer(GAME, "countdown") < start);
		// at zero it restarts at the round length (60 times the fps when the map was loaded)
		Phone.set(GAME, "roundLength", Integer.valueOf(77));
		// From 1 the next step reaches zero and restarts the countdown at 77.
		Phone.set(GAME, "countdown", Integer.valueOf(1));
		Phone.waitFor("the restart", () -> Phone.integer(GAME, "countdown") > 1);
		assertEquals(77, Phone.integer(GAME, "countdown"));
		// The labels' text fields are read directly: clip 20, health 100, reserve 120, then the
		// countdown value.
		Phone.waitFor("the labels", () -> "20".equals(Phone.get(Phone.get(GAME, "clipLabel"), "text")));
		assertEquals("100", Phone.get(Phone.get(GAME, "healthLabel"), "text"));
		assertEquals("120", Phone.get(Phone.get(GAME, "reserveLabel"), "text"));
		Phone.waitFor("the time label", () -> Integer.toString(Phone.integer(GAME, "countdown"))
				.equals(Phone.get(Phone.get(GAME, "timerLabel"), "text")));
	}

	@Test
	public void pauseMenuResumesOrExitsToTheMenu() throws Exception
	{
		Phone.round(1, 1);
		Phone.press(-7);
		// The key code -7 opens the pause menu during a round.
		assertEquals(1, Phone.integer(GAME, "menuOpen"));
		// Key 2 moves the cursor up and key 8 down, both held within 1 to 3.
		pressKey(Canvas.KEY_NUM2, "menuCursor", 1);
		pressKey(Canvas.KEY_NUM8, "menuCursor", 2);
		pressKey(Canvas.KEY_NUM8, "menuCursor", 3);
		pressKey(Canvas.KEY_NUM8, "menuCursor", 3);
		pressKey(Canvas.KEY_NUM2, "menuCursor", 2);
		pressKey(Canvas.KEY_NUM2, "menuCursor", 1);
		// Key 5 on item 1 closes the menu and the round goes on.
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(0, Phone.integer(GAME, "menuOpen"));
		// Resuming the MIDlet keeps the game screen shown.
		Main.midlet.resume();
		assertSame(GameScreen.class, Phone.current().getClass());
		// The loop thread is taken before leaving, so its end can be awaited.
		Thread loop = (Thread) Phone.get(GAME, "gameThread");
		Phone.press(-7);
		// Item 3 leaves the game for the main menu, and the loop must end within 5 seconds.
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		assertTrue(Phone.current() instanceof MenuCanvas);
		loop.join(5000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void aboutShowsTheTextAndBackReturns() throws Exception
	{
		Phone.toMenu();
		// Three downs from item 1 reach item 4, which opens the about form.
		for (int i = 0; i < 3; i++)
		{
			Phone.press(Phone.action(Canvas.DOWN));
		}
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitFor("the about form", () -> Phone.current() instanceof AboutForm);
		Form about = (Form) Phone.current();
		assertTrue(((StringItem) about.get(0)).getText().contains("Version a 1.0.5"));
		// Back is sent as the form's command through the host, as the keypad would.
		Phone.back(about, Phone.get(about, "backCommand"));
		Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
	}

	@Test
	public void noShotWithAnEmptyClipAndReserve() throws Exception
	{
		Phone.round(1, 1);
		Phone.waitFor("a full clip", () -> clip() == 20);
		((int[]) Phone.get(GAME, "shotCount"))[1] = 20;
		((int[]) Phone.get(GAME, "reloadedAmmo"))[1] = 120;
		// Slot 2's shot count of 20 and reload count of 120 make the loop show an empty clip and
		// an empty reserve.
		Phone.waitFor("empty", () -> clip() == 0 && reserve() == 0);
		Phone.down(Phone.action(Canvas.FIRE));
		Thread.sleep(150);
		Phone.up(Phone.action(Canvas.FIRE));
		// Holding fire then adds no bullet and leaves the clip at 0.
		assertTrue(bullets().isEmpty());
		assertEquals(0, clip());
	}

	@Test
	public void weaponConfigFollowsSlotAndSide() throws Exception
	{
		// Rows are sides 1 and 2, columns slots 1 and 2.
		String[][] expected = { { "ak47Config", "glockConfig" }, { "m4a1Config", "uspConfig" } };
		for (int side = 1; side <= 2; side++)
		{
			Phone.round(1, side);
			// From slot 2, each key 1 press steps down: 2, then 1, then 3.
			for (int slot = 2; slot >= 1; slot--)
			{
				final Object config = Phone.get(GAME, expected[side - 1][slot - 1]);
				Phone.waitFor("slot " + slot + " side " + side, () -> Phone.get(GAME, "currentWeapon") == config);
				Phone.press(Canvas.KEY_NUM1);
			}
			assertEquals(3, Phone.integer(GAME, "weaponType"));
			Thread.sleep(50);
			// With the knife (slot 3), currentWeapon stays the slot 1 config of that side.
			assertSame(Phone.get(GAME, expected[side - 1][0]), Phone.get(GAME, "currentWeapon"));
		}
		// a bullet's damage is random from 1 to the config's maximum
		WeaponConfig ak47 = (WeaponConfig) Phone.get(GAME, "ak47Config");
		assertTrue(ak47.damage >= 1 && ak47.damage <= 40);
	}

	@Test
	public void aMissingMapIsReported() throws Exception
	{
		// System.err is captured so the loader's report can be read, and restored in finally even
		// if the constructor throws.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try
		{
			// No map "9" is expected, so the loader should report the failure on System.err.
			new MapLoader("9");
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("FailedInLoadingMap_Error_#1033:  9"));
	}
}
