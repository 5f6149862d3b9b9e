/*
 * Drives the app's screen flow: startApp opens the menu, and each init method builds a fresh
 * screen, makes it current and drops its references to the other screens, so only one screen stays
 * reachable from here. Screens call back through the static midlet reference to switch, and setMap
 * stores the chosen map index that initGame later passes to the game.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
	private GameScreen game;
	public static Main midlet;
	private MenuCanvas menu;
	private AboutForm about;
	private Display display;
	private MapSelectCanvas mapChooser;
	private static int selectedMap;
	
	public Main()
	{
		midlet = this; 
	}

	public void startApp()
	{
		display = Display.getDisplay(this);
		initMenu();
	}

	public void pauseApp()
	{
		notifyPaused();
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
	public void initGame()
	{
	
	game = new GameScreen();
	try
	{
		// A load failure is only printed; the game is still started and shown.
		game.initGame(selectedMap);
	}
	catch (IOException e)
	{
		e.printStackTrace();
	}
	
	game.startGame();
	display.setCurrent(game);
	menu = null;
	about = null;
	mapChooser = null;
	}

	public void initMenu()
	{
	menu = new MenuCanvas();
	menu.running = true;
	menu.thread = new Thread(menu);
	menu.thread.start();
	display.setCurrent(menu);
	game = null;
	about = null;
	mapChooser = null;
	}

	public void initAbout()
	{
	about = new AboutForm();
	display.setCurrent(about);
	menu = null;
	game = null;
	mapChooser = null;
	}

	public void initOptions()
	{

	}

	public synchronized void resume()
	{
		notifyAll(); 
	}
	public void initMapChooser()
	{
	mapChooser = new MapSelectCanvas();
	mapChooser.t = new Thread(mapChooser);
	mapChooser.running = 1;
	mapChooser.t.start();
	display.setCurrent(mapChooser);
	menu = null;
	game = null;
	about = null;
	}
	
	public static void setMap(int map)
	{
	selectedMap = map;
	}
}
