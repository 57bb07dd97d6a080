/*
 * Decodes image bytes into an MIDP Image, reading width and height from the raw bytes.
 */
import javax.microedition.lcdui.Image;

public class SpriteImage
{
	public Image image;
	private int width, height;
	
	public SpriteImage( byte[] data )
	{
		// Reads little-endian 32-bit values at offsets 18 and 22, so data needs at least 26 bytes.
		width  = (data[18] & 0xff) + ((data[19] & 0xff) << 8) + ((data[20] & 0xff) << 16) + ((data[21] & 0xff) << 24);
		height = (data[22] & 0xff) + ((data[23] & 0xff) << 8) + ((data[24] & 0xff) << 16) + ((data[25] & 0xff) << 24);
		image = Image.createImage(data, 0, data.length);
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
}
