/*
 * Manages a fixed pool of ten stationary enemy bases per stage. create places them from WORLD_POS
 * for the stage. act runs each base's idle animation and its periodic spawning of ChrEnemy and
 * ChrEnemyShot objects while it is near the screen. draw builds the sprite from pieces of
 * Map.imgBaseBoss[0] chosen by type and the two animation fields, and checkDie/dead turn a base
 * into falling wreckage that drops a coin. The needCheck flag is the shared state: true means
 * alive and tracked, false means destroyed or absent, and act and draw branch on it directly or
 * through isDead. create must run before act or draw, because reinit fills the position, hp and
 * type they read.
 */
import javax.microedition.lcdui.Graphics;

/**
 *  オプアのベース
 */
public final class ChrBase extends Chr {

	/*======================================================*\
	 * 定数
	\*======================================================*/

	public static ChrBase[] chr = new ChrBase[CHRBASE_NUM_MAX];
	/**
	 * Four values per base type, indexed by 4 * type: hit points before the level bonus, the coin
	 * count dropped on death, then collision width and height. The seven rows cover types 0 to 6;
	 * type 7 never reads it, because create skips reinit for that stage.
	 */
	public static final int[] PARAM = {
		/* hp, money, ｻｲｽﾞ */
		16,  6, mcrITOF(15), mcrITOF(8),
		32,  6, mcrITOF(15), mcrITOF(8),
		40,  7, mcrITOF(26), mcrITOF(8),
		40,  7, mcrITOF(22), mcrITOF(8),
		48,  8, mcrITOF(15), mcrITOF(7),
		48,  8, mcrITOF(14), mcrITOF(9),
		60,  9, mcrITOF(14), mcrITOF(9),
	};
	/**
	 * Consecutive x,y world positions, ten pairs per stage type, read at (stage % 8 * 10 + slot) *
	 * 2. For example, stage 9, slot 3 gives type 1 and reads indices 26 and 27. Values pass
	 * through mcrITOF before use.
	 */
	public static final int[] WORLD_POS = {
		1808,44,1888,120,2016,136,
		320, 44, 384,136, 832, 28,1056, 54,1144,128,1376, 46,1576,136,1876,120,
		44,160, 244,128, 476,168, 680,144, 876,120,1044,160,1252,120,1476,112,1644, 96,1876, 88,
		44,128, 244, 96, 476,136, 680,112, 876, 88,1044,128,1252, 88,1476, 80,1644, 64,  64,184,
		320,184, 448,184, 512,184, 704,184, 960,184,1152,184,1472,184,1536,184,1856,184,
		1816,100,1904, 36, 208,108, 360,100, 464, 60, 712,124, 840, 44,1152, 76,1304,124,1528, 84,1816,136,
		12, 48,  64,152, 192, 96, 440,160, 504, 40, 856,100,1152,112,1336, 80,1600, 44,1872, 68,
		8, 72, 376, 28, 376,108, 632, 88, 832,100, 896, 60, 960, 20,1200, 44,1520,108
	};

	/*======================================================*\
	 * メンバ変数
	\*======================================================*/

	public int level;		// オプアグループのLV
	/**
	 * Centre of the float for types 0, 2 and 6, set by reinit to the starting worldY plus
	 * mcrITOF(8). act accelerates worldVY toward it and never damps the speed, so the base keeps
	 * oscillating around it.
	 */
	public int baseY;		// 停止yの座標
	/**
	 * Sprite row selector for the upper piece. For type 3 it instead holds a pixel offset between
	 * 0 and -16, and after death it marks falling (0 or 1) or landed (2).
	 */
	public int animeUpper;	// 上のアニメパターン
	/**
	 * Sprite row selector for the lower piece, mostly tracking the attack phase.
	 */
	public int animeLower;	// 下のアニメパターン

	//--------------------------------------------------------------------------------
	// 初期化
	//--------------------------------------------------------------------------------
	static {
		// Only slots 0 to 9 are filled, and every loop in this class walks the same ten slots.
		for( int i = 10 - 1 ; i >= 0 ; i-- )
			chr[i] = new ChrBase();
	}

	//--------------------------------------------------------------------------------
	// 作成
	//--------------------------------------------------------------------------------
	public static void create(int stage) {
		// The eighth stage of every group of eight places no bases. Each slot gets type 7 and
		// needCheck false, so act only marks it dead (7 is odd, so it never falls) and draw has no
		// case for it.
		for( int i = 10 - 1 ; i >= 0 ; i-- ) {
			if( stage % 8 == 7 ) {
				chr[i].type = 7;
				chr[i].needCheck = false;
			}
			else chr[i].reinit(stage,i);
		}
	}

	//--------------------------------------------------------------------------------
	// 動いているのにカウンタをリセットする
	//--------------------------------------------------------------------------------
	public static void counterResetAll() {
		// Restarts each live base's attack cycle from count 0 and runs one act step so animation
		// and position refresh at once; destroyed bases are skipped.
		for( int i = 10 - 1 ; i >= 0 ; i-- )
			if( chr[i].needCheck ) { chr[i].count = 0; chr[i].act(); }
	}

	//--------------------------------------------------------------------------------
	// 全消し（チェックなし）
	//--------------------------------------------------------------------------------
	public static void clearAll() {
		// Marks all ten bases destroyed without the score, explosion or coin that dead gives.
		for( int i = 10 - 1 ; i >= 0 ; i-- )
			chr[i].needCheck = false;
	}

	//--------------------------------------------------------------------------------
	// 全キャラの衝突判定を描画
	//--------------------------------------------------------------------------------
	public static void drawAllCollision(Graphics gc,int color) {
		for( int i = 10 - 1 ; i >= 0 ; i-- )
			chr[i].drawCollision(gc,color);
	}

	//--------------------------------------------------------------------------------
	// 再初期化
	//--------------------------------------------------------------------------------
	private void reinit(int stage,int num) {
		// Every eight stages raise level by one, capped at 12, and stage is then reduced to the
		// type 0..7 used by both tables. For example, stage 17 gives level 2 and type 1, so hp =
		// 32 + 2 = 34.
		level = stage / 8; if( level > 12 ) level = 12; stage %= 8;
		worldX = mcrITOF(WORLD_POS[(stage * 10 + num) * 2 + 0]);
		worldY = mcrITOF(WORLD_POS[(stage * 10 + num) * 2 + 1]);
		worldVX = worldVY = 0;
		// Screen position is set here so the range test in act sees valid values on the first
		// tick.
		screenX = map.getScreenX(worldX);
		screenY = map.getScreenY(worldY);
		dir = 0;
		hp = PARAM[4 * stage + 0] + level;
		money = PARAM[4 * stage + 1];
		isWorldView = true;
		isDead = false;
		needCheck = true;
		collisionWidth = PARAM[4 * stage + 2];
		collisionHeight = PARAM[4 * stage + 3];
		score = 1000;
		type = stage;
		count = 0;
		baseY = worldY + mcrITOF(8);
		animeUpper = animeLower = 0;
	}
	
	//--------------------------------------------------------------------------------
	// 動作
	//--------------------------------------------------------------------------------
	public void act() {
		// Type 8 returns before anything, so it never refreshes its screen position or collision
		// box.
		if( type == 8 ) return;
		// 破壊後は落下するだけ
		if( ! needCheck ) {
			// A destroyed base sets isDead, which switches draw to the wreck sprite. Only types 0,
			// 2 and 6 then fall, using the velocity from dead, until they reach the floor at 188.
			isDead = true;
			count++;
			if( (type & 0x1) == 0 && type != 4 && worldY < mcrITOF(188) ) {
				// Alternates the wreck frame between 0 and 1 every four ticks while falling.
				animeUpper = (count & 0x4) >> 2;
				worldX += worldVX;
				worldY += worldVY;
				// Landing clamps worldY to the floor, stops all motion and sets frame 2. Later
				// ticks skip this block because worldY is no longer below 188.
				if( worldY >= mcrITOF(188) ) {
					worldY = mcrITOF(188);
					worldVX = worldVY = 0;
					animeUpper = 2;
				}
			}
		}
		else if( mcrIsBetween(mcrITOF(-40),screenX,mcrITOF(280)) ) {
			count++;
			switch( type ) {
			// 宙をふわふわ　狙い
			case 0:
				// Accelerates toward baseY by mcrITOF(1) >> 4 per tick, with no damping, giving a
				// steady bob around baseY.
				worldVY += worldY <= baseY ? mcrITOF(1) >> 4 : -(mcrITOF(1) >> 4);
				worldY += worldVY;
				// (count / 3) & 3 cycles 0,1,2,3, one step every three ticks; mapping 3 to 1
				// yields the ping-pong sequence 0,1,2,1.
				if( (animeUpper = (count / 3) & 0x3) == 3 ) animeUpper = 1;
				// Attacks start only after map.stageCount reaches 50. In each 50-tick cycle the
				// mouth opens at 32, and at 41 the base spawns one enemy and one aimed shot. At
				// level 0 the shot call receives -1 and creates nothing.
				if( map.stageCount >= 50 ) {
					if( (count % 50) < 32 ) animeLower = 0;
					else {
						animeLower = 1;
						if( (count % 50) == 32 + 9 ) {
							ChrEnemy.create(0,7,level,worldX,worldY,0);
							ChrEnemyShot.create(level - 1,worldX,worldY);
						}
					}
				}
				else animeLower = 0;
				break;
			// 動いて狙い
			case 1:
				// Lower frame toggles every four ticks.
				animeLower = (count / 4) & 0x1;
				// 60-tick cycle: open from 40, with an enemy 4 units higher plus a shot at 40,
				// then an enemy alone at 51.
				if( map.stageCount >= 60 ) {
					if( (count % 60) < 40 ) animeUpper = 0;
					else {
						animeUpper = 1;
						if( (count % 60) == 40 ) {
							ChrEnemy.create(0,1,level,worldX,worldY - mcrITOF(4),0);
							ChrEnemyShot.create(level - 1,worldX,worldY);
						}
					}
					if( (count % 60) == 40 + 11 )
						ChrEnemy.create(0,1,level,worldX,worldY,0);
				}
				break;
			// 宙をふわふわ　ばら撒き
			case 2:
				worldVY += worldY <= baseY ? mcrITOF(1) >> 4 : -(mcrITOF(1) >> 4);
				worldY += worldVY;
				if( (animeUpper = (count / 3) & 0x3) == 3 ) animeUpper = 1;
				if( map.stageCount >= 60 ) {
					// Lower frame by cycle position: 0 up to 35, 1 for 36-39, 2 for 40-55 while
					// firing at 40 and 51, then 1 for 56-59.
					if( (count % 60) < 36 ) animeLower = 0;
					else if( (count % 60) < 40 ) animeLower = 1;
					else if( (count % 60) < 40 + 16 ) {
						animeLower = 2;
						if( (count % 60) == 40 ) {
							ChrEnemy.create(0,21,level,worldX,worldY,0);
							ChrEnemyShot.create(level - 1,worldX,worldY);
						}
						if( (count % 60) == 40 + 11 )
							ChrEnemy.create(0,21,level,worldX,worldY,0);
					}
					else animeLower = 1;
				}
				break;
			// 待機開口->閉口
			case 3:
				animeLower = (count / 3) & 0x3;
				if( map.stageCount >= 60 ) {
					// Upper offset: 0, then (30 - t) * 2 runs 0, -2 … -14 over ticks 30-37. It
					// holds -16 for 38-51, then (t - 60) * 2 climbs from -16 back to -2 over
					// 52-59.
					if( (count % 60) < 30 ) animeUpper = 0;
					else if( (count % 60) < 30 + 8 ) animeUpper = (30 - (count % 60)) * 2;
					else if( (count % 60) < 30 + 22 ) {
						animeUpper = -16;
						if( (count % 60) == 30 + 10 ) {
							ChrEnemy.create(0,3,level,worldX,worldY,0);
							ChrEnemyShot.create(level - 1,worldX,worldY);
						}
						if( (count % 60) == 30 + 10 + 10 )
							ChrEnemy.create(0,3,level,worldX,worldY,0);
					}
					else animeUpper = ((count % 60) - 60) * 2;
				}
				break;
			// 待機狙い・投げる
			case 4:
				// Type 4 has no idle animation. Lower frame is 0 until 30, 1 for 30-31, 2 for
				// 32-57 with spawns at 40 and 50, then 1.
				if( map.stageCount >= 60 ) {
					if( (count % 60) < 30 ) animeLower = 0;
					else if( (count % 60) < 30 + 2 ) animeLower = 1;
					else if( (count % 60) < 30 + 28 ) {
						animeLower = 2;
						if( (count % 60) == 30 + 10 ) {
							ChrEnemy.create(0,25,level,worldX,worldY,0);
							ChrEnemyShot.create(level - 1,worldX,worldY);
						}
						if( (count % 60) == 30 + 10 + 10 )
							ChrEnemy.create(0,25,level,worldX,worldY,0);
					}
					else animeLower = 1;
				}
				break;
			case 5:
				if( (animeUpper = (count / 3) & 0x3) == 3 ) animeUpper = 1;
				// Type 5 cycles its upper frame like type 0 but never moves. animeLower keeps its
				// last value while stageCount is under 60.
				if( map.stageCount >= 60 ) {
					if( (count % 60) < 30 ) animeLower = 0;
					else if( (count % 60) < 30 + 30 ) {
						animeLower = 1;
						if( (count % 60) == 30 + 10 ) {
							ChrEnemy.create(0,14,level,worldX,worldY,0);
							ChrEnemyShot.create(level - 1,worldX,worldY);
						}
						if( (count % 60) == 30 + 10 + 10 ) {
							ChrEnemy.create(0,14,level,worldX,worldY,0);
						}
					}
				}
				break;
			// 宙をふわふわ　耳だし
			case 6:
				worldVY += worldY <= baseY ? mcrITOF(1) >> 4 : -(mcrITOF(1) >> 4);
				worldY += worldVY;
				// Type 6 attacks from the start, with no stageCount gate. Its upper frame flips
				// every tick and dir every two ticks, and draw turns dir into a transform value.
				// Over a 120-tick cycle the last 30 ticks open the mouth and fire at 100 and 110.
				animeUpper = (count & 0x1);
				dir = ((count & 2) == 0 ? 0 : 2);
				if( (count % (30 * 4)) < 30 * 3 ) animeLower = 0;
				else if( (count % (30 * 4)) < 30 * 3 + 2 ) animeLower = 1;
				else if( (count % (30 * 4)) < 30 * 4 - 2 ) {
					animeLower = 2;
					if( (count % (30 * 4)) == 30 * 3 + 10 ) {
						ChrEnemy.create(0,7,level,worldX,worldY,0);
						ChrEnemyShot.create(level - 1,worldX,worldY);
					}
					if( (count % (30 * 4)) == 30 * 3 + 10 + 10 )
						ChrEnemy.create(0,7,level,worldX,worldY,0);
				}
				else animeLower = 1;
				break;
			}
		}
		// Screen position and collision box are refreshed on every call, even off-range or
		// destroyed, so scrolling keeps hit tests aligned.
		screenX = map.getScreenX(worldX);
		screenY = map.getScreenY(worldY);
		setCollision();
	}

	//--------------------------------------------------------------------------------
	// 描画
	//--------------------------------------------------------------------------------
	public void draw() {
		// Each case stacks pieces of Map.imgBaseBoss[0] around the screen position, picking source
		// rows with animeUpper and animeLower; a destroyed base draws one wreck piece instead.
		// Types without a case, such as 7, draw nothing.
		switch( type ) {
		case 0:
			if( isDead ) {
				drawRegion(Map.imgBaseBoss[0],
					0,75 + 28 * animeUpper,48,28, GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				drawRegion(
					Map.imgBaseBoss[0],
					0,19 * animeUpper,48,19,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.BOTTOM | Graphics.HCENTER
				);
				drawRegion(
					Map.imgBaseBoss[0],
					0,57 + 9 * animeLower,48,9,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) - 1,
					Graphics.TOP | Graphics.HCENTER
				);
			}
			break;
		case 1:
			if( isDead ) {
				drawRegion(Map.imgBaseBoss[0],
					0,48,48,16,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) + 2,
					Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				drawRegion(Map.imgBaseBoss[0],
					0,32 + 8 * animeUpper,48,8,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) - 12,
					Graphics.VCENTER | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],0,16 * animeLower,48,16,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		case 2:
			if( isDead ) {
				drawRegion(Map.imgBaseBoss[0],
					0,99 + 28 * animeUpper,58,27,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				drawRegion(Map.imgBaseBoss[0],0,16 * animeUpper,58,16,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.BOTTOM | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],0,48,58,10,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.TOP | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],0,58 + 14 * animeLower,58,14,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) + 9,
					Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 3:
			if( isDead ) {
				drawRegion(Map.imgBaseBoss[0],0,144,54,18,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) + 2,
					Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				// The upper piece is bottom-anchored at 8 pixels above centre minus animeUpper, so
				// the negative values set in act push it down by up to 16 pixels.
				drawRegion(Map.imgBaseBoss[0],0,72 + 18 * animeLower,54,18,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) - 8 - animeUpper,
					Graphics.BOTTOM | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],0,18 * animeLower,54,18,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) - 8,
					Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 4:
			if( isDead ) {
				drawRegion(Map.imgBaseBoss[0],0,57,32,31,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) + 3,
					Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				drawRegion(Map.imgBaseBoss[0],0,0,32,18,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) - 3,
					Graphics.VCENTER | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],0,18 + 13 * animeLower,32,13,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) + 11,
					Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		case 5:
			if( isDead ) {
				drawRegion(Map.imgBaseBoss[0],0,100,50,32,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				drawRegion(Map.imgBaseBoss[0],0,28 * animeUpper,50,28,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY),
					Graphics.VCENTER | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],0,84 + 8 * animeLower,50,7,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) + 12,
					Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		case 6:
			if( isDead ) {
				drawRegion(Map.imgBaseBoss[0],0,68 + 36 * animeUpper,36,36,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) - 10,
					Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				drawRegion(Map.imgBaseBoss[0],
					0,22 * animeUpper,36,22,dir == 0 ? 0 : 2,
					mcrFTOI(screenX),mcrFTOI(screenY) - 6,
					Graphics.VCENTER | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],
					0,44 + 8 * animeLower,36,8,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) + 7,
					Graphics.VCENTER | Graphics.HCENTER);
				drawRegion(Map.imgBaseBoss[0],
					14,12,8,8,GU_TRANS_NONE,
					mcrFTOI(screenX),mcrFTOI(screenY) - 1,
					Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		}
	}

	//--------------------------------------------------------------------------------
	// ダメージ処理
	//--------------------------------------------------------------------------------
	public void checkDie(int damage) {
		// Subtracts damage and calls dead once hp reaches zero or below.
		if( (hp -= damage) <= 0 ) dead();
	}

	//--------------------------------------------------------------------------------
	// 死亡時の動作
	//--------------------------------------------------------------------------------
	private void dead() {
		hp = 0;
		// Clearing needCheck moves act to its falling branch and removes the base from
		// counterResetAll.
		needCheck = false;
		count = 0;
		// Gives the falling wreck a random sideways drift and a downward start speed.
		worldVX = mcrITOF(FantasyZone.rnd(5) - 2);
		worldVY = mcrITOF(4);
		count = 0;
		// スコア
		chrOpaOpa.addScore(score);
		// 自分←大きいエクスプロージョン
		ChrExplode.create(0,worldX,worldY);
		// コイン
		money -= (map.stageCount >> 8);
		ChrCoin.create(money >= 1 ? money : 1,worldX,worldY,mcrITOF(3),0);
	}

}
