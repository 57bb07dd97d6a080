/*
 * Keeps a pool of 50 enemy bullets. create picks a free slot and aims the bullet from a start
 * point toward a target. act moves it each tick in world or screen space and frees it once its
 * collision box leaves a margin around the screen. draw crops its sprite from the PARAM byte table
 * or from fixed cells. needCheck marks a slot in use, and PARAM must be assigned before any shot
 * is created or drawn, because reinit and draw index it by CHRENEMYSHOT_PARAM_MAX * type.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 敵の弾
 */
public final class ChrEnemyShot extends Chr {

	public static ChrEnemyShot[] chr = new ChrEnemyShot[50];
	public static final int CHRENEMYSHOT_PARAM_SPEED = 0;
	public static final int CHRENEMYSHOT_PARAM_X = 1;
	public static final int CHRENEMYSHOT_PARAM_Y = 2;
	public static final int CHRENEMYSHOT_PARAM_WIDTH = 3;
	public static final int CHRENEMYSHOT_PARAM_HEIGHT = 4;
	public static final int CHRENEMYSHOT_PARAM_MAX = 5;
	/**
	 * Five bytes per shot type, in the order of the CHRENEMYSHOT_PARAM_* offsets: speed, sprite x,
	 * sprite y, width, height.
	 */
	public static byte[] PARAM = null;

	/**
	 * 初期化
	 */
	static {
		for( int i = 50 - 1 ; i >= 0 ; i-- )
			chr[i] = new ChrEnemyShot();
	}

	/**
	 * 追加
	 */
	public static void create(int level,int worldX,int worldY) {
		// A negative level means no shot; ChrBase passes level - 1, so level 0 fires nothing.
		// Levels above 5 use type 5, and the target is chrOpaOpa's current position.
		if( level < 0 ) return;
		else if( level >= 6 ) level = 5;
		create(level,worldX,worldY,chrOpaOpa.worldX,chrOpaOpa.worldY);
	}
	public static void create(int type,int x1,int y1,int x2,int y2) {
		if( type < 0 ) return;
		for( int i = 50 - 1 ; i >= 0 ; i-- ) {
			// Takes the highest-index free slot; with all 50 busy, the shot is not created.
			if( ! chr[i].needCheck ) {
				chr[i].reinit(type,x1,y1,x2,y2);
				break;
			}
		}
	}

	/**
	 * 全消し
	 */
	public static void clearAll() {
		for( int i = 50 - 1 ; i >= 0 ; i-- )
			chr[i].needCheck = false;
	}

	/**
	 * 動作
	 */
	public static void actAll() {
		for( int i = 50 - 1 ; i >= 0 ; i-- )
			if( chr[i].needCheck ) chr[i].act();
	}

	/**
	 * おぷあおぷあと当たっているか
	 */
	public static boolean isHitAll() {
		for( int i = 50 - 1 ; i >= 0 ; i-- ) {
			// Stops at the first shot touching chrOpaOpa and frees only that one, so at most one
			// hit is reported per call.
			if( chrOpaOpa.isHit(chr[i]) ) {
				chr[i].needCheck = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * 描画
	 */
	public static void drawAll() {
		for( int i = 50 - 1 ; i >= 0 ; i-- )
			if( chr[i].needCheck ) chr[i].draw();
	}

	//--------------------------------------------------------------------------------
	// 全キャラの衝突判定を描画
	//--------------------------------------------------------------------------------
	public static void drawAllCollision(Graphics gc,int color) {
		for( int i = 50 - 1 ; i >= 0 ; i-- )
			if( chr[i].needCheck )
				chr[i].drawCollision(gc,color);
	}

	/**
	 * 再初期化
	 */
	private void reinit(int type,int x1,int y1,int x2,int y2) {
		// The angle from start to target is taken in screen coordinates and indexes COS_TABLE and
		// SIN_TABLE.
		final int angle = getAngle(map.getScreenX(x1),map.getScreenY(y1),map.getScreenX(x2),map.getScreenY(y2));
		worldX = x1; worldY = y1;
		// Type 7 ignores the angle and moves one sixteenth of the screen distance to the target
		// per tick.
		if( type == 7 ) {
			worldVX = (map.getScreenX(x2) - map.getScreenX(x1)) >> 4;
			worldVY = (map.getScreenY(y2) - map.getScreenY(y1)) >> 4;
		}
		else {
			// Types 6 and 9 have ChrBoss.level added to their table speed.
			if( type == 6 || type == 7 || type == 9 ) {
				worldVX = COS_TABLE[angle] * (PARAM[CHRENEMYSHOT_PARAM_MAX * type + CHRENEMYSHOT_PARAM_SPEED] + ChrBoss.level);
				worldVY = SIN_TABLE[angle] * (PARAM[CHRENEMYSHOT_PARAM_MAX * type + CHRENEMYSHOT_PARAM_SPEED] + ChrBoss.level);
			}
			else {
				worldVX = COS_TABLE[angle] * PARAM[CHRENEMYSHOT_PARAM_MAX * type + CHRENEMYSHOT_PARAM_SPEED];
				worldVY = SIN_TABLE[angle] * PARAM[CHRENEMYSHOT_PARAM_MAX * type + CHRENEMYSHOT_PARAM_SPEED];
			}
		}
		screenX = map.getScreenX(worldX);
		screenY = map.getScreenY(worldY);
		collisionWidth = mcrITOF(1);
		collisionHeight = mcrITOF(1);
		setCollision();
		dir = worldVX <= 0 ? 2 : 0;
		// Types 6 and above move in screen space in act, so camera scrolling does not carry them.
		isWorldView = type < 6;
		// A random start count staggers the animation frame of type 6 shots.
		count = FantasyZone.rnd(4);
		needCheck = true;
		this.type = type;
	}

	/**
	 * 動く
	 */
	public void act() {
		numActive++;
		count++;
		// For type 6, once the shot moves right or chrOpaOpa is at least 110 to its right, dir
		// stays 0. From then on each tick adds a quarter of the table speed to worldVX while the
		// shot still moves left or is slower than that speed.
		if( type == 6 && (dir == 0 ||
			FantasyZone.chrOpaOpa.screenX - screenX >= mcrITOF(110))) {
			dir = 0;
			if( worldVX < 0 || mcrSQR(worldVX) + mcrSQR(worldVY) < 
				mcrSQR(mcrITOF(PARAM[CHRENEMYSHOT_PARAM_MAX * type + CHRENEMYSHOT_PARAM_SPEED])) )
				worldVX += mcrITOF(PARAM[CHRENEMYSHOT_PARAM_MAX * type + CHRENEMYSHOT_PARAM_SPEED]) >> 2;
		}
		// 画面上方に出たら真下へ落とす
		if( type == 7 && screenY < mcrITOF(-40) ) {
			// Falling speed is the table speed plus ChrBoss.level * 3 / 2 (after mcrITOF), set
			// again on every tick the shot is above -40.
			worldVX = 0;
			worldVY = mcrITOF(PARAM[CHRENEMYSHOT_PARAM_MAX * type + CHRENEMYSHOT_PARAM_SPEED]) +
				(mcrITOF(ChrBoss.level * 3) >> 1);
		}
		// World-space shots derive their screen position; screen-space shots do the reverse, so
		// world coordinates stay current for both.
		if( isWorldView ) {
			worldX += worldVX;
			worldY += worldVY;
			screenX = map.getScreenX(worldX);
			screenY = map.getScreenY(worldY);
		}
		else {
			screenX += worldVX;
			screenY += worldVY;
			worldX = map.getWorldX(screenX);
			worldY = map.getWorldY(screenY);
		}
		// The box is refreshed before the bounds test below, which frees the shot once it is fully
		// outside x -4..244 or y -48..204.
		setCollision();
		// 画面外に出たら消す
		needCheck = collisionX1 < mcrITOF(244) && collisionX2 >= mcrITOF(-4) &&
			collisionY1 < mcrITOF(204) && collisionY2 >= mcrITOF(-48);
	}

	/**
	 * 描画
	 */
	public void draw() {
		int offset = CHRENEMYSHOT_PARAM_MAX * type;
		// & 0xff reads the byte as 0..255; type 6 then steps srcX by its width through four
		// frames.
		int srcX = PARAM[offset + CHRENEMYSHOT_PARAM_X] & 0xff;
		if( type == 6 ) srcX += PARAM[offset + CHRENEMYSHOT_PARAM_WIDTH] * (count & 0x3);
		// Offsets 50, 55, 60 and 65 are types 10..13. They are drawn from fixed cells of
		// imgSystem[13] instead of from PARAM.
		if( offset == 50 ) {
			drawRegion(
				FantasyZone.imgSystem[13],
				0,0,8,8,GU_TRANS_NONE,
				mcrFTOI(screenX),mcrFTOI(screenY),
				Graphics.VCENTER | Graphics.HCENTER
			);
		}
		else if( offset == 55 ) {
			drawRegion(
				FantasyZone.imgSystem[13],
				8,0,8,8,GU_TRANS_NONE,
				mcrFTOI(screenX),mcrFTOI(screenY),
				Graphics.VCENTER | Graphics.HCENTER
			);
		}
		else if( offset == 60 ) {
			drawRegion(
				FantasyZone.imgSystem[13],
				16,0,16,16,GU_TRANS_NONE,
				mcrFTOI(screenX),mcrFTOI(screenY),
				Graphics.VCENTER | Graphics.HCENTER
			);
		}
		else if( offset == 65 ) {
			drawRegion(
				FantasyZone.imgSystem[13],
				32,0,16,16,GU_TRANS_NONE,
				mcrFTOI(screenX),mcrFTOI(screenY),
				Graphics.VCENTER | Graphics.HCENTER
			);
		}
		else {
			drawRegion(
				FantasyZone.imgSystem[18],
				srcX,
				PARAM[offset + CHRENEMYSHOT_PARAM_Y] & 0xff,
				PARAM[offset + CHRENEMYSHOT_PARAM_WIDTH],
				PARAM[offset + CHRENEMYSHOT_PARAM_HEIGHT],GU_TRANS_NONE,
				mcrFTOI(screenX),mcrFTOI(screenY),
				Graphics.VCENTER | Graphics.HCENTER
			);
		}
	}

}
