/*
 * Runs a timed shop screen over twelve item cards set out in two rows of six. start resets the
 * cursor, the view and a timer of 30000 for each visit; act is then called once per frame with the
 * key bits to move the cursor, scroll the view, hit-test the cards and the EXIT box and handle
 * purchases, and it returns true when time runs out or EXIT is confirmed. draw renders what act
 * leaves in viewX, the cursor, select and canBuy. Prices and the ship purchase count live in the
 * single instance from getShop and carry over between visits until init resets them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shop {
	private static final int NUM_ITEM = 12;

	public static final int GRAPHICS_HCENTER = 1;
	public static final int GRAPHICS_VCENTER = 2;
	public static final int GRAPHICS_LEFT = 4;
	public static final int GRAPHICS_RIGHT = 8;
	public static final int GRAPHICS_TOP = 16;
	public static final int GRAPHICS_BOTTOM = 32;

	public static final int VIEW_WIDTH = 176;
	public static final int VIEW_HEIGHT = 160;
	public static final int GU_TRANS_NONE = 0;

	public static boolean mcrIsBetween(int a, int x, int b) {
		return a <= x && x <= b;
	}
	
	public static Image[] img;
	
	private int viewX;
	private int cursorX;
	private int cursorY;
	
	private int time;
	
	/**
	 * The twelve-entry tables cover items 0 to 11; the eleven-entry ones cover items 0 to 10,
	 * since item 11 is the ship, which SHIP_PRICE_UP prices.
	 */
	public static final int[] PRICE_FIRST = new int[NUM_ITEM];

	public static final int[] ITEM_PRICE_UP = new int[11];
	
	public static final int[] SHIP_PRICE_UP = new int[3];

	public static final int[] ITEM_ADD = new int[11];
	
	public static final int[] ITEM_EQUAL_MAX = new int[11];
	
	public static final int[] ITEM_FRAME_COLOR = new int[NUM_ITEM];
	
	private static Shop shop = null;
	
	private int[] price = new int[NUM_ITEM];
	
	private boolean[] isSoldOut = new boolean[NUM_ITEM];
	
	/**
	 * Index into SHIP_PRICE_UP for the next ship price; it stops at the last index.
	 */
	private int numBuyShip;
	
	/**
	 * Card under the cursor as 0 to 11, NUM_ITEM for EXIT, and NUM_ITEM+1 for nothing.
	 */
	private int select;
	
	private boolean canBuy;
	
	/**
	 * Chosen item for each category: slot 0 comes from items 0 to 3, slot 1 from 4 to 6 and slot 2
	 * from 7 to 10, each stored as its place in the category plus 1, with 0 meaning none.
	 */
	public int[] item;
	
	public Shop() {
	    item = new int[3];
    }
	
	public static Shop getShop() {
		if (shop == null) {
			shop = new Shop();
		}
		return shop;
	}
	
    public void init() {
        for (int i = NUM_ITEM-1; i >= 0; i--) {
            price[i] = PRICE_FIRST[i];
        }
		numBuyShip = 0;
    }
	
	public void start(ChrOpaOpa chrOpaOpa) {
		viewX = 0;
		// The cursor starts at (92, 75), inside the EXIT box that act tests, since viewX is 0.
		cursorX = 92;
		cursorY = 75;
		
		// Drops by 70 per act call, so the shop closes on the 429th call; draw shows time/1000,
		// counting down from 30.
		time = 30000;
		
		// Only items 0 to 10 are checked, and nothing sets isSoldOut[11], so ships stay on sale.
		for (int n = ITEM_EQUAL_MAX.length-1; n >= 0; n--) {
			isSoldOut[n] = chrOpaOpa.itemNum[n] >= ITEM_EQUAL_MAX[n];
		}
	}
	
	public boolean act(ChrOpaOpa chrOpaOpa, int key) {
		time  -= 70;

		if (time <= 0) {
		    return true;
		}
		
		// right
		if ((key & 0x4040) != 0 && cursorX < 510) {
		    cursorX += 2 + 6;
		}

		// left
		if ((key & 0x2010) != 0 && cursorX > 1 + 7) {
            cursorX -= 2 + 6;
        }

		// The view follows the cursor, scrolling left when the cursor comes within 40 px of the
		// view's left edge and right when it reaches 160 px into the 176 px view.
		if (cursorX - viewX < 10+20+10 && viewX > 0) {
		    viewX -= 2 + 6;
		}
		
		if (cursorX - viewX >= VIEW_WIDTH-16 && viewX < 510) {
		    viewX += 2 + 6;
		}

		// down
		if ((key & 0x8100) != 0 && cursorY < VIEW_HEIGHT-12) {
            cursorY += 6;
        }

		// up
		if ((key & 0x1004) != 0 && cursorY > 19) {
			cursorY -= 6;
		}
		
		select = NUM_ITEM+1;
		// EXIT is tested in screen coordinates, so it stays at one place on screen, while the
		// cards are tested in strip coordinates.
		if (mcrIsBetween(76, cursorX - viewX, 108) && mcrIsBetween(71, cursorY, 79)) {
			select = NUM_ITEM;
		}
		else {
			for (int n = 1; n >= 0; n--) {
				for (int m = 5; m >= 0; m--) {
					// The card in column m, row n spans x 10+88m to 76 px further and y 2+78n to
					// 67 px further, with index m*2+n, matching the layout in draw. Example: a
					// cursor at (200, 100) lies in column 2, row 1, so select is 5.
					if (mcrIsBetween(10+88*m, cursorX, 10+88*m+76) && mcrIsBetween(2+78*n, cursorY, 2+78*n+67)) {
						select = m*2+n;
						// The break ends the inner loop, and with n set to 0 the outer loop's n--
						// ends it as well.
						m = 0;
						n = 0;
						break;
					}
				}
			}
		}
		
		if (select != NUM_ITEM+1 && select != NUM_ITEM) {
			canBuy = chrOpaOpa.money >= price[select] && isSoldOut[select] == false;
		}
		else {
			canBuy = false;
		}
		
        if ((key & 0x10c20) != 0) {
            if (select == NUM_ITEM) {
                // A slot left at 0 writes 0 into the matching equip entry.
                chrOpaOpa.equip[0] = item[0];
                chrOpaOpa.equip[1] = item[1];
                chrOpaOpa.equip[2] = item[2];
                for (int n = 0; n < 3; n++) {
                    item[n] = 0;
                }
                return true;
            }
            
            if (canBuy) {
                    chrOpaOpa.addMoney(-price[select]);
                    if (select == 11) {
                        ++chrOpaOpa.shipNum;
                        // Ship prices run SHIP_PRICE_UP[0], then [1], then [2] for every later
                        // purchase.
                        price[select] = SHIP_PRICE_UP[numBuyShip];
                        if (numBuyShip < SHIP_PRICE_UP.length-1) {
                            ++numBuyShip;
                        }
                    }
                    else {
                        isSoldOut[select] = chrOpaOpa.addItem(select, ITEM_ADD[select]) >= ITEM_EQUAL_MAX[select];
                        // select 5, for example, stores 5 - 4 + 1 = 2 in item[1].
                        if (mcrIsBetween(0, select, 3)) {
                            item[0] = select - 0 + 1;
                        } else if (mcrIsBetween(4, select, 6)) {
                            item[1] = select - 4 + 1;
                        } else {
                            item[2] = select - 7 + 1;
                        }
                        price[select] += ITEM_PRICE_UP[select];
                    }
                    // Recomputed at the new price, so the blinking in draw shows whether another
                    // one is affordable.
                    canBuy = chrOpaOpa.money >= price[select] && isSoldOut[select] == false;
            }
        }
		
		return false;
	}
	
	public void draw(Graphics gc) {
		gc.setColor(0x42D373);
		gc.fillRect(0, 0, VIEW_WIDTH+64, VIEW_HEIGHT+40);
		
		for (int n = NUM_ITEM-1; n >= 0; n--) {
			final int offset1 = 88*(n/2);
			final int offset2 = 2+78*(n%2);
			final int x = 10+offset1-viewX;
			final int y = offset2;
			
			gc.setClip(x, y, 76, 67);
			// img[2] is a vertical strip of 67 px frames; shifting it up by 67 times the frame
			// index shows one frame through the card clip.
			gc.drawImage(img[2], x, y-67*ITEM_FRAME_COLOR[n], Graphics.TOP | Graphics.LEFT);
			
			// The selected card's icon is hidden while bit 2 of commonCounter is clear, so an
			// affordable selection blinks four counts on and four off.
			if (n != select || (FantasyZone.commonCounter & (1 << 2)) != 0 || canBuy == false) {
				gc.setClip(x+5, y+6, 64, 24);
				// img[3] holds one 24 px icon row per item, with item n at offset n*24.
				gc.drawImage(img[3], x+5, y+6-n*24, Graphics.TOP | Graphics.LEFT);
			}
			
			FantasyZone.drawEnglish1(2, FantasyZone.getString(131+n), x+6, y+37);
			FantasyZone.drawEnglish1(2, FantasyZone.getString(143+n), x+6, y+45);
			
			FantasyZone.drawEnglish1(4, "$", x+6, y+53);
			FantasyZone.drawNumber1(4, price[n], x+69, y+53);
			
			if (isSoldOut[n]) {
				gc.drawImage(img[4], x+17, y+10, Graphics.TOP | Graphics.LEFT);
			}
		}

		
		FantasyZone.drawEnglish1(select == NUM_ITEM ? 1 : 4, "EXIT", 76, 70);
		
		FantasyZone.drawEnglish(1, time/1000 + "", 4, 95);
		
        // Widens the clip from the last card before drawing the cursor, anchored at its
        // bottom-left on the cursor point.
        gc.setClip(0, 0, 180, 180);
		gc.drawImage(img[0], cursorX-viewX, cursorY, Graphics.BOTTOM | Graphics.LEFT);
		
	}

}
