/*
 * Holds the scrolling state of one stage: a world 2048 px wide that wraps, with positions in fixed
 * point with 12 fraction bits. loadBG is called repeatedly and loads the stage's images one step
 * per call; the draw methods index the arrays it fills, so they need that loading finished. After
 * init or reinit, setView moves cameraX once per frame, by auto-scroll or by easing after or
 * following the ship, and getScreenX and getWorldX convert x positions against that camera.
 * appearEnemy spawns enemies from a per-stage table driven by a tick counter, and enterBossBattle
 * and isBeatBoss move the stage into and out of its boss fight through isBoss and isRoundUp.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Map {
    /**
     * World width in pixels; x positions wrap modulo mcrITOF(MAP_WIDTH), which is 8388608 in fixed
     * point.
     */
    private static final int MAP_WIDTH = 2048;
    /**
     * Stage numbers are taken modulo this, so stage 9 uses the images and tables of stage 1, while
     * stage / NUM_STAGE serves as a lap count in appearEnemy.
     */
    private static final int NUM_STAGE = 8;

    /**
     * Fixed-point values carry 12 fraction bits, so one pixel is 4096 and mcrITOF(3) is 12288.
     */
    public static final int FIXED_POINT = 12;
    /**
     * Same bit values as the MIDP Graphics anchor constants, so they can be ORed together and
     * passed to drawImage.
     */
    public static final int GRAPHICS_HCENTER = 1;
    public static final int GRAPHICS_VCENTER = 2;
    public static final int GRAPHICS_LEFT = 4;
    public static final int GRAPHICS_RIGHT = 8;
    public static final int GRAPHICS_TOP = 16;
    public static final int GRAPHICS_BOTTOM = 32;

    public static int mcrITOF(int x) {
        return x << FIXED_POINT;
    }

    public static int mcrFTOI(int x) {
        // Arithmetic shift, so negative values round toward minus infinity: mcrFTOI(-1) is -1.
        return x >> FIXED_POINT;
    }

    public static boolean mcrIsBetween(int a, int x, int b) {
        return a <= x && x <= b;
    }

    public static int mcrSQR(int x) {
        return x * x;
    }
    
    private static final int NUM_BACKGROUND = 4;
    public static Image[] imgBackground;
    public static Image imgLastBackground;
    private static final int NUM_FOREGROUND = 2;
    public static Sprite[] sprForeground;
    public static Image[] imgForeground;
    public static Image[] imgBaseBoss;
    private static final int NUM_B_FACE = 4;
    public static Image[] imgFace;
    
    public int stage;
    public int stageCount;
    
    public int boss;
    public int bossCounter;
    
    public int enemyCounter;
    public int enemyPointer;
    /**
     * Seven rows, one for each stage index from 0 to 6.
     */
    public static final int[][] MAP_ENEMY_LOAD_PARAM = new int[7][];

    /**
     * Two pixels in fixed point (8192); setView derives its easing speeds from it: times 10
     * shifted right 3 gives 10240 (2.5 px), and shifted right 5 gives 2560 (0.625 px).
     */
    public static final int SPD_OPAOPA_MINIMUM = mcrITOF(2);
    
    /**
     * Static, so every Map instance shares it; loadBG sets it to the next step, and a failing step
     * lowers it to the step that reallocates its array.
     */
    public static int nextLoadCount;
    /**
     * Current step of loadBG; once loading ends it stays at 17.
     */
    public int thisLoadCount;
    
    /**
     * Fixed-point world x of the screen's left edge; each update adds the world width before the
     * modulo, so in-range inputs keep the result non-negative.
     */
    public int cameraX;
    /**
     * Signed camera speed in fixed point per setView call; a positive value scrolls right.
     */
    public int cameraVX;

    /**
     * Set when the ship moves out of the 90 to 150 band in the direction it faces; setView then
     * drives the camera from the ship's speed instead of easing.
     */
    public boolean isCameraFollowOpaOpa;

    /**
     * Limits the shop balloon to one appearance until reinit clears it.
     */
    public boolean isShopCalled;
    public boolean isBoss;
    public boolean isLastBoss;
    public boolean isRoundUp;
    
    // Loads the stage resources one step per call; returns true once everything is loaded.
    public boolean loadBG(int stage) {
        // Only a change of stage modulo 8 restarts the sequence; a stage that differs by a
        // multiple of 8 keeps the old this.stage and resumes where loading stands.
        if (this.stage % NUM_STAGE != stage % NUM_STAGE) {
            this.stage = stage;
            thisLoadCount = 0;
        }
        // From here the local stage is an index from 0 to 7, while this.stage keeps the number
        // stored above for ChrBase.create.
        stage %= NUM_STAGE;
        
        // Default advance; a failing step overwrites it with its allocation step, so the next call
        // retries the allocation and the load together.
        nextLoadCount = thisLoadCount+1;

        switch (thisLoadCount) {
        case 0:
            // Every old reference is dropped before anything new is loaded, so the System.gc at
            // the end of this step can reclaim the previous stage's images.
            imgBackground = null;
            imgLastBackground = null;

            imgForeground = null;
            sprForeground = null;

            Shop.img = null;
            
            ChrEnemy.imgEnemy = null;
            ChrOpaOpa.imgOpaOpa = null;
            
            FantasyZone.imgSystem = null;
            break;

        case 1:
            imgForeground = new Image[NUM_FOREGROUND];
            sprForeground = new Sprite[NUM_FOREGROUND];
            
            imgFace = new  Image[NUM_B_FACE];
            break;
            
        case 2:
            // stageFileNumber gets 2 + stage*2 here and 1 + stage*2 in step 9, so each stage uses
            // two consecutive indices.
            FantasyZone.fileOpen(FantasyZone.stageFileNumber(2 + stage*2));
            
            imgForeground[0] = FantasyZone.loadImage();
            
            imgForeground[1] = FantasyZone.loadImage();

            // Face images come from separate resources; a failed load is swallowed and leaves that
            // entry null without a retry.
            for (int i = 0; i < NUM_B_FACE; i++) {
                try {
                    imgFace[i] = Image.createImage("/face_" + i + ".png");
                } catch(Exception e){}
            }
            
            // A missing foreground image or a failed close sends loading back to step 1, which
            // reallocates both arrays.
            if (imgForeground[0] == null || imgForeground[1] == null) {
                nextLoadCount = 1;
            }
            if (FantasyZone.fileClose() == false) {
                nextLoadCount = 1;
            }
            break;
        case 3:
            // Each sprite frame is 256 px wide and as tall as the whole image.
            sprForeground[0] = new Sprite(imgForeground[0], 256, imgForeground[0].getHeight());
            sprForeground[1] = new Sprite(imgForeground[1], 256, imgForeground[1].getHeight());
            break;
            
        case 4:
            ChrOpaOpa.imgOpaOpa = new Image[2];
            imgBaseBoss = new Image[stage == 7 ? 11 : 2];
            break;
        case 5:
            // The first two images read from index 0 belong to the ship; the boss images follow
            // after skipResource calls.
            FantasyZone.fileOpen(FantasyZone.stageFileNumber(0));
            for (int i = 0; i < 2; i++) {
                try {Thread.sleep(100);} catch(Exception e){}
                ChrOpaOpa.imgOpaOpa[i] = FantasyZone.loadImage();
                if (ChrOpaOpa.imgOpaOpa[i] == null) {
                    // This break leaves only the for loop, so the boss images below are still
                    // read, and step 4 runs again on the next call.
                    nextLoadCount = 4;
                    break;
                }
            }
            if (stage == 7) {
                for (int i = 0; i < 11; i++) {
                    try {Thread.sleep(100);} catch(Exception e){}
                    // skipResource gets 1 before each of the first seven images and 0 before the
                    // last four.
                    FantasyZone.skipResource((i < 7) ? 1 : 0);
                    imgBaseBoss[i] = FantasyZone.loadImage();
                }
            }
            else {
                // Passes stage*2, for example 6 for stage 3, before reading that stage's pair.
                FantasyZone.skipResource(stage*2);
                imgBaseBoss[0] = FantasyZone.loadImage();
                imgBaseBoss[1] = FantasyZone.loadImage();
                if (imgBaseBoss[0] == null || imgBaseBoss[1] == null) {
                    nextLoadCount = 4;
                    break;
                }
            }
            if (FantasyZone.fileClose() == false) {
                nextLoadCount = 4;
            }
            break;
            
        case 6:
            Shop.img = new Image[5];
            break;
        case 7:
            // File 4 supplies the five Shop.img entries used by Shop.draw.
            FantasyZone.fileOpen(4);
            for (int i = 0; i < 5; i++) {
                try {Thread.sleep(100);} catch(Exception e){}
                Shop.img[i] = FantasyZone.loadImage();
                if (Shop.img[i] == null) {
                    nextLoadCount = 6;
                    break;
                }
            }
            if (FantasyZone.fileClose() == false) {
                nextLoadCount = 6;
            }
            break;
            
        case 8:
            imgBackground = new Image[NUM_BACKGROUND];
            break;
        case 9:
            if (stage == 7) {
                // The final stage gets a blank mutable 240 by 200 image in slot 0, and its
                // background picture goes to imgLastBackground instead.
                imgBackground[0] = Image.createImage(240, 200);
                if (imgBackground[0] == null) {
                    nextLoadCount = 8;
                }
                FantasyZone.fileOpen(FantasyZone.stageFileNumber(1 + stage*2));
                imgLastBackground = FantasyZone.loadImage();
            }
            else {
                FantasyZone.fileOpen(FantasyZone.stageFileNumber(1 + stage*2));
                imgBackground[0] = FantasyZone.loadImage();
                imgBackground[1] = FantasyZone.loadImage();
                imgBackground[2] = FantasyZone.loadImage();
                imgBackground[3] = FantasyZone.loadImage();
                for (int i = 0; i < NUM_BACKGROUND; i++) {
                    if (imgBackground[i] == null) {
                        nextLoadCount = 8;
                        break;
                    }
                }
                if (FantasyZone.fileClose() == false) {
                    nextLoadCount = 8;
                }
            }
            break;
            
        case 10:
            ChrEnemy.imgEnemy = new Image[24];
            break;
        case 11:
            // File 5 stays open across steps 11 to 13, which read its 24 enemy images in two
            // batches around the empty step 12; loadImage takes no index, so the reads depend on
            // this order.
            FantasyZone.fileOpen(5);
            for (int i = 0; i < 16; i++) {
                try {Thread.sleep(100);} catch(Exception e){}
                ChrEnemy.imgEnemy[i] = FantasyZone.loadImage();
                if (ChrEnemy.imgEnemy[i] == null) {
                    nextLoadCount = 10;
                    break;
                }
            }
            break;
        case 12:
            // Loads nothing; the step still runs the gc and the 100 ms sleep below.
            break;
        case 13:
            for (int i = 16; i < 24; i++) {
                try {Thread.sleep(100);} catch(Exception e){}
                ChrEnemy.imgEnemy[i] = FantasyZone.loadImage();
                if (ChrEnemy.imgEnemy[i] == null) {
                    nextLoadCount = 10;
                    break;
                }
            }
            if (FantasyZone.fileClose() == false) {
                nextLoadCount = 10;
            }
            break;
            
        case 14:
            FantasyZone.imgSystem = new Image[19];
            break;
        case 15:
            try {
                // File 1 stays open until step 16 reads the last six system images; exceptions
                // from sleeping or loading are swallowed.
                FantasyZone.fileOpen(1);
                for (int i = 0; i < 13; i++) {
                    Thread.sleep(100);
                    FantasyZone.imgSystem[i] = FantasyZone.loadImage();
                    if (FantasyZone.imgSystem[i] == null) {
                        nextLoadCount = 14;
                        break;
                    }
                }
            } catch(Exception e) {}
            break;
            
        case 16:
            try {
                for (int i = 13; i < 19; i++) {
                    Thread.sleep(100);
                    FantasyZone.imgSystem[i] = FantasyZone.loadImage();
                    if (FantasyZone.imgSystem[i] == null) {
                        nextLoadCount = 14;
                        break;
                    }
                }
                if (FantasyZone.fileClose() == false) {
                    nextLoadCount = 14;
                }
            } catch(Exception e){}
            break;
            
        default:
            // Every call after step 16 lands here, so the method keeps returning true and repeats
            // ChrBase.create; stage 7 begins directly in its boss fight.
            if (stage == 7) {
                isBoss = true;
            }
            ChrBase.create(this.stage);
            
            return true;
        }
        thisLoadCount = nextLoadCount;
        
		System.gc();
        
		try {Thread.sleep(100);} catch(Exception e) {}

        return false;
    }
    
    public void drawBackground() {
        // Drawing uses only the whole-pixel part of the camera.
        final int offsetx = mcrFTOI(cameraX);
        

        // Stage 7 draws its blank slot-0 image only during the last boss and otherwise draws no
        // background layer here.
        if (stage%NUM_STAGE == 7) {
            if (isLastBoss) {
                FantasyZone.gcFrame.drawImage(imgBackground[0], 0, 0, GRAPHICS_LEFT | GRAPHICS_TOP);
            }
        }
        else {
            // The background moves at half the camera speed over four 256 px tiles, so one 1024 px
            // cycle matches one 2048 px lap. Example: offsetx 1000 halves to 500, giving n 1 and
            // offset 244, so tile 1 is drawn at x -244 and tile 2 at x 12.
            int n      = (offsetx>>1) / 256;
            int offset = (offsetx>>1) % 256;
    
            
            // Masking with NUM_BACKGROUND-1 wraps the index; this works because the count is a
            // power of two.
            FantasyZone.gcFrame.drawImage(imgBackground[(n+0)&(NUM_BACKGROUND-1)], 0 - offset, 0, GRAPHICS_LEFT | GRAPHICS_TOP);
            FantasyZone.gcFrame.drawImage(imgBackground[(n+1)&(NUM_BACKGROUND-1)], 256 - offset, 0, GRAPHICS_LEFT | GRAPHICS_TOP);
        }

        // Stage 1 draws its foreground in drawForeground instead, and no stage draws it here
        // during the last boss.
        if (stage%NUM_STAGE != 1 && isLastBoss == false) {
            // The foreground scrolls at full speed in 1024 px segments that alternate between the
            // two images, bottom-anchored at y 200. Example: offsetx 1500 gives n2 1 and offset2
            // 476, so image 1 is drawn at x -476 and image 0 at x 548.
            final int n2      = offsetx / (MAP_WIDTH/NUM_FOREGROUND);
            final int offset2 = offsetx % (MAP_WIDTH/NUM_FOREGROUND);
            FantasyZone.gcFrame.drawImage(imgForeground[(n2+0)&(NUM_FOREGROUND-1)], 0 - offset2, 200, GRAPHICS_BOTTOM | GRAPHICS_LEFT);
            FantasyZone.gcFrame.drawImage(imgForeground[(n2+1)&(NUM_FOREGROUND-1)], (MAP_WIDTH/NUM_FOREGROUND)*1 - offset2, 200, GRAPHICS_BOTTOM | GRAPHICS_LEFT);
        }
        
    }

    public void drawForeground() {
        final int offsetx = mcrFTOI(cameraX);

        // Uses the same layout as the foreground in drawBackground, for stage 1 only.
        if (stage%NUM_STAGE == 1) {
            final int n      = offsetx / (MAP_WIDTH/NUM_FOREGROUND);
            final int offset = offsetx % (MAP_WIDTH/NUM_FOREGROUND);
            FantasyZone.gcFrame.drawImage(imgForeground[(n+0)&(NUM_FOREGROUND-1)], 0 - offset, 200, GRAPHICS_BOTTOM | GRAPHICS_LEFT);
            FantasyZone.gcFrame.drawImage(imgForeground[(n+1)&(NUM_FOREGROUND-1)], (MAP_WIDTH/NUM_FOREGROUND)*1 - offset, 200, GRAPHICS_BOTTOM | GRAPHICS_LEFT);
        }
    }
    
    /**
     * Returns the fixed-point screen x, folded into -1024 to 1023 px so that an object just across
     * the wrap comes out negative; adding the width first keeps the dividend non-negative when
     * both inputs lie in range. Example: with cameraX at 100 px and worldX at 1500 px the
     * difference is 1400 px, which is at least 1024, so the result is -648 px.
     */
    public int getScreenX(int worldX) {
        int x = (mcrITOF(MAP_WIDTH) + worldX - cameraX) % mcrITOF(MAP_WIDTH);
        if (x >= (mcrITOF(MAP_WIDTH)>>1)) {
            x -= mcrITOF(MAP_WIDTH);
        }
        return x;
    }
    
    /**
     * Y does not scroll, so screen y and world y are equal.
     */
    public int getScreenY(int worldY) {
        return worldY;
    }
    
    /**
     * Inverse of getScreenX, giving a world x from 0 up to the width; appearEnemy uses it to place
     * spawns that are given in screen pixels.
     */
    public int getWorldX(int screenX) {
        return (mcrITOF(MAP_WIDTH) + cameraX + screenX) % mcrITOF(MAP_WIDTH);
    }

    public int getWorldY(int screenY) {
        return screenY;
    }
    
    public void init() {
        stageCount = 0;
        enemyCounter = 0;
        enemyPointer = 0;
        // Stages 0 to 6 use bosses 0 to 6, and stage 7 wraps to boss 0.
        boss = stage%NUM_STAGE%7;
		
		reinit();
    }
	
	public void reinit() {
		// Puts world x 0 at screen x 120: getScreenX(0) is (W - (W - mcrITOF(120))) % W, which is
		// 120 px.
		cameraX = mcrITOF(MAP_WIDTH) - (mcrITOF(240)>>1);
		cameraVX = 0;
        bossCounter = 0;
        isShopCalled = false;
        isBoss = false;
        isLastBoss = false;
        isRoundUp = false;
	}
    
    public void setView(ChrOpaOpa chrOpaOpa, boolean canScroll) {
        int vx;
        
        // The branches below test only the sign of vx, but its value also scales the speeds.
        vx = Chr.DIR_X[chrOpaOpa.dir];
        
        if (canScroll) {
            isCameraFollowOpaOpa = false;

            // Speeds up by half a pixel per call up to 3 px, so from rest the cap is reached on
            // the sixth call; this scroll always moves right.
            cameraVX += (mcrITOF(1)>>1);
            if (cameraVX >= mcrITOF(3)) {
                cameraVX = mcrITOF(3);
            }
            cameraX = (mcrITOF(MAP_WIDTH) + cameraX + cameraVX) % mcrITOF(MAP_WIDTH);
        }
        else {
            int sx;
            if (isCameraFollowOpaOpa && chrOpaOpa.isMove && vx*cameraVX > 0) {
                // The camera outruns the ship by 3 px per call. It is then pulled back so the ship
                // stays at or right of x 70 when moving right, and at or left of x 170 when moving
                // left.
                cameraVX = vx*(ChrOpaOpa.SPD_OPAOPA[chrOpaOpa.equip[0]]+mcrITOF(3));
                cameraX = (mcrITOF(MAP_WIDTH) + cameraX + cameraVX) % mcrITOF(MAP_WIDTH);
                sx = getScreenX(chrOpaOpa.worldX);
                if (vx > 0) {
                    if (sx <= mcrITOF(70)) {
                        cameraX = (mcrITOF(MAP_WIDTH) + cameraX - (mcrITOF(70) - sx)) % mcrITOF(MAP_WIDTH);
                    }
                }
                else {
                    if (sx >= mcrITOF(170)) {
                        cameraX = (mcrITOF(MAP_WIDTH) + cameraX - (mcrITOF(170) - sx)) % mcrITOF(MAP_WIDTH);
                    }
                }
            }
            else {
                isCameraFollowOpaOpa = false;
                // Turning around sets the speed straight to 2.5 px in the new direction; otherwise
                // the speed grows by 0.625 px per call up to 2.5 px, which is reached on the
                // fourth call from rest.
                if (vx * cameraVX < 0) {
                	cameraVX = vx * (SPD_OPAOPA_MINIMUM * 10 >> 3);
                }
                else {
                    cameraVX += vx * (SPD_OPAOPA_MINIMUM * 10 >> 5);
                    if (cameraVX * vx >= (SPD_OPAOPA_MINIMUM * 10 >> 3)) {
                        cameraVX = vx * (SPD_OPAOPA_MINIMUM * 10 >> 3);
                    }
                }
                cameraX = (mcrITOF(MAP_WIDTH) + cameraX + cameraVX) % mcrITOF(MAP_WIDTH);
                sx = getScreenX(chrOpaOpa.worldX);
                // At most one of the 90 and 150 checks applies, since both test the same sx.
                if (sx <= mcrITOF(90)) {
                    if (vx < 0) {
                        if (chrOpaOpa.isMove) {
                            isCameraFollowOpaOpa = true;
                            // cameraVX takes vx itself, whose sign matches the ship's direction,
                            // so the follow test passes on the next call if the ship keeps moving.
                            cameraVX = vx;
                        }
                    } else if (sx >= mcrITOF(90) - (SPD_OPAOPA_MINIMUM * 10 >> 3)) {
                        cameraX = (mcrITOF(MAP_WIDTH) + cameraX - (mcrITOF(90) - sx)) % mcrITOF(MAP_WIDTH);
                    } else {
                        if (chrOpaOpa.isEarth) {
                            cameraX = (mcrITOF(MAP_WIDTH) + cameraX - ((SPD_OPAOPA_MINIMUM * 10 >> 3) * 3 >> 1)) % mcrITOF(MAP_WIDTH);
                        } else {
                            cameraX = (mcrITOF(MAP_WIDTH) + cameraX - ((SPD_OPAOPA_MINIMUM * 10 >> 3) >> 1)) % mcrITOF(MAP_WIDTH);
                        }
                    }
                }
                if (sx >= mcrITOF(150)) {
                    if (vx > 0) {
                         if (chrOpaOpa.isMove) {
                            isCameraFollowOpaOpa = true;
                            cameraVX = vx;
                        }
                    } else if (sx <= mcrITOF(150) + (SPD_OPAOPA_MINIMUM * 10 >> 3)) {
                        cameraX = (mcrITOF(MAP_WIDTH) + cameraX - (mcrITOF(150) - sx)) % mcrITOF(MAP_WIDTH);
                    } else {
                        if (chrOpaOpa.isEarth) {
                            cameraX = (mcrITOF(MAP_WIDTH) + cameraX + ((SPD_OPAOPA_MINIMUM * 10 >> 3) * 3 >> 1)) % mcrITOF(MAP_WIDTH);
                        } else {
                            cameraX = (mcrITOF(MAP_WIDTH) + cameraX + ((SPD_OPAOPA_MINIMUM * 10 >> 3) >> 1)) % mcrITOF(MAP_WIDTH);
                        }
                    }
                }
            }
            // The hard limits rebuild cameraX from the ship's world x, overriding the steps above,
            // so a ship measured left of 20 or right of 220 is placed exactly there.
            if (sx < mcrITOF(20)) {
                cameraX = (mcrITOF(MAP_WIDTH) + chrOpaOpa.worldX - mcrITOF(20)) % mcrITOF(MAP_WIDTH);
            }
            if (sx > mcrITOF(220)) {
                cameraX = (mcrITOF(MAP_WIDTH) + chrOpaOpa.worldX - mcrITOF(220)) % mcrITOF(MAP_WIDTH);
            }
        }
        
        // Counts every call in either mode.
        stageCount++;
    }

    // Each load record holds 7 ints: time, enemy, attack, point, x, y, anim.
    // A time of zero or less restarts the counter and steps the pointer back.
    public void appearEnemy() {
    	if (isBoss) {
    		return;
    	}

        final int[] LOAD = MAP_ENEMY_LOAD_PARAM[stage%NUM_STAGE];
        
        if (isShopCalled == false) {
            // A balloon appears once per reinit, when money reaches 2000 while equip[1] is 0.
            if (FantasyZone.chrOpaOpa.money >= 2000 && FantasyZone.chrOpaOpa.equip[1] == 0) {
                ChrBalloon.create(true, FantasyZone.chrOpaOpa.dir);
                isShopCalled = true;
            }
        }
        
        enemyCounter++;
        // Every record whose time equals the new counter spawns in this call, so records that
        // share a time appear together; a record whose time is already below the counter never
        // matches and holds back every record after it.
        while (LOAD[7 * enemyPointer + 0] == enemyCounter) {
            final int pointer = 7 * enemyPointer;
            // Record x and y are screen pixels converted to world positions against the current
            // camera, and the point value gains the lap number stage / 8, so stages 8 to 15 add 1.
            ChrEnemy.create(LOAD[pointer + 1],
                    LOAD[pointer + 2],
                    LOAD[pointer + 3] + stage/NUM_STAGE,
                    getWorldX(mcrITOF(LOAD[pointer + 4])),
                    getWorldY(mcrITOF(LOAD[pointer + 5])),
                    LOAD[pointer + 6]);
            enemyPointer++;
        }
        // The counter is at least 1 after the increment, so a marker's non-positive time never
        // matches the loop above. Example: with records at times 10 and 20 followed by a marker
        // {-5, 2}, the counter becomes 5 after the time-20 spawn and the pointer returns to the
        // time-10 record, which spawns again 5 calls later.
        if (LOAD[7 * enemyPointer + 0] <= 0) {
            enemyCounter = -LOAD[7 * enemyPointer + 0];
            enemyPointer -= LOAD[7 * enemyPointer + 1];
        }
    }
    
    /**
     * Outside stage 7 it returns true only on the 50th call after reinit, because bossCounter must
     * equal exactly 50, and later calls return false again; stage 7 enters the fight on every
     * call.
     */
    public boolean enterBossBattle() {
    	if (stage%NUM_STAGE != 7) {
    	    ++bossCounter;

            if (bossCounter != 50) {
                return false;
            }
    	}

        isBoss = true;
        
        FantasyZone.chrOpaOpa.isWorldView = false;
        ChrBoss.clearAll();
        ChrBoss.create(boss, stage);
        
        return true;
    }
    
    /**
     * Reports the round cleared once the needCheck of boss 0 is false, and outside stage 7 copies
     * that result into the ship's isWorldView; it returns false whenever no boss fight is on.
     */
    public boolean isBeatBoss() {
    	if (isBoss) {
	        isRoundUp = !ChrBoss.chr[0].needCheck;
	        if (stage%NUM_STAGE != 7) {
	            FantasyZone.chrOpaOpa.isWorldView = isRoundUp;
	        }
	        return isRoundUp;
    	}
        return false;
    }
}
