import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/*
 * Menu item 5 ends the MIDlet; the host then drops its context, so this runs in a JVM of its own.
 */
public class ExitTest
{
	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		Phone.start();
		assertNotNull(MIDletBridge.getMIDletContext(Main.midlet));
		for (int i = 0; i < 4; i++)
		{
			Phone.press(Phone.action(Canvas.DOWN));
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.action(Canvas.FIRE));
		Phone.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(Main.midlet) == null);
	}
}
