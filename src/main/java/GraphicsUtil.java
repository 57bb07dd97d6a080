/*
 * Draws a rectangular region of an image at an anchored point, optionally mirrored or rotated, on
 * a MIDP Graphics. Each variant first moves the target point to the region's top-left by the
 * anchor bits, then sets the clip to the target rectangle and draws the whole image offset so that
 * only the region shows. For untransformed draws, the drawRegion variants first trim the region to
 * the caller's clip and restore that clip afterwards; transformed draws go through Nokia
 * DirectGraphics or a shared Sprite. drawRegion1, drawRegion2 and drawRegionFast scale every
 * coordinate by 3/4. The Fast variants leave the clip changed, so callers bracket them with
 * lockDrawRegionFast and unlockDrawRegionFast.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtil
{
    //------------------------------------------------------------
    public static final int TRANS_NONE           = 0;
    /**
     * The DirectGraphics variants act only on TRANS_MIRROR, TRANS_ROT180, TRANS_ROT90 and
     * TRANS_ROT270; for any other non-zero value they set and restore the clip without drawing.
     */
    public static final int TRANS_ROT90          = 5;
    public static final int TRANS_ROT180         = 3;
    public static final int TRANS_ROT270         = 6;
    public static final int TRANS_MIRROR         = 2;
    public static final int TRANS_MIRROR_ROT90   = 7;
    public static final int TRANS_MIRROR_ROT180  = 1;
    public static final int TRANS_MIRROR_ROT270  = 4;

    //------------------------------------------------------------
    private static int keepClipX;
    /**
     * One saved clip rectangle, written by lockDrawRegionFast and read by unlockDrawRegionFast; a
     * second lock before the unlock overwrites it, so lock/unlock pairs must not nest.
     */
    private static int keepClipY;
    private static int keepClipWidth;
    private static int keepClipHeight;
    
    //------------------------------------------------------------
    public static void drawRegion
    (Graphics g, Image img, int sx, int sy, int w, int h,int transform,
     int tx, int ty, int anchor) 
        throws NullPointerException,IllegalArgumentException
    {
        // Uses FantasyZone.gcFrame for both the clip and the drawing; a null image draws nothing
        // and leaves the clip as it was.
        if (img != null) {
            int clipX      = FantasyZone.gcFrame.getClipX();
            int clipY      = FantasyZone.gcFrame.getClipY();
            int clipWidth  = FantasyZone.gcFrame.getClipWidth();
            int clipHeight = FantasyZone.gcFrame.getClipHeight();
            
            // Anchor bits move (tx, ty) to the region's top-left, and LEFT or TOP need no shift.
            // Example: HCENTER with w = 15 subtracts 7, since w >> 1 rounds down.
            if ((anchor & Graphics.HCENTER) != 0) {
                tx -= w >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                tx -= w;
            }
            
            if ((anchor & Graphics.VCENTER) != 0) {
                ty -= h >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                ty -= h;
            }
            
            // Trimming the left or top edge also advances sx or sy by the same amount, so every
            // remaining pixel keeps its screen position. Example: clipX = 0, tx = -5, sx = 10, w =
            // 16 becomes tx = 0, sx = 15, w = 11.
            if (transform == GraphicsUtil.TRANS_NONE) {
                if (tx < clipX) {
                    sx += clipX - tx;
                    w -= clipX - tx;
                    tx = clipX;
                }
                if (tx + w > clipX + clipWidth) {
                    w = clipX + clipWidth - tx;
                }
                if (ty < clipY) {
                    sy += clipY - ty;
                    h -= clipY - ty;
                    ty = clipY;
                }
                if (ty + h > clipY + clipHeight) {
                    h = clipY + clipHeight - ty;
                }
                // The region lies wholly outside the clip; returning early needs no restore
                // because the clip has not been changed yet.
                if (w <= 0 || h <= 0) {
                    return;
                }
            }
            if (transform == GraphicsUtil.TRANS_NONE) {
                // setClip replaces the clip rather than narrowing it, which is why the region was
                // trimmed first. Drawing the full image at (tx - sx, ty - sy) with anchor 20 (TOP
                // | LEFT) puts source pixel (sx, sy) at (tx, ty), and the clip hides the rest.
                FantasyZone.gcFrame.setClip(tx, ty, w, h);
                FantasyZone.gcFrame.drawImage(img, tx - sx, ty - sy, 20);
            } else {
                DirectGraphics dg = DirectUtils.getDirectGraphics(FantasyZone.gcFrame.gc);

                // Transformed draws are not trimmed, and their clip sits 18 rows below ty. A
                // negative ty starts the clip at row 18 and drops -ty rows, e.g. ty = -4, h = 16
                // gives height 12.
                if (ty < 0) {
                    FantasyZone.gcFrame.setClip(tx, 18, w, h + ty);
                } else {
                    FantasyZone.gcFrame.setClip(tx, ty + 18, w, h);
                }

                if (transform == GraphicsUtil.TRANS_MIRROR) {
                    // DirectGraphics draws the whole flipped image, so x is shifted until the
                    // flipped columns sx..sx+w-1 start at tx. Example: image width 64, sx = 16, w
                    // = 16, tx = 100 gives x = 68, and source column 31 lands at 68 + 63 - 31 =
                    // 100.
                    dg.drawImage(img, tx + sx + w - img.getWidth(), ty - sy, 20, DirectGraphics.FLIP_HORIZONTAL);
                } else if (transform == GraphicsUtil.TRANS_ROT180) {
                    // Both axes are reversed, so y gets the same correction from sy, h and the
                    // image height.
                    dg.drawImage(img, tx + sx + w - img.getWidth(), 
                                 ty + sy + h - img.getHeight(), 20, DirectGraphics.ROTATE_180);
                } else if (transform == GraphicsUtil.TRANS_ROT90) {
                    // A quarter turn swaps the axes, so x is derived from sy and y from sx, w and
                    // the image width.
                    dg.drawImage(img, tx - sy, ty + sx + w - img.getWidth(), 20, DirectGraphics.ROTATE_90);
                } else if (transform == GraphicsUtil.TRANS_ROT270) {
                    // As in the quarter-turn case the axes swap: x is corrected with sy, h and the
                    // image height, and y with sx.
                    dg.drawImage(img, tx + sy + h - img.getHeight(), ty - sx, 20, DirectGraphics.ROTATE_270);
                }
            }
            // Restores the clip saved on entry, undoing the region clip set above.
            FantasyZone.gcFrame.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static void drawRegion0
    (Graphics g, Image img, int sx, int sy, int w, int h,int transform,
     int tx, int ty, int anchor) 
        throws NullPointerException,IllegalArgumentException
    {
        // Same steps as drawRegion, but the clip and the drawing use the g argument.
        if (img != null) {
            int clipX      = g.getClipX();
            int clipY      = g.getClipY();
            int clipWidth  = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            
            if ((anchor & Graphics.HCENTER) != 0) {
                tx -= w >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                tx -= w;
            }
            
            if ((anchor & Graphics.VCENTER) != 0) {
                ty -= h >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                ty -= h;
            }
            
            if (transform == GraphicsUtil.TRANS_NONE) {
                if (tx < clipX) {
                    sx += clipX - tx;
                    w -= clipX - tx;
                    tx = clipX;
                }
                if (tx + w > clipX + clipWidth) {
                    w = clipX + clipWidth - tx;
                }
                if (ty < clipY) {
                    sy += clipY - ty;
                    h -= clipY - ty;
                    ty = clipY;
                }
                if (ty + h > clipY + clipHeight) {
                    h = clipY + clipHeight - ty;
                }
                if (w <= 0 || h <= 0) {
                    return;
                }
            }
            if (transform == GraphicsUtil.TRANS_NONE) {
                g.setClip(tx, ty, w, h);
                g.drawImage(img, tx - sx, ty - sy, 20);
            } else {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                
                // Here the transformed clip starts at row 18 when ty is negative, but 39 rows
                // below ty otherwise.
                if (ty < 0) {
                    g.setClip(tx, 18, w, h + ty);
                } else {
                    g.setClip(tx, ty + 39, w, h);
                }
                
                if (transform == GraphicsUtil.TRANS_MIRROR) {
                    dg.drawImage(img, tx + sx + w - img.getWidth(), ty - sy, 20, DirectGraphics.FLIP_HORIZONTAL);
                } else if (transform == GraphicsUtil.TRANS_ROT180) {
                    dg.drawImage(img, tx + sx + w - img.getWidth(), 
                                 ty + sy + h - img.getHeight(), 20, DirectGraphics.ROTATE_180);
                } else if (transform == GraphicsUtil.TRANS_ROT90) {
                    dg.drawImage(img, tx - sy, ty + sx + w - img.getWidth(), 20, DirectGraphics.ROTATE_90);
                } else if (transform == GraphicsUtil.TRANS_ROT270) {
                    dg.drawImage(img, tx + sy + h - img.getHeight(), ty - sx, 20, DirectGraphics.ROTATE_270);
                }
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    
    //------------------------------------------------------------
    // 3/4
    //------------------------------------------------------------
    public static void drawRegion2
    (Graphics g, Image img, int sx, int sy, int w, int h,int transform,
     int tx, int ty, int anchor) 
        throws NullPointerException,IllegalArgumentException
    {
        // Coordinates and sizes are scaled by 3/4 while the image keeps its own size. The shift
        // rounds toward negative infinity, so 20 becomes 15 and -5 becomes -4.
        sx = sx *3 >>2;
        sy = sy *3 >>2;
        w = w *3 >>2;
        h = h *3 >>2;
        tx = tx *3 >>2;
        ty = ty *3 >>2;
        if (img != null) {
            int clipX      = FantasyZone.gcFrame.gc.getClipX();
            int clipY      = FantasyZone.gcFrame.gc.getClipY();
            int clipWidth  = FantasyZone.gcFrame.gc.getClipWidth();
            int clipHeight = FantasyZone.gcFrame.gc.getClipHeight();
            if ((anchor & Graphics.HCENTER) != 0) {
                tx -= w >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                tx -= w;
            }
            
            if ((anchor & Graphics.VCENTER) != 0) {
                ty -= h >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                ty -= h;
            }
            
            if (transform == GraphicsUtil.TRANS_NONE) {
                if (tx < clipX) {
                    sx += clipX - tx;
                    w -= clipX - tx;
                    tx = clipX;
                }
                if (tx + w > clipX + clipWidth) {
                    w = clipX + clipWidth - tx;
                }
                if (ty < clipY) {
                    sy += clipY - ty;
                    h -= clipY - ty;
                    ty = clipY;
                }
                if (ty + h > clipY + clipHeight) {
                    h = clipY + clipHeight - ty;
                }
                if (w <= 0 || h <= 0) {
                    return;
                }
            }
            if (transform == GraphicsUtil.TRANS_NONE) {
                FantasyZone.gcFrame.gc.setClip(tx, ty, w, h);
                FantasyZone.gcFrame.gc.drawImage(img, tx - sx, ty - sy, 20);
            } else {
                DirectGraphics dg = DirectUtils.getDirectGraphics(FantasyZone.gcFrame.gc);
                // The transformed clip starts 39 rows below ty, or at row 39 with h + ty rows when
                // ty is negative.
                if (ty < 0) {
                    FantasyZone.gcFrame.gc.setClip(tx, 39, w, h + ty);
                } else {
                    FantasyZone.gcFrame.gc.setClip(tx, ty + 39, w, h);
                }

                if (transform == GraphicsUtil.TRANS_MIRROR) {
                    dg.drawImage(img, tx + sx + w - img.getWidth(), ty - sy, 20, DirectGraphics.FLIP_HORIZONTAL);
                } else if (transform == GraphicsUtil.TRANS_ROT180) {
                    dg.drawImage(img, tx + sx + w - img.getWidth(), 
                                 ty + sy + h - img.getHeight(), 20, DirectGraphics.ROTATE_180);
                } else if (transform == GraphicsUtil.TRANS_ROT90) {
                    dg.drawImage(img, tx - sy, ty + sx + w - img.getWidth(), 20, DirectGraphics.ROTATE_90);
                } else if (transform == GraphicsUtil.TRANS_ROT270) {
                    dg.drawImage(img, tx + sy + h - img.getHeight(), ty - sx, 20, DirectGraphics.ROTATE_270);
                }
            }
            FantasyZone.gcFrame.gc.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    
    //------------------------------------------------------------
    // 3/4
    //------------------------------------------------------------
    public static void drawRegion1
    (Graphics g, Image img, int sx, int sy, int w, int h,int transform,
     int tx, int ty, int anchor) 
        throws NullPointerException,IllegalArgumentException
    {
        // Uses the shared sprite for transforms, so all seven TRANS_ values are drawn. This
        // relies on the TRANS_ constants equalling Sprite's.
        sx = sx *3 >>2;
        sy = sy *3 >>2;
        w = w *3 >>2;
        h = h *3 >>2;
        tx = tx *3 >>2;
        ty = ty *3 >>2;
        if (img != null) {
            int clipX      = g.getClipX();
            int clipY      = g.getClipY();
            int clipWidth  = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            if ((anchor & Graphics.HCENTER) != 0) {
                tx -= w >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                tx -= w;
            }
            
            if ((anchor & Graphics.VCENTER) != 0) {
                ty -= h >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                ty -= h;
            }
            
            if (transform == TRANS_NONE) {
                if (tx < clipX) {
                    sx += clipX - tx;
                    w -= clipX - tx;
                    tx = clipX;
                }
                if (tx + w > clipX + clipWidth) {
                    w = clipX + clipWidth - tx;
                }
                if (ty < clipY) {
                    sy += clipY - ty;
                    h -= clipY - ty;
                    ty = clipY;
                }
                if (ty + h > clipY + clipHeight) {
                    h = clipY + clipHeight - ty;
                }
                if (w <= 0 || h <= 0) {
                    return;
                }
            }

            // Both branches use this clip, with no vertical offset; a negative ty clips from row 0
            // with h + ty rows.
            if (ty < 0) {
                g.setClip(tx, 0, w, h + ty);
            } else {
                g.setClip(tx, ty, w, h);
            }

            if (transform == TRANS_NONE) {
                g.drawImage(img, tx - sx, ty - sy, 20);
            } else {
                // setImage with the full image size as the frame size makes frame 0 the whole
                // image, which setFrame(0) then selects.
                if (sprite == null) {
                    sprite = new Sprite(img);
                } else {
                    sprite.setImage(img, img.getWidth(), img.getHeight());
                }
                sprite.setFrame(0);
                
                // The reference pixel is the corner of the source region, in untransformed image
                // coordinates, that the transform moves to the region's top-left. Example:
                // TRANS_MIRROR picks the right edge (sx + w, sy), which the flip turns into the
                // left edge.
                if (transform == TRANS_MIRROR) { 
                    sprite.defineReferencePixel(sx + w, sy);
                } else if (transform == TRANS_ROT180) { 
                    sprite.defineReferencePixel(sx + w, sy + h);
                } else if (transform == TRANS_MIRROR_ROT180) { 
                    sprite.defineReferencePixel(sx, sy + h);
                } else if (transform == TRANS_ROT90) { 
                    sprite.defineReferencePixel(sx, sy + h);
                } else if (transform == TRANS_ROT270) { 
                    sprite.defineReferencePixel(sx + w, sy);
                } else if (transform == TRANS_MIRROR_ROT90) { 
                    sprite.defineReferencePixel(sx + w, sy + h);
                } else if (transform == TRANS_MIRROR_ROT270) { 
                    sprite.defineReferencePixel(sx, sy);
                }

                // Sprite.setTransform keeps the reference pixel fixed on screen, so placing it
                // before the transform still leaves that corner at (tx, ty).
                sprite.setRefPixelPosition(tx, ty);
                sprite.setTransform(transform);
                sprite.paint(g);
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    /**
     * Created on the first transformed drawRegion1 call and reused afterwards; each such call
     * overwrites its image, reference pixel and transform.
     */
    private static Sprite sprite;
    
    //------------------------------------------------------------
    public static void drawRegionFast
    (Graphics g, Image img, int sx, int sy, int w, int h, int tx, int ty, int anchor) 
        throws NullPointerException,IllegalArgumentException
    {
        // Scaled by 3/4 like drawRegion2, but with no null check, no trimming and no restore: the
        // clip stays at the region, so calls belong between lockDrawRegionFast and
        // unlockDrawRegionFast.
        sx = sx *3 >>2;
        sy = sy *3 >>2;
        w = w *3 >>2;
        h = h *3 >>2;
        tx = tx *3 >>2;
        ty = ty *3 >>2;
        if ((anchor & Graphics.HCENTER) != 0) {
            tx -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx -= w;
        }
        
        if ((anchor & Graphics.VCENTER) != 0) {
            ty -= h >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            ty -= h;
        }
        
        g.setClip(tx, ty, w, h);
        g.drawImage(img, tx - sx, ty - sy, 20);
    }
    //------------------------------------------------------------
    public static void drawRegionFast1
    (Graphics g, Image img, int sx, int sy, int w, int h, int tx, int ty, int anchor) 
        throws NullPointerException,IllegalArgumentException
    {
        // Same as drawRegionFast without the 3/4 scaling, so coordinates are used as given.
        if ((anchor & Graphics.HCENTER) != 0) {
            tx -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx -= w;
        }
        
        if ((anchor & Graphics.VCENTER) != 0) {
            ty -= h >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            ty -= h;
        }
        
        g.setClip(tx, ty, w, h);
        g.drawImage(img, tx - sx, ty - sy, 20);
    }
    
    //------------------------------------------------------------
    public static void lockDrawRegionFast(Graphics g) throws NullPointerException {
        // Saves the current clip so that unlockDrawRegionFast can put it back after a run of Fast
        // draws.
        GraphicsUtil.keepClipX      = g.getClipX();
        GraphicsUtil.keepClipY      = g.getClipY();
        GraphicsUtil.keepClipWidth  = g.getClipWidth();
        GraphicsUtil.keepClipHeight = g.getClipHeight();
    }
    
    //------------------------------------------------------------
    public static void unlockDrawRegionFast(Graphics g) throws NullPointerException {
        g.setClip(GraphicsUtil.keepClipX,
                  GraphicsUtil.keepClipY,
                  GraphicsUtil.keepClipWidth,
                  GraphicsUtil.keepClipHeight);
    }
}
// end of class GraphicsUtil
