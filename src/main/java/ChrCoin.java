/*
 * Keeps a pool of 30 bouncing coins. create reuses a free slot, and actAll moves live coins under
 * gravity with a floor bounce until they expire. isHitAll pays COIN_VALUE for each coin touching
 * chrOpaOpa, and drawAll animates them. needCheck marks a slot in use, and money/type hold an
 * index of 0..8 shared by COIN_SIZE, COIN_VALUE and the sprite row.
 */
import javax.microedition.lcdui.Graphics;

/**
 * コイン
 */
public final class ChrCoin extends Chr {

	public static ChrCoin[] chr = new ChrCoin[30];
	public static final int[] COIN_SIZE = {
		mcrITOF(4),mcrITOF(4),
		mcrITOF(5),mcrITOF(5),
		mcrITOF(6),mcrITOF(6),
		mcrITOF(7),mcrITOF(7),mcrITOF(8)
	};
	public static final int[] COIN_VALUE = {
		10,50,100,200,
		500,1000,2000,5000,10000
	};

	/**
	 * 初期化
	 */
	static {
		for( int i = 30 - 1 ; i >= 0 ; i-- )
			chr[i] = new ChrCoin();
	}

	/**
	 * 全消し
	 */
	public static void clearAll() {
		for( int i = 30 - 1 ; i >= 0 ; i-- )
			chr[i].needCheck = false;
	}

	/**
	 * 追加
	 */
	public static void create(int money,int worldX,int worldY,int worldVX,int worldVY) {
		// money is 1-based: 0 means no coin, and 1..9 become index 0..8. If every slot is busy,
		// the coin is not created.
		if( money == 0 ) return;
		for( int i = 30 - 1 ; i >= 0 ; i-- ) {
			if( ! chr[i].needCheck ) {
				chr[i].reinit(money - 1,worldX,worldY,worldVX,worldVY);
				break;
			}
		}
	}

	/**
	 * 動作
	 */
	public static void actAll() {
		for( int i = 30 - 1 ; i >= 0 ; i-- )
			if( chr[i].needCheck ) chr[i].act();
	}

	/**
	 * 描画
	 */
	public static void drawAll() {
		for( int i = 30 - 1 ; i >= 0 ; i-- )
			if( chr[i].needCheck ) chr[i].draw();
	}

	/**
	 * おぷあおぷあに当たっているか
	 */
	public static void isHitAll() {
		for( int i = 30 - 1 ; i >= 0 ; i-- ) {
			if( chrOpaOpa.isHit(chr[i]) ) {
				chr[i].needCheck = false;
				// Pays the value for this coin's index and frees the slot.
				chrOpaOpa.addMoney(COIN_VALUE[chr[i].money]);
				ChrExplode.create(2,chr[i].worldX,chr[i].worldY);
			}
		}
	}

	//--------------------------------------------------------------------------------
	// 全キャラの衝突判定を描画
	//--------------------------------------------------------------------------------
	public static void drawAllCollision(Graphics gc,int color) {
		for( int i = 30 - 1 ; i >= 0 ; i-- )
			chr[i].drawCollision(gc,color);
	}

	/**
	 * 再初期化
	 */
	private void reinit(int coin,int worldX,int worldY,int worldVX,int worldVY) {
		this.worldX = worldX; this.worldY = worldY;
		this.worldVX = worldVX; this.worldVY = worldVY;
		screenX = map.getScreenX(this.worldX);
		screenY = map.getScreenY(this.worldY);
		collisionWidth = collisionHeight = COIN_SIZE[coin];
		setCollision();
		money = coin;
		isWorldView = true;
		count = 0;
		needCheck = true;
		type = coin;
	}

	/**
	 * 動作
	 */
	public void act() {
		numActive++;
		// The lifetime test uses the old count, so a coin is freed after 91 calls but still moves
		// on that last one.
		if( count++ >= 30 * 3 ) needCheck = false;
		worldVY += mcrITOF(6) >> 2;
		worldX += worldVX;
		worldY += worldVY;
		// Bounce: clamp to the floor at 192, halve horizontal speed and reflect vertical speed at
		// 7/8 (64 becomes -56), with the upward speed limited to mcrITOF(-16).
		if( worldY + collisionHeight >= mcrITOF(192) ) {
			worldY = mcrITOF(192) - collisionHeight;
			worldVX >>= 1;
			worldVY = -(worldVY * 7 >> 3);
			if( worldVY < mcrITOF(-16) )
				worldVY = mcrITOF(-16);
		}
		screenX = map.getScreenX(worldX);
		screenY = map.getScreenY(worldY);
		setCollision();
	}

	/**
	 * 描画
	 */
	public void draw() {
		// Four animation frames run along x by count & 3, and the coin index picks the row along
		// y.
		drawRegion(
			FantasyZone.imgSystem[15],
			18 * (count & 0x3),18 * type,18,18,GU_TRANS_NONE,
			mcrFTOI(screenX),mcrFTOI(screenY),
			Graphics.VCENTER | Graphics.HCENTER
		);
	}

}
