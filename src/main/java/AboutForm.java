/*
 * A form that shows the about text from a bundled resource and returns to the menu on Back.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AboutForm extends Form implements CommandListener
{

	public AboutForm()
	{
		super("About");
		backCommand = new Command("Back",Command.BACK,0);
		try
		{
			addCommand(backCommand);
			setCommandListener(this);
			append(readAboutText());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private String readAboutText() throws IOException
	{
		DataInputStream datainputstream = new DataInputStream(getClass()
				.getResourceAsStream("/res/text/about.txt"));
		StringBuffer stringbuffer = new StringBuffer();
		int i;
		// Each byte becomes one char, so only single-byte text shows as written; multi-byte
		// characters come out as several symbols.
		while ((i = datainputstream.read()) != -1)
		{
			stringbuffer.append((char) i);
		}
		datainputstream.close();
		return stringbuffer.toString();
	}

	private Command backCommand;

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand)
		{
			// initMenu builds a new menu and makes it current, dropping this form.
			Main.midlet.initMenu();
		}
	}

	public final void sizeChanged(int w, int h)
	{
	}
}
