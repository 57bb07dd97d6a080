/*
 * Manages a fixed pool of enemy objects: create claims the first inactive slot and reinit sets its
 * start position, velocity, state and coin value by enemy type. Each frame act moves the enemy,
 * refreshes its collision box, runs the movement routine chosen by type, and after 20 frames drops
 * it once it leaves a window around the screen. draw picks a sprite strip by type, and checkDie
 * and dead award score and an explosion. A coin drops only when the enemy's group counter reaches
 * zero or its group is 0. The static chr and group arrays are shared by every instance, and the
 * chrOpaOpa, map and trig tables come from Chr.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChrEnemy extends Chr
{
    /**
     * Shared enemy pool; needCheck on each slot marks it active, and an inactive slot is free for
     * create to reuse.
     */
    public static ChrEnemy[] chr;
    /**
     * Count of live enemies per groupID, raised in reinit and lowered in dead, so the last kill of
     * a group can be detected.
     */
    public static int[] group;

    /**
     * Passed as level - 1 to every ChrEnemyShot.create call; create adds the stage-based bonus to
     * it.
     */
    public int level;
    /**
     * Frame index into the type's sprite strip; draw uses anime * width as the source x.
     */
    public int anime;
    /**
     * Transform value handed to drawRegion; the routines use 0 and 2 to flip with dir, and some
     * use small lookup tables.
     */
    public int animeTrans;
    /**
     * Phase of the per-type state machine; routines advance it and reset stateCount on each
     * change.
     */
    public int state;
    /**
     * Frames spent in the current state; act increments it before the routine runs, so the first
     * frame of a state sees 1.
     */
    public int stateCount;
    /**
     * Index into group; 0 is treated by dead as an ungrouped enemy that always drops its coin.
     */
    public int groupID;
    /**
     * Copy of the spawn param for most types; depending on type it staggers timing within a group,
     * indexes DIR_X/DIR_Y, or holds flag bits.
     */
    public int number;

    public static final int FRAME_WAIT = 70;
    public static final int GU_TRANS_MIRROR = 2;
    /**
     * Coin value handed to ChrCoin, looked up with map.stage % 8.
     */
    public static final int[] ENEMY_MONEY = {
        2, 2, 3, 3, 3, 4, 4
    };
    /**
     * Four bytes per type: sprite width, sprite height, collision width, collision height, read as
     * ENEMY_PARAM[type * 4 + k].
     */
    public static byte[] ENEMY_PARAM;
    /**
     * One sprite strip per drawn type, indexed by the base type that draw resolves.
     */
    public static Image[] imgEnemy;

    static
    {
        // The loops below fill slots 39 down to 0 and group holds 40 counters, so the pool code
        // walks exactly 40 entries.
        chr = new ChrEnemy[CHRENEMY_NUM_MAX];
        for (int i = 39; i >= 0; i--)
        {
            chr[i] = new ChrEnemy();
        }
        group = new int[40];
    }

    /**
     * Spawns one enemy if a slot is free; when all 40 are active the request is dropped without
     * notice.
     */
    public static void create(int groupID, int type, int level, int worldX, int worldY, int param)
    {
        // Spawning stops entirely once stageCount leads enemyCounter by more than 4285.
        if ((map.stageCount - map.enemyCounter) > 4285)
        {
            return;
        }
        // The lead adds one level per 1024: a lead of 3000 gives 3000 >> 10 = 2, and the largest
        // allowed lead 4285 gives 4.
        level += (map.stageCount - map.enemyCounter) >> 10;
        // Scans from slot 39 downward and takes the first inactive one; the break ensures only one
        // slot is filled.
        for (int i = 39; i >= 0; i--)
        {
            if (!chr[i].needCheck)
            {
                chr[i].reinit(groupID, type, level, worldX, worldY, param);
                break;
            }
        }
    }

    /**
     * Deactivates every slot and zeroes every group counter, so the next spawns start from empty
     * groups.
     */
    public static void clearAll()
    {
        int i;
        for (i = 39; i >= 0; i--)
        {
            chr[i].needCheck = false;
        }
        for (i = 39; i >= 0; i--)
        {
            group[i] = 0;
        }
    }

    /**
     * Debug aid that draws the collision box of each active enemy in the given color.
     */
    public static void drawAllCollision(Graphics gc, int color)
    {
        for (int i = 39; i >= 0; i--)
        {
            if (chr[i].needCheck)
            {
                chr[i].drawCollision(gc, color);
            }
        }
    }

    /**
     * Resets every per-enemy field, then applies the type-specific setup; fields not set by a case
     * keep the defaults above, such as hp 1, score 100 and money 0.
     */
    private void reinit(int groupID, int type, int level, int worldX, int worldY, int param)
    {
        // Counted here, before any setup, so dead can later balance it; a child spawned by actRIK
        // also counts toward the same group.
        group[groupID]++;
        this.worldX = worldX;
        this.worldY = worldY;
        screenX = map.getScreenX(this.worldX);
        screenY = map.getScreenY(this.worldY);
        worldVX = 0;
        worldVY = 0;
        // Collision size comes from bytes 2 and 3 of the type's entry and is converted with
        // mcrITOF.
        collisionWidth = mcrITOF(ENEMY_PARAM[(type * 4) + 2]);
        collisionHeight = mcrITOF(ENEMY_PARAM[(type * 4) + 3]);
        // The enemy faces the other way from chrOpaOpa: dir 0 there gives 2 here, and any other
        // value gives 0.
        dir = (chrOpaOpa.dir == 0 ? 2 : 0);
        hp = 1;
        score = 100;
        money = 0;
        isWorldView = true;
        count = 0;
        needCheck = true;
        this.type = type;
        this.level = level;
        anime = 0;
        animeTrans = 0;
        state = 0;
        stateCount = 0;
        this.groupID = groupID;
        number = 0;
        switch (type)
        {
            case 0:
                // When dir is 2 the spawn point is reflected within mcrITOF(240), so screenX 40
                // becomes 200, and worldX is recomputed to match; most cases repeat this pattern.
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                // Type 0 starts with a unit velocity; actASM rescales it to speed 2 on its first
                // even frame.
                worldVX = DIR_X[dir];
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 2:
            case 24:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                worldVX = (DIR_X[dir] * mcrITOF(5));
                break;
            case 4:
                // Type 4 mirrors on dir 0 instead of dir 2, the reverse of the other cases.
                if (dir == 0)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                // With isWorldView off, act integrates velocity in screen space and derives world
                // position from it, so the enemy does not scroll with the map.
                isWorldView = false;
                break;
            case 5:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                // For these types number staggers the members of a group, delaying each one's
                // turns and shots by a few frames.
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 6:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 7:
            case 25:
                // Types 7 and 25 always start with dir 0 and no mirroring, with a diagonal
                // velocity that actKIR flattens after 5 frames.
                dir = 0;
                worldVX = mcrITOF(5);
                worldVY = mcrITOF(6);
                break;
            case 8:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 9:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                worldVX = (DIR_X[dir] * mcrITOF(3));
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 10:
            case 26:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 11:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 12:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                // Speed is half of mcrITOF(9); number holds param, which actPOT uses as the DIR_Y
                // index for its vertical motion.
                worldVX = ((mcrITOF(9) >> 1) * DIR_X[dir]);
                number = param;
                break;
            case 13:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 15:
                // Param 0 is a fresh spawn placed like the others; a nonzero param is a child made
                // by actRIK, which keeps the parent's position and takes dir from bit 0x08.
                if (param == 0)
                {
                    if (dir == 2)
                    {
                        screenX = mcrITOF(240) - screenX;
                        this.worldX = map.getWorldX(screenX);
                    }
                }
                else
                {
                    dir = ((param & 0x08) == 0) ? 0 : 2;
                }
                worldVX = (DIR_X[dir] * mcrITOF(3));
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                // A child starts in a later state chosen by its lowest flag bit: 0x01 gives state
                // 3, 0x02 state 2, 0x04 state 1, and none leaves state 0.
                if ((number & 0x01) != 0)
                {
                    state = 3;
                }
                else if ((number & 0x02) != 0)
                {
                    state = 2;
                }
                else if ((number & 0x04) != 0)
                {
                    state = 1;
                }
                break;
            case 16:
                if (dir == 2)
                {
                    // worldX is not recomputed here because both screen coordinates are offset
                    // first and converted together below.
                    screenX = mcrITOF(240) - screenX;
                }
                // param indexes DIR_X and DIR_Y, pushing the start point mcrITOF(6) out in that
                // direction; actSEA uses the same number as a quarter-turn phase offset.
                screenX += (DIR_X[param] * mcrITOF(6));
                screenY -= (DIR_Y[param] * mcrITOF(6));
                this.worldX = map.getWorldX(screenX);
                this.worldY = map.getWorldY(screenY);
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 17:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 18:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                worldVX = (DIR_X[dir] * mcrITOF(3));
                // Bit 0 of param picks state 1 or 3, which actSON uses only as the DIR_Y index
                // that sets the sign of its vertical wave.
                state = ((param & 0x01) == 0) ? 3 : 1;
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 19:
               if (dir == 2)
               {
                   screenX = mcrITOF(240) - screenX;
                   this.worldX = map.getWorldX(screenX);
               }
               // Type 19 also moves in screen space, like type 4.
               isWorldView = false;
               break;
            case 20:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                worldVX = (DIR_X[dir] * mcrITOF(3));
                number = param;
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 22:
                int[] ANGLE = {
                    8, 18, 34, 58, 72, 94, 110, 120
                };
                // param selects one of eight launch angles; params 0 to 3 face dir 0 and 4 to 7
                // face dir 2, and a param above 7 falls outside ANGLE.
                dir = (param <= 3) ? 0 : 2;
                param = ANGLE[param];
                worldVX = mcrFTOI(COS_TABLE[param] * mcrITOF(6));
                worldVY = mcrFTOI(SIN_TABLE[param] * mcrITOF(6));
                // The start point is set 29 steps back along the velocity, so 29 frames of this
                // velocity lead to screen point (120, 150).
                screenX = mcrITOF(120) - (worldVX * 29);
                screenY = mcrITOF(150) - (worldVY * 29);
                this.worldX = map.getWorldX(screenX);
                this.worldY = map.getWorldY(screenY);
                money = ENEMY_MONEY[map.stage % 8];
                break;
            case 23:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                money = ENEMY_MONEY[map.stage % 8];
                // Half of these spawns start moving vertically with dir 1 or 3 picked at random;
                // the rest start in state 2, moving horizontally in the reinit dir.
                if (FantasyZone.rnd(2) == 0)
                {
                    state = 0;
                    dir = (FantasyZone.rnd(2) == 0) ? 1 : 3;
                }
                else
                {
                    state = 2;
                }
                break;
            case 27:
                if (dir == 2)
                {
                    screenX = mcrITOF(240) - screenX;
                    this.worldX = map.getWorldX(screenX);
                }
                break;
        }
        // Run last so the collision box reflects the adjusted start position.
        setCollision();
    }

    /**
     * Per-frame update; the outer loop is expected to call it only for active slots.
     */
    public void act()
    {
        count++;
        stateCount++;
        // World-view enemies keep their world velocity and follow the map scroll; screen-view ones
        // keep a fixed screen velocity and have their world position derived.
        if (isWorldView)
        {
            worldX += worldVX;
            worldY += worldVY;
            screenX = map.getScreenX(worldX);
            screenY = map.getScreenY(worldY);
        }
        else
        {
            screenX += worldVX;
            screenY += worldVY;
            worldX = map.getWorldX(screenX);
            worldY = map.getWorldY(screenY);
        }
        // Refreshed after moving but before the type routine, so velocity changes made below
        // affect the next frame.
        setCollision();
        // Types 1, 3, 14 and 21 have no reinit case and start from the defaults, moving only
        // through their routines here.
        switch (type)
        {
            case 0:
                actASM();
                break;
            case 1:
                actCHI();
                break;
            case 2:
            case 24:
                actCRN();
                break;
            case 3:
                actFZB();
                break;
            case 4:
                actGOR();
                break;
            case 5:
                actHAN();
                break;
            case 6:
                actJUY();
                break;
            case 7:
            case 25:
                actKIR();
                break;
            case 8:
                actMF();
                break;
            case 9:
                actMUC();
                break;
            case 10:
                actONI();
                break;
            case 26:
                actONI2();
                break;
            case 11:
                actPAT();
                break;
            case 12:
                actPOT();
                break;
            case 13:
                actPRN();
                break;
            case 14:
            case 27:
                actPYO();
                break;
            case 15:
                actRIK();
                break;
            case 16:
                actSEA();
                break;
            case 17:
                actSHB();
                break;
            case 18:
                actSON();
                break;
            case 19:
                actSQR();
                break;
            case 20:
                actSYA();
                break;
            case 21:
                actVOL();
                break;
            case 22:
                actVON();
                break;
            case 23:
                actVRI();
                break;
        }
        // The first 20 frames are exempt so enemies spawned off screen are not dropped at once.
        if (count >= 20)
        {
            if (chrOpaOpa.dir == 0)
            {
                // The window is 400 units wide in both cases but shifted 80 toward the side given
                // by chrOpaOpa.dir; leaving it clears needCheck and frees the slot.
                needCheck = (mcrIsBetween(mcrITOF(-40), screenX, mcrITOF(360))
                             && mcrIsBetween(mcrITOF(-20), screenY, mcrITOF(260))) ? true
                            : false;
            }
            else
            {
                needCheck = (mcrIsBetween(mcrITOF(-120), screenX, mcrITOF(280))
                             && mcrIsBetween(mcrITOF(-20), screenY, mcrITOF(260))) ? true
                            : false;
            }
        }
    }

    /**
     * Homing enemy that turns 4 angle steps toward chrOpaOpa every other frame at a constant speed
     * of mcrITOF(2), then peels off to a fixed heading.
     */
    private void actASM()
    {
        // Transform per 16 heading sectors, chosen so one set of frames can cover every direction.
        int[] TRANS = {
            0, 0, 0, 4, 5, 5, 5, 2, 3, 3, 3, 7, 6, 6, 6, 1
        };
        int target, angle;
        // Angles run 0 to 255 for a full turn, as the % 256 wrapping and table lookups rely on.
        angle = getAngle(0, 0, worldVX, worldVY);
        if ((count & 1) == 0)
        {
            if (count < 150)
            {
                target = getAngle(screenX, screenY, chrOpaOpa.screenX, chrOpaOpa.screenY);
            }
            else
            {
                // After 150 frames the target is fixed: 200 for dir 0 and 184 for dir 2.
                target = (192 - ((dir - 1) * 8));
            }
            // Takes the shorter way around: angle 10, target 20 gives (266 - 20) % 256 = 246,
            // which is at least 128, so it adds 4 to reach 14; angle 20, target 10 gives 10, so it
            // adds 252, which wraps to 16.
            angle += (((((angle + 256) - target) % 256) >= 128) ? 4 : 252);
            angle %= 256;
            worldVX = mcrFTOI(COS_TABLE[angle] * mcrITOF(2));
            worldVY = mcrFTOI(SIN_TABLE[angle] * mcrITOF(2));
        }
        if (count == 10)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        // Rounds the heading to the nearest of 16 sectors: angle 250 becomes (258 % 256) / 16 = 0.
        angle = (((angle + 8) % 256) / 16);
        anime = ANIME_3_LOOP[angle % 4];
        animeTrans = TRANS[angle];
    }

    /**
     * Hops in place vertically: worldVX stays 0 from reinit, and each 11-frame cycle gives a kick
     * up followed by a pull down.
     */
    private void actCHI()
    {
        // count % 11 runs 0 to 10, so state runs 0 to 5; the kick fires while state is 2, which
        // happens on the two frames where count % 11 is 4 or 5.
        state = (count % 11) >> 1;
        if (state == 2)
        {
            worldVY = mcrITOF(-10);
        }
        else if (state > 2)
        {
            state = 2;
        }
        anime = state;
        // Added every frame, including the kick frames, so the upward kick settles at -9 and then
        // decays by one per frame.
        worldVY += mcrITOF(1);
        anime = (count >> 1) % 2;
        animeTrans = (dir == 0) ? (0) : (2);
    }

    /**
     * Shoots on entry, runs in until it reaches the inner edge of its path or 110 frames pass,
     * turns with a hop, shoots again, and finally climbs away in state 3, which keeps its last
     * velocity.
     */
    private void actCRN()
    {
        switch (state)
        {
            case 0:
                if (stateCount == 1)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                // Keeps going while screenX stays at or above mcrITOF(40) for dir 2, or at or
                // below mcrITOF(200) for dir 0; outside that, or at count 110, it turns.
                if (!((dir == 2) ? (screenX >= mcrITOF(40)) : (screenX <= mcrITOF(200)))
                        || (count >= 110))
                {
                    state = 1;
                    stateCount = 0;
                    dir = (dir == 2) ? 0 : 2;
                    // The turn starts a quarter-speed push in the new direction, and state 1 keeps
                    // adding it each frame to brake and reverse gradually.
                    worldVX += (DIR_X[dir] * mcrITOF(5)) / 4;
                    worldVY = -mcrITOF(6);
                }
                break;
            case 1:
                worldVX += (DIR_X[dir] * mcrITOF(5)) / 4;
                if (stateCount == 4)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                    // After 110 frames the turn ends by climbing off in state 3; otherwise state 2
                    // runs straight back at full speed.
                    if (count >= 110)
                    {
                        state = 3;
                        stateCount = 0;
                        worldVX = (DIR_X[dir] * mcrITOF(5));
                        worldVY = -mcrITOF(6);
                    }
                    else
                    {
                        state = 2;
                        stateCount = 0;
                        worldVX = (DIR_X[dir] * mcrITOF(5));
                        worldVY = 0;
                    }
                }
                break;
            case 2:
                if (!((dir == 2) ? (screenX >= mcrITOF(40)) : (screenX <= mcrITOF(200)))
                        || (count >= 110))
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                    state = 3;
                    stateCount = 0;
                    worldVY = -mcrITOF(6);
                }
                break;
        }
        // Type 2 cycles 2 frames and type 24 cycles 5, matching the image draw assigns to each.
        anime = (type == 2) ? ((count >> 1) % 2) : ((count >> 1) % 5);
        animeTrans = (dir == 0) ? (0) : (2);
    }

    /**
     * Rises until it passes chrOpaOpa's screenY, pauses 2 frames, dashes toward it for 90 frames,
     * then keeps accelerating in state 3 until culled.
     */
    private void actFZB()
    {
        switch (state)
        {
            case 0:
                anime = 0;
                worldVX = 0;
                worldVY = mcrITOF(-4);
                if (screenY < chrOpaOpa.screenY)
                {
                    state++;
                    stateCount = 0;
                    dir = (screenX < chrOpaOpa.screenX) ? 0 : 2;
                }
                break;
            case 1:
                anime = 1;
                worldVY = 0;
                if (stateCount == 2)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 2:
                anime = 1 + ((stateCount / 2) % 2);
                worldVX = (DIR_X[dir] * mcrITOF(6));
                if (stateCount == 90)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 3:
                anime = 1 + ((stateCount / 2) % 2);
                // Adds a quarter of mcrITOF(1) per frame, so the exit speeds up without limit.
                worldVX += (DIR_X[dir] * (mcrITOF(1) >> 2));
                break;
        }
    }

    /**
     * Screen-space enemy that weaves in a loop while drifting one way for 160 frames and the other
     * way afterward.
     */
    private void actGOR()
    {
        int[] TRANS = {
            0, 5, 3, 6
        };
        // (count * 8) % 256 completes a cycle every 32 frames; the cosine term swings the
        // horizontal speed about zero.
        worldVX = DIR_X[dir] * mcrFTOI(COS_TABLE[(count * 8) % 256] * mcrITOF(1));
        // The sine term has twice the amplitude of the horizontal one; the constant term reverses
        // sign at count 160.
        worldVY = mcrFTOI(SIN_TABLE[(count * 8) % 256] * mcrITOF(2))
                  + ((count < 160) ? (mcrITOF(1)) : (mcrITOF(-1)));
        // Fires at counts 32, 160, 288 and so on.
        if (count % 128 == 32)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        animeTrans = TRANS[(count / 2) % 4];
    }

    /**
     * Bounces back and forth like actCRN: it runs in, turns with a hop between the same screen
     * limits or at 150 frames, shoots, and runs back.
     */
    private void actKIR()
    {
        switch (state)
        {
            case 0:
                if (stateCount == 5)
                {
                    state = 1;
                    stateCount = 0;
                    worldVY = 0;
                }
                break;
            case 1:
                // Unlike actCRN there is no exit state; after each turn it returns to state 1, so
                // it keeps bouncing until culled.
                if (!((dir == 2) ? (screenX >= mcrITOF(40)) : (screenX <= mcrITOF(200)))
                        || (count >= 150))
                {
                    state = 2;
                    stateCount = 0;
                    dir = (dir == 2) ? 0 : 2;
                    worldVX += (DIR_X[dir] * mcrITOF(5)) / 4;
                    worldVY = -mcrITOF(6);
                }
                break;
            case 2:
                worldVX += (DIR_X[dir] * mcrITOF(5)) / 4;
                if (stateCount == 4)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                    state = 1;
                    stateCount = 0;
                    worldVX = (DIR_X[dir] * mcrITOF(5));
                    worldVY = 0;
                }
                break;
        }
        // Type 7 cycles 5 frames and type 25 cycles 2, matching the image draw assigns to each.
        anime = (type == 7) ? ((count >> 1) % 5) : ((count >> 1) % 2);
        animeTrans = (dir == 0) ? (0) : (2);
    }

    /**
     * Flies straight, loops one and a half times, then follows a series of sine-shaped dips,
     * shooting at the loop and after each short dip.
     */
    private void actHAN()
    {
        switch (state)
        {
            case 0:
                worldVX = DIR_X[dir] * mcrITOF(3);
                // Straight phase lasts number * 4 + 5 frames: number 2 turns when stateCount
                // reaches 13.
                if (stateCount > ((number * 4) + 4))
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 1:
                // Table index stateCount * 4 makes a full circle in 64 frames; the half-unit bias
                // added to the sine keeps some forward drift.
                worldVX = DIR_X[dir] * (mcrFTOI(SIN_TABLE[(stateCount * 256 / 64) % 256]
                                                * mcrITOF(5)) + (mcrITOF(1) >> 1));
                worldVY = mcrFTOI(COS_TABLE[(stateCount * 256 / 64) % 256] * mcrITOF(5));
                if (stateCount == 64)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                // Leaves after 96 frames, and starts state 2 at stateCount 16 so that dip runs
                // only the second half of its 32-frame sine cycle.
                if (stateCount == 96)
                {
                    state++;
                    stateCount = 16;
                }
                break;
            case 2:
            case 4:
            case 6:
                worldVX = DIR_X[dir] * mcrITOF(2);
                // 32-frame dips use index stateCount * 8; states 3 and 5 use a 16-frame cycle via
                // stateCount * 16.
                worldVY = mcrFTOI(-SIN_TABLE[stateCount * 256 / 32] * mcrITOF(5));
                if (stateCount == 32)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 3:
            case 5:
                worldVX = DIR_X[dir] * mcrITOF(2);
                worldVY = mcrFTOI(-SIN_TABLE[stateCount * 256 / 16] * mcrITOF(5));
                if (stateCount == 16)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                    state++;
                    stateCount = 0;
                }
                break;
            // Runs 8 frames, then state 8 has no case and the last velocity carries the enemy
            // until it is culled.
            case 7:
                worldVX = DIR_X[dir] * mcrITOF(2);
                worldVY = mcrFTOI(-SIN_TABLE[stateCount * 256 / 32] * mcrITOF(5));
                if (stateCount == 8)
                {
                    state++;
                    stateCount = 0;
                }
                break;
        }
        // number offsets the two-frame flap so group members do not animate in step.
        anime = (count / 3 + number) % 2;
    }

    /**
     * Flies straight, then follows a fixed zigzag of down, up and level legs, reverses direction
     * once with a shot, and finally climbs away in state 10.
     */
    private void actJUY()
    {
        switch (state)
        {
            case 0:
                worldVX = DIR_X[dir] * mcrITOF(6);
                worldVY = 0;
                // number * 4 extra frames stagger the group: number 0 leaves after 12 frames and
                // number 3 after 24.
                if (stateCount == 12 + number * 4)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 1:
            case 8:
                worldVX = DIR_X[dir] * mcrITOF(1);
                worldVY = mcrITOF(5);
                if (stateCount == 12)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 2:
            case 7:
                worldVX = DIR_X[dir] * mcrITOF(1);
                worldVY = -mcrITOF(5);
                if (stateCount == 12)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 3:
            case 6:
            case 9:
                worldVX = DIR_X[dir] * mcrITOF(6);
                worldVY = 0;
                if (stateCount == 12)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            // Two short 2-frame climbing legs; the reversal and shot happen only when leaving
            // state 4.
            case 4:
            case 5:
                worldVX = DIR_X[dir] * mcrITOF(1);
                worldVY = -mcrITOF(5);
                if (stateCount == 2)
                {
                    if (state == 4)
                    {
                        // XOR with 2 swaps dir 0 and 2 (and 1 and 3); the XOR with 0 has no
                        // effect.
                        dir = (dir ^ 0x02 ^ 0x00);
                        ChrEnemyShot.create(level - 1, worldX, worldY);
                    }
                    state++;
                    stateCount = 0;
                }
                break;
            case 10:
                worldVX = DIR_X[dir] * mcrITOF(1);
                worldVY = -mcrITOF(5);
                break;
        }
    }

    /**
     * Moves in a repeating block of four legs: level 17 frames, up 14, down 28, up 14, so each
     * block ends at its starting height.
     */
    private void actMF()
    {
        switch (state)
        {
            // After four blocks state reaches 16, which has no case, so the velocity from state 15
            // carries it upward until culled.
            case 0:
            case 4:
            case 8:
            case 12:
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = 0;
                if (stateCount == 17)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
                worldVX = 0;
                worldVY = -mcrITOF(2);
                if (stateCount == 14)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 2:
            case 6:
            case 10:
            case 14:
                worldVX = 0;
                worldVY = mcrITOF(2);
                if (stateCount == 28)
                {
                    state++;
                    stateCount = 0;
                }
                break;
        }
        // Shoots on counts that are multiples of 59, independent of the state sequence.
        if ((count % 59) == 0)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        // Shows frame 0 only on the frame a state change reset stateCount.
        anime = (stateCount == 0) ? 0 : 1;
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Bobs vertically on a 16-frame cycle while moving at its reinit speed, and speeds up sideways
     * after 96 frames.
     */
    private void actMUC()
    {
        stateCount &= 0x0f;
        // The mask keeps stateCount in 0 to 15 so stateCount * 16 stays within one turn of the
        // table.
        worldVY = mcrFTOI(SIN_TABLE[stateCount * 16] * mcrITOF(6));
        if (!mcrIsBetween(3, stateCount, 13))
        {
            worldVY = -worldVY;
        }
        // Adds an eighth of mcrITOF(3) every frame from count 96 on.
        if (count >= 96)
        {
            worldVX += ((mcrITOF(3) >> 3) * DIR_X[dir]);
        }
        // (count + 16) & 63 is zero at counts 48, 112, 176 and so on.
        if (((count + 16) & 0x3f) == 0)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        anime = ((worldVY >= 0) && ((count & 1) == 0)) ? 0 : 1;
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Flies straight, then runs 8-frame legs alternating climbs or dives with level runs, four
     * climbs and four dives, and ends climbing in state 17.
     */
    private void actONI()
    {
        switch (state)
        {
            case 0:
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = 0;
                // Straight phase lasts 8 + number * 4 frames so group members enter the pattern
                // one after another.
                if (stateCount == 8 + number * 4)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 1:
            case 7:
            case 9:
            case 15:
                worldVX = DIR_X[dir] * mcrITOF(3);
                worldVY = -mcrITOF(8);
                if (stateCount == 8)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = 0;
                if (stateCount == 8)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 3:
            case 5:
            case 11:
            case 13:
                worldVX = DIR_X[dir] * mcrITOF(3);
                worldVY = mcrITOF(8);
                if (stateCount == 8)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 17:
                worldVX = DIR_X[dir] * mcrITOF(3);
                worldVY = -mcrITOF(8);
                break;
        }
        // Each member fires at its own offset 8 + number * 4 within every 64 frames; an offset of
        // 64 or more never matches.
        if ((count % 64) == (8 + number * 4))
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        anime = ANIME_3_LOOP[((count / 2) + number) % 4];
    }

    /**
     * After a short climb it moves on a zigzag, running forward level for 32 frames and then back
     * on a diagonal for 32, alternating dive and climb on the back legs.
     */
    private void actONI2()
    {
        switch (state)
        {
            case 0:
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = 0;
                // Straight phase lasts 6 + number * 4 frames, staggering group members.
                if (stateCount == 6 + (number * 4))
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 1:
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = -mcrITOF(5);
                if (stateCount == 4)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = 0;
                if (stateCount == 32)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            // The back legs reverse horizontal motion with -DIR_X; state 18 has no case, so the
            // state 17 velocity carries it away.
            case 3:
            case 7:
            case 11:
            case 15:
                worldVX = -DIR_X[dir] * mcrITOF(4);
                worldVY = mcrITOF(3);
                if (stateCount == 32)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 5:
            case 9:
            case 13:
            case 17:
                worldVX = -DIR_X[dir] * mcrITOF(4);
                worldVY = -mcrITOF(3);
                if (stateCount == 32)
                {
                    state++;
                    stateCount = 0;
                }
                break;
        }
        if ((count % 64) == (8 + (number * 4)))
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        anime = ANIME_3_LOOP[((count / 2) + number) % 4];
    }

    /**
     * Flies straight, then repeats three times a cycle of dive forward, dive back, run level and
     * climb forward, shooting as each climb ends.
     */
    private void actPAT()
    {
        switch (state)
        {
            case 0:
                worldVX = DIR_X[dir] * mcrITOF(6);
                worldVY = 0;
                if (stateCount == 8 + (number * 4))
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 1:
            case 5:
            case 9:
                worldVX = DIR_X[dir] * mcrITOF(6);
                worldVY = mcrITOF(4);
                if (stateCount == 10)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 2:
            case 6:
            case 10:
                worldVX = -DIR_X[dir] * mcrITOF(6);
                worldVY = mcrITOF(4);
                if (stateCount == 10)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 3:
            case 7:
            case 11:
                worldVX = DIR_X[dir] * mcrITOF(6);
                worldVY = 0;
                if (stateCount == 10)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            // The climb ends on screen height rather than time, when screenY falls to mcrITOF(200)
            // >> 1; after the third climb, state 13 keeps this velocity.
            case 4:
            case 8:
            case 12:
                worldVX = DIR_X[dir] * mcrITOF(6);
                worldVY = -mcrITOF(4);
                if (screenY <= ((mcrITOF(200) >> 1)))
                {
                    state++;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
        }
        anime = ((count >> 1) & 1);
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Moves forward while bobbing, then either swerves or leaves directly, and in both cases
     * accelerates away backward along DIR_Y[number].
     */
    private void actPOT()
    {
        switch (state)
        {
            case 0:
                // number is the DIR_Y index from reinit; the cosine index stateCount * 8 gives a
                // 32-frame bob.
                worldVY = -(mcrFTOI(COS_TABLE[(stateCount * 8) % 256] * mcrITOF(1)) * DIR_Y[number]);
                // At 32 frames there is a random even chance to swerve; otherwise it leaves at 48.
                if ((stateCount == 32) && (FantasyZone.rnd(2) != 0))
                {
                    state = 1;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                if (stateCount == 48)
                {
                    state = 2;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
            case 1:
                // The index stateCount * 32 wraps every 8 frames; for 24 frames the pushes brake
                // forward motion and add vertical motion, then they reverse until frame 56.
                if (stateCount < 24)
                {
                    worldVX -= (DIR_X[dir] * mcrFTOI(SIN_TABLE[(stateCount * 32) % 256]
                                                     * SIN_TABLE[(stateCount * 32) % 256]));
                    worldVY += (DIR_Y[number] * mcrFTOI(COS_TABLE[(stateCount * 32) % 256]
                                                        * COS_TABLE[(stateCount * 32) % 256])) / 2;
                }
                else
                {
                    worldVX += (DIR_X[dir] * mcrFTOI(SIN_TABLE[(stateCount * 32) % 256]
                                                     * SIN_TABLE[(stateCount * 32) % 256]));
                    worldVY -= (DIR_Y[number] * mcrFTOI(COS_TABLE[(stateCount * 32) % 256]
                                                        * COS_TABLE[(stateCount * 32) % 256])) / 2;
                }
                if (stateCount == 56)
                {
                    state = 2;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
            case 2:
                // Accelerates by a quarter unit per frame backward and along DIR_Y[number] until
                // culled.
                worldVX -= (DIR_X[dir] * (mcrITOF(1) >> 2));
                worldVY += (DIR_Y[number] * (mcrITOF(1) >> 2));
                break;
        }
        anime = ANIME_3_LOOP[(stateCount >> 1) % 4];
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Surges forward in pulses on a 16-frame cycle, shoots once, and starts climbing at count 56.
     */
    private void actPRN()
    {
        // Each group member is 2 frames ahead of the previous one in the cycle.
        worldVX = SIN_TABLE[((count + (2 * number)) % 16) * 16];
        // Squares the sine but keeps its sign, so the term still swings both ways and is steeper
        // near its peaks.
        worldVX = worldVX >= 0 ? mcrFTOI(worldVX * worldVX) : -mcrFTOI(worldVX * worldVX);
        worldVX = DIR_X[dir] * (mcrFTOI(worldVX * (mcrITOF(7) >> 1)) + (mcrITOF(7) >> 1)); // +3.5
        // Shot time depends on number: number 0 fires at count 46 and number 3 at count 40.
        if (count == 56 - ((number + 5) * 2))
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        if (count == 56)
        {
            // Set once; the routine never resets worldVY, so the climb continues until culled.
            worldVY = mcrITOF(-4);
        }
        anime = (count >> 1) % 2;
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Drifts in, then chases chrOpaOpa horizontally with a speed cap while bobbing and following
     * it vertically, and climbs away after 128 frames.
     */
    private void actPYO()
    {
        // Horizontal steering waits 8 frames; after that it accelerates a quarter unit per frame
        // toward chrOpaOpa.screenX, capped at 3 either way.
        if (count >= 8)
        {
            if (screenX < chrOpaOpa.screenX)
            {
                worldVX += (mcrITOF(1) >> 2);
                if (worldVX > mcrITOF(3))
                {
                    worldVX = mcrITOF(3);
                }
            }
            else
            {
                worldVX -= (mcrITOF(1) >> 2);
                if (worldVX < mcrITOF(-3))
                {
                    worldVX = mcrITOF(-3);
                }
            }
        }
        // The cosine gives a bob with a 16-frame period; the offsets below are added on top each
        // frame.
        worldVY = mcrFTOI(COS_TABLE[(count * 16) % 256] * mcrITOF(3));
        if (count < 8)
        {
            worldVY += mcrITOF(4);
        }
        else if (count < 128)
        {
            // Between counts 8 and 127 it leans one unit toward chrOpaOpa.screenY.
            worldVY += (screenY < chrOpaOpa.screenY) ? mcrITOF(1) : mcrITOF(-1);
        }
        else
        {
            worldVY -= mcrITOF(2);
        }
        // Fires at counts 48, 112, 176 and so on.
        if ((count % 64) == 48)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        anime = ANIME_3_LOOP[count % 4];
    }

    /**
     * Splitting enemy: at each of the first three steps it spawns a child carrying one more flag
     * bit, and each child joins the sequence at the matching later state, spreading the group
     * vertically.
     */
    private void actRIK()
    {
        switch (state)
        {
            case 0:
                if (stateCount == 7)
                {
                    state++;
                    stateCount = 0;
                    // The child gets 0x04 plus 0x08 when dir is 2; reinit turns those into state 1
                    // and the same dir, and the new enemy counts in the same group.
                    create(groupID, type, level, worldX, worldY, number | ((dir == 0) ? (0x04)
                            : (0x0c)));
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
            case 1:
                // The child with bit 0x04 moves down and the parent moves up, so both split apart
                // at the same time.
                worldVY = ((number & 0x04) == 0) ? -mcrITOF(6) : mcrITOF(6);
                if (stateCount == 7)
                {
                    state++;
                    stateCount = 0;
                    worldVY = 0;
                    create(groupID, type, level, worldX, worldY, number | ((dir == 0) ? (0x02)
                            : (0x0a)));
                }
                break;
            case 2:
                worldVY = ((number & 0x02) == 0) ? -mcrITOF(3) : mcrITOF(3);
                if (stateCount == 7)
                {
                    state++;
                    stateCount = 0;
                    worldVY = 0;
                    create(groupID, type, level, worldX, worldY, number | ((dir == 0) ? (0x01)
                            : (0x09)));
                }
                break;
            case 3:
                // In state 3 an enemy with bit 0x01 set moves at mcrITOF(3) while one without it
                // holds still.
                worldVY = ((number & 0x01) == 0) ? 0 : mcrITOF(3);
                if (stateCount == 7)
                {
                    state++;
                    worldVY = 0;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
            case 4:
                worldVY = 0;
                if (stateCount == 30)
                {
                    state++;
                    worldVY = 0;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
            // After a 30-frame hold and a shot it leaves upward until culled.
            case 5:
                worldVY = mcrITOF(-6);
                break;
        }
        anime = (count >> 1) % 3;
        animeTrans = (dir == 0) ? (0) : (2);
    }

    /**
     * Circles while drifting sideways, pulsing outward during two windows of every 32 frames;
     * after 144 frames it leaves upward.
     */
    private void actSEA()
    {
        // Turns a full circle every 32 frames; number 0 to 3 offsets the phase by a quarter turn
        // each.
        int angle = ((((256 * count) / 32)) + (number * (256 / 4))) % 256;
        int length = mcrITOF(4);
        // Keeps stateCount in 0 to 31 so the pulse windows repeat.
        stateCount %= 32;
        worldVX = 0;
        worldVY = 0;
        // During stateCount 8 to 15 and 24 to 31 it adds a quarter-unit outward push and lengthens
        // the tangent step by an eighth per frame into the window: stateCount 12 adds (4 % 16)
        // eighths, stateCount 31 adds 23 % 16 = 7 eighths.
        if (mcrIsBetween(8, stateCount, 15) || (stateCount >= 24))
        {
            worldVX = mcrFTOI(COS_TABLE[angle] * (mcrITOF(1) >> 2));
            worldVY = mcrFTOI(SIN_TABLE[angle] * (mcrITOF(1) >> 2));
            length += (stateCount - 8) % 16 * (mcrITOF(1) >> 3);
        }
        // The step (-sin, cos) is perpendicular to the radius direction (cos, sin), so it produces
        // the circular motion.
        worldVX += -(mcrFTOI(length * SIN_TABLE[angle]));
        worldVY += mcrFTOI(length * COS_TABLE[angle]);
        if ((count % 64) == 48)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        // The sideways drift lasts for the first 144 frames; after that a steady upward term is
        // added instead.
        if (count < 144)
        {
            worldVX += DIR_X[dir] * mcrITOF(2);
        }
        else
        {
            worldVY += mcrITOF(-8);
        }
        anime = (count / 3) % 2;
    }

    /**
     * Moves in right-angle steps: 8 frames horizontal toward chrOpaOpa, then 4 frames vertical,
     * and repeats.
     */
    private void actSHB()
    {
        int[] TRANS = {
            0, 6, 3, 5
        };
        switch (state)
        {
            case 0:
                if (stateCount == 8)
                {
                    state = 1;
                    stateCount = 0;
                    // Goes in direction 3 while it is above chrOpaOpa on screen and count is under
                    // 72, otherwise in direction 1.
                    dir = ((screenY < chrOpaOpa.screenY) && (count < 72)) ? 3 : 1;
                }
                break;
            case 1:
                if (stateCount == 4)
                {
                    state = 0;
                    stateCount = 0;
                    dir = (screenX < chrOpaOpa.screenX) ? 0 : 2;
                }
                break;
        }
        worldVX = DIR_X[dir] * mcrITOF(3);
        worldVY = DIR_Y[dir] * mcrITOF(3);
        if ((count % 60) == 0)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        anime = (count / 2) % 3;
        // dir indexes TRANS directly, so dir must stay 0 to 3.
        animeTrans = TRANS[dir];
    }

    /**
     * Wave flyer: vertical sine on a 16-frame cycle, constant horizontal speed from reinit, and
     * acceleration after 128 frames.
     */
    private void actSON()
    {
        stateCount &= 0x0f;
        // state is only the DIR_Y index chosen in reinit from param bit 0; it sets the wave's sign
        // and never changes here.
        worldVY = mcrFTOI(-SIN_TABLE[stateCount * 16] * mcrITOF(4)) * DIR_Y[state];
        if (count >= 128)
        {
            worldVX += ((mcrITOF(3) >> 3) * DIR_X[dir]);
        }
        // number 0 fires at counts 48, 112 and so on; each unit of number makes it 2 frames later.
        if ((((count + 16) - (number * 2)) & 0x0000003f) == 0)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        anime = (count >> 1) % 4;
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Screen-space hopper: runs 9 frames and shoots, then alternates a 9-frame stop, which ends in
     * a shot, with a 9-frame arcing hop.
     */
    private void actSQR()
    {
        switch (state)
        {
            case 0:
                anime = 0;
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = 0;
                if (stateCount == 9)
                {
                    state = 1;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
            case 1:
                // stateCount 1 to 3 shows frame 1, 4 to 6 frame 2, and 7 to 9 would show frame 3,
                // which is mapped back to 1.
                anime = 1 + ((stateCount - 1) / 3);
                if (anime == 3)
                {
                    anime = 1;
                }
                worldVX = 0;
                worldVY = 0;
                if (stateCount == 9)
                {
                    state = 2;
                    stateCount = 0;
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                break;
            case 2:
                anime = 0;
                // The index (stateCount - 1) * 16 sweeps 0 to 128, half a turn, so the hop's
                // horizontal speed runs from forward through zero to backward while it rises.
                worldVX = DIR_X[dir]
                          * mcrFTOI(COS_TABLE[((stateCount - 1) * 128) / 8] * mcrITOF(2));
                worldVY = mcrITOF(-2)
                          - mcrFTOI(SIN_TABLE[((stateCount - 1) * 128) / 8] * mcrITOF(2));
                if (stateCount == 9)
                {
                    state = 1;
                    stateCount = 0;
                }
                break;
        }
    }

    /**
     * Keeps its reinit speed and accelerates after 128 frames; shot timing and animation phase
     * come from number.
     */
    private void actSYA()
    {
        if (count >= 128)
        {
            worldVX += ((mcrITOF(3) >> 3) * DIR_X[dir]);
        }
        // number 0 fires at count 16, 80 and so on; each unit of number makes it 3 frames later.
        if ((((count + 48) - (number * 3)) & 0x0000003f) == 0)
        {
            ChrEnemyShot.create(level - 1, worldX, worldY);
        }
        anime = ANIME_3_LOOP[(((count >> 1) + (number << 1))) % 4];
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Falls to a floor, walks past chrOpaOpa, jumps and turns in the air with a shot twice, then
     * runs off accelerating.
     */
    private void actVOL()
    {
        switch (state)
        {
            case 0:
                anime = 0;
                worldVX = 0;
                worldVY = mcrITOF(6);
                // worldY is clamped to 180 on landing so the walk starts exactly at floor height.
                if (worldY >= mcrITOF(180))
                {
                    worldY = mcrITOF(180);
                    worldVY = 0;
                    state++;
                    stateCount = 0;
                    dir = (screenX < chrOpaOpa.screenX) ? 0 : 2;
                }
                break;
            case 1:
            case 5:
                worldVX = DIR_X[dir] * mcrITOF(4);
                worldVY = 0;
                // Runs frames 1, 2, 3, 2 every 3 frames, since frame 4 is mapped back to 2.
                anime = (stateCount / 3) % 4 + 1;
                if (anime == 4)
                {
                    anime = 2;
                }
                // Keeps walking until its offset from chrOpaOpa, measured along DIR_X[dir],
                // exceeds mcrITOF(50).
                if (((screenX - chrOpaOpa.screenX) * DIR_X[dir]) > mcrITOF(50))
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 2:
            case 6:
                anime = 0;
                worldVX = 0;
                worldVY = -mcrITOF(6);
                if (stateCount == 6)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 3:
            case 7:
                anime = 0;
                worldVX = 0;
                worldVY = 0;
                // Flips every frame for 5 frames, an odd count, so the enemy lands facing the
                // other way.
                dir = (dir == 0) ? 2 : 0;
                if (stateCount == 3)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                if (stateCount == 5)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 4:
            case 8:
                anime = 0;
                worldVX = 0;
                worldVY = mcrITOF(6);
                if (stateCount == 6)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            // Final run: speed starts at 4 and grows by a quarter unit per frame without limit.
            case 9:
                worldVX = DIR_X[dir] * (mcrITOF(4) + ((mcrITOF(1) >> 2) * stateCount));
                worldVY = 0;
                anime = (stateCount / 3) % 4 + 1;
                if (anime == 4)
                {
                    anime = 2;
                }
                break;
        }
        animeTrans = (dir == 0) ? 0 : 2;
    }

    /**
     * Moves with the velocity set in reinit, is held at worldY 180, and speeds up sideways after
     * 90 frames.
     */
    private void actVON()
    {
        // act has already placed the sprite and collision box for this frame, so the clamp takes
        // effect from the next step.
        if (worldY > mcrITOF(180))
        {
            worldY = mcrITOF(180);
        }
        // Adds a quarter unit per frame along DIR_X[dir].
        if (count > 90)
        {
            worldVX += (DIR_X[dir] * (mcrITOF(1) >> 2));
        }
        anime = (count / 3) % 2;
    }

    /**
     * Alternates 8-frame vertical and horizontal moves with 8-frame pauses, shooting halfway
     * through each pause and aiming the next move at chrOpaOpa.
     */
    private void actVRI()
    {
        switch (state)
        {
            case 0:
                worldVX = 0;
                // dir here is 1 or 3, picked in reinit or at the end of state 3, so only the DIR_Y
                // component is used.
                worldVY = DIR_Y[dir] * mcrITOF(2);
                if (stateCount == 8)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 1:
                worldVX = 0;
                worldVY = 0;
                if (stateCount == 4)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                if (stateCount == 8)
                {
                    state++;
                    stateCount = 0;
                    dir = (screenX < chrOpaOpa.screenX) ? 0 : 2;
                }
                break;
            case 2:
                worldVX = DIR_X[dir] * mcrITOF(2);
                worldVY = 0;
                if (stateCount == 8)
                {
                    state++;
                    stateCount = 0;
                }
                break;
            case 3:
                worldVX = 0;
                worldVY = 0;
                if (stateCount == 4)
                {
                    ChrEnemyShot.create(level - 1, worldX, worldY);
                }
                if (stateCount == 8)
                {
                    state = 0;
                    stateCount = 0;
                    // Same vertical choice as actSHB: direction 3 while above chrOpaOpa and count
                    // under 72, otherwise 1.
                    dir = ((screenY < chrOpaOpa.screenY) && (count < 72)) ? 3 : 1;
                }
                break;
        }
        anime = (count / 2) % 3;
    }

    /**
     * The routines keep anime below the frame count of the image drawn here.
     */
    public void draw()
    {
        int width, height;
        int type;
        // variant types share the image of a base type
        if (this.type >= 24)
        {
            // Type 24 moves like type 2 but draws image 7, 25 moves like 7 but draws image 2, 26
            // uses image 10, and any other value of 24 or more uses image 14.
            if (this.type == 24)
            {
                type = 7;
            }
            else if (this.type == 25)
            {
                type = 2;
            }
            else if (this.type == 26)
            {
                type = 10;
            }
            else
            {
                type = 14;
            }
        }
        else
        {
            type = this.type;
        }
        // Sprite frame size comes from bytes 0 and 1 of the resolved type's ENEMY_PARAM entry,
        // which can differ from the collision size in bytes 2 and 3.
        width = ENEMY_PARAM[(type * 4) + 0];
        height = ENEMY_PARAM[(type * 4) + 1];
        // Frames lie side by side in one strip, so frame anime starts at x = anime * width.
        drawRegion(imgEnemy[type], (anime * width), 0, width, height, animeTrans, mcrFTOI(screenX),
                   mcrFTOI(screenY), 3);
    }

    /**
     * hp starts at 1 in reinit, so any damage of 1 or more kills at once.
     */
    public void checkDie(int damage)
    {
        // hp can go below zero; only the sign is checked.
        hp -= damage;
        if (hp <= 0)
        {
            dead();
        }
    }

    /**
     * Frees the slot, awards score, spawns an explosion, and updates the group counter.
     */
    private void dead()
    {
        needCheck = false;
        chrOpaOpa.addScore(score);
        ChrExplode.create(1, worldX, worldY);
        group[groupID]--;
        // Group 0 drops a coin on every kill; other groups drop one only when their last member
        // dies, including children spawned by actRIK, and the coin inherits this enemy's velocity.
        if ((group[groupID] == 0) || (groupID == 0))
        {
            ChrCoin.create(money, worldX, worldY, worldVX, worldVY);
        }
    }
}
