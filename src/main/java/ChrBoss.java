/*
 * Runs every part of the seven bosses as one pooled class: slots 0–53 of chr are handed out by
 * create, which gives slot i the part id OFFSET[boss] + i, so a part finds any sibling at slot (id
 * − first id of its boss) and slot 0 is always that boss's leader. reinit sets per-id starting
 * values, act moves each part every frame (most parts place themselves relative to chr[0]), draw
 * picks sprite rectangles by id and health, and checkDie/dead apply damage and removal. explode
 * launches intact pieces as falling debris that actExplode moves in world space. The static level
 * is shared by all parts and changes meaning by boss. Inherited fields such as worldVX, worldVY,
 * money and dir are reused by some parts as counters, angles or stored positions.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is one numbered part of a boss; the fields it reads but does not declare (screen
 * and world positions, collision box, hp, score, money, count, needCheck, isWorldView) come from
 * Chr.
 */
public final class ChrBoss extends Chr {

    /* ボスの描画用テーブルのindex */
    public static final int ENEMY_BOSS_STAGE7_PARAM_SRC_X = 0;
    /**
     * These six indices describe one 6-byte row of a layout table: source rectangle in columns 0–3
     * and the offset from chr[0] in columns 4–5; BOSS2_TABLE and BOSS7_TABLE are read with this
     * stride using literal offsets rather than these names.
     */
    public static final int ENEMY_BOSS_STAGE7_PARAM_SRC_Y = 1;
    public static final int ENEMY_BOSS_STAGE7_PARAM_WIDTH = 2;
    public static final int ENEMY_BOSS_STAGE7_PARAM_HEIGHT = 3;
    public static final int ENEMY_BOSS_STAGE7_PARAM_DST_X = 4;
    public static final int ENEMY_BOSS_STAGE7_PARAM_DST_Y = 5;
    public static final int ENEMY_BOSS_STAGE7_PARAM_MAX = 6;

    /* 破壊時のベーススコア */
    public static final int ENEMY_BOSS_SCORE = 10000;
    /* ボスの強さ最大値 */
    public static final int ENEMY_BOSS_LEVEL_MAX = 4;

    /* 描画時の変換設定 */
    public static final int GU_TRANS_NONE = 0;
    /**
     * These values are the same numbers as the MIDP Sprite.TRANS_* transform constants, so
     * GU_TRANS_ROT90 is 5 and GU_TRANS_ROT270 is 6.
     */
    public static final int GU_TRANS_MIRROR_ROT180 = 1;
    public static final int GU_TRANS_MIRROR = 2;
    public static final int GU_TRANS_ROT180 = 3;
    public static final int GU_TRANS_ROT90 = 5;
    public static final int GU_TRANS_ROT270 = 6;

    /**
     * The pool shared by all bosses; the static initializer fills slots 0 through 53 and every
     * loop here walks that same range, so only those slots are used.
     */
    public static ChrBoss[] chr = new ChrBoss[CHRBOSS_NUM_MAX];

    /**
     * Shared by every part, not per instance: starts as stage difficulty 0–4, is doubled and then
     * raised up to 20 by id 205, raised by id 174 and by id 59–67 deaths, and for ids 236–241
     * holds the slot of the alien now in play.
     */
    public static int level;
    /**
     * The part id, 0–241, chosen by create as OFFSET[boss] + slot; every branch in reinit, act and
     * draw keys on it.
     */
    public int type;
    /**
     * Kept so draw can turn hp into a damage frame by integer ratios such as hp * 3 / hpMax; parts
     * that keep hp 0 also keep hpMax 0.
     */
    public int hpMax;
    public boolean isNoDamage; /* ダメージを受けない? */

    /* 破片が落とす金 (ボスごと) */
    public static byte[][] MONEY = new byte[7][];

    /**
     * Rows of 6 bytes in the layout above for ids 24–41 and 206–235; BOSS3_TABLE holds x,y pairs
     * for ids 59–67 and BOSS5_TABLE x,y pairs for ids 139–153.
     */
    public static byte[] BOSS2_TABLE;
    public static byte[] BOSS3_TABLE;
    public static byte[] BOSS5_TABLE;
    public static byte[] BOSS7_TABLE;
    /**
     * Maze grid of 31 columns by 25 rows, cell (x, y) at y * 31 + x; true means blocked.
     * reinitAlien blocks only the border, and each alien blocks every crossing it passes.
     */
    public static boolean[] ALIEN_WAY = new boolean[31 * 25];

    static {
        // Objects are created once here and only reinitialized later, so the pool never allocates
        // during play.
        for (int i = 53; i >= 0; i--) {
            chr[i] = new ChrBoss();
        }
    }

    /**
     * Clearing needCheck on slots 0–53 drops every part at once without touching the rest of its
     * state.
     */
    public static void clearAll() {
        for (int i = 53; i >= 0; i--) {
            chr[i].needCheck = false;
        }
    }

    /**
     * Parts are reinitialized in rising slot order; reinit copies chr[0]'s position, so slot 0
     * must be set before its siblings.
     */
    public static void create(int type, int stage) {
        // Entry boss is the first part id of that boss and entry boss+1 is one past its last, so
        // boss 1 gets ids 23–57 in slots 0–34 (58 − 23 = 35 parts) and boss 7 gets ids 236–241 in
        // slots 0–5.
        final int[] OFFSET = {0, 23, 58, 88, 139, 174, 205, 236, 242};
        // Example: stage 15 gives (15 + 1) / 8 = 2; stage 47 gives 6, which the cap below lowers
        // to 4.
        level = (stage + 1) / 8;
        if (level > ENEMY_BOSS_LEVEL_MAX) {
            level = ENEMY_BOSS_LEVEL_MAX;
        }
        // Slots past the boss's part count keep their old state; create does not clear them.
        for (int i = 0; i < (OFFSET[type + 1] - OFFSET[type]); i++) {
            chr[i].reinit(OFFSET[type] + i, stage);
        }
    }

    /**
     * Switches every intact debris piece of the current boss to world-space falling (isWorldView)
     * with its own launch velocity and count reset to 0, so actExplode holds it for 8 frames
     * before it moves; pieces that are not debris are switched off by clearing needCheck.
     */
    public static void explode() {
        int i, index;
        // Each case converts part id to slot with that boss's first id: case 1 walks ids 24–49 as
        // slots 1–26 (first id 23), case 2 ids 68–87 as slots 10–29 (first id 58).
        switch (map.boss) {
            case 0:
                for (i = 1; i <= 20; i++) {
                    chr[i].isWorldView = true;
                    // (i % 4 * 2 − 3) * 2 gives −6, −2, 2 or 6 by piece column, so the pieces
                    // spread left and right by column, plus a random jitter from rnd(6) − 3; the
                    // vertical speed is upward around 14 before halving.
                    chr[i].worldVX = mcrITOF((i % 4 * 2 - 3) * 2 + FantasyZone.rnd(6) - 3) >> 1;
                    chr[i].worldVY = -mcrITOF(14 + FantasyZone.rnd(4) - 2) >> 1;
                    chr[i].count = 0;
                }
                break;
            case 1:
                for (i = 24, index = 1; i <= 49; i++, index++) {
                    chr[index].isWorldView = true;
                    // Cases 1 to 3 halve the horizontal spread again (>> 2 instead of >> 1).
                    chr[index].worldVX = mcrITOF((i % 4 * 2 - 3) * 2 + FantasyZone.rnd(6) - 3) >> 2;
                    chr[index].worldVY = -mcrITOF(14 + FantasyZone.rnd(4) - 2) >> 1;
                    chr[index].count = 0;
                }
                break;
            case 2:
                for (i = 68, index = 10; i <= 87; i++, index++) {
                    chr[index].isWorldView = true;
                    chr[index].worldVX = mcrITOF((i % 4 * 2 - 3) * 2 + FantasyZone.rnd(6) - 3) >> 2;
                    chr[index].worldVY = -mcrITOF(14 + FantasyZone.rnd(4) - 2) >> 1;
                    chr[index].count = 0;
                }
                break;
            case 3:
                // Ids 89–118 (walls, slots 1–30) fall; the loop leaves i at 119 and index at 31,
                // so the while below switches off missile ids 119–138 in slots 31–50.
                for (i = 89, index = 1; i < 119; i++, index++) {
                    chr[index].isWorldView = true;
                    chr[index].worldVX = mcrITOF((i % 4 * 2 - 3) * 2 + FantasyZone.rnd(6) - 3) >> 2;
                    chr[index].worldVY = -mcrITOF(14 + FantasyZone.rnd(4) - 2) >> 1;
                    chr[index].count = 0;
                }
                while (i <= 138) {
                    chr[index].needCheck = false;
                    i++;
                    index++;
                }
                break;
            case 4:
                // Ids 139–153 (the jellyfish tree, slots 0–14) are removed outright and the while
                // carries on with ids 154–173 in slots 15–34 as debris.
                for (i = 139, index = 0; i <= 153; i++, index++) {
                    chr[index].needCheck = false;
                }
                while (i <= 173) {
                    chr[index].isWorldView = true;
                    chr[index].worldVX = mcrITOF((i % 4 * 2 - 3) * 2 + FantasyZone.rnd(6) - 3) >> 1;
                    chr[index].worldVY = -mcrITOF(14 + FantasyZone.rnd(4) - 2) >> 1;
                    chr[index].count = 0;
                    i++;
                    index++;
                }
                break;
            case 5:
                for (i = 175, index = 1; i <= 204; i++, index++) {
                    chr[index].isWorldView = true;
                    // These pieces fly along their current orbit angle dir, negated, at 8 plus
                    // rnd(2) times the table step, instead of using the column spread.
                    chr[index].worldVX = -COS_TABLE[chr[index].dir] * (8 + FantasyZone.rnd(2));
                    chr[index].worldVY = -SIN_TABLE[chr[index].dir] * (8 + FantasyZone.rnd(2));
                    chr[index].count = 0;
                }
                break;
            case 6:
                for (i = 206, index = 1; i <= 235; i++, index++) {
                    chr[index].isWorldView = true;
                    // The horizontal launch speed comes from the piece's own x offset in
                    // BOSS7_TABLE (column 4), so pieces placed further out fly faster; all go
                    // upward at 4 or 5 units.
                    chr[index].worldVX = mcrITOF(BOSS7_TABLE[(chr[index].type - 206) * 6 + 4] + FantasyZone.rnd(4) - 2) >> 3;
                    chr[index].worldVY = mcrITOF(-1) * (4 + FantasyZone.rnd(2));
                    chr[index].count = 0;
                }
                break;
        }
    }

    /**
     * Draws every pool slot's collision box in one colour via Chr.drawCollision, in the same slot
     * range as the rest of the class.
     */
    public static void drawAllCollision(Graphics gc, int color) {
        for (int i = 53; i >= 0; i--) {
            chr[i].drawCollision(gc, color);
        }
    }

    /**
     * Resets all state to a neutral part, invulnerable with no hitbox, then applies only the
     * branch for this id; ranges do not overlap, so exactly one branch (or none, for ids such as
     * 21–22 beyond their box) changes the defaults.
     */
    private void reinit(int type, int stage) {
        // Reads chr[0] before any branch runs: for slot 0 this is its own old position, and for
        // later slots it is the leader just set by this same create call, which is why create goes
        // in rising slot order.
        this.screenX = chr[0].screenX;
        this.screenY = chr[0].screenY;
        this.worldVX = 0;
        this.worldVY = 0;
        this.collisionWidth = 0;
        this.collisionHeight = 0;
        this.dir = 0;

        this.hp = 0;
        this.score = 0;
        this.money = 0;
        this.isWorldView = false;

        this.count = 0;
        this.isDead = false;
        this.needCheck = true;
        this.type = type;
        // Parts start immune; each branch or the act logic below decides when they may take
        // damage.
        this.isNoDamage = true;
        this.hpMax = 0;

        // ボス1
        if (type == 0) {
            this.screenX = mcrITOF(173);
            this.screenY = mcrITOF(-120);
            this.worldVY = mcrITOF(4);
            this.collisionWidth = mcrITOF(4);
            this.collisionHeight = mcrITOF(5);
            this.dir = 3;

            // hp 20 is also hpMax, which draw uses to pick the damage frame.
            this.hp = 20;
            this.score = ENEMY_BOSS_SCORE;
            this.hpMax = this.hp;
        }
        // ボス1 -> 破壊される瓦礫
        if (mcrIsBetween(1, type, 20)) {
            // Rubble lies on a 4-column grid relative to the leader: id 6 is piece 5, column 1 and
            // row 1, so it sits 5 + 16 = 21 right and −36 + 17 = −19 below the leader; act keeps
            // repeating this placement until the piece explodes.
            this.screenX = chr[0].screenX + mcrITOF(5) + mcrITOF(16 * ((type - 1) % 4));
            this.screenY = chr[0].screenY - mcrITOF(36) + mcrITOF(17 * ((type - 1) / 4));
            this.collisionWidth = mcrITOF(6);
            this.collisionHeight = mcrITOF(8);
            this.money = MONEY[0][type - 1];
        }
        // ボス1 -> 出入り口
        if (mcrIsBetween(21, type, 22)) {
            this.collisionWidth = mcrITOF(5);
            this.collisionHeight = mcrITOF(3);
        }
        // ボス1 -> パタパタ
        if (type == 23) {
            this.screenX = mcrITOF(188);
            this.screenY = mcrITOF(320);
            this.worldVY = -mcrITOF(4);
            this.dir = 1;
            this.score = ENEMY_BOSS_SCORE;
        }
        // ボス2 -> ネジ
        if (mcrIsBetween(50, type, 57)) {
            this.hp = 10;
            this.hpMax = this.hp;
        }
        // ボス2 -> 金
        if (mcrIsBetween(42, type, 49)) {
            // Shares the MONEY[1] row with ids 24–41, so the row is indexed from id 24 and ids
            // 42–49 use entries 18–25.
            this.money = MONEY[1][type - 24];
        }
        // ボス2
        if (mcrIsBetween(24, type, 41)) {
            this.collisionWidth = mcrITOF(8);
            this.collisionHeight = mcrITOF(8);
            // Ids 24–32 and 33–41 are two mirrored halves built from the same 9 table rows; dir 2
            // versus 0 both flips the sprite and sets the sign of the x offset through DIR_X[dir].
            this.dir = (type < 33) ? 2 : 0;
            this.money = MONEY[1][type - 24];
        }
        // ボス3
        if (type == 58) {
            // The start x depends on whether the stage number modulo 8 is 7 (the stage that also
            // uses per-boss images in draw): 275 there, 300 elsewhere.
            this.screenX = mcrITOF(240 + ((map.stage % 8) == 7 ? 35 : 60));
            this.screenY = mcrITOF(100);
            this.score = ENEMY_BOSS_SCORE;
        }
        // ボス3 -> 本体
        if (mcrIsBetween(59, type, 67)) {
            this.worldVX = 0;
            this.worldVY = 0;
            this.collisionWidth = mcrITOF(12);
            this.collisionHeight = mcrITOF(4);
            this.dir = 0;
            this.hp = 36;
            this.hpMax = this.hp;
        }
        // ボス3 -> ティク(Ticks)
        if (mcrIsBetween(68, type, 87)) {
            // Pieces 0–3 (top row), 16–19 (bottom row) and pieces 4 and 12 (column 0 of rows 1 and
            // 3) get no hitbox; the rest get a 3 by 9 box.
            if (((((type - 68) / 4) == 0) || (((type - 68) / 4) == 4) || (type == 72) || (type == 80))) {
                this.collisionWidth = 0;
                this.collisionHeight = 0;
            } else {
                this.collisionWidth = mcrITOF(3);
                this.collisionHeight = mcrITOF(9);
            }
            this.money = MONEY[2][type - 68];
        }
        // ボス4 -> 肝胆相照らす
        if (type == 88) {
            // The start x moves 6 further right per level, so at level 4 it starts at 312.
            this.screenX = mcrITOF(288 + level * 6);
            this.screenY = mcrITOF(100);
            this.worldVX = mcrITOF(-2);
            this.collisionWidth = mcrITOF(32);
            this.collisionHeight = mcrITOF(38);
            this.score = ENEMY_BOSS_SCORE;
        }
        // ボス4 -> ミサイル
        if (mcrIsBetween(119, type, 138)) {
            this.worldVX = 0;
            this.worldVY = 0;
            this.collisionWidth = mcrITOF(9);
            this.collisionHeight = mcrITOF(9);
            // Ids 119–128 form one missile chain with dir 1, ids 129–138 the other with dir 3;
            // DIR_Y of that dir puts each chain on its own side of the leader.
            this.dir = (type < 129) ? 1 : 3;
            this.hp = 6;
            this.money = 0;
            this.hpMax = this.hp;
        }
        // ボス4 -> 壁
        if (mcrIsBetween(89, type, 118)) {
            // Within each 6-piece row, columns 0–2 get dir 2 and columns 3–5 get dir 0; draw uses
            // dir to mirror a column index and flip the tile.
            this.dir = ((type - 89) % 6) < 3 ? 2 : 0;
            this.money = MONEY[3][type - 89];
        }
        // ボス5 -> クラゲ
        if (mcrIsBetween(139, type, 153)) {
            // dir is the depth in a binary tree of slots, where slot k = id − 139 has children
            // 2k+1 and 2k+2: id 139 is depth 0, 140–141 depth 1, 142–145 depth 2 and 146–153 depth
            // 3.
            this.dir = 0;
            if (type >= 140) {
                this.dir++;
            }
            if (type >= 142) {
                this.dir++;
            }
            if (type >= 146) {
                this.dir++;
            }
            this.screenX = mcrITOF(360 + BOSS5_TABLE[(type - 139) * 2 + 0]);
            this.screenY = mcrITOF(100 + BOSS5_TABLE[(type - 139) * 2 + 1]);
            this.worldVX = mcrITOF(-1) >> 1;
            // The box halves with each depth: half-widths 24, 12, 6, 3 and half-heights 32, 16, 8,
            // 4.
            this.collisionWidth = mcrITOF(48 / (1 << (this.dir + 1)));
            this.collisionHeight = mcrITOF(64 / (1 << (this.dir + 1)));
            // Depths 0 to 3 get hp 32, 16, 4 and 2: depths 0–1 divide by 1 << dir, deeper ones by
            // 1 << (dir + 1).
            this.hp = 32 / (1 << ((this.dir >= 2) ? this.dir + 1 : this.dir));
            this.score = (type == 139) ? ENEMY_BOSS_SCORE : 0;
            // Only the 8 leaves (ids 146–153) start damageable; act unlocks the other nodes once
            // the level below is cleared.
            this.isNoDamage = type < 146;
            this.hpMax = this.hp;
        }
        // ボス5 -> 防御
        if (mcrIsBetween(154, type, 173)) {
            money = MONEY[4][type - 154];
        }
        // ボス5 -> 瞬き
        if (type == 174) {
            this.screenX = mcrITOF(-80);
            this.screenY = mcrITOF(90);
            this.worldVX = mcrITOF(4);
            this.collisionWidth = mcrITOF(8);
            this.collisionHeight = mcrITOF(8);
            this.dir = 0;

            this.hp = 12;
            this.score = ENEMY_BOSS_SCORE;
            this.money = 0;
            this.hpMax = this.hp;
        }
        // ボス6 -> シャレ
        if (mcrIsBetween(175, type, 204)) {
            this.collisionWidth = mcrITOF(7);
            this.collisionHeight = mcrITOF(10);
            // Every 5 consecutive ids share one of 6 angles spaced 256 / 6 apart, starting at 64
            // on a 256-step circle: ids 175–179 get 64, ids 180–184 get 42 + 64 = 106; act sets
            // each one's radius by (id − 175) % 5.
            this.dir = (((256 * ((type - 175) / 5) / 6) + 64) % 256);
            this.money = MONEY[5][type - 175];
        }
        // ボス6
        if (type == 205) {
            this.screenX = chrOpaOpa.screenX;
            this.screenY = chrOpaOpa.screenY;
            this.dir = 0;

            this.hp = 72;
            this.score = ENEMY_BOSS_SCORE;

            this.needCheck = true;
            this.type = type;
            this.isNoDamage = true;
            this.hpMax = this.hp;
            // Doubles the shared level once when this part is set up; act then raises it by 1 per
            // attack cycle up to 20.
            level <<= 1;
        }
        // ボス7 -> サル
        if (mcrIsBetween(206, type, 235)) {
            this.collisionWidth = -mcrITOF(240);
            // The sprite faces by the sign of the piece's table x offset: 0 when it is 0 or more,
            // 2 when it is negative.
            this.dir = ((BOSS7_TABLE[(type - 206) * 6 + 4] >= 0) ? 0 : 2);
            this.money = MONEY[6][type - 206];
            this.hpMax = this.hp;
        }
        // ボス7 -> エイリアン
        if (mcrIsBetween(236, type, 241)) {
            if (type == 241) {
                // Only the last alien resets the shared state: level becomes 5, its own slot, and
                // the maze grid and background are cleared before any alien moves.
                level = type - 236;
                reinitAlien(false);
            }
            this.screenX = mcrITOF(256);
            this.screenY = mcrITOF(88);
            this.collisionWidth = mcrITOF(8);
            this.collisionHeight = mcrITOF(8);
            this.dir = 2;
            // hp falls by 3 per id, from 26 for id 236 to 11 for id 241; only id 241 starts
            // damageable.
            this.hp = 26 - (type - 236) * 3;
            this.isNoDamage = (type != 241);
            this.hpMax = this.hp;
        }

        // All branches set screen coordinates, so the world position and collision box are derived
        // once here from the final screenX/screenY.
        this.worldX = map.getWorldX(this.screenX);
        this.worldY = map.getWorldY(this.screenY);
        this.collisionX1 = this.screenX - this.collisionWidth;
        this.collisionY1 = this.screenY - this.collisionHeight;
        this.collisionX2 = this.screenX + this.collisionWidth;
        this.collisionY2 = this.screenY + this.collisionHeight;
    }

    /**
     * Runs one frame for this part, picking a branch by id; after the branches it syncs screen and
     * world coordinates in one direction or the other and refreshes the hitbox.
     */
    public void act() {
        int i;

        // Counted before any branch, so a branch that tests count == 48 sees the value for this
        // frame, and parts that set count to 0 or −3 see it start again from 1 or −2.
        this.count++;

        // ボス1
        if (this.type == 0) {
            this.screenX += this.worldVX;
            this.screenY += this.worldVY;

            if (this.count >= 50) {
                // After the 50-frame entry, the shooting pattern repeats every 72 frames; count 80
                // gives cycle 30, the first firing frame.
                int cycle = (this.count - 50) % 72;

                if (this.count >= 842) {
                    // From frame 842 the boss chases horizontally. The speed is (count-842)/200
                    // units, toward the player.
                    this.worldVX = ((chrOpaOpa.screenX < chr[0].screenX) ? -1 : 1) * (mcrITOF(1) * (count - 842) / 200);
                }

                // Vertical speed changes by half a unit per frame along DIR_Y[dir], and the checks
                // below flip dir between 3 and 1, so the leader bobs up and down.
                this.worldVY += DIR_Y[this.dir] * (mcrITOF(1) >> 1);

                // With dir 3 it turns once speed reaches 5 while below the player or below y 120,
                // or 7 regardless; with dir 1 the same limits apply with negative speeds and the
                // opposite position tests.
                if (this.dir == 3) {
                    if ((((this.screenY > chrOpaOpa.screenY) || (this.screenY > mcrITOF(120))) && (this.worldVY >= mcrITOF(5))) ||
                            (this.worldVY >= mcrITOF(7))) {
                        this.dir = 1;
                    }
                } else if (((((this.screenY < chrOpaOpa.screenY) || (this.screenY < mcrITOF(80))) && (this.worldVY <= -mcrITOF(5))) ||
                        (this.worldVY <= -mcrITOF(7)))) {
                    this.dir = 3;
                }

                // Fires in cycle frames 30–41 and 54–71, toward a point 20 units ahead with a
                // vertical spread of about ±7 units (a random value up to about ±70 divided by
                // 10).
                if (mcrIsBetween(30, cycle, 41) || mcrIsBetween(54, cycle, 71)) {
                    ChrEnemyShot.create(6, this.worldX, this.worldY, this.worldX - mcrITOF(20),
                            this.worldY + mcrITOF(FantasyZone.rnd(149) - 70) / 10);
                }

                // The leader can only be hit in those same firing windows and is immune in the
                // other 42 of every 72 frames.
                this.isNoDamage = !mcrIsBetween(30, cycle, 41) && !mcrIsBetween(54, cycle, 71);
            }
        }
        // ボス1 -> 破壊される瓦礫
        if (mcrIsBetween(1, this.type, 20)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                // Until explode sets isWorldView, rubble follows the leader each frame with the
                // same offsets reinit used.
                this.screenX = chr[0].screenX + mcrITOF(5) + mcrITOF(16 * ((this.type - 1) % 4));
                this.screenY = chr[0].screenY - mcrITOF(36) + mcrITOF(17 * ((this.type - 1) / 4));
            }
        }
        // ボス1 -> 出入り口
        if (this.type == 21) {
            this.screenX = chr[0].screenX;
            this.screenY = chr[0].screenY - mcrITOF(10);
        }
        if (this.type == 22) {
            this.screenX = chr[0].screenX;
            this.screenY = chr[0].screenY + mcrITOF(10);
        }
        // ボス1 -> パタパタ
        if (this.type == 23) {
            // Stops the upward entry at frame 60; before that it climbs at 4 units per frame from
            // y 320.
            if (this.count == 60) {
                this.worldVY = 0;
            }
            this.screenX += this.worldVX;
            this.screenY += this.worldVY;

            // From frame 1350 it chases on both axes at (count − 1350) / 200 units per frame, so
            // speed reaches one unit after 200 more frames; the firing branch then never runs
            // again.
            if (this.count >= 1350) {
                this.worldVX = ((chrOpaOpa.screenX < chr[0].screenX) ? -1 : 1) * (mcrITOF(1) * (count - 1350) / 200);
                this.worldVY = ((chrOpaOpa.screenY < chr[0].screenY) ? -1 : 1) * (mcrITOF(1) * (count - 1350) / 200);
            } else if (this.count >= 120) {
                // Fires two shots for the first 6 frames of every 60, from points 40 and 44 above
                // itself toward random x positions at screen y −40.
                if ((this.count % 60) < 6) {
                    ChrEnemyShot.create(7, this.worldX, this.worldY - mcrITOF(40),
                            map.getWorldX(mcrITOF(FantasyZone.rnd(224) + 8)), map.getWorldY(mcrITOF(-40)));
                    ChrEnemyShot.create(7, this.worldX, this.worldY - mcrITOF(44),
                            map.getWorldX(mcrITOF(FantasyZone.rnd(224) + 8)), map.getWorldY(mcrITOF(-40)));
                }
            }

            // Screws are ids 50–57, which are slots 27–34 for this boss (id − 23); the loop breaks
            // on the first one still alive, so i passes 57 only when every screw is gone.
            for (i = 50; i <= 57; i++) {
                if (chr[i - 23].needCheck == true) {
                    break;
                }
            }
            if (i > 57) {
                dead();
            }
        }
        // ボス2 -> 金
        if (mcrIsBetween(42, this.type, 49)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                // The 8 coins are spaced 32 steps apart on a 256-step circle and turn 5 steps per
                // frame.
                int angle = ((this.type - 42) * 256 / 8 + (this.count * 5)) % 256;

                if (this.count < 80) {
                    // The radius factor shrinks by 10 per frame from 40 + 800 at frame 0 to 50 at
                    // frame 79, so coins close in from far out; from frame 80 they hold radius 40
                    // and get their hitbox.
                    this.screenX = chr[0].screenX + SIN_TABLE[angle] * (40 + 10 * (80 - this.count));
                    this.screenY = chr[0].screenY + COS_TABLE[angle] * (40 + 10 * (80 - this.count));
                } else {
                    this.screenX = chr[0].screenX + SIN_TABLE[angle] * 40;
                    this.screenY = chr[0].screenY + COS_TABLE[angle] * 40;
                    this.collisionWidth = mcrITOF(9);
                    this.collisionHeight = mcrITOF(9);
                }
            }
        }
        // ボス2 -> ネジ
        if (mcrIsBetween(50, this.type, 57)) {
            // 256 minus the angle turns the screws the other way round, 15 steps per frame,
            // against the coins.
            int angle = 256 - ((this.type - 50) * 256 / 8 + (this.count * 15)) % 256;

            if (this.count < 100) {
                // Screws close in over 100 frames from a factor of 1030 down to 30, and only after
                // that get a hitbox and become damageable.
                this.screenX = chr[0].screenX + SIN_TABLE[angle] * (30 + 10 * (100 - this.count));
                this.screenY = chr[0].screenY + COS_TABLE[angle] * (30 + 10 * (100 - this.count));
            } else {
                this.screenX = chr[0].screenX + SIN_TABLE[angle] * 30;
                this.screenY = chr[0].screenY + COS_TABLE[angle] * 30;
                this.collisionWidth = mcrITOF(8);
                this.collisionHeight = mcrITOF(8);
                this.isNoDamage = false;
            }
        }
        // ボス2
        if (mcrIsBetween(24, this.type, 41)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                int row = (this.type - 24) % 9;

                // Rows are shared by both halves through (id − 24) % 9; the x offset is multiplied
                // by DIR_X[dir], so the halves (dir 2 and 0) are placed through the same table
                // with that factor.
                this.screenX = chr[0].screenX + mcrITOF(BOSS2_TABLE[row * 6 + 4]) * DIR_X[this.dir];
                this.screenY = chr[0].screenY + mcrITOF(BOSS2_TABLE[row * 6 + 5]);
            }
        }
        // ボス3
        if (this.type == 58) {
            this.screenX += this.worldVX;
            this.screenY += this.worldVY;

            // Enters moving left at 4 units per frame for 24 frames, then at frame 25 switches to
            // a slow vertical drift of 5/8 unit per frame.
            if (this.count < 25) {
                this.worldVX = mcrITOF(-4);
                this.worldVY = 0;
            }
            if (this.count == 25) {
                this.worldVX = 0;
                this.worldVY = mcrITOF(5) >> 3;
            }
            if (this.count >= 1350) {
                this.worldVX = ((chrOpaOpa.screenX < chr[0].screenX) ? -1 : 1) * (mcrITOF(1) * (this.count - 1350) / 200);
            }
            // Reversing the vertical speed whenever y is outside 45–148 makes it bounce; this runs
            // before the chase check, so after frame 1350 it still bounces vertically.
            if ((this.screenY < mcrITOF(45)) || (this.screenY > mcrITOF(148))) {
                this.worldVY = -this.worldVY;
            }
            // Body segments are ids 59–67 in slots 1–9 (id − 58); this part dies only when none of
            // them still has needCheck.
            for (i = 59; i <= 67; i++) {
                if (chr[i - 58].needCheck == true) {
                    break;
                }
            }
            if (i > 67) {
                dead();
            }
        }
        // ボス3 -> 本体
        if (mcrIsBetween(59, this.type, 67)) {
            // Segments are immune during the 25-frame entry.
            this.isNoDamage = (this.count <= 25);
            if (!this.isNoDamage) {
                if ((this.count % 10) == 0) {
                    // On every tenth frame the count jumps forward by level, so a higher level
                    // runs the sweep below faster; each segment death in dead raises level up to
                    // 9.
                    this.count += level;
                }
                // turn sweeps 0–15 every 160 frames and values 9–15 fold back to 7–1, so the
                // active segment index goes 0 → 8 → 1 and repeats.
                int turn = ((this.count - 35) / 10) % 16;

                if (turn >= 9) {
                    turn = 16 - turn;
                }
                // A segment starts its 8-step dir cycle only in the first 5 frames of its turn
                // window; once dir is non-zero it keeps advancing one step per frame until it
                // wraps to 0.
                if ((this.dir != 0) || (((this.type - 59) == turn) && (((this.count - 35) % 10) < 5))) {
                    this.dir = (this.dir + 1) % 8;
                    if (this.dir == 3) {
                        // At step 3 the current position is stored in worldVX/worldVY, which are
                        // free because segments do not move by velocity; steps 3–6 then fire shot
                        // type 8 from that stored point aimed one world unit to the left.
                        this.worldVX = this.screenX;
                        this.worldVY = this.screenY;
                    }
                    if (mcrIsBetween(3, this.dir, 6)) {
                        ChrEnemyShot.create(8, map.getWorldX(this.worldVX), map.getWorldY(this.worldVY),
                                map.getWorldX(this.worldVX) - 1, map.getWorldY(this.worldVY));
                    }
                }
            }
            int part = this.type - 59;
            // The x pull-back is 2 × dir up to dir 3 and 2 × (8 − dir) after, giving 0, 2, 4, 6,
            // 8, 6, 4, 2 over the cycle, so a firing segment juts out and returns.
            this.screenX = chr[0].screenX + mcrITOF(BOSS3_TABLE[part * 2 + 0]) - mcrITOF(((this.dir < 4) ? this.dir : (8 - this.dir)) * 2);
            this.screenY = chr[0].screenY + mcrITOF(BOSS3_TABLE[part * 2 + 1]);
        }
        // ボス3 -> ティク(Ticks)
        if (mcrIsBetween(68, this.type, 87)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                int piece = this.type - 68;
                // Ticks sit on a 4-column grid of 16 by 17 around the leader, starting 24 left and
                // 34 up.
                this.screenX = chr[0].screenX + mcrITOF(16) * (piece % 4) - mcrITOF(24);
                this.screenY = chr[0].screenY + mcrITOF(17) * (piece / 4) - mcrITOF(34);
            }
        }
        // ボス4 -> 肝胆相照らす
        if (this.type == 88) {
            // Slides left at 2 units per frame until frame 48, then from frame 112 drifts
            // vertically at 1/8 unit and bounces between y 80 and 120.
            if (this.count == 48) {
                this.worldVX = 0;
            }
            if (this.count == 112) {
                this.worldVY = mcrITOF(1) >> 3;
            }
            if ((this.screenY < mcrITOF(80)) || (this.screenY > mcrITOF(120))) {
                this.worldVY = -this.worldVY;
            }
            if (this.count >= 1350) {
                this.worldVX = ((chrOpaOpa.screenX < chr[0].screenX) ? -1 : 1) * (mcrITOF(1) * (this.count - 1350) / 200);
            }
            this.screenX += this.worldVX;
            this.screenY += this.worldVY;

            // Missiles keep needCheck after dying (see dead), so their end is judged by hp; the
            // missiles are ids 119–138 in slots 31–50 (id − 88).
            for (i = 119; i <= 138; i++) {
                if (chr[i - 88].hp > 0) {
                    break;
                }
            }
            if (i > 138) {
                dead();
            }
        }
        // ボス4 -> ミサイル
        if ((this.type == 119) || (this.type == 129)) {
            // The two chain heads stay fixed 48 units from the leader on their own DIR_Y side;
            // only their angle changes.
            this.screenX = chr[0].screenX;
            this.screenY = chr[0].screenY + DIR_Y[this.dir] * mcrITOF(48);

            if (this.count == 48) {
                // worldVX holds the head's swing angle and worldVY its rate per frame; both are 0
                // from reinit, so the chain starts straight and begins to swing at frame 48.
                this.worldVY = 12;
            }
            this.worldVX += this.worldVY;

            // y軸速度チェック
            if (this.worldVX * DIR_Y[this.dir] > 80) {
                // Past +80 on the head's own side, the rate is either reversed or replaced by a
                // random rate from 5 to 12 toward the other side; past −80 it is simply reversed.
                if (FantasyZone.rnd(2) == 0) {
                    this.worldVY = -(FantasyZone.rnd(8) + 5) * DIR_Y[this.dir];
                } else {
                    this.worldVY = -this.worldVY;
                }
            }
            // y軸方向転換
            if (this.worldVX * DIR_Y[this.dir] < -80) {
                this.worldVY = -this.worldVY;
            }
            if (this.count == 112) {
                this.isNoDamage = false;
            }
        }
        // ボス4 -> ミサイル
        if (mcrIsBetween(120, this.type, 128) || mcrIsBetween(130, this.type, 138)) {
            // Slot is id − 88, so the previous link is slot id − 89: id 120 follows slot 31 (the
            // head, id 119), id 121 follows slot 32.
            int previous = this.type - 88 - 1;

            // A shift register through worldVX ← worldVY ← money ← the previous link's angle, so
            // each link uses the angle its predecessor had two frames earlier and the chain waves
            // with a delay.
            this.worldVX = this.worldVY;
            this.worldVY = this.money;
            this.money = chr[previous].worldVX;

            if (this.count < 48) {
                this.screenX = chr[previous].screenX;
                this.screenY = chr[previous].screenY;
            } else if (this.count < 112) {
                // The link hangs on the opposite side of the angle (+128 of 256); its distance
                // grows by 1 every 4 frames from frame 48, reaching 15 at frame 111 and 16 from
                // frame 112.
                this.screenX = chr[previous].screenX + COS_TABLE[(this.worldVX + 128) % 256] * ((this.count - 48) >> 2);
                this.screenY = chr[previous].screenY + SIN_TABLE[(this.worldVX + 128) % 256] * ((this.count - 48) >> 2);
            } else {
                this.screenX = chr[previous].screenX + COS_TABLE[(this.worldVX + 128) % 256] * 16;
                this.screenY = chr[previous].screenY + SIN_TABLE[(this.worldVX + 128) % 256] * 16;
            }
            // Only the chain tips (ids 128 and 138) shoot, from frame 128 while their y is in
            // 0–200, every 20 / (level + 1) frames (20 at level 0, 4 at level 4), or whenever the
            // two delayed angles differ in sign, i.e. the swing has just crossed zero.
            if (((this.type == 128) || (this.type == 138)) &&
                    (((this.count % (20 / (level + 1))) == 0) || ((this.worldVX * this.worldVY) < 0)) &&
                    (this.count >= 128) && (mcrIsBetween(0, this.screenY, mcrITOF(200)))) {
                ChrEnemyShot.create(9, this.worldX, this.worldY, chrOpaOpa.worldX, chrOpaOpa.worldY);
            }

            if (this.count == 112) {
                this.isNoDamage = false;
            }
        }
        // ボス4 -> 壁
        if (mcrIsBetween(89, this.type, 118)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                int piece = this.type - 89;
                // Wall tiles sit on a 6-column grid of 16 by 15, starting 40 left and 30 up from
                // the leader.
                this.screenX = chr[0].screenX + mcrITOF((16 * (piece % 6)) - 40);
                this.screenY = chr[0].screenY + mcrITOF((15 * (piece / 6)) - 30);
            }
        }
        // ボス5 -> クラゲ
        if (this.type == 139) {
            // Id 139 is the tree root: its sideways speed from reinit stops at frame 330; from
            // frame 721 it chases the player on both axes and can be hit whatever its children's
            // state.
            if (this.count == 330) {
                this.worldVX = 0;
            }
            if (this.count > 720) {
                // Speed is (count − 600) / 200, so the chase starts at 121/200 of a unit at frame
                // 721 rather than at zero.
                this.worldVX = ((chrOpaOpa.screenX < this.screenX) ? -1 : 1) * (mcrITOF(1) * (this.count - 600) / 200);
                this.worldVY = ((chrOpaOpa.screenY < this.screenY) ? -1 : 1) * (mcrITOF(1) * (this.count - 600) / 200);
                this.isNoDamage = false;
            } else if (this.isNoDamage) {
                // The root stays immune while either child (slots 1 and 2, ids 140–141) is alive
                // and becomes damageable once both are gone.
                this.isNoDamage = chr[1].needCheck || chr[2].needCheck;
            } else {
                // Once exposed it waves with a 24-frame COS period, scaled by −2 × (4 − 0) = −8,
                // and adds one unit per frame toward the player's y.
                this.worldVY = ((((this.type - 139) & 1) - 2) * COS_TABLE[((this.count - 1) % 24) * 256 / 24] * (4 - this.dir)) +
                        ((chrOpaOpa.screenY > this.screenY) ? mcrITOF(1) : mcrITOF(-1));
                // Shot spacing drops with level: 4 frames at level 0 or 1, 2 at level 4.
                int interval = (4 - (level >> 1));

                // It fires on each multiple of interval except every eighth one, so there is a gap
                // in each burst; shot type 13 − dir is 13 for the root.
                if (((this.count % interval) == 0) && ((this.count % (interval << 3)) != 0)) {
                    ChrEnemyShot.create(13 - this.dir, this.worldX, this.worldY, chrOpaOpa.worldX,
                            chrOpaOpa.worldY + mcrITOF(FantasyZone.rnd(63) - 31));
                }
            }
            this.screenX += this.worldVX;
            this.screenY += this.worldVY;
        }
        // ボス5 -> クラゲ
        if (mcrIsBetween(140, this.type, 153)) {
            // Odd slots swing one way (+1) and even slots the other (−1), with amplitude 4 −
            // depth, so deeper nodes wave less.
            this.worldVY = ((((this.type - 139) & 1) * 2) - 1) * COS_TABLE[(((this.count - 1) % 24) * 256 / 24)] * (4 - this.dir);

            if (this.count == 330) {
                this.worldVX = 0;
            }
            if (this.count > 720) {
                this.worldVX = ((chrOpaOpa.screenX < this.screenX) ? -1 : 1) * (mcrITOF(1) * (this.count - 600) / 200);
                this.worldVY = ((chrOpaOpa.screenY < this.screenY) ? -1 : 1) * (mcrITOF(1) * (this.count - 600) / 200);
                this.isNoDamage = false;
            } else if (!this.isNoDamage || ((!chr[(this.type - 139) * 2 + 1].needCheck) && (!chr[(this.type - 139) * 2 + 2].needCheck))) {
                int interval = (8 - (level >> 1));

                // interval is 8 − (level >> 1); every (5 − depth)-th multiple is skipped, so a
                // depth-1 node skips every fourth shot and a depth-3 leaf every second.
                if (((this.count % interval) == 0) && ((this.count % (interval * (5 - this.dir))) != 0)) {
                    ChrEnemyShot.create(13 - this.dir, this.worldX, this.worldY, chrOpaOpa.worldX,
                            chrOpaOpa.worldY + mcrITOF(FantasyZone.rnd(63) - 31));
                }
            }
            if (this.isNoDamage) {
                this.isNoDamage = false;

                // Scans the whole next tree level, slots 2^(dir+1) − 1 to 2^(dir+2) − 2: for depth
                // 1 that is slots 3–6, so a node is exposed only when every node one level down is
                // gone, not only its own children.
                for (i = (1 << (this.dir + 1)) - 1; i < ((1 << (this.dir + 2)) - 1); i++) {
                    this.isNoDamage |= chr[i].needCheck;
                }
            }

            this.screenX += this.worldVX;
            this.screenY += this.worldVY;
        }
        // ボス5 -> 防御
        if (mcrIsBetween(154, this.type, 173)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                int piece = this.type - 154;
                // Guard pieces sit on a 4-column grid of 14 by 15, starting 21 left and 30 up.
                this.screenX = chr[0].screenX + mcrITOF((14 * (piece % 4)) - 21);
                this.screenY = chr[0].screenY + mcrITOF((15 * (piece / 4)) - 30);
            }
        }
        // ボス5 -> 瞬き
        if (this.type == 174) {
            // 進む
            if (this.count <= 50) {
                // Enters from x −80 at 4 units per frame for 50 frames, then waits until frame 85.
                this.screenX += this.worldVX;
            } else {
                // 待つ
                if (this.count >= 85) {
                    // 開く
                    if (++this.dir >= 5) {
                        // dir is the eye-opening counter: from frame 85 it rises by one per frame
                        // and the eye becomes damageable at 5; checkDie sets it back to −5, so
                        // each hit keeps the eye shut for 10 frames.
                        this.isNoDamage = false;
                    }
                    // 縮む
                    if (++this.money == 256) {
                        // money is used as a 256-frame timer here: each time it wraps, level rises
                        // by 1, up to ENEMY_BOSS_LEVEL_MAX, so the other attacks get faster while
                        // this part survives.
                        if (++level > ENEMY_BOSS_LEVEL_MAX) {
                            level = ENEMY_BOSS_LEVEL_MAX;
                        }
                        this.money = 0;
                    }
                }
            }
        }
        // ボス6 -> シャレ
        if (mcrIsBetween(175, this.type, 204)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                // The 5 rings have radii 28, 56, 84, 112 and 140.
                int radius = ((this.type - 175) % 5) * 28 + 28;

                if (this.count < 70) {
                    // Before frame 70 each ring is pushed out by 16 per remaining frame (1120
                    // extra at frame 0), so the pieces fly in; from frame 90 they turn.
                    radius += ((70 - this.count) << 4);
                } else if ((this.count >= 90) && ((this.count % 4) != 0)) {
                    // The turn skips every fourth frame and moves 1 + level / 2 steps, plus 1 more
                    // when level and count are both odd.
                    this.dir = (this.dir + 1 + (level / 2) + ((level & this.count) & 1)) % 256;
                }
                this.screenX = chr[0].screenX + COS_TABLE[this.dir] * radius;
                this.screenY = chr[0].screenY + SIN_TABLE[this.dir] * radius;
            }
        }
        // ボス6
        if (this.type == 205) {
            this.screenX += this.worldVX;
            this.screenY += this.worldVY;

            // dir is a three-state cycle: 0 moves toward the player, 1 opens with a 56 by 44
            // hitbox, 2 closes and waits; count restarts at 0 on each change.
            switch (this.dir) {
                case 0:
                    // The move lasts exactly 26 − level frames, the same divisor used when the
                    // velocity was set, so it arrives about where the player was when case 2 aimed
                    // it.
                    if (this.count == 26 - level) {
                        this.worldVX = 0;
                        this.worldVY = 0;

                        this.dir = 1;
                        this.count = 0;
                    }
                    break;
                case 1:
                    // The hitbox exists only while dir is 1 and lasts while count is at most 10 −
                    // (level >> 2), e.g. 11 frames at level 0 and 6 frames at level 20.
                    this.collisionWidth = mcrITOF(56);
                    this.collisionHeight = mcrITOF(44);
                    if (this.count > 10 - (level >> 2)) {
                        this.collisionWidth = 0;
                        this.collisionHeight = 0;

                        this.dir = 2;
                        this.count = 0;
                    }
                    break;
                case 2:
                    if (this.count > 10 - (level >> 2)) {
                        // level rises once per full cycle up to 20, so 26 − level stays at 6 or
                        // more and the divisor below is never zero.
                        if (level < 20) {
                            level++;
                        }
                        // Aims at the player's current position by integer division, so any
                        // remainder is dropped and it may stop a little short.
                        this.worldVX = (chrOpaOpa.screenX - this.screenX) / (26 - level);
                        this.worldVY = (chrOpaOpa.screenY - this.screenY) / (26 - level);

                        this.dir = 0;
                        this.count = 0;
                    }
                    break;
            }

            // Damage is taken only during the open state.
            this.isNoDamage = (this.dir != 1);
        }
        // ボス7
        if (mcrIsBetween(206, this.type, 235)) {
            if (this.isWorldView) {
                actExplode();
            } else {
                // Pieces follow the phase of the leader (id 205, slot 0): in the move phase the
                // offset scales from 3× at count 0 down to exactly 1× at count 26 − level.
                int offset = 6 * (this.type - 206);

                if (chr[0].dir == 0) {
                    this.screenX = chr[0].screenX + (mcrITOF(BOSS7_TABLE[offset + 4]) * (39 - 26 * chr[0].count / (26 - level))) / 13;
                    this.screenY = chr[0].screenY + (mcrITOF(BOSS7_TABLE[offset + 5]) * (39 - 26 * chr[0].count / (26 - level))) / 13;
                } else if (chr[0].dir == 1) {
                    // While the leader is open the pieces sit at their exact table offsets.
                    this.screenX = chr[0].screenX + mcrITOF(BOSS7_TABLE[offset + 4]);
                    this.screenY = chr[0].screenY + mcrITOF(BOSS7_TABLE[offset + 5]);
                } else {
                    // While closing the offset grows from 1× back out; at level 0 the phase ends
                    // after count 10, where the factor is (5 + 10) / 5 = 3, matching the start of
                    // the next move phase.
                    this.screenX = chr[0].screenX + (mcrITOF(BOSS7_TABLE[offset + 4]) * (5 + 10 * chr[0].count / (10 - (level >> 2)))) / 5;
                    this.screenY = chr[0].screenY + (mcrITOF(BOSS7_TABLE[offset + 5]) * (5 + 10 * chr[0].count / (10 - (level >> 2)))) / 5;
                }
            }
        }
        // ボス7 -> エイリアン
        if (mcrIsBetween(236, this.type, 241)) {
            // 画面右外から進入中
            if (this.screenX > mcrITOF(240)) {
                // An alien only enters once the alien in the next slot up is gone, so they come in
                // from the highest id down, matching level, which dead lowers by one per kill.
                if (chr[this.type - 236 + 1].needCheck == false) {
                    this.screenX -= mcrITOF(4);
                    // While entering it moves left 4 per frame and stamps its sprite into
                    // background image 0, so a trail is drawn; reinitAlien repaints that image to
                    // erase all trails.
                    GraphicsUtil.drawRegion1(Map.imgBackground[0].getGraphics(), Map.imgBaseBoss[7], 48, 0, 8, 8,
                            GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER // エイリアン
                    );
                }
            } else {
                // Entry stops at x 240, which together with y 88 is a multiple of 8, so the alien
                // begins exactly on a maze crossing.
                this.isNoDamage = false;
                // 停止時間が終わったら
                if (this.count > 0) {
                    // 道を歩く : X2、1倍
                    for (i = 1; i >= 0; i--) {
                        // Two steps per frame, each of 8, 4 or 2 units for ids 236–237, 238–239
                        // and 240–241; every size divides 8, so the steps always land exactly on
                        // the next crossing.
                        int tmpCount = mcrITOF(8) >> ((this.type - 236) / 2);

                        this.screenX += DIR_X[this.dir] * tmpCount;
                        this.screenY += DIR_Y[this.dir] * tmpCount;

                        // 交差点
                        if (((this.screenX % mcrITOF(8)) == 0) && ((this.screenY % mcrITOF(8)) == 0)) {
                            // 方向転換
                            tmpCount = this.dir;
                            // tmpCount now holds the old direction, and worldVX/worldVY, unused as
                            // velocity by aliens, hold the current grid cell (pixels / 8) for the
                            // ALIEN_WAY lookups.
                            this.worldVX = mcrFTOI(this.screenX) / 8;
                            this.worldVY = mcrFTOI(this.screenY) / 8;

                            // 追いかけ(X軸) ||  (Y軸)
                            if (this.type == 236) {
                                // Id 236 turns toward the player's row when moving sideways and it
                                // has passed the player's x or the next cell is blocked, and
                                // toward the player's column in the vertical case.
                                if (DIR_X[this.dir] != 0) {
                                    if ((((this.screenX - chrOpaOpa.screenX) * DIR_X[this.dir]) > 0) ||
                                            ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = ((this.screenY > chrOpaOpa.screenY) ? 1 : 3);
                                    }
                                } else {
                                    if (((((this.screenY - chrOpaOpa.screenY) * DIR_Y[this.dir]) > 0) ||
                                            ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]])) {
                                        this.dir = ((this.screenX > chrOpaOpa.screenX) ? 2 : 0);
                                    }
                                }
                            }
                            // 追いかけ(X軸) ||  (Y軸)
                            if (this.type == 237) {
                                // Id 237 turns from sideways only when blocked; from vertical it
                                // turns when level with or past the player's y, or when blocked.
                                if (DIR_X[this.dir] != 0) {
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = ((this.screenY > chrOpaOpa.screenY) ? 1 : 3);
                                    }
                                } else {
                                    if ((((this.screenY - chrOpaOpa.screenY) * DIR_Y[this.dir]) >= 0) ||
                                            ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = ((this.screenX > chrOpaOpa.screenX) ? 2 : 0);
                                    }
                                }
                            }

                            //複雑に移動
                            if (this.type == 238) {
                                // Id 238 follows a fixed route by step count in money: within
                                // 8–183 and 266–402 the route repeats every 44 crossings, and the
                                // remaining bands each set one direction.
                                if (this.money == 0) {
                                    this.dir = 1;
                                } else if (mcrIsBetween(8, this.money, 183)) {
                                    switch ((this.money - 8) % 44) {
                                        case 0:
                                        case 22:
                                            this.dir = 2;
                                            break;
                                        case 3:
                                            this.dir = 3;
                                            break;
                                        case 25:
                                            this.dir = 1;
                                            break;
                                    }
                                } else if (mcrIsBetween(184, this.money, 223)) {
                                    switch (this.money - 184) {
                                        case 0:
                                        case 20:
                                            this.dir = 2;
                                            break;
                                        case 1:
                                            this.dir = 3;
                                            break;
                                        case 21:
                                            this.dir = 1;
                                            break;
                                    }

                                } else if (mcrIsBetween(224, this.money, 266)) {
                                    switch (this.money - 224) {
                                        case 1:
                                        case 23:
                                            this.dir = 0;
                                            break;
                                        case 4:
                                            this.dir = 3;
                                            break;
                                        case 24:
                                            this.dir = 1;
                                            break;
                                    }
                                } else if (this.money < 403) {
                                    switch ((this.money - 266) % 44) {
                                        case 1:
                                        case 25:
                                            this.dir = 0;
                                            break;
                                        case 6:
                                            this.dir = 3;
                                            break;
                                        case 26:
                                            this.dir = 1;
                                            break;
                                    }

                                } else if (this.money < 404) {
                                    this.dir = 1;
                                } else if (this.money < 431) {
                                    this.dir = 2;
                                } else if (this.money < 453) {
                                    this.dir = 3;
                                } else if (this.money < 460) {
                                    this.dir = 0;
                                } else if (this.money < 461) {
                                    this.dir = 1;
                                } else {
                                    // After the scripted route, id 238 turns when the way ahead is
                                    // blocked: to dir 0 if moving vertically, else to dir 1.
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = ((DIR_X[this.dir] == 0) ? 0 : 1);
                                    }

                                    // 逃がさない
                                    if (ALIEN_WAY[(this.worldVY - 1) * 31 + this.worldVX] == false) {
                                        // Whenever the cell at row y − 1 in the grid is still open
                                        // it forces dir 1, overriding the turn above.
                                        this.dir = 1;
                                    }
                                }

                                // money counts crossings for id 238, so route positions are
                                // measured in crossings, not frames.
                                this.money++;
                            }
                            if (this.type == 239) {
                                // Id 239 switches direction on every third step, alternating dir 1
                                // and 0; between switches it keeps going until blocked, then turns
                                // to dir 1 (even count) or 2 (odd count) and only then advances
                                // the counter.
                                if ((this.money % 3) == 0) {
                                    this.dir = ((this.money % 6) == 0) ? 1 : 0;
                                    this.money++;
                                } else if ((this.money & 1) == 0) {
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = 1;
                                        this.money++;
                                    }
                                } else {
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = 2;
                                        this.money++;
                                    }
                                }
                            }
                            if (this.type == 240) {
                                // Id 240 uses the same scheme on a 6-step period, alternating dir
                                // 1 and 3.
                                if ((this.money % 6) == 0) {
                                    this.dir = ((this.money % 12) == 0) ? 1 : 3;
                                    this.money++;
                                } else if ((this.money & 1) == 0) {
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = 1;
                                        this.money++;
                                    }
                                } else {
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = 2;
                                        this.money++;
                                    }
                                }
                            }

                            // 謎の移動
                            if (this.type == 241) {
                                // Id 241 alternates: on even counts it heads dir 1, on odd counts
                                // it keeps going until blocked, then takes dir 2.
                                if ((this.money & 1) == 0) {
                                    this.dir = 1;
                                    this.money++;
                                } else {
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        this.dir = 2;
                                        this.money++;
                                    }
                                }
                            }

                            // 通った道を塞ぐ
                            ALIEN_WAY[this.worldVY * 31 + this.worldVX] = true;

                            // 転換不可ならば
                            if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                // If the chosen way is blocked it tries (dir + 2) % 4, the
                                // direction two places on, which is the opposite one by the
                                // rotation table in draw.
                                this.dir = (this.dir + 2) % 4;
                                // 直進不可ならば
                                if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                    // Then it falls back to the direction it came in with.
                                    this.dir = tmpCount;
                                    // 直進不可ならば
                                    if (ALIEN_WAY[(this.worldVY + DIR_Y[this.dir]) * 31 + this.worldVX + DIR_X[this.dir]]) {
                                        // With all three blocked the alien is trapped: 0xff damage
                                        // exceeds any alien's hp, so it dies if it is damageable,
                                        // and the step loop ends.
                                        checkDie(0xff);
                                        break;
                                    }
                                }
                            }

                            // 交差点変化
                            if (this.dir != tmpCount) {
                                // After a turn the alien pauses 3 frames and the second step of
                                // this frame is skipped by the break below.
                                this.count = -3; // 曲がり角で少し停止する

                                // The corner tile depends on the (new, old) direction pair: (1,2)
                                // and (0,3) use source x 48, (3,2) and (0,1) use 56, (2,1) and
                                // (3,0) use 64, any other pair 72, all from source row 8.
                                if (((this.dir == 1) && (tmpCount == 2)) || ((this.dir == 0) && (tmpCount == 3))) {
                                    tmpCount = 48;
                                } else if (((this.dir == 3) && (tmpCount == 2)) || ((this.dir == 0) && (tmpCount == 1))) {
                                    tmpCount = 56;
                                } else if (((this.dir == 2) && (tmpCount == 1)) || ((this.dir == 3) && (tmpCount == 0))) {
                                    tmpCount = 64;
                                } else {
                                    tmpCount = 72;
                                }
                                GraphicsUtil.drawRegion1(Map.imgBackground[0].getGraphics(), Map.imgBaseBoss[7], tmpCount, 8, 8, 8,
                                        GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
                                        Graphics.VCENTER | Graphics.HCENTER
                                );
                                break;
                            }

                            // Going straight stamps an 8 by 8 trail tile into the background: x 48
                            // for horizontal travel (DIR_Y 0), 56 for vertical.
                            GraphicsUtil.drawRegion1(Map.imgBackground[0].getGraphics(), Map.imgBaseBoss[7],
                                    ((DIR_Y[this.dir] == 0) ? 48 : 56), 0, 8, 8,
                                    GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
                                    Graphics.VCENTER | Graphics.HCENTER
                            );
                        }
                    }
                }
            }
        }

        // Falling debris keeps its world position and follows map scrolling; every other part has
        // just set its screen position and takes the world position from it.
        if (this.isWorldView) {
            this.screenX = map.getScreenX(this.worldX);
            this.screenY = map.getScreenY(this.worldY);
        } else {
            this.worldX = map.getWorldX(this.screenX);
            this.worldY = map.getWorldY(this.screenY);
        }
        // Runs after the sync so the hitbox matches this frame's final position.
        setCollision();
    }

    /**
     * Moves a piece launched by explode: it holds still for 8 frames, then falls under gravity and
     * is removed once below a world-y limit.
     */
    public void actExplode() {
        if (this.count > 8) {
            this.worldX += this.worldVX;
            this.worldY += this.worldVY;
            // Gravity adds mcrITOF(6) >> 2, one and a half units, to the fall speed each frame.
            this.worldVY += (mcrITOF(6) >> 2);
            // On the stage where the stage number modulo 8 is 7, pieces vanish below y 220 without
            // a coin; elsewhere they drop a coin at y 184 carrying their money and velocity.
            if ((map.stage % 8) == 7) {
                if (this.worldY > mcrITOF(220)) {
                    this.needCheck = false;
                }
            } else {
                if (this.worldY > mcrITOF(184)) {
                    ChrCoin.create(this.money, this.worldX, this.worldY, this.worldVX, this.worldVY);
                    this.needCheck = false;
                }
            }
        }
    }

    /**
     * Resets the maze to open space with a blocked border, repaints background image 0 from the
     * base image to erase the trails, and with isDamage respawns the alien in slot level.
     */
    public static void reinitAlien(boolean isDamage) {
        for (int x = 30; x >= 0; x--) {
            for (int y = 24; y >= 0; y--) {
                // Only column 0, column 30, row 0 and row 24 start blocked; every inner cell
                // starts open.
                ALIEN_WAY[y * 31 + x] = (x == 0) || (x == 30) || (y == 0) || (y == 24);
            }
        }

        Map.imgBackground[0].getGraphics().drawImage(Map.imgLastBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (isDamage) {
            // x 272 is outside the 240 entry line, so the respawned alien re-enters from the
            // right, immune, facing dir 2, with count 0 and its step counter cleared.
            chr[level].screenX = mcrITOF(272);
            chr[level].screenY = mcrITOF(88);
            chr[level].worldVX = 0;
            chr[level].worldVY = 0;
            chr[level].dir = 2;

            chr[level].score = 0;
            chr[level].money = 0;
            chr[level].isWorldView = false;

            chr[level].count = 0;
            chr[level].isDead = false;
            chr[level].needCheck = true;
            chr[level].isNoDamage = true;
        }
    }

    /**
     * Draws this part for the current frame; parts with no branch here, or intact pieces other
     * than the one that draws the whole body, draw nothing.
     */
    public void draw() {
        Image img;

        // On the stage where the stage number modulo 8 is 7 each boss uses its own image; on every
        // other stage all bosses draw from image 1.
        if ((map.stage % 8) == 7) {
            img = Map.imgBaseBoss[map.boss];
        } else {
            img = Map.imgBaseBoss[1];
        }

        // ボス1
        if (this.type == 0) {
            // Picks a damage frame that rises then falls: with hpMax 20, hp 20 gives 19 × 5 / 20 =
            // 4, folded to 0; hp 12 gives 2; hp 1 gives 0.
            int frame = ((this.hp - 1) * 5 / this.hpMax);

            if (frame > 2) {
                frame = 4 - frame;
            }
            // While immune it draws three stacked tiles 8 apart; when open it draws only two,
            // pushed 9 above and below.
            if (this.isNoDamage) {
                drawRegion(img, frame * 8, 86, 8, 8, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY) - 8, Graphics.VCENTER | Graphics.HCENTER);
                drawRegion(img, frame * 8, 86, 8, 8, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY) + 0, Graphics.VCENTER | Graphics.HCENTER);
                drawRegion(img, frame * 8, 86, 8, 8, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY) + 8, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                drawRegion(img, frame * 8, 86, 8, 8, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY) - 9, Graphics.VCENTER | Graphics.HCENTER);
                drawRegion(img, frame * 8, 86, 8, 8, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY) + 9, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        // ボス1 -> 破壊される瓦礫
        if (mcrIsBetween(1, this.type, 20)) {
            if (this.isWorldView) {
                // Once flying, each rubble piece draws its own 19 by 18 tile from its grid
                // position; while intact only id 1 draws the whole 80 by 84 body, from its own
                // position 9 left and 8 up.
                drawRegion(img, 16 * ((this.type - 1) % 4), 17 * ((this.type - 1) / 4),
                        19, 18, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
            } else {
                if (this.type == 1) {
                    drawRegion(img, 0, 0, 80, 84, GU_TRANS_NONE, mcrFTOI(this.screenX) - 9, mcrFTOI(this.screenY) - 8, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // ボス2 -> 金
        if (mcrIsBetween(42, this.type, 49)) {
            drawRegion(img, 0, 72, 30, 25, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }
        // ボス2 -> ネジ
        if (mcrIsBetween(50, this.type, 57)) {
            // Screw rows by damage: hp 10 uses row 0, hp 5–9 row 1, hp 1–4 row 2.
            drawRegion(img, 0, 98 + 19 * (2 - (this.hp * 2 / this.hpMax)), 21, 19, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }
        // ボス2
        if (mcrIsBetween(24, this.type, 41)) {
            // The whole half body is drawn by ids 24 and 33 only, while intact and for the first 8
            // frames after explode (when actExplode has not yet moved the pieces); after that each
            // piece draws its own table rectangle.
            if (!this.isWorldView || this.count <= 8) {
                int OffsetY = 0;
                int OffsetX = 0;

                if (this.type == 33) {
                    // The mirrored half (id 33) is drawn 12 further left.
                    OffsetX = 12;
                }
                if ((this.type == 24) || (this.type == 33)) {
                    drawRegion(img, 0, 0, 30, 71,
                            (this.dir == 0) ? GU_TRANS_NONE : GU_TRANS_MIRROR, mcrFTOI(this.screenX) - 8 - OffsetX, mcrFTOI(this.screenY) - 8,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                int row = (this.type - 24) % 9;
                drawRegion(img, BOSS2_TABLE[row * 6 + 0], BOSS2_TABLE[row * 6 + 1], BOSS2_TABLE[row * 6 + 2], BOSS2_TABLE[row * 6 + 3],
                        (((this.dir == 0) ? GU_TRANS_NONE : GU_TRANS_MIRROR)),
                        mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER
                );
            }
        }

        // ボス3 -> 本体
        if (mcrIsBetween(59, this.type, 67)) {
            // With hpMax 36 the frame is 3 − hp / 12: 0 at full, then 1, 2, 3; bit 1 picks the
            // column and bit 0 the row of a 2 by 2 sheet.
            int frame = 3 - (this.hp * 3 / this.hpMax);
            drawRegion(img, ((frame / 2) & 1) * 24, 87 + (frame & 1) * 8, 24, 8, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }

        // ボス3 -> ティク(Ticks)
        if (mcrIsBetween(68, this.type, 87)) {
            int piece = this.type - 68;
            drawRegion(img, (piece % 4) * 16, (piece / 4) * 17, 16, 18, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }

        // ボス4 -> ミサイル
        if (((this.type == 128) || (this.type == 138)) && (this.count >= 64)) {
            // Tip frames from count 64: 0 at full hp (hp / hpMax is 1 only then), 1 when damaged,
            // 2 when dead; dead missiles keep needCheck, so they still draw.
            int frame = (this.hp > 0) ? (1 - (this.hp / this.hpMax)) : 2;
            drawRegion(img, 50 + ANIME_3_LOOP[(this.count / 4) % 4] * 32, frame * 25, 32, 25, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
                    Graphics.VCENTER | Graphics.HCENTER
            );
        }

        // ボス4 -> 壁
        if (this.type >= 89) {
            if (mcrIsBetween(89, this.type, 118)) {
                int column = (this.type - 89) % 6;

                if (this.dir == 0) {
                    column = 5 - column;
                }
                int row = (this.type - 89) / 6;
                drawRegion(img, column * 16, row * 15, 16, 16, ((this.dir == 2) ? GU_TRANS_NONE : GU_TRANS_MIRROR),
                        mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER
                );
            }
            if ((mcrIsBetween(119, this.type, 127)) || (mcrIsBetween(129, this.type, 137))) {
                int frame = (this.hp > 0) ? (1 - this.hp / this.hpMax) : 2;
                drawRegion(img, 148, frame * 25 + 2, 24, 25, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY) - 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        // ボス5 -> クラゲ
        if (mcrIsBetween(140, this.type, 141)) {
            // Frame is 2 − 2·hp/hpMax: full hp gives 0, at least half gives 1, less than half
            // gives 2; bit 0 picks the column and bit 1 the row.
            int frame = 2 - 2 * this.hp / this.hpMax;
            drawRegion(img, 58 + (frame & 1) * 30, 76 + ((frame & 2) >> 1) * 38, 30, 38, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
                    Graphics.VCENTER | Graphics.HCENTER
            );
        }
        if (mcrIsBetween(142, this.type, 145)) {
            int frame = 2 - 2 * this.hp / this.hpMax;
            drawRegion(img, 88 + (frame & 1) * 14, 114 + ((frame & 2) >> 1) * 18, 14, 18, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
                    Graphics.VCENTER | Graphics.HCENTER
            );
        }
        if (mcrIsBetween(146, this.type, 153)) {
            int frame = 2 - 2 * this.hp / this.hpMax;
            drawRegion(img, 102, 132 + frame * 9, 9, 9, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }

        // ボス5 -> 防御
        if (mcrIsBetween(154, this.type, 173)) {
            // Guard frame follows the root's (slot 0) health, with 1 added to hp and hpMax: hp 32
            // of 32 gives 0, hp 0 gives 2 − 2 / 33 = 2.
            int frame = 2 - 2 * (chr[0].hp + 1) / (chr[0].hpMax + 1);
            int piece = this.type - 154;
            drawRegion(img, (frame & 1) * 58 + (piece % 4) * 14, ((frame & 2) >> 1) * 76 + (piece / 4) * 15, 15, 16, GU_TRANS_NONE,
                    mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER
            );
        }

        // ボス5 -> 瞬き
        if (this.type == 174) {
            // Body row by damage: with hpMax 12 it is 3 − hp / 4, so row 0 at full and row 3 below
            // 4 hp.
            drawRegion(img, 0, 14 * (3 - this.hp * 3 / this.hpMax), 14, 14, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
            // The pointer angle toward the player is rounded to multiples of 21 on the 256-step
            // circle and wobbles over 3 positions every 2 frames; the +11 adds 11 × 21 = 231
            // steps.
            int temp0 = (getAngle(this.screenX, this.screenY, chrOpaOpa.screenX, chrOpaOpa.screenY) / 21 + (this.count >> 1) % 3 + 11) * 21 % 256;
            drawRegion(img, 0, 136, 8, 8, GU_TRANS_NONE, mcrFTOI(this.screenX + mcrFTOI(COS_TABLE[temp0] * mcrITOF(3))),
                    mcrFTOI(this.screenY + mcrFTOI(SIN_TABLE[temp0] * mcrITOF(2))) + 1, Graphics.VCENTER | Graphics.HCENTER); // 自機カーソル
            if (this.isNoDamage) {
                // While shut, the lid frame follows dir: dir −5 gives 2, −3 gives 1, −1 gives 0, 1
                // gives 1, 3 gives 2; when open it is 3.
                temp0 = ((this.dir + 5) / 2) - 2;
                if (temp0 < 0) {
                    temp0 = -temp0;
                }
            } else {
                temp0 = 3;
            }
            drawRegion(img, 14, 14 * temp0, 14, 14, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }
        // ボス6 -> シャレ
        if (mcrIsBetween(175, this.type, 204)) {
            // Three-frame cycle, each frame held for 2 counts.
            drawRegion(img, 0, 56 + 26 * ((this.count >> 1) % 3), 26, 26, GU_TRANS_NONE, mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }

        // ボス7
        if (mcrIsBetween(206, this.type, 235)) {
            int offset = (this.type - 206) * 6;

            // Pieces draw separately unless the leader is open; exploded pieces draw separately
            // only from count 8, after actExplode starts moving them.
            if ((chr[0].dir != 1) || (this.isWorldView && (this.count >= 8))) {
                // The sheet row steps by 106 per damage level of the leader: with hpMax 72 it is 3
                // − hp / 24, so 0 at full and 3 below 24 hp.
                drawRegion(img,
                        BOSS7_TABLE[offset + 0], BOSS7_TABLE[offset + 1] + (106 * (3 - 3 * chr[0].hp / chr[0].hpMax)), BOSS7_TABLE[offset + 2],
                        BOSS7_TABLE[offset + 3], (this.dir == 2) ? GU_TRANS_NONE : GU_TRANS_MIRROR, mcrFTOI(this.screenX),
                        mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER
                );
            } else {
                if (this.type == 206) {
                    // While the leader is open and the pieces are intact, id 206 alone draws the
                    // whole face image chosen by the same damage level, and the other pieces draw
                    // nothing.
                    drawRegion(Map.imgFace[3 - 3 * chr[0].hp / chr[0].hpMax], 0, 0, 200, 100, GU_TRANS_NONE, mcrFTOI(this.screenX) - 12,
                            mcrFTOI(this.screenY) - 12, 0);
                }
            }
        }

        // ボス7 -> エイリアン
        if (mcrIsBetween(236, this.type, 241)) {
            // Maps dir 0–3 to rotate 90, none, rotate 270 and rotate 180.
            int[] rot = {5, 0, 6, 3};
            drawRegion1(img, 21, 4, 24, 24, rot[this.dir], mcrFTOI(this.screenX), mcrFTOI(this.screenY), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Draws onto the frame graphics FantasyZone.gcFrame.gc instead of the background image that
     * act stamps the trails into.
     */
    public void drawRegion1(Image img, int sx, int sy, int w, int h, int transform, int tx, int ty, int anchor) {
        GraphicsUtil.drawRegion1(FantasyZone.gcFrame.gc, img, sx, sy, w, h, transform, tx, ty, anchor);
    }

    /**
     * Applies damage unless the part is immune; a part whose hp reaches 0 or below is clamped to 0
     * and handed to dead.
     */
    public void checkDie(int damage) {
        if (!this.isNoDamage) {
            // 瞬き
            if (this.type == 174) {
                // The eye loses exactly 1 hp whatever the damage, and shuts for 10 frames through
                // dir −5.
                this.hp--;
                this.dir = -5;
                this.isNoDamage = true;
            }
            // ボス6
            else if (this.type == 205) {
                // Id 205 ignores a damage value of 0xff.
                if (damage != 0xff) {
                    this.hp -= damage;
                }
            } else {
                this.hp -= damage;
            }

            if (this.hp <= 0) {
                this.hp = 0;
                dead();
            }
        }
    }

    /**
     * Ends a part: missiles (ids 119–138) keep needCheck so their chain and death frame remain,
     * while every other part is dropped; the part's score goes to the player.
     */
    private void dead() {
        this.needCheck = mcrIsBetween(119, this.type, 138);
        chrOpaOpa.addScore(this.score);
        // Each body segment killed makes the surviving segments' sweep faster, up to level 9.
        if ((mcrIsBetween(59, this.type, 67)) && (level < 9)) {
            level++;
        }
        // Lowers level to the next alien's slot and resets the maze and trails; the next alien,
        // waiting outside the entry line, enters because its higher neighbour is now gone.
        if (mcrIsBetween(236, this.type, 241)) {
            level--;
            reinitAlien(false);
        }
    }
}
