/*
 * Reads a map resource once in the constructor, then hands out TiledLayers built from it. The
 * binary file holds the row and column counts, two tileset image paths, and five row-major byte
 * grids in the order bottom, top, terrain, decor, shadow. The first two grids use the main
 * tileset. The last three use a shadow tileset made from a fixed image with white keyed out. All
 * layers use 32-pixel tiles. Each layer method builds a new TiledLayer, so the caller owns every
 * layer it receives.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapLoader
{

	public MapLoader(String s)
	{
		try
		{
			DataInputStream datainputstream = new DataInputStream(
					getClass().getResourceAsStream("/maps/" + s + ".csp"));
			// Rows are read before columns, and the grids are stored as [row][column].
			int i = datainputstream.readInt();
			int j = datainputstream.readInt();
			rows = i;
			cols = j;
			tilesetPath = datainputstream.readUTF();
			blankTilesetPath = datainputstream.readUTF();
			bottomLayerData = new int[i][j];
			topLayerData = new int[i][j];
			terrainData = new int[i][j];
			decorData = new int[i][j];
			shadowData = new int[i][j];
			for (int k = 0; k < i; k++)
			{
				for (int i1 = 0; i1 < j; i1++)
				{
					// readByte is signed, so cell values range from -128 to 127; in a TiledLayer,
					// negative values refer to animated tiles.
					bottomLayerData[k][i1] = datainputstream.readByte();
				}

			}

			for (int k = 0; k < i; k++)
			{
				for (int i1 = 0; i1 < j; i1++)
				{
					topLayerData[k][i1] = datainputstream.readByte();
				}

			}

			for (int k = 0; k < i; k++)
			{
				for (int i1 = 0; i1 < j; i1++)
				{
					terrainData[k][i1] = datainputstream.readByte();
				}

			}

			for (int k = 0; k < i; k++)
			{
				for (int i1 = 0; i1 < j; i1++)
				{
					decorData[k][i1] = datainputstream.readByte();
				}

			}

			for (int k = 0; k < i; k++)
			{
				for (int i1 = 0; i1 < j; i1++)
				{
					shadowData[k][i1] = datainputstream.readByte();
				}

			}

			datainputstream.close();
			tileset = Image.createImage(tilesetPath);
			blankTileset = Image.createImage(blankTilesetPath);
			shadowTileset = createShadowImage();
		}
		catch (Exception exception)
		{
			// Any failure is only printed, so the object still exists with null or partly filled
			// arrays and images, and the layer methods then fail when called.
			System.err.println("Error___loading():" + "Checking___()"
					+ "FailedInLoadingMap_Error_#1033:  " + s);
		}
	}

	public final TiledLayer bottomLayer()
	{
		TiledLayer tiledlayer = new TiledLayer(cols, rows, tileset, 32, 32);
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				// setCell takes the column first, hence the swapped indices.
				tiledlayer.setCell(j, i, bottomLayerData[i][j]);
			}

		}

		return tiledlayer;
	}

	public final TiledLayer topLayer()
	{
		TiledLayer tiledlayer = new TiledLayer(cols, rows, tileset, 32, 32);
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				tiledlayer.setCell(j, i, topLayerData[i][j]);
			}

		}

		return tiledlayer;
	}

	private int rows;
	private int cols;
	public final String[] loadStrings(String s)
	{
		DataInputStream datainputstream = new DataInputStream(
				getClass().getResourceAsStream("/maps/" + s + ".rsp"));
		try
		{
			// Exactly four strings are read into one shared array, so each call overwrites the
			// previous result, and a short file leaves the tail from earlier calls.
			for (int i = 0; i < mapStrings.length; i++)
			{
				mapStrings[i] = datainputstream.readUTF();
			}

			datainputstream.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return mapStrings;
	}
	
	

	public final TiledLayer terrainLayer()
	{
		TiledLayer tiledlayer = new TiledLayer(cols, rows, shadowTileset, 32,
				32);
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				tiledlayer.setCell(j, i, terrainData[i][j]);
			}

		}

		return tiledlayer;
	}

	public final TiledLayer decorLayer()
	{
		TiledLayer tiledlayer = new TiledLayer(cols, rows, shadowTileset, 32,
				32);
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				tiledlayer.setCell(j, i, decorData[i][j]);
			}

		}

		return tiledlayer;
	}

	public final TiledLayer shadowLayer()
	{
		TiledLayer tiledlayer = new TiledLayer(cols, rows, shadowTileset, 32,
				32);
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				tiledlayer.setCell(j, i, shadowData[i][j]);
			}

		}

		return tiledlayer;
	}

	private Image tileset;
	private Image blankTileset;
	private int[][] bottomLayerData;
	private int[][] topLayerData;
	private int[][] terrainData;
	private int[][] decorData;
	private int[][] shadowData;
	private String tilesetPath;
	private String blankTilesetPath;

	// Turns pure white pixels fully transparent
	private static Image createShadowImage() throws IOException
	{
		Image rawimage = Image.createImage("/res/image/shadows.png");
		int pixels[] = new int[rawimage.getWidth() * rawimage.getHeight()];
		rawimage.getRGB(pixels, 0, rawimage.getWidth(), 0, 0, rawimage.getWidth(),
				rawimage.getHeight());
		for (int i = 0; i < pixels.length; i++)
		{
			if (pixels[i] == -1)
			{
				pixels[i] = 0;
			}
		}

		// Passing true keeps the alpha channel, which the zeroed pixels need in order to stay
		// transparent.
		return Image.createRGBImage(pixels, rawimage.getWidth(),
				rawimage.getHeight(), true);
	}

	public final TiledLayer createBlankLayer()
	{
		// The tile size is the whole blank image, so tile 1 covers the full image in every cell of
		// the fixed 15 by 15 grid.
		TiledLayer tiledlayer = new TiledLayer(15, 15, blankTileset,
				blankTileset.getWidth(), blankTileset.getHeight());
		for (int y = 0; y < 15; y++)
		{
			for (int x = 0; x < 15; x++)
			{
				tiledlayer.setCell(y, x, 1);
			}
		}
		return tiledlayer;
	}

	private String[] mapStrings = new String[4];
	private Image shadowTileset;
}
