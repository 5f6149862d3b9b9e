import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Starts Main once per JVM in MicroEmulator's Headless host and presses keys the way its keypad
 * does; results are read from the program's own fields.
 */
final class Phone
{
	interface Check
	{
		boolean holds() throws Exception;
	}

	static synchronized void start() throws Exception
	{
		if (Main.midlet == null)
		{
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "Main" });
		}
		waitFor("the MIDlet", () -> current() != null);
	}

	/** From any screen back to a fresh main menu, ending a running game loop first. */
	static void toMenu() throws Exception
	{
		start();
		if (current() instanceof GameScreen)
		{
			Thread loop = (Thread) get(GameScreen.class, "gameThread");
			press(-7);
			press(Canvas.KEY_NUM8);
			press(Canvas.KEY_NUM8);
			press(Canvas.KEY_NUM5);
			if (loop != null)
			{
				loop.join(5000);
			}
		}
		if (current() instanceof MapSelectCanvas)
		{
			press(-6);
		}
		if (current() instanceof AboutForm)
		{
			Main.midlet.initMenu();
		}
		waitFor("the menu", () -> current() instanceof MenuCanvas);
		for (int i = 0; i < 4; i++)
		{
			press(action(Canvas.UP));
		}
	}

	/** Menu, map chooser, map N: the game screen shows its team choice. */
	static void load(int map) throws Exception
	{
		toMenu();
		press(action(Canvas.FIRE));
		waitFor("the map chooser", () -> current() instanceof MapSelectCanvas);
		for (int i = 1; i < map; i++)
		{
			press(action(Canvas.DOWN));
		}
		press(action(Canvas.FIRE));
		waitFor("the game screen", () -> current() instanceof GameScreen);
	}

	/** Map N loaded, side S on the team screen, fire: a round has begun. */
	static void round(int map, int side) throws Exception
	{
		load(map);
		if (side == 2)
		{
			press(action(Canvas.DOWN));
			waitFor("side 2", () -> integer(GameScreen.class, "teamSide") == 2);
			consumed();
		}
		// shots and reloads carry over from an earlier game of the run: start with full magazines
		// as the run's first game does
		((int[]) get(GameScreen.class, "shotCount"))[0] = ((int[]) get(GameScreen.class, "shotCount"))[1] = 0;
		((int[]) get(GameScreen.class, "reloadedAmmo"))[0] = ((int[]) get(GameScreen.class, "reloadedAmmo"))[1] = 0;
		press(action(Canvas.FIRE));
		waitFor("the round", () -> (Boolean) get(GameScreen.class, "gameStarted"));
		consumed();
	}

	/** Waits until the game loop has read every key press so far (GameCanvas latches them). */
	static void consumed() throws Exception
	{
		Field latched = GameCanvas.class.getDeclaredField("latchedKeyState");
		latched.setAccessible(true);
		waitFor("the keys read", () -> latched.getInt(current()) == 0);
	}

	static EnemySprite enemy() throws Exception
	{
		return (EnemySprite) get(GameScreen.class, "enemy");
	}

	static Displayable current()
	{
		return Main.midlet == null ? null : Display.getDisplay(Main.midlet).getCurrent();
	}

	static void waitFor(String what, Check check) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!check.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	/** A key with the game action on the current canvas, e.g. Canvas.FIRE. */
	static int action(int gameAction)
	{
		return ((Canvas) current()).getKeyCode(gameAction);
	}

	static void press(int keyCode) throws Exception
	{
		down(keyCode);
		up(keyCode);
	}

	static void down(int keyCode) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		handled();
	}

	static void up(int keyCode) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		handled();
	}

	/** Waits until the host's event thread has handled the events queued so far. */
	static void handled() throws Exception
	{
		if (MIDletBridge.getMIDletContext(Main.midlet) == null)
		{
			return;
		}
		final boolean[] done = new boolean[1];
		Display.getDisplay(Main.midlet).callSerially(() -> done[0] = true);
		waitFor("the event thread", () -> done[0] || MIDletBridge.getMIDletContext(Main.midlet) == null);
	}

	static void back(Displayable screen, Object command) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, screen);
		handled();
	}

	/** A field of the owner, or a static one when the owner is a class. */
	private static Field field(Object owner, String name) throws Exception
	{
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object get(Object owner, String name) throws Exception
	{
		return field(owner, name).get(owner instanceof Class ? null : owner);
	}

	static int integer(Object owner, String name) throws Exception
	{
		return ((Number) get(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		field(owner, name).set(owner instanceof Class ? null : owner, value);
	}
}
