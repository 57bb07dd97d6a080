/*
 * Keeps a fixed pool of 35 player shots of four kinds. create claims a free slot, and reinit sets
 * its position, velocity, size and damage from PARAM. actAll moves each shot and sets its
 * collision box, isHitAll damages one enemy per hitting shot, and drawAll renders each kind.
 * needCheck marks a slot in use and numShot counts used slots; a shot marked isDead is freed only
 * on its next act call.
 */
import javax.microedition.lcdui.Graphics;

public final class ChrOpaShot extends Chr {
	public static final int GU_TRANS_MIRROR = 2;
	public int damage;
	/**
	 * Three entries per type, read at type*3: collision half-width and half-height in fixed point,
	 * then damage. For example, type 1 reads indices 3, 4 and 5.
	 */
	public static int[] PARAM = {
		mcrITOF(3), mcrITOF(1), 1, //ショット
		mcrITOF(240), mcrITOF(6), 2, //レーザー
		mcrITOF(5), mcrITOF(15), 2, //広域
		mcrITOF(1), mcrITOF(1), 2, //７方向
	};
	public static ChrOpaShot[] chr = new ChrOpaShot[35];
	public static int numShot;//同時に存在するオパオパの弾は35まで
	public static boolean create(int type,
	  int worldX, int worldY, int dir, int way){
		// A free slot is one whose needCheck is false; the method returns false when no slot is
		// free.
		for(int j = (35-1); j >= 0; j--){
			if(!chr[j].needCheck){
				return chr[j].reinit(type, worldX, worldY, dir, way);
			}
		}
		return false;
	}
	public static boolean isHitAll(){
		for(int i = (35-1); i >= 0; i--){
			boolean hit = false;
			if(chr[i].needCheck){
				ChrOpaShot chrShot = chr[i];
				// The DIR_X entry for right or left motion, chosen by the sign of worldVX, scales
				// screenX so that one comparison keeps the hit enemy with the smallest signed x.
				// On a tie, the enemy scanned later (lower index) wins.
				int vector = DIR_X[(chr[i].worldVX >= 0) ? 0 : 2];
				Chr chrTarget = null;
				for(int j = (numEnemyActive-1); j >= 0; j--){
					if(chrShot.isHit(chrEnemyActive[j])){
						if(chrTarget == null
						 || chrTarget.screenX*vector
						    >= chrEnemyActive[j].screenX*vector){
							hit = true;
							chrTarget = chrEnemyActive[j];
						}
					}
				}
				if(hit){
					chrTarget.checkDie(chrShot.damage);
					chrShot.isDead = true;
					// The laser's span is cut at the struck enemy's near edge, so draw stops the
					// beam there.
					if(chrShot.type == 1){ //レーザーは当たった敵の手前で止める
						if(chrShot.dir == 0){
							chrShot.collisionX2 = chrTarget.collisionX1;
						}else{
							chrShot.collisionX1 = chrTarget.collisionX2;
						}
					}
				}
			}
		}
		// Returns false whether or not anything was hit.
		return false;
	}
	public static void clearAll(){
		for(int i = ((35)-1); i >= 0; i--){
			chr[i].needCheck = false;
		}
		numShot = 0;
	}
	public static void actAll(){
		for(int i = ((35)-1); i >= 0; i--){
			if(chr[i].needCheck){
				chr[i].act();
			}
		}
	}
	public static void drawAll(){
		for(int i = ((35)-1); i >= 0; i--){
			if(chr[i].needCheck){
				chr[i].draw();
			}
		}
	}
	public static void drawAllCollision(Graphics gc, int color){
		for(int i = ((35)-1); i >= 0; i--){
			chr[i].drawCollision(gc, color);
		}
	}
	static{
		// Every slot is built before clearAll runs, since clearAll dereferences each one.
		for(int i = ((35)-1); i >= 0; i--){
			chr[i] = new ChrOpaShot();
		}
		clearAll();
	}
	
	private boolean reinit(int type,
	  int worldX, int worldY, int dir, int way){
		if(numShot == 35){
			return false;
		}
		numShot++;
		
		this.worldX = worldX;
		this.worldY = worldY;
		this.worldVX = 0;
		this.worldVY = 0;
		this.dir = dir;
		
		// Copies the player's world-view mode, which decides whether act moves the shot in world
		// or screen coordinates.
		this.isWorldView = chrOpaOpa.isWorldView;
		this.isDead = false;
		this.needCheck = true;
		collisionWidth = PARAM[type*3+0];
		collisionHeight = PARAM[type*3+1];
		
		this.type = type;
		damage = PARAM[type*3+2];
		
		switch(type){
		case 0: //ショット
			// Way 0 offsets the shot 3 units up and any other way offsets it 3 down.
			this.worldY += (way == 0 ? -mcrITOF(3) : mcrITOF(3));
			this.worldVX = DIR_X[dir] * mcrITOF(30);
			break;
		case 1: //レーザー
			// Laser half-height grows with itemNum[4]. For example, 45 gives 1+45/20 = 3 units. At
			// 80 or more, the PARAM value of 6 is kept.
			if(chrOpaOpa.itemNum[4] < 80){
				collisionHeight = mcrITOF(1+chrOpaOpa.itemNum[4] / 20);
			}
			this.dir = dir;
			// The laser's velocity is the unscaled DIR_X value; isHitAll uses only its sign.
			this.worldVX = DIR_X[dir];
			break;
		case 2: //広域
			this.worldVX = DIR_X[dir] * mcrITOF(30);
			break;
		case 3: //７方向
			int[] angle7Way = {28, 16, 8, 0, 248, 240, 228};
			// angle7Way picks trig-table angles, where way 3 is angle 0 (straight ahead). The
			// product is scaled back by mcrFTOI, and DIR_X[dir] mirrors x for the facing.
			worldVX = DIR_X[dir] * mcrFTOI(COS_TABLE[angle7Way[way]] * mcrITOF(30));
			worldVY = mcrFTOI(SIN_TABLE[angle7Way[way]] * mcrITOF(30));
			break;
		}
		this.screenX = map.getScreenX(worldX);
		this.screenY = map.getScreenY(worldY);
		return true;
	}
	
	public void act(){
		if(isDead){
			numShot--;
			this.needCheck = false;
			return;
		}else if(type == 1){ //レーザー
			// A laser lasts one frame. It spans from the player to the screen edge and is freed on
			// the next act.
			isDead = true;
			if(dir == 0){
				collisionX1 = chrOpaOpa.screenX;
				collisionX2 = mcrITOF(240);
			}else{
				collisionX1 = 0;
				collisionX2 = chrOpaOpa.screenX;
			}
			collisionY1 = this.screenY - this.collisionHeight;
			collisionY2 = this.screenY + this.collisionHeight;
			return;
		}
		//領域外判定
		isDead = (
			this.screenX < mcrITOF(-20) ||
			this.screenX > mcrITOF(220) ||
			this.screenY < mcrITOF(-20) ||
			this.screenY > mcrITOF(220)
		);
		
		//移動
		if(this.isWorldView){
			// The bounds test above used the position before this move, so a leaving shot still
			// gets one more move and collision check.
			this.worldX += this.worldVX;
			this.worldY += this.worldVY;
			this.screenX = map.getScreenX(this.worldX);
			this.screenY = map.getScreenY(this.worldY);
		}else{
			this.screenX += this.worldVX;
			this.screenY += this.worldVY;
			this.worldX = map.getWorldX(this.screenX);
			this.worldY = map.getWorldY(this.screenY);
		}
		
		//コリジョン用領域設定（移動量分を後方へ広げる）
		if(this.worldVX >= 0){
			// The box is stretched backward by the step so fast shots cannot skip over enemies.
			// For example, a speed of 30 units and a width of 3 give x1 = screenX-33 and x2 =
			// screenX+3.
			collisionX1 = this.screenX - this.collisionWidth - this.worldVX;
			collisionX2 = this.screenX + this.collisionWidth;
		}else{
			collisionX1 = this.screenX - this.collisionWidth;
			collisionX2 = this.screenX + this.collisionWidth - this.worldVX;
		}
		if(this.worldVY >= 0){
			collisionY1 = this.screenY - this.collisionHeight - this.worldVY;
			collisionY2 = this.screenY + this.collisionHeight;
		}else{
			collisionY1 = this.screenY - this.collisionHeight;
			collisionY2 = this.screenY + this.collisionHeight - this.worldVY;
		}
	}
	public void draw(){
		int transform = dir == 0 ? GU_TRANS_NONE : GU_TRANS_MIRROR;
		if(type == 0){//ショット
			drawRegion(FantasyZone.imgSystem[18], 16, 24, 8, 8,
				transform, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
				Graphics.HCENTER | Graphics.VCENTER);
		}
		// The laser is drawn only while its span is non-empty.
		if(type == 1 && this.collisionX1 < this.collisionX2){
			FantasyZone.gcFrame.setClip(mcrFTOI(this.collisionX1) + 0,
			mcrFTOI(this.collisionY1) + 0,
			mcrFTOI(this.collisionX2 - this.collisionX1),
			mcrFTOI(this.collisionY2 - this.collisionY1));
			int i, j = mcrFTOI(this.collisionY2 - this.collisionY1);
			if(dir == 0){
				// Tiles 40-pixel beam segments, shifted by (itemNum[4]*23)%40 to vary where the
				// pattern starts.
				for(i = mcrFTOI(this.collisionX1) - 40 + (chrOpaOpa.itemNum[4] * 23) % 40;
				  i < mcrFTOI(this.collisionX2); i += 40){
					drawRegion(FantasyZone.imgSystem[18], 24, 0, 40, 16,
						transform, i, mcrFTOI(this.collisionY1),
						Graphics.TOP | Graphics.LEFT);
				}
				i = mcrFTOI(this.collisionX2);
			}else{
				for(i = mcrFTOI(this.collisionX2) - (chrOpaOpa.itemNum[4] * 23) % 40;
				  i > mcrFTOI(this.collisionX1); i -= 40){
					drawRegion(FantasyZone.imgSystem[18], 24, 0, 40, j,
						transform, i, mcrFTOI(this.collisionY1),
						Graphics.TOP | Graphics.RIGHT);
				}
				i = mcrFTOI(this.collisionX1);
			}
			// Restores the full 240x200 clip after the beam tiles.
			FantasyZone.gcFrame.setClip(0, 0, 240, 200);
			// The end cap is drawn at the beam's far end unless that end is at screen x 0 or 240.
			if(i != 0 && i != 240){
				drawRegion(FantasyZone.imgSystem[18], 24, 64 + 24 * (chrOpaOpa.itemNum[4] % 3), 24, 24,
					transform, i, mcrFTOI(this.screenY),
					Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if(type == 2){//広域
			drawRegion(FantasyZone.imgSystem[18], 24, 32, 32, 32,
				transform, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
				Graphics.HCENTER | Graphics.VCENTER);
		}
		if(type == 3){//７方向
			drawRegion(FantasyZone.imgSystem[18], 16, 112, 8, 8,
				transform, mcrFTOI(this.screenX), mcrFTOI(this.screenY),
				Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
