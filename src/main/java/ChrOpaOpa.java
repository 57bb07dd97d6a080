/*
 * Controls the player's ship: movement from a key bitmask, animation, firing, item stock and
 * damage. act moves the ship either on the map, wrapping worldX around a 2048-unit loop, or on
 * screen (at the last boss this is step by step against the ALIEN_WAY wall grid). It keeps world
 * and screen coordinates in step and stores this frame's screen movement in worldVX and worldVY.
 * It then picks animation frames, fires through ChrOpaShot and ChrOpaBomb unless map.isRoundUp is
 * set, and counts down invulnerability. equip holds three levels: index 0 sets speed and engine
 * animation, index 1 the shot and index 2 the bomb, while addItem spends itemNum stock and resets
 * equip when that stock runs out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * オパオパ
 */
public final class ChrOpaOpa extends Chr {
	public static final int GU_TRANS_MIRROR	= 2;	// 反転表示
	/**
	 * Body frames cycled while on the ground; frame 0 is used in the air.
	 */
	public static final int[]	ANM_OPAOPA	= {
		1, 2, 3, 2,	  /* 全アニメーション*/
	};
	/**
	 * Engine frame sequences, one row for each equip[0] level.
	 */
	public static final int[][] ANM_ENGINE = {
		/* 全アニメーション */
		{ 5,  6,  7,  6 },
		{ 8,  9, 10,  9 },
		{11, 12, 13 },
		{14, 15, 16 },
		{17, 18 },
	};
	/**
	 * Per-frame move speed, indexed by equip[0].
	 */
	public static final int[] SPD_OPAOPA	= {
		mcrITOF( 6),
		mcrITOF( 8),
		mcrITOF(12),
		mcrITOF(15),
		mcrITOF(22),
	};
	public static final int[] TRANS_SHOPITEM_TO_ITEM		= {1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13,};
	/**
	 * Maps [equip slot][level] to an itemNum index; level 0 is -1 because it uses no item. Slot 1
	 * maps to 4..6 and slot 2 to 7..10.
	 */
	public static final int[][] TRANS_EQUIPITEM_TO_SHOPITEM = {
		{-1, 0, 1,  2,  3},
		{-1, 4, 5,  6},
		{-1, 7, 8,  9, 10},
	};
	public static Image[] imgOpaOpa;
// for static
	public boolean	isEarth;
	public boolean isMove;
	public int		shipNum;
	public int[]	itemNum	= new int[12];
	public int[]	equip	= new int[3];
// for dynamic
	public int anmOpaOpa;
	public int cntAnmOpaOpa;
	public int anmEngine;
	public int cntAnmEngine;
	public int hpMax;
	public int countNoDamage;



	public void init(int hpMax) {
		this.hpMax	= hpMax;
		shipNum	= 2;
		money	= 0;
	}

	/**
	 * A death costs one ship, and a fresh start or a death also empties itemNum and returns all
	 * equip levels to 0. worldY is -4 on a fresh start and 96 otherwise; screen coordinates are
	 * taken after map.setView has run.
	 */
	public void reinit(boolean isStart, boolean isDead) {
		if (isDead) {
			shipNum--;
		}
// for static
		isEarth	= false;
		isMove = false;
		needCheck	= true;
		hp			= hpMax;
		countNoDamage	= 0;
		worldX = 0;
		worldY = isStart ? mcrITOF(-4) : mcrITOF(96);
		dir = 0;
		isWorldView	= true;
		if (isStart || isDead) {
			for (int i = itemNum.length - 1; i >= 0; i--) {
				itemNum[i] = 0;
			}
			equip[1]	= 0;
			equip[2]	= 0;
			equip[0]	= 0;
		}
		collisionWidth	= mcrITOF(8);
		collisionHeight	= mcrITOF(5);
		map.setView(this, false);
		this.screenX = map.getScreenX(this.worldX);
		this.screenY = map.getScreenY(this.worldY);
		setCollision();
	}

	public void setPosition(int x, int y) {
		this.screenX = mcrITOF(x);
		this.screenY = mcrITOF(y);
	}

	public void actFirst(int count) {
		// Moves the ship and map.cameraX right by the same mcrITOF(14) / 3 per call while the ship
		// sinks by mcrITOF(4) / 3. The engine counter gains 2, so after >> 1 its frame changes on
		// every call.
		worldX += mcrITOF(14) / 3;
		worldY += mcrITOF(4) / 3;
		map.cameraX += mcrITOF(14) / 3;
		this.screenX = map.getScreenX(this.worldX);
		this.screenY = map.getScreenY(this.worldY);
		cntAnmEngine += 2;
		anmEngine = ANM_ENGINE[equip[0]][((cntAnmEngine & 0x7fffffff) >> 1) % ANM_ENGINE[equip[0]].length];
		setCollision();
	}

	public void act(int key) {
		// キー: 0x1004 上, 0x8100 下, 0x2010 左, 0x4040 右
		if (this.isWorldView) {
			// worldVX and worldVY first hold the old position. At the end they are replaced by the
			// ship's screen movement this frame, which ChrOpaBomb adds to a new bomb's speed.
			int saveX	= worldVX	= worldX;
			int saveY	= worldVY	= worldY;
			isMove = false;
			if ((key & 0x1004) != 0) {
				worldY -= SPD_OPAOPA[equip[0]];
			} else if ((key & 0x8100) != 0) {
				worldY += SPD_OPAOPA[equip[0]];
			}
			if ((key & 0x2010) != 0) {
				isMove = true;
				// Adding mcrITOF(2048) before % keeps worldX non-negative, since Java's % keeps
				// the sign of the left side; in whole units, worldX 2 with speed 6 gives
				// (2048+2-6)%2048 = 2044.
				worldX = (mcrITOF(2048) + worldX - SPD_OPAOPA[equip[0]]) % mcrITOF(2048);
				this.dir = 2;
				cntAnmOpaOpa++;
				cntAnmEngine++;
			} else if ((key & 0x4040) != 0) {
				isMove		= true;
				worldX		= (worldX + SPD_OPAOPA[equip[0]]) % mcrITOF(2048);
				this.dir	= 0;
				cntAnmOpaOpa++;
				cntAnmEngine++;
			} else if (!isEarth) {
				worldX	= (mcrITOF(2048) + worldX + DIR_X[this.dir] * mcrITOF(2)) % mcrITOF(2048);
			}
			// Height is held within 6..180, and reaching the floor at 180 sets isEarth.
			if (worldY >= mcrITOF(180)) {
				worldY	= mcrITOF(180);
				isEarth	= true;
			} else {
				isEarth = false;
				if (worldY <= mcrITOF(6)) {
					worldY = mcrITOF(6);
				}
			}

			map.setView(this, false);
			this.screenX	= map.getScreenX(worldX);
			this.screenY	= map.getScreenY(worldY);
			worldVX	= this.screenX - map.getScreenX(saveX);
			worldVY	= this.screenY - map.getScreenY(saveY);
		} else {
			int saveX	= worldVX	= this.screenX;
			int saveY	= worldVY	= this.screenY;
			map.setView(this, true);
			if (map.isLastBoss) {
				/* ラストボスでは通路の壁で移動を止める */
				if (this.screenY > mcrITOF(180)) {
					this.screenY = mcrITOF(180);
				}
				// At the last boss the ship moves one unit at a time, up to its whole-number
				// speed, and undoes any step that lands in a wall cell of ALIEN_WAY. The grid uses
				// 8-pixel cells, 31 per row, so at pixel 100,50 the cell is 50/8*31 + 100/8 = 198.
				// Down and right moves probe 7 pixels ahead so the far edge is tested.
				for (int i = mcrFTOI(SPD_OPAOPA[equip[0]]) - 1; i >= 0; i--) {
					if ((key & 0x1004) != 0) {
						this.screenY -= mcrITOF(1);
						if (ChrBoss.ALIEN_WAY[mcrFTOI(this.screenY) / 8 * 31 + mcrFTOI(this.screenX) / 8]) {
							this.screenY += mcrITOF(1);
						}
					} else if ((key & 0x8100) != 0) {
						this.screenY += mcrITOF(1);
						if (ChrBoss.ALIEN_WAY[mcrFTOI(this.screenY + mcrITOF(7)) / 8 * 31 + mcrFTOI(this.screenX) / 8]) {
							this.screenY -= mcrITOF(1);
						}
					}
					if ((key & 0x2010) != 0) {
						this.screenX -= mcrITOF(1);
						this.dir = 2;
						if (ChrBoss.ALIEN_WAY[mcrFTOI(this.screenY) / 8 * 31 + mcrFTOI(this.screenX) / 8]) {
							this.screenX += mcrITOF(1);
						}
					} else if ((key & 0x4040) != 0) {
						this.screenX += mcrITOF(1);
						this.dir = 0;
						if (ChrBoss.ALIEN_WAY[mcrFTOI(this.screenY) / 8 * 31 + mcrFTOI(this.screenX + mcrITOF(7)) / 8]) {
							this.screenX -= mcrITOF(1);
						}
					}
				}
				if (screenY > mcrITOF(180) && !ChrBoss.ALIEN_WAY[(mcrFTOI(this.screenY) / 8 - 1) * 31 + mcrFTOI(this.screenX) / 8]) {
					this.screenY = mcrITOF(180);
				}
				if (this.screenX >= mcrITOF(220)) {
					this.screenX = mcrITOF(220);
				}
				if (this.screenY >= mcrITOF(180)) {
					this.screenY = mcrITOF(180);
				}
			} else {
				if ((key & 0x1004) != 0) {
					this.screenY -= SPD_OPAOPA[equip[0]];
				} else if ((key & 0x8100) != 0) {
					this.screenY += SPD_OPAOPA[equip[0]];
				}
				if ((key & 0x2010) != 0) {
					this.screenX -= SPD_OPAOPA[equip[0]];
					this.dir = 2;
				} else if ((key & 0x4040) != 0) {
					this.screenX += SPD_OPAOPA[equip[0]];
					this.dir = 0;
				}
			}
			// Before stage 5 the ship always faces dir 0 in screen view.
			if (map.stage < 5) {
				this.dir = 0;
			}
			cntAnmOpaOpa++;
			cntAnmEngine++;
			if (map.isLastBoss) {
				isEarth = false;
			} else {
				if (this.screenX >= mcrITOF(220)) {
					this.screenX = mcrITOF(220);
				}
				if (this.screenX <= mcrITOF(20)) {
					this.screenX = mcrITOF(20);
				}
				if (this.screenY >= mcrITOF(180)) {
					this.screenY = mcrITOF(180);
					isEarth = true;
				} else {
					isEarth = false;
					if (this.screenY <= mcrITOF(6)) {
						this.screenY = mcrITOF(6);
					}
				}
			}
			worldX	= map.getWorldX(this.screenX);
			worldY	= map.getWorldY(this.screenY);
			worldVX	= this.screenX - saveX;
			worldVY	= this.screenY - saveY;
		}
		// This is a second increment: world-view frames with a horizontal key advance the engine
		// counter by 2 and other world-view frames by 1, while screen view always advances it by
		// 2.
		cntAnmEngine++;
		if (isEarth) {
			// Masking with 0x7fffffff keeps the index non-negative after overflow, and >> 1 shows
			// each frame for two counts; for example, cntAnmEngine 5 with equip[0] 0 gives index
			// 2, which is frame 7.
			anmOpaOpa = ANM_OPAOPA[((cntAnmOpaOpa & 0x7fffffff) >> 1) % ANM_OPAOPA.length];
			// On the ground the engine uses the still frame numbered by its level.
			anmEngine = equip[0];
		} else {
			anmOpaOpa = 0;
			anmEngine = ANM_ENGINE[equip[0]][((cntAnmEngine & 0x7fffffff) >> 1) % ANM_ENGINE[equip[0]].length];
		}
		setCollision();
		if (!map.isRoundUp) {
			createShot();
			// A bomb is attempted on every frame this key mask is held, and ChrOpaBomb.create
			// enforces the limit.
			if ((key & 0x10c20) != 0) {
				createBomb();
			}
		}
		// needCheck is off while invulnerable and comes back when countNoDamage counts down to 0.
		if (!needCheck) {
			needCheck = --countNoDamage == 0;
		}
	}

	public void act() {}

	private void createShot() {
		// Shot types 0, 2 and 3 fire only when map.stageCount is a multiple of 3, yet types 1..3
		// spend one item on every call.
		switch (equip[1]) {
		case 0:
			if (map.stageCount % 3 == 0) {
				ChrOpaShot.create(0, worldX, worldY, dir, 0);
				ChrOpaShot.create(0, worldX, worldY, dir, 1);
			}
			break;
		case 1:
			ChrOpaShot.create(1, worldX, worldY, dir, 0);
			addItem(TRANS_EQUIPITEM_TO_SHOPITEM[1][1], -1);
			break;
		case 2:
			if (map.stageCount % 3 == 0) {
				ChrOpaShot.create(2, worldX, worldY, dir, 0);
			}
			addItem(TRANS_EQUIPITEM_TO_SHOPITEM[1][2], -1);
			break;
		case 3:
			if (map.stageCount % 3 == 0) {
				// Type 3 fires seven shots, indexes 6 down to 0.
				for (int i = 6; i >= 0; i--) {
					ChrOpaShot.create(3, worldX, worldY, dir, i);
				}
			}
			addItem(TRANS_EQUIPITEM_TO_SHOPITEM[1][3], -1);
			break;
		default:
			break;
		}
	}

	private void createBomb() {
		if (ChrOpaBomb.create(equip[2], worldX, worldY, dir)) {
			if (equip[2] == 3) {
			}
			// Bomb types 2..4 spend one item from itemNum 8..10 when create succeeds; types 0 and
			// 1 cost nothing.
			if (mcrIsBetween(2, equip[2], 4)) {
				addItem(TRANS_EQUIPITEM_TO_SHOPITEM[2][equip[2]], -1);
			}
		}
	}

	public void draw() {
		// Blinks while invulnerable: counting down from 24, the ship is hidden whenever bit 1 is
		// set, for example at 23 and 22, and shown at 21 and 20.
		if ((countNoDamage & 0x02) != 0) {
			return;
		}
		int transform = (this.dir == 0 ? 0 : GU_TRANS_MIRROR);
		int x = mcrFTOI(this.screenX);
		int y = mcrFTOI(this.screenY);
		// The body row is anmOpaOpa * 16 plus 1 for the air frame or plus 2 otherwise; the engine
		// is drawn offset by -15 * DIR_X[dir] from the body.
		drawRegion(imgOpaOpa[0], 0, anmOpaOpa * 16 + (anmOpaOpa == 0 ? 1 : 2), 17, 16, transform, 0 + x, 2 + y, (Graphics.HCENTER | Graphics.VCENTER));
		drawRegion(imgOpaOpa[1], 0, 10 * anmEngine, 27, 10, transform, -15 * DIR_X[this.dir] + x, 1 + y, (Graphics.HCENTER | Graphics.VCENTER));
	}

	public void draw(int screenX, int screenY) {
		setPosition(screenX, screenY);
		draw();
	}

	/**
	 * Score and money are capped at 999999999, and each call sets a repaint flag for the display.
	 */
	public int addScore(int add) {
		FantasyZone.repaintScore = true;
		score += add;
		if (score > 999999999) {
			score = 999999999;
		}
		return score;
	}

	public int addMoney(int add) {
		FantasyZone.repaintMoney = true;
		money += add;
		if (money > 999999999) {
			money = 999999999;
		}
		return money;
	}

	public int addItem(int type, int add) {
		FantasyZone.repaintItem = true;
		itemNum[type] += add;
		// Stock never drops below 0. When it runs out, shot items 4..6 reset equip[1] to 0 and
		// other items reset equip[2]; a ChrBalloon is created only if the other slot is at a
		// default (bomb 0 or 1, or shot 0). This repeats on every call that leaves the stock at 0.
		if (itemNum[type] <= 0) {
			itemNum[type] = 0;
			if (mcrIsBetween(4, type, 6) == true) {
				equip[1] = 0;
				if (equip[2] == 0 || equip[2] == 1) {
					ChrBalloon.create(false, chrOpaOpa.dir);	
				}
			} else {
				equip[2] = 0;
				if (equip[1] == 0) {
					ChrBalloon.create(false, chrOpaOpa.dir);	
				}
			}
		}
		return itemNum[type];
	}

	public boolean damage() {
		// Returns true only when hp reaches exactly 0. Otherwise the last boss calls
		// ChrBoss.reinitAlien(true), and elsewhere the ship gets 24 frames with needCheck off.
		if (--hp == 0) {
			return true;
		}
		if (map.isLastBoss) {
			ChrBoss.reinitAlien(true);
		} else {
			countNoDamage = 24;
			needCheck = false;
		}
		return false;
	}
}
