/*
 * Full-screen map chooser: the map count comes from a resource file, each map's name is read and
 * drawn in a column, and a square marks the current choice. Up and down move the choice within 1
 * to the count, fire stores it and starts the game, and the soft keys return to the menu. While
 * running is nonzero, run repaints every 100 ms; stopLoop clears running so the loop ends.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MapSelectCanvas extends Canvas implements Runnable{
	
	Thread t;
	private Font font;
	private int mapcount;
	byte running;
	private int cur,mapmin,mapmax;
	
	public MapSelectCanvas(){
		setFullScreenMode(true);
		font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		try {
			// If reading fails, mapcount stays 0, so the list is empty and mapmax is 0.
			mapcount=readMapCount();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mapmin=1;
		mapmax=mapcount;
		cur=1;
	}
	private void stopLoop(){
		running=0;
		t=null;
	}
	protected final void paint(Graphics g){
		g.setColor(255,255,255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0,0,0);
		g.setFont(font);
                g.drawString("Select Map", getWidth()/2, 0, Graphics.TOP | Graphics.HCENTER);
                for(int a=0;a<mapmax;a++){
                    try {
                      // Map files are numbered from 1, so row a reads the name file for map a+1;
                      // readUTF expects a two-byte length followed by modified UTF-8 text. With 3
                      // maps, the names sit at y 20, 40 and 60.
                      InputStream is=getClass().getResourceAsStream("/maps/"+(a+1)+".name");
                      DataInputStream dis=new DataInputStream(is);
                      String mapName=dis.readUTF();
                      dis.close();
                      g.drawString(mapName, 0, 20*a+20, Graphics.LEFT | Graphics.TOP);
                    } catch (IOException ex) {
                      ex.printStackTrace();
                    }
                }
                // The marker steps by 20 pixels, as the names do.
                g.fillRect(200, (cur-1)*20+20, 15, 15);
		repaint();
	}
	public final void run(){
            while(running != 0){
                    repaint();
                    try{
                            Thread.sleep(100);
                    }catch(Exception e){
                            e.printStackTrace();
                    }
            }
	}
	protected final void keyPressed(int i){
		int j=getGameAction(i);
		switch(j){
                case Canvas.FIRE:
                    // The chosen index is stored before initGame is called.
                    Main.setMap(cur);
                    Main.midlet.initGame();
                    stopLoop();
                    break;
                case Canvas.DOWN:
                    cur++;
                    // The choice is clamped rather than wrapped: with 3 maps, DOWN at 3 gives 4,
                    // which is pulled back to 3.
                    if(cur > mapmax) cur=mapmax;
                    break;
                case Canvas.UP:
                    cur--;
                    if(cur < mapmin) cur=mapmin;
                    break;
		}
		// soft keys return to the menu
		if(i==-7 || i==-6){
			stopLoop();
			Main.midlet.initMenu();
		}
	}
	private int readMapCount() throws IOException{
	    InputStream is=this.getClass().getResourceAsStream("/maps/maplist.inf");
            DataInputStream dis=new DataInputStream(is);
            int ch;
            StringBuffer maplistbuffer=new StringBuffer();
            // Reads bytes until end of stream (-1) or a zero byte, then parses them as a decimal
            // integer, so stray text or a trailing newline makes parseInt throw.
            while( (ch=dis.read())>0){
               maplistbuffer.append((char)ch);
            }
            dis.close();
            return Integer.parseInt(maplistbuffer.toString());
	}
}
