/*
 * Handles the player's bombs using a pool of two ChrOpaBomb objects whose type picks a collision
 * size and damage from PARAM and a behaviour in act. create checks numBomb against a per-type
 * limit before reinit claims free slots; reinit raises numBomb, and act lowers it one call after
 * isDead is set. Each act moves the bomb in world or screen space and may change its type: 0 or 1
 * land and spawn a ChrExplode, 2 turns into the moving fire of type 7, and 5 turns into 6. It then
 * rebuilds a swept collision box, which isHitAll uses to apply damage to entries of
 * chrEnemyActive.
 */
import javax.microedition.lcdui.Graphics;

/*
 * 爆弾
 */
public final class ChrOpaBomb extends Chr {
	public static final int GU_TRANS_MIRROR	= 2;	// 反転表示
	/**
	 * Three ints per type, read at type * 3: box half-width, box half-height (act spans screenX
	 * minus to plus each), then damage. Type 3's 120 by 200 around its centre 120,100 spans 0..240
	 * across.
	 */
	public static int[] PARAM	= {
		mcrITOF(1),	// 衝突判定の幅(type 0)
		mcrITOF(1),	// 衝突判定の高さ(type 0)
		6,	// 威力(type 0)
		mcrITOF(1),	// 衝突判定の幅(type 1)
		mcrITOF(1),	// 衝突判定の高さ(type 1)
		6,	// 威力(type 1)
		mcrITOF(240),	// 衝突判定の幅(type 2)
		mcrITOF(0),	// 衝突判定の高さ(type 2)
		0,	// 威力(type 2)
		mcrITOF(240) >> 1,	// 衝突判定の幅(type 3)
		mcrITOF(200),	// 衝突判定の高さ(type 3)
		2,	// 威力(type 3)
		mcrITOF(12),	// 衝突判定の幅(type 4)
		mcrITOF(8),	// 衝突判定の高さ(type 4)
		255,	// 威力(type 4)
		mcrITOF(0),	// 衝突判定の幅(type 5)
		mcrITOF(0),	// 衝突判定の高さ(type 5)
		0,	// 威力(type 5)
		mcrITOF(0),	// 衝突判定の幅(type 6)
		mcrITOF(0),	// 衝突判定の高さ(type 6)
		0,	// 威力(type 6)
		mcrITOF(20),	// 衝突判定の幅(type 7)
		mcrITOF(8),	// 衝突判定の高さ(type 7)
		255,	// 威力(type 7)
	};
	public static ChrOpaBomb[]	chr	= new ChrOpaBomb[2];
	static {
		for (int i = chr.length - 1; i >= 0; i--) {
			chr[i] = new ChrOpaBomb();
		}
	}
	/**
	 * Live bombs: raised by reinit, lowered in act when a dead bomb is retired, and reset to zero
	 * by clearAll.
	 */
	public static int	numBomb;
	public int	damage;

	public static boolean create(int type, int x, int y, int dir) {
		/* 先に爆弾数を確認 */
		int	idStart		= 0;
		// Type 1 may have two bombs out, type 2 needs numBomb at zero because it spawns a pair,
		// and any other type also needs numBomb at zero.
		if (type == 1) {
			if (numBomb >= 2) {
				return false;
			}
		} else if (type == 2) {
			if (2 - numBomb < 2) {
				return false;
			}
		} else {
			if (numBomb >= 1) {
				return false;
			}
		}
		for (int i = chr.length - 1; i >= 0; i--) {
			if (chr[i].needCheck == false) {
				chr[i].reinit(type, x, y, dir, idStart);
				// A fire bomb goes on to claim a second free slot with id 2, so the pair fall
				// together and later spread with dir 0 and dir 2; any other type stops after one
				// slot. true is returned once the limit check has passed.
				if (type == 2 && idStart != 2) {
					idStart = 2;
				} else {
					break;
				}
			}
		}
		return true;
	}

	/**
	 * すべての爆弾の当り判定を行う
	 *
	 * @param	なし
	 *
	 * @return	常に false
	 *
	 * @note
	 *
	 * 近い側の敵だけを爆発させるようにです
	 */
	public static boolean isHitAll() {
		for (int i = chr.length - 1; i >= 0; i--) {
			ChrOpaBomb chrBomb = chr[i];
			// Falling fire bombs (type 2) never damage enemies directly; in act they only turn
			// into type 7.
			if (chrBomb.needCheck == false || chrBomb.type == 2) {
				continue;
			}
			int		VectorX	= DIR_X[chr[i].worldVX >= 0 ? 0 : 2];
			Chr		chrTarget	= null;
			if (chrBomb.type == 3 || chrBomb.type == 4 || chrBomb.type == 7) {
				/* 当たった全ての敵にダメージ */
				for (int j = numEnemyActive - 1; j >= 0; j--) {
					if (chrBomb.isHit(chrEnemyActive[j])) {
						chrEnemyActive[j].checkDie(chrBomb.damage);
					}
				}
			} else {
				// Single-target bombs hurt only one hit enemy: the one with the smallest screenX *
				// VectorX. The sign of the bomb's horizontal speed therefore decides which edge
				// counts as nearest, and because the test uses >=, a tie goes to the
				// later-checked, lower-index enemy.
				for (int j = numEnemyActive - 1; j >= 0; j--) {
					if (chrBomb.isHit(chrEnemyActive[j])) {
						if (chrTarget == null || chrTarget.screenX * VectorX >= chrEnemyActive[j].screenX * VectorX) {
							chrTarget = chrEnemyActive[j];
						}
					}
				}
				if (chrTarget != null) {
					chrTarget.checkDie(chrBomb.damage);
					// After a hit, types 0 and 1 become 5 so that act retires them through type 6.
					if (chrBomb.type == 0 || chrBomb.type == 1) {
						chrBomb.type = 5;
					}
				}
			}
		}
		return false;
	}

	public static void clearAll() {
		for (int i = chr.length - 1; i >= 0; i--) {
			chr[i].needCheck = false;
		}
		numBomb = 0;
	}

	public static void actAll() {
		for (int i = chr.length - 1; i >= 0; i--) {
			if (chr[i].needCheck) {
				chr[i].act();
			}
		}
	}

	public static void drawAll() {
		for (int i = chr.length - 1; i >= 0; i--) {
			if (chr[i].needCheck) {
				chr[i].draw();
			}
		}
	}

	/**
	 * Every slot's box is drawn, idle ones included.
	 */
	public static void drawAllCollision(Graphics gc, int color) {
		for (int i = chr.length - 1; i >= 0; i--) {
			chr[i].drawCollision(gc, color);
		}
	}

	private boolean reinit(int type, int x, int y, int dir, int id) {
		numBomb++;
		worldX	= x;
		worldY	= y;
		worldVX	= 0;
		worldVY	= 0;
		this.dir		= dir;
		isWorldView	= FantasyZone.chrOpaOpa.isWorldView;
		isDead		= false;
		needCheck	= true;
		collisionWidth	= PARAM[type * 3 + 0];
		collisionHeight	= PARAM[type * 3 + 1];
		this.type		= type;
		damage			= PARAM[type * 3 + 2];
		switch (type) {
		case 0:
		case 1:
			worldVY = 0;
			// The horizontal speed adds the player's worldVX, which ChrOpaOpa.act leaves as the
			// ship's screen movement this frame, so the bomb keeps pace with the ship.
			worldVX = DIR_X[dir] * mcrITOF(4)
					   + chrOpaOpa.worldVX
					   + (map.boss == 7 ? mcrITOF(4) : 0);
			break;
		case 2:
			worldVY	= 0;
			worldVX = DIR_X[dir] * mcrITOF(4)
					   + chrOpaOpa.worldVX;
			// The speed above already used the player's dir; dir is then reused to hold the id,
			// fixing which way this bomb's fire will later run.
			this.dir = id;
			break;
		case 3:
			// The flash is pinned to the screen centre 120,100, and its world position is derived
			// from that.
			isWorldView = false;
			screenX = mcrITOF(120);
			screenY = mcrITOF(100);
			worldX = map.getWorldX(screenX);
			worldY = map.getWorldY(screenY);
			break;
		case 4:
			worldY	= -mcrITOF(36);
			worldVY	= mcrITOF(24);
			isWorldView	= !map.isLastBoss;
			break;
		default:
			break;
		}
		screenX = map.getScreenX(worldX);
		screenY = map.getScreenY(worldY);
		return true;
	}

	public void act() {
		// A bomb marked dead stays active for one extra call, so it is still drawn once before it
		// frees its slot and lowers the count.
		if (isDead) {
			numBomb--;
			this.needCheck = false;
			return;
		}
		switch (type) {
		case 0:
		case 1:
			// Gravity adds mcrITOF(6) >> 2 to the fall speed on each call.
			worldVY += mcrITOF(6) >> 2;
			if (worldY >= mcrITOF(192)) {
				worldY = mcrITOF(192);
				worldVX = 0;
				worldVY = 0;
				isDead = true;
				ChrExplode.create(3, worldX, worldY);
			}
			break;
		case 2:
			worldVY += mcrITOF(6) >> 2;
			// A fire bomb ignites when it reaches the floor at 180 or touches a ChrBase. It then
			// takes type 7's PARAM entries 21..23 and runs sideways at mcrITOF(24) per call.
			if (worldY >= mcrITOF(180) || isExplodeFireBomb()) {
				type = 7;
				if (worldY >= mcrITOF(180)) {
					worldY = mcrITOF(180);
				}
				worldVX = mcrITOF(24) * DIR_X[dir];
				worldVY = 0;
				collisionWidth = PARAM[21];
				collisionHeight = PARAM[22];
				damage = PARAM[23];
			}
			break;
		case 3:
			// The white flash lasts exactly one act.
			isDead = true;
			break;
		case 4:
			isDead = screenY > mcrITOF(200);
			break;
		case 5:
			// Type 5 is the hit state set by isHitAll. Here it becomes type 6 with a zero box and
			// zero damage so it cannot hit again, and it is retired on the next call.
			type = 6;
			worldVX = 0;
			worldVY = 0;
			collisionWidth = PARAM[15];
			collisionHeight = PARAM[16];
			damage = PARAM[17];
			isDead = true;
			break;
		case 7:
			isDead = screenX < mcrITOF(-40) || screenX > mcrITOF(280);
			break;
		default:
			break;
		}
		// In world view the bomb moves on the map and the screen position follows; otherwise it
		// moves on screen and the world position is derived, so worldVX acts as a screen speed.
		if (isWorldView) {
			worldX	+= worldVX;
			worldY	+= worldVY;
			screenX	= map.getScreenX(worldX);
			screenY	= map.getScreenY(worldY);
		} else {
			screenX	+= worldVX;
			screenY	+= worldVY;
			worldX	= map.getWorldX(screenX);
			worldY	= map.getWorldY(screenY);
		}
		/* bombの当り判定 */
		if (worldVX >= 0) {
			collisionX1 = screenX - collisionWidth - worldVX;
			collisionX2 = screenX + collisionWidth;
		} else {
			collisionX1 = screenX - collisionWidth;
			collisionX2 = screenX + collisionWidth - worldVX;
		}
		if (worldVY >= 0) {
			collisionY1 = screenY - collisionHeight - worldVY;
			collisionY2 = screenY + collisionHeight;
		} else {
			collisionY1 = screenY - collisionHeight;
			collisionY2 = screenY + collisionHeight - worldVY;
		}
	}

	/**
	 * Only ChrBase objects with a box edge between 0 and 240 (mcrITOF units) are tested. On a hit
	 * the bomb takes that base's worldY so the fire starts at its height; i ends at -1 when
	 * nothing is hit.
	 */
	private boolean isExplodeFireBomb() {
		int i;
		for (i = ChrBase.chr.length - 1; i >= 0; i--) {
			if (mcrIsBetween(mcrITOF(0), ChrBase.chr[i].collisionX1, mcrITOF(240))
			|| mcrIsBetween(mcrITOF(0), ChrBase.chr[i].collisionX2, mcrITOF(240))) {
				if (isHit(ChrBase.chr[i])) {
					break;
				}
			}
		}
		if (i >= 0) {
			worldY	= ChrBase.chr[i].worldY;
			return true;
		} else {
			return false;
		}
	}

	public void draw() {
		// Any dir other than 0 mirrors the sprite.
		int trans = (dir == 0 ? GU_TRANS_NONE : GU_TRANS_MIRROR);
		if (type == 0 || type == 1 || type == 2) {
			drawRegion(FantasyZone.imgSystem[18], 16, 32, 8, 8, trans, mcrFTOI(screenX), mcrFTOI(screenY), (Graphics.HCENTER | Graphics.VCENTER));
		}
		if (type == 3) {
			FantasyZone.gcFrame.setColor(0xffffff);
			FantasyZone.gcFrame.fillRect(0, 0, 240, 200);
		}
		if (type == 4) {
			drawRegion(FantasyZone.imgSystem[18], 56, 32, 24, 16, trans, mcrFTOI(screenX), mcrFTOI(screenY), (Graphics.HCENTER | Graphics.VCENTER));
		}
		if (type == 5) {
			drawRegion(FantasyZone.imgSystem[18], 64, 72, 32, 32, GU_TRANS_NONE, mcrFTOI(screenX), mcrFTOI(screenY), (Graphics.HCENTER | Graphics.VCENTER));
		}
		if (type == 6) {
			drawRegion(FantasyZone.imgSystem[18], 56, 48, 24, 24, GU_TRANS_NONE, mcrFTOI(screenX), mcrFTOI(screenY), (Graphics.HCENTER | Graphics.VCENTER));
		}
		if (type == 7) {
			// The low bit of commonCounter swaps between two rows 16 pixels apart, giving a
			// two-frame flicker.
			drawRegion(FantasyZone.imgSystem[18], 64, 104 + 16 * (FantasyZone.commonCounter & 0x01), 40, 16, trans, mcrFTOI(screenX), mcrFTOI(screenY), (Graphics.HCENTER | Graphics.VCENTER));
		}
	}
}
