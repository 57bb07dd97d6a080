/*
 * Runs a timed menu that picks one equipped part for each of three types from the items a
 * ChrOpaOpa owns. start fills menuTable with one value per row: row 0 exits, each type has a
 * header row holding its base offset, and owned items follow their header. start also moves each
 * equip to the last row of its type. act moves the cursor, writes chr.equip on confirm and reports
 * when to close, and draw paints the rows in a vertically centred window.
 */
import javax.microedition.lcdui.Graphics;

public class ItemSelect {
	public static final int GRAPHICS_LEFT = 4;
	public static final int GRAPHICS_TOP = 16;	
	public static final String[] ITEM_TYPE_NAME = new String[3];
	public static final String[] ITEM_NAME = new String[15];
	private static final int[] ITEM_TYPE_ID_OFFSET = {1, 6, 10};
	private static ItemSelect itemSelect;

    private int windowY;
    private int windowHeight;
	private int menuId;
	private int menuNum;
	private int[] menuTable;
	private int[] menuItemTypeId;
	private int[] menuEquipTypeId;
    private int time;
	
	private ItemSelect() {
		menuTable = new int[16];
		menuItemTypeId = new int[3];
		menuEquipTypeId = new int[3];
	}
	
	public static ItemSelect getItemSelect() {
		if (itemSelect == null)
			itemSelect = new ItemSelect();
		
		return itemSelect;
	}
	
	public int[] offset = {1, 6, 10, 0};
	public void start(ChrOpaOpa chr) {
		//----- init table -----//
		menuNum = 0;
		int i;
		for (i = 0; i < menuTable.length; i++)
			menuTable[i] = 0;
		
		//----- set table -----//
		menuTable[menuNum++] = 0;
		for (i = 0; i < chr.itemNum.length - 1; i++) {

			if (i == 0) {
				menuItemTypeId[0] = menuNum;
				menuTable[menuNum++] = 1;
			} else if(i == 4) {
				menuItemTypeId[1] = menuNum;
				menuTable[menuNum++] = 6;
			} else if(i == 7) {
				menuItemTypeId[2] = menuNum;
				menuTable[menuNum++] = 10;
			}
			
			if (chr.itemNum[i] != 0) {
				menuTable[menuNum++] = ChrOpaOpa.TRANS_SHOPITEM_TO_ITEM[i] + 1;
			}
		}
		
		// A type's scan stops at the next header value, or for type 2 at the zero padding left by
		// the reset. Example: for table 0,1,3,6,8,10 with equip[1] = 0, it matches row 3 and stops
		// at row 5, so equip[1] = 8 - 6 = 2.
		for (i = 2; i >= 0; i--) {
			int j = menuItemTypeId[i];
			while (chr.equip[i] + ITEM_TYPE_ID_OFFSET[i] != menuTable[j]) j++;
			if (i == 2) {
				while (menuTable[j] > 0) j++;
			} else {
				while (menuTable[j] < offset[i + 1]) j++;
			}
			chr.equip[i] = menuTable[j - 1] - offset[i];
			menuEquipTypeId[i] = (j - 1);
		}
		
		menuId = 0;
		
		// act subtracts 70 per call, so the 286th call returns true.
		time = 20000;
        
        windowHeight = 36 + menuNum * 8;
        windowY = (158 - windowHeight) >> 1;
	}
	
	public boolean act(ChrOpaOpa chr, int key) {
		//----- time -----//
        time -= 70;
		if (time <= 0)
			return true;
		
		//----- button action -----//
		if ((key & 0x10c20) != 0) {
            if (menuId == 0) return true;
			if (menuId < menuItemTypeId[1]) {
				chr.equip[0] = menuTable[menuId] - 1;
				menuEquipTypeId[0] = menuId;
			} else if(menuId < menuItemTypeId[2]) {
				chr.equip[1] = menuTable[menuId] - 6;
				menuEquipTypeId[1] = menuId;
			} else {
				chr.equip[2] = menuTable[menuId] - 10;
				menuEquipTypeId[2] = menuId;
			}
            FantasyZone.repaintItem = true;
		}
		
		//----- Menu mover -----//
        if ((key & 0x8100) != 0) {
			menuId++;
        }
        if ((key & 0x1004) != 0) {
            // Adding menuNum - 1 steps back one row modulo menuNum without going negative, e.g. 0
            // becomes 5 when menuNum is 6.
            menuId += menuNum - 1;
        }
        menuId %= menuNum;
        
		return false;
	}
	
	public void draw(Graphics gc) {
        // This translation makes coordinates window-relative, and it is undone at the end so gc is
        // left as it was.
        gc.translate(8, windowY);
        
        //----- Window -----//
        FantasyZone.drawStatusFrame(0, 0, 160, windowHeight);
        
        //----- Title -----//
        FantasyZone.drawEnglish(4, "PARTS SELECT", 50, 5);

        //----- Parts select -----//
        int i;
        for(i = menuNum - 1; i >= 0; i--)
			FantasyZone.drawEnglish0(0, ITEM_NAME[menuTable[i]], 52, (20 + 8 * i));
		FantasyZone.drawEnglish0(0, "'", 36, (20 + 8 * menuId));
		for(i = menuItemTypeId.length - 1; i >= 0; i--)
			FantasyZone.drawEnglish0(4, "*", 44, (20 + menuEquipTypeId[i] * 8));

        //----- Time -----//
		FantasyZone.drawEnglish0(0, 
            FantasyZone.getString(116) + (time / 1000), 115, 15);
            
        gc.translate(-8, -windowY);
	}
}
