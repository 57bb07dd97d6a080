/*
 * Shared base for game characters: static helpers for 12-bit fixed-point math and 256-step angle
 * tables, plus a per-frame broker for enemies. Each frame setActiveEnemy gathers every ChrBase,
 * ChrEnemy and ChrBoss whose needCheck is set into chrEnemyActive. actActiveEnemy,
 * isHitActiveEnemy and drawActiveEnemy then walk that list, so it must be rebuilt before they run.
 * Instances carry a world position, velocity and screen position, and setCollision turns the
 * screen position into the box that isHit compares.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Chr {
    /**
     * Values are fixed-point with 12 fraction bits, so 1 pixel is 4096 units.
     */
    public final static int FIXED_POINT = 12;
    /**
     * Anchor bits meant to be ORed together, as ChrBalloon.draw does with GRAPHICS_HCENTER |
     * GRAPHICS_VCENTER.
     */
    public final static int GRAPHICS_HCENTER = 1;
    public final static int GRAPHICS_VCENTER = 2;
    public final static int GRAPHICS_LEFT = 4;
    public final static int GRAPHICS_RIGHT = 8;
    public final static int GRAPHICS_TOP = 16;
    public final static int GRAPHICS_BOTTOM = 32;

    public static final int GU_TRANS_NONE = 0;
    public static final int GU_TRANS_MIRROR_ROT180 = 1;
    public static final int GU_TRANS_MIRROR = 2;
    public static final int GU_TRANS_ROT180 = 3;
    public static final int GU_TRANS_MIRROR_ROT270 = 4;
    public static final int GU_TRANS_ROT90 = 5;
    public static final int GU_TRANS_ROT270 = 6;
    public static final int GU_TRANS_MIRROR_ROT90 = 7;

    public static final int CHRENEMY_NUM_MAX = 40;
    public static final int CHRBASE_NUM_MAX = 10;
    public static final int CHRBOSS_NUM_MAX = 54;

    /**
     * Pixel values up to about ±524287 fit before the shift overflows int.
     */
    public static int mcrITOF(int a) {
        return a << Chr.FIXED_POINT;
    }

    /**
     * The arithmetic shift rounds toward negative infinity, so mcrFTOI(-1) is -1, not 0.
     */
    public static int mcrFTOI(int a) {
        return a >> Chr.FIXED_POINT;
    }

    /**
     * True when b lies in the closed range [a, c]; both ends are included.
     */
    public static boolean mcrIsBetween(int a, int b, int c) {
        return ((a) <= (b) && (b) <= (c));
    }

    public static int mcrSQR(int a) {
        return a * a;
    }

    /**
     * Indexed by dir: 0 is +x, 1 is -y, 2 is -x, 3 is +y.
     */
    public static final int DIR_X[] = { 1, 0, -1, 0 };
    public static final int DIR_Y[] = { 0, -1, 0, 1 };

    /**
     * Frame sequence 0, 1, 2 and back through 1, so a three-frame animation ping-pongs over four
     * steps.
     */
    public static final int ANIME_3_LOOP[] = { 0, 1, 2, 1 };

    public static int[] SIN_TABLE;
    public static int[] COS_TABLE;

    static {
        try {
            DataInputStream io = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/f1000"));

            // One extra slot so index 256 mirrors index 0; getAngle can return 256 when its search
            // ends at 0 in the 256 - l branch.
            SIN_TABLE = new int[256 + 1];
            COS_TABLE = new int[256 + 1];

            byte[] readData = new byte[4];

            // sinテーブルを読み込む（リトルエンディアン）
            for (int angle = 0; angle < 256; angle++) {
                // readFully fills all four bytes. The fresh array is zero, so += works as
                // plain assignment.
                io.readFully(readData);
                SIN_TABLE[angle] += (readData[3] & 0xFF) << 24;
                SIN_TABLE[angle] += (readData[2] & 0xFF) << 16;
                SIN_TABLE[angle] += (readData[1] & 0xFF) << 8;
                SIN_TABLE[angle] += readData[0] & 0xFF;
            }
            io.close();

            // cosテーブルつくる
            for (int angle = 0; angle < 256; angle++) {
                // Cosine is sine shifted by a quarter turn of 64 steps. Adding 256 keeps the
                // dividend non-negative because Java % keeps the sign, e.g. angle 100 reads
                // SIN_TABLE[220].
                COS_TABLE[angle] = SIN_TABLE[(-(angle) + 64 + 256) % 256];
            }

            SIN_TABLE[256] = SIN_TABLE[0];
            COS_TABLE[256] = COS_TABLE[0];

            // Sized for every base, enemy and boss at once (10 + 40 + 54 = 104). It is allocated
            // only after both tables were read, and the empty catch below drops any failure.
            chrEnemyActive = new Chr[CHRENEMY_NUM_MAX + CHRBASE_NUM_MAX + CHRBOSS_NUM_MAX];
        } catch (Exception e) {
        }
    }

    /**
     * Returns the direction from start to end in 256 steps per turn. It works from squared offsets
     * held in long, searches the first half of COS_TABLE for the doubled angle, halves the index,
     * and then picks the quadrant from where end lies relative to start.
     */
    public static int getAngle(int startX, int startY, int endX, int endY) {

        long distX = endX - startX;
        distX = distX * distX;
        long distY = endY - startY;
        distY = distY * distY;

        // Equal points return 0, which also avoids dividing by zero below.
        if (distX + distY == 0) {
            return 0;
        }

        // Equals 4096·(dx²−dy²)/(dx²+dy²), the cosine of twice the angle; e.g. dx = dy gives 0. It
        // is compared against COS_TABLE, so the table must use the same 4096 scale.
        int cos2Angle = (int) (4096L * (distX - distY) / (distX + distY));

        int l = 0;
        int h = 128;

        // Bisection over indices 0..128: h moves down while cos2Angle is at least the midpoint
        // entry, otherwise l moves up, until h - l drops below 2.
        do {
            if (cos2Angle >= COS_TABLE[(l + h) >> 1]) {
                h = (l + h) >> 1;
            } else {
                l = (l + h) >> 1;
            }
        } while (h - l >= 2);
        // Halving turns the doubled angle back into an angle of 0..64 inside one quadrant.
        l = l >> 1;

        // When endX equals startX the else branch is taken, so straight vertical lines are
        // measured from 128.
        if (endX > startX) {
            if (endY < startY) {
                l = 256 - l;
            }
        } else {
            if (endY < startY) {
                l = 128 + l;
            } else {
                l = 128 - l;
            }
        }

        return l;
    }

    public static Map map;

    /**
     * 現在有効なChr数
     */
    public static int numActive;

    /**
     * Chrの数を、actのたびにカウントするようにする
     */
    public static void clearNumActive() {
        // Each act adds to numActive, so this reset must come before the frame's act calls to
        // count only this frame.
        numActive = 0;
    }

    public static int getNumActive() {
        return numActive;
    }

    public static ChrOpaOpa chrOpaOpa;

    /**
     * 判定チェックが有効な敵
     */
    public static Chr chrEnemyActive[];

    /**
     * 有効なenemy数
     */
    public static int numEnemyActive;

    /**
     * 有効なbase数
     */
    public static int numBaseActive;

    public int worldX;
    public int worldY;
    public int worldVX;
    public int worldVY;

    public int screenX;
    public int screenY;

    public int collisionWidth;
    public int collisionHeight;
    public int collisionX1;
    public int collisionY1;
    public int collisionX2;
    public int collisionY2;

    public int dir;
    public int hp;
    public int score;
    public int money;
    public int count;

    public boolean isWorldView;

    /**
     * 死んでいるかどうか
     */
    public boolean isDead;

    public boolean needCheck;

    // タイプ
    public int type;

    /**
     * 現在有効な敵をリストアップして、内部ブローカーに格納する
     */
    public static void setActiveEnemy() {
        // Bases go in first, then enemies, then bosses. Bases therefore fill slots 0 to
        // numBaseActive - 1, and numBaseActive counts only those.
        numEnemyActive = 0;
        numBaseActive = 0;

        int i;
        for (i = CHRBASE_NUM_MAX - 1; i >= 0; i--) {
            if (ChrBase.chr[i].needCheck) {
                chrEnemyActive[numEnemyActive++] = ChrBase.chr[i];
                numBaseActive++;
            }
        }

        for (i = CHRENEMY_NUM_MAX - 1; i >= 0; i--) {
            if (ChrEnemy.chr[i].needCheck) {
                chrEnemyActive[numEnemyActive++] = ChrEnemy.chr[i];
            }
        }

        for (i = CHRBOSS_NUM_MAX - 1; i >= 0; i--) {
            if (ChrBoss.chr[i].needCheck) {
                chrEnemyActive[numEnemyActive++] = ChrBoss.chr[i];
            }
        }
    }

    /**
     * 有効な敵の行動をすべて行う
     */
    public static void actActiveEnemy() {
        // 判定が有効な敵を先にact
        int i;
        // Walks the list from the end, so bosses act first and bases last. needCheck is read again
        // because an earlier act may have cleared it.
        for (i = numEnemyActive - 1; i >= 0; i--) {
            if (chrEnemyActive[i].needCheck) {
                chrEnemyActive[i].act();
            }
        }

        // Adds the full list length, including entries skipped above.
        numActive += numEnemyActive;

        // ステージ番号を8で割って7余る場合はBaseを処理しない
        if (FantasyZone.gmStage % 8 == 7) {
            return;
        }

        // 判定が無効なBaseをact
        for (i = CHRBASE_NUM_MAX - 1; i >= 0; i--) {
            // Bases outside the checked list still act here, e.g. on stage 6 but not on stage 7 or
            // 15.
            if (!ChrBase.chr[i].needCheck) {
                ChrBase.chr[i].act();
            }
        }
    }

    /**
     * 有効な敵とあたっているかどうかを返す
     */
    public static boolean isHitActiveEnemy() {
        // 当たっていればtrue
        for (int i = numEnemyActive - 1; i >= 0; i--) {
            // Stops at the first overlap, so at most one base gets checkDie(0xFF) per call. The
            // reverse walk tests bosses before enemies and bases.
            if (chrOpaOpa.isHit(chrEnemyActive[i])) {
                // Baseなら
                if (chrEnemyActive[i] instanceof ChrBase) {
                    chrEnemyActive[i].checkDie(0xFF);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * 有効な敵を画面に描画する
     */
    public static void drawActiveEnemy() {
        int i;

        // base表示
        for (i = CHRBASE_NUM_MAX - 1; i >= 0; i--) {
            // Unchecked bases are drawn first, so the checked entries drawn after them cover them.
            if (!ChrBase.chr[i].needCheck) {
                ChrBase.chr[i].draw();
            }
        }

        // 判定が有効な敵を描画
        for (i = numEnemyActive - 1; i >= 0; i--) {
            // The reverse walk draws bosses first and bases last among the listed entries.
            if (chrEnemyActive[i].needCheck) {
                chrEnemyActive[i].draw();
            }
        }
    }

    public void setCollision() {
        // collisionWidth and collisionHeight are half extents: screenX of 120 px with width 9 px
        // gives X1 at 111 px and X2 at 129 px, in fixed point.
        collisionX1 = screenX - collisionWidth;
        collisionY1 = screenY - collisionHeight;

        collisionX2 = screenX + collisionWidth;
        collisionY2 = screenY + collisionHeight;
    }

    /**
     * 行動
     */
    public abstract void act();

    /**
     * 描画処理
     */
    public abstract void draw();

    public boolean isHit(Chr chr) {
        // Edges are inclusive, so touching boxes count as a hit. Only the other Chr needs
        // needCheck and a nonzero collisionWidth; this one's are not checked.
        if (chr.needCheck && this.collisionX1 <= chr.collisionX2 && this.collisionX2 >= chr.collisionX1
                && this.collisionY1 <= chr.collisionY2 && this.collisionY2 >= chr.collisionY1
                && chr.collisionWidth != 0) {
            return true;
        }

        return false;
    }

    public void drawCollision(Graphics gc, int color) {
        if (needCheck) {
            gc.setColor(color);
            // Converts the fixed-point box to pixels; the -1 offsets drawRect, which covers width
            // + 1 by height + 1 pixels.
            gc.drawRect(mcrFTOI(collisionX1), mcrFTOI(collisionY1), mcrFTOI(collisionX2 - collisionX1) - 1,
                    mcrFTOI(collisionY2 - collisionY1) - 1);
        }
    }

    public void drawRegion(Image imgSrc, int sx, int sy, int w, int h, int transform, int tx, int ty, int anchor) {
        // Draws onto FantasyZone.gcFrame.gc rather than onto a Graphics passed in by the caller.
        GraphicsUtil.drawRegion2(FantasyZone.gcFrame.gc, imgSrc, sx, sy, w, h, transform, tx, ty, anchor);
    }

    /**
     * Empty here, so a Chr that does not override it ignores the call; isHitActiveEnemy calls it
     * on ChrBase entries with 0xFF.
     */
    public void checkDie(int rate) {
    }

}
