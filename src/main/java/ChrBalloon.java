/*
 * Drives a single balloon character drawn in one of two looks, chosen by the static isShop flag.
 * create spawns it above the top centre of the view only when a base is active, and reinit resets
 * its position, speed and box. act then swings it vertically around world y 60 px and, after 144
 * ticks, pulls it left until it leaves the view. draw renders the body and an animated part below
 * it.
 */
import javax.microedition.lcdui.Graphics;

public final class ChrBalloon extends Chr {

    /**
     * 表示範囲エリア
     */
    public final static int VIEW_WIDTH = 240;
    public final static int VIEW_HEIGHT = 200;
    public final static int BALLOON_VY_MAX = mcrITOF(7);
    /**
     * The only instance; every static method works on it.
     */
    public static ChrBalloon chr = new ChrBalloon();

    public static boolean isShop;

    public static void clearAll() {
        chr.needCheck = false;
    }

    public static void create(boolean isShop, int dir) {
        // Only one balloon exists at a time. numBaseActive comes from setActiveEnemy, so that must
        // run first for the count to be current.
        if (!chr.needCheck) {
            // アクティブな台座がなければ生成しない
            if (numBaseActive != 0) {
                // ショップがまだ呼ばれていなければショップに変更
                isShop |= !map.isShopCalled;

                // 商店以外の場合、アイテム4～10を一つも持っていなければ生成しない
                if (!isShop) {
                    // Scans itemNum from 10 down to 4. With none set, the loop leaves i at 3; if
                    // only itemNum[7] is set, it stops at i = 7.
                    int i = 10;
                    for (; i >= 4; i--) {
                        if (chrOpaOpa.itemNum[i] != 0) {
                            break;
                        }
                    }

                    if (i < 4) {
                        return;
                    }
                }

                chr.reinit(isShop, dir);
            }
        }
    }

    public static void actAll() {
        if (chr.needCheck) {
            chr.act();
        }
    }

    public static boolean isHitAll() {
        return chrOpaOpa.isHit(chr);
    }

    public static void drawAll() {
        if (chr.needCheck) {
            chr.draw();
        }
    }

    public static void drawAllCollision(Graphics gc, int color) {
        chr.drawCollision(gc, color);
    }

    private void reinit(boolean isShop, int dir) {
        // Horizontal centre of the 240 px view, 37 px above its top edge, in fixed point.
        screenX = (mcrITOF(VIEW_WIDTH) >> 1);
        screenY = mcrITOF(-37);

        worldX = map.getWorldX(screenX);
        worldY = map.getWorldY(screenY);
        // No drift before map.stageCount reaches 5. After that it moves 3 px per tick along
        // DIR_X[dir], which is zero for dir 1 and 3.
        worldVX = (map.stageCount < 5 ? 0 : (DIR_X[dir] * mcrITOF(3)));
        worldVY = BALLOON_VY_MAX;

        collisionWidth = mcrITOF(9);
        collisionHeight = mcrITOF(9);
        setCollision();

        isWorldView = true;
        count = 0;
        needCheck = true;

        ChrBalloon.isShop = isShop;
    }

    public void act() {
        if (isDead) {
            chr.needCheck = false;
            return;
        }

        numActive++;

        count++;
        // Speeds down by 1 px per tick while above world y 60 px and up by 1 px per tick below it.
        // Only the downward speed is capped, at 7 px, so the balloon bobs around that line.
        if (worldY < mcrITOF(60)) {
            worldVY += mcrITOF(1);
        } else {
            worldVY -= mcrITOF(1);
        }

        if (worldVY >= BALLOON_VY_MAX) {
            worldVY = BALLOON_VY_MAX;
        }

        // After 144 ticks it accelerates left by 1 px per tick, to at most 100 px per tick.
        if (count >= 12 * 12) {
            worldVX -= mcrITOF(1);

            if (worldVX < -mcrITOF(100)) {
                worldVX = -mcrITOF(100);
            }
        }

        worldX += worldVX;
        worldY += worldVY;

        screenX = map.getScreenX(worldX);
        screenY = map.getScreenY(worldY);
        setCollision();

        // 一定時間後画面クリッピング
        if (count >= 12 * 12 && (screenX > mcrITOF(256) + mcrITOF(VIEW_WIDTH) || screenX < -mcrITOF(256))) {
            needCheck = false;
        }
    }

    public void draw() {
        // The body's 19 by 22 source starts at x 0 for the shop look and at x 20 otherwise.
        drawRegion(FantasyZone.imgSystem[14], isShop ? 0 * 22 : 20, 0, 19, 22, GU_TRANS_NONE, mcrFTOI(screenX), mcrFTOI(screenY),
                GRAPHICS_HCENTER | GRAPHICS_VCENTER);

        // Changes frame every 6 ticks; count 18 gives 18 / 6 = 3, ANIME_3_LOOP[3] = 1, source x 8,
        // drawn 11 px below the centre.
        drawRegion(FantasyZone.imgSystem[14], 0 + 8 * ANIME_3_LOOP[(count / 6) % 4], 22, 8, 12, GU_TRANS_NONE, mcrFTOI(screenX),
                11 + mcrFTOI(screenY), GRAPHICS_LEFT | GRAPHICS_TOP);
    }

}
