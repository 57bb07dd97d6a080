/*
 * Runs short explosion animations from a fixed pool of 64 ChrExplode objects built once in the
 * static block. create claims the highest-index idle slot (needCheck false) and does nothing when
 * every slot is busy. actAll and drawAll step and draw only the busy slots, taking each frame from
 * the ANIME_TABLE row chosen by type. A slot frees itself in act once its count passes half the
 * row length, and clearAll idles every slot at once.
 */
import javax.microedition.lcdui.Graphics;

public final class ChrExplode extends Chr {
	/**
	 * One row per explosion type; every four ints are one frame's source region in imgSystem[18]
	 * as x, y, width, height, so a row of 8 ints holds two frames.
	 */
	public static int[][] ANIME_TABLE = {
		{	/* 018-00 static */
			  64,  0, 32, 32,	  /*  0- 3 */
			  80, 32, 64, 40,	  /*  4- 7 */
			  96,  0, 48, 32,	  /*  8-11 */
		}, {	/* 018-01 damage */
			   0, 24, 16, 16,	  /*  0- 3 */
			   0, 40, 24, 24,	  /*  4- 7 */
			   0, 64, 24, 24,	  /*  8-11 */
			   0, 88, 24, 24,	  /* 12-15 */
			   0,112, 16, 16,	  /* 16-19 */
		}, {	/* 018-02 explode */
			   48,  80,  16,  24,	  /*  0- 3 */
			   48,  64,   8,  16		  /*  4- 7 */
		}, {	/* 018-03 explode */
			   96,  72,  32,  16,	  /*  0- 3 */
			   96,  88,  40,  16		  /*  4- 7 */
		}, {	/* 018-04 explode_p */
			  128,  80,  16,  8,	  /*  0- 3 */
			  128,  80,  16,  8		  /*  4- 7 */
		}, {	/* 018-05 explode2_p */
			  104, 104,  16, 8,	  /*  0- 3 */
			  104, 104,  16, 8		  /*  4- 7 */
		}, {	/* 018-06 explode2_p */
			  104, 112,  16, 8,	  /*  0- 3 */
			  104, 112,  16, 8		  /*  4- 7 */
		}, {	/* 018-07 explode2_p */
			  104, 120,  16, 8,	  /*  0- 3 */
			  104, 120,  16, 8		  /*  4- 7 */
		}, {	/* 018-08 explode2_p */
			  104, 128,  16, 8,	  /*  0- 3 */
			  104, 128,  16, 8		  /*  4- 7 */
		}, {	/* 018-09 explode2_p */
			  120, 104,  24, 8,	  /*  0- 3 */
			  120, 104,  24, 8		  /*  4- 7 */
		}, {	/* 018-10 explode2_p */
			  120, 112,  24, 8,	  /*  0- 3 */
			  120, 112,  24, 8		  /*  4- 7 */
		}, {	/* 018-11 explode2_p */
			  120, 120,  24, 8,	  /*  0- 3 */
			  120, 120,  24, 8		  /*  4- 7 */
		}, {	/* 018-12 explode2_p */
			  120, 128,  24, 8,	  /*  0- 3 */
			  120, 128,  24, 8		  /*  4- 7 */
		}
	};
	public static int[] SE_TABLE	= {
		0, 3, 7,
	};
	public static ChrExplode[] chr	= new ChrExplode[64];

	static {
		for (int i = chr.length - 1; i >= 0; i--) {
			chr[i] = new ChrExplode();
		}
	}

	public static void clearAll() {
		for (int i = chr.length - 1; i >= 0; i--) {
			chr[i].needCheck = false;
		}
	}

	public static void create(int type, int worldX, int worldY) {
		for (int i = chr.length - 1; i >= 0; i--) {
			if (chr[i].needCheck == false) {
				chr[i].reinit(type, worldX, worldY);
				break;
			}
		}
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

	private void reinit(int type, int worldX, int worldY) {
		this.worldX	= worldX;
		this.worldY	= worldY;
		worldVX	= 0;
		worldVY	= 0;

		// The screen position is set here so draw has a place to use; isWorldView copies the
		// player's mode and decides in act whether the explosion follows the map or stays fixed on
		// screen.
		this.screenX	= map.getScreenX(this.worldX);
		this.screenY	= map.getScreenY(this.worldY);
		this.isWorldView	= FantasyZone.chrOpaOpa.isWorldView;
		this.count	= 0;
		this.needCheck	= true;
		this.type		= type;
	}

	public void act() {
		numActive++;
		if (count == 0) {
			if (this.type < SE_TABLE.length) {
			}
		}
		// count is compared before it grows: for an 8-int row, length >> 1 is 4, so acts with
		// count 0..3 keep the slot alive and the fifth act frees it, leaving counts 1..4 for draw.
		needCheck	= count++ < (ANIME_TABLE[type].length >> 1);
		if (isWorldView) {
			this.screenX	= map.getScreenX(this.worldX);
			this.screenY	= map.getScreenY(this.worldY);
		}
	}

	public void draw() {
		if (count == 0) {
			/* まだ一度も act されていないので描画しない */
			return;
		}

		// Turns count into a frame start so each frame shows for two acts: counts 1 and 2 give 0,
		// while counts 3 and 4 give ((3-1)<<1)&~3 = 4 and 6&~3 = 4, the second frame.
		int count = ((this.count - 1) << 1) & ~0x03;
		drawRegion(FantasyZone.imgSystem[18], ANIME_TABLE[type][count + 0], ANIME_TABLE[type][count + 1], ANIME_TABLE[type][count + 2], ANIME_TABLE[type][count + 3], GU_TRANS_NONE, mcrFTOI(screenX), mcrFTOI(screenY), (Graphics.HCENTER | Graphics.VCENTER));
	}
}
