// Stand-in for the handset's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// drawImage with a flip or a rotation, done with the MIDP transforms.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	// Nokia rotations turn counter-clockwise. The handset applied the clip set for these draws
	// without the Graphics' translation, so it is moved back by that translation here.
	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR
			: manipulation == ROTATE_90 ? Sprite.TRANS_ROT270
			: manipulation == ROTATE_180 ? Sprite.TRANS_ROT180
			: manipulation == ROTATE_270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(cx - g.getTranslateX(), cy - g.getTranslateY(), cw, ch);
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
		g.setClip(cx, cy, cw, ch);
	}
}
