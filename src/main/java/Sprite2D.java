/*
 * Wraps a MIDP game Sprite cut from a SpriteImage into frames of the given size, and paints it at
 * a point shifted by alignment flags.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

//#if SGL
public class Sprite2D
{
    private int width, height;
    private Sprite sprite;
    
    public Sprite2D( SpriteImage img, int x, int y, int width, int height )
    {
        //set up the sprite
    	sprite = new Sprite( img.image, width, height );
    	this.width = width;
		this.height = height;
    }
    
    public void drawImage( Graphics gc, int x, int y, int alignment )
    {
        int left, top, w, h;
        left = x;
        top = y;
        w = getMapWidth();
        h = getMapHeight();
        
        // Flag 4 shifts right by half the width; flag 8 shifts left by half rounded up, so a width
        // of 5 moves left by 3.
        if( (alignment & 4) != 0 )
        {
            left += (w >> 1);
        }
        else if( (alignment & 8) != 0 )
        {
            left -= ((w + 1) >> 1);
        }

        // Same rule vertically with 0x10 and 0x20; when both flags of a pair are set, only the
        // first applies.
        if( (alignment & 0x10) != 0 )
        {
            top += (h >> 1);
        }
        else if( (alignment & 0x20) != 0 )
        {
            top -= ((h + 1) >> 1);
        }
        
        sprite.setPosition(left, top);
        sprite.paint(gc);
    }
    
    // Does nothing.
    public void drawImage(Graphics gc, int x, int y){
    }
    
    public int getMapWidth()
    {
        return width;
    }
    
    public int getMapHeight()
    {
        return height;
    }
}


//#endif
