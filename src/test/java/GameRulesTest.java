/*
 * Checks single game rules directly on the running MIDlet's classes, reached through the
 * reflection helpers inherited from Midlet. The rules covered are: the packed parameter file
 * reading back equal to its source arrays, angles, the load list's loop-back pair, formation
 * groups, sprite placement, wrapped screen coordinates, the high-score table, shop refusals and
 * menu wrap. Tests that touch shared game state either work on fresh instances made with create,
 * restore what they change, or return to the title they started on.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on, through the running MIDlet's own classes. Runs before PlayTest
 * (alphabetical order), while the MIDlet stands on the title.
 */
public class GameRulesTest extends Midlet {
	@BeforeClass
	public static void startMidlet() {
		// start is synchronized and returns at once once the loader is set, so the MIDlet boots
		// only once, whichever test class runs first.
		start();
	}

	/**
	 * Turns pixels into the game's fixed-point coordinates with 12 fractional bits, e.g. fix(100)
	 * = 409600; Midlet.px shifts back.
	 */
	static int fix(int pixels) {
		return pixels << 12;
	}

	@Test
	public void parameterFileReadsBackEntryByEntry() {
		for (int s = 0; s < 7; s++) {
			// The load lists went into the file as 16-bit values, so a negative loop-back time
			// such as stage 2's -250 must come back unchanged in its slot.
			assertArrayEquals((int[]) get("EnemyLoadDataStage" + (s + 1), "DATA"), (int[]) at(get("Map", "MAP_ENEMY_LOAD_PARAM"), s));
		}
		assertArrayEquals((byte[]) get("EnemyData", "DATA"), (byte[]) get("ChrEnemy", "ENEMY_PARAM"));
		assertArrayEquals((byte[]) get("EnemyShotData", "DATA"), (byte[]) get("ChrEnemyShot", "PARAM"));
		for (int b = 0; b < 7; b++) {
			assertArrayEquals((byte[]) at(get("BossData", "MONEY"), b), (byte[]) at(get("ChrBoss", "MONEY"), b));
		}
		for (String table : new String[] {"BOSS2_TABLE", "BOSS3_TABLE", "BOSS5_TABLE", "BOSS7_TABLE"}) {
			assertArrayEquals((byte[]) get("BossData", table), (byte[]) get("ChrBoss", table));
		}
		String[] shop = {"PRICE_FIRST", "ITEM_PRICE_UP", "SHIP_PRICE_UP", "ITEM_ADD", "ITEM_EQUAL_MAX", "ITEM_FRAME_COLOR"};
		// Only the first three tables (t < 3) are prices; the other three must match unscaled.
		for (int t = 0; t < shop.length; t++) {
			int[] data = (int[]) get("ShopData", shop[t]), loaded = (int[]) get("Shop", shop[t]);
			assertEquals(data.length, loaded.length);
			for (int k = 0; k < data.length; k++) {
				// prices are stored in hundreds
				assertEquals(shop[t] + k, data[k] * (t < 3 ? 100 : 1), loaded[k]);
			}
		}
		assertArrayEquals((byte[]) get("StarData", "DATA"), (byte[]) get("FantasyZone", "star"));
	}

	@Test
	public void angleInEachQuadrant() {
		// Each case is {dx, dy, expected}; a full turn is 256 steps, so a diagonal is 32 and a
		// quarter turn 64. The zero vector must give 0, and a difference of one step is allowed
		// for rounding.
		int[][] cases = {{100, 0, 0}, {100, 100, 32}, {0, 100, 64}, {-100, 100, 96},
			{-100, 0, 128}, {-100, -100, 160}, {0, -100, 192}, {100, -100, 224}, {0, 0, 0}};
		for (int[] c : cases) {
			int angle = (Integer) call("Chr", "getAngle", 0, 0, c[0], c[1]);
			assertTrue("angle to " + c[0] + "," + c[1] + " was " + angle, Math.abs(angle - c[2]) <= 1);
		}
	}

	@Test
	public void loadListLoopsBackAfterItsLastRecord() {
		int[] list = (int[]) get("EnemyLoadDataStage1", "DATA");
		// A list holds 7-int records plus the trailing pair, so length / 7 drops the pair. For
		// example, 10 records give 72 ints, end 10 and the pair at indices 70 and 71.
		int end = list.length / 7;
		Object m = create("Map");
		set(m, "isShopCalled", true);
		set(m, "enemyPointer", end - 1);
		set(m, "enemyCounter", list[7 * (end - 1)] - 1);
		// The clock starts one below the last record's time, so a single call passes that record
		// and reaches the pair.
		call(m, "appearEnemy");
		// the pair (-T, n): the clock goes back to T and the pointer n records
		assertEquals(-list[7 * end], i(m, "enemyCounter"));
		// With stage 2's pair (-250, 4) the pointer goes from 10 back to 6, replaying the records
		// timed 300, 300, 380 and 385.
		assertEquals(end - list[7 * end + 1], i(m, "enemyPointer"));
		// the replayed records come due again
		int first = list[7 * i(m, "enemyPointer")];
		// This loop ends only because each appearEnemy call advances enemyCounter.
		while (i(m, "enemyCounter") < first) {
			call(m, "appearEnemy");
		}
		assertTrue(i(m, "enemyPointer") > end - list[7 * end + 1]);
	}

	// one coin a formation: its members share a group that no other formation uses
	@Test
	public void eachFormationHasItsOwnGroup() {
		for (int s = 0; s < 7; s++) {
			// members counts, per group number, the records already seen; a group number of 40 or
			// more would throw and fail the test.
			int[] list = (int[]) at(get("Map", "MAP_ENEMY_LOAD_PARAM"), s), members = new int[40];
			// Stepping while r + 7 fits skips the trailing pair.
			for (int r = 0; r + 7 <= list.length; r += 7) {
				// Group 0 marks a lone enemy, which needs no numbering.
				if (list[r + 1] != 0) {
					// The seventh field must equal the count of earlier records in the same group,
					// so members run 0, 1, 2… (stage 2's group 1 has 0 to 3). A later formation
					// reusing a group would start above 0 and fail.
					assertEquals("stage " + (s + 1) + " record " + r / 7, members[list[r + 1]]++, list[r + 6]);
				}
			}
		}
	}

	@Test
	public void spriteFromAnImageFileIsPlacedByItsFrame() throws Exception {
		// Left half red, right half blue, so the first 8x8 frame is all red.
		BufferedImage sheet = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 8; y++) {
				sheet.setRGB(x, y, x < 8 ? 0xFF0000 : 0x0000FF);
			}
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		ImageIO.write(sheet, "png", file);
		Object image = call("FantasyZone", "loadSpriteImage", (Object) file.toByteArray());
		assertNotNull(image);
		Constructor<?> sprite = type("Sprite2D").getDeclaredConstructors()[0];
		Object screen = call("javax.microedition.lcdui.Image", "createImage", 32, 32);
		// the first 8x8 frame, its centre at (8, 8)
		call(sprite.newInstance(image, 0, 0, 8, 8), "drawImage", call(screen, "getGraphics"), 8, 8, 0x28);
		int[] left = new int[2], right = new int[2];
		// getRGB reads the pixels at (3,4), (4,4) and (11,11), (12,11), across the frame's edges.
		// Red inside and white outside prove the frame covers x 4 to 11, i.e. eight pixels centred
		// on 8. A new mutable MIDP image starts white.
		call(screen, "getRGB", left, 0, 2, 3, 4, 2, 1);
		call(screen, "getRGB", right, 0, 2, 11, 11, 2, 1);
		// Alpha is masked off because getRGB returns ARGB.
		assertArrayEquals(new int[] {0xFFFFFF, 0xFF0000, 0xFF0000, 0xFFFFFF},
			new int[] {left[0] & 0xFFFFFF, left[1] & 0xFFFFFF, right[0] & 0xFFFFFF, right[1] & 0xFFFFFF});
	}

	@Test
	public void screenAndWorldAcrossTheWrap() {
		Object m = create("Map");
		set(m, "cameraX", fix(2000));
		// The world is 2048 pixels around: world 100 seen from camera 2000 is 100 - 2000 + 2048 =
		// 148, while world 1900 is just 1900 - 2000 = -100.
		assertEquals(fix(148), call(m, "getScreenX", fix(100)));
		assertEquals(fix(100), call(m, "getWorldX", fix(148)));
		assertEquals(fix(-100), call(m, "getScreenX", fix(1900)));
		set(m, "cameraX", 0);
		assertEquals(fix(1000), call(m, "getScreenX", fix(1000)));
		// From camera 0, world 1100 becomes 1100 - 2048 = -948, the nearer copy, while 1000 stays
		// as it is; getWorldX maps it back.
		assertEquals(fix(-948), call(m, "getScreenX", fix(1100)));
		assertEquals(fix(1100), call(m, "getWorldX", fix(-948)));
	}

	@Test
	public void scoreUpdateOnATieAndOnTheLastPlace() {
		int[] table = (int[]) get("FantasyZone", "gmHiscore"), stages = (int[]) get("FantasyZone", "gmHiscoreStage");
		int[] savedTable = table.clone(), savedStages = stages.clone();
		try {
			// The game's own arrays are overwritten in place; the finally block puts them back.
			System.arraycopy(new int[] {500, 400, 300, 200, 100}, 0, table, 0, 5);
			scoreUpdate(300, 4);
			assertArrayEquals(new int[] {500, 400, 300, 300, 200}, table);
			// The stored stage is gmStage + 1, and finding it at index 3 means a tied score ranks
			// below the existing 300.
			assertEquals(5, stages[3]);
			scoreUpdate(200, 1);
			// A score equal to the last place does not enter the table.
			assertArrayEquals(new int[] {500, 400, 300, 300, 200}, table);
			scoreUpdate(201, 150);
			assertArrayEquals(new int[] {500, 400, 300, 300, 201}, table);
			// Stage 150 + 1 is capped at 99.
			assertEquals(99, stages[4]);
		} finally {
			System.arraycopy(savedTable, 0, table, 0, 5);
			System.arraycopy(savedStages, 0, stages, 0, 5);
			// Saving after the restore keeps the stored settings in step with the restored arrays.
			call("FantasyZone", "saveConfig");
			// the update reloads the title from the next frame on
			sleep(300);
			waitFor("the title", 20000, () -> task1() == 3 && task2() >= 1);
		}
	}

	/**
	 * Runs the game's score-update step directly on the shared ship, without play.
	 */
	static void scoreUpdate(int score, int stage) {
		set(ship, "score", score);
		set("FantasyZone", "gmStage", stage);
		call("FantasyZone", "doTask1ScoreUpdate");
	}

	@Test
	public void shopRefusesWhatMoneyOrStockDoesNotAllow() {
		Object shop = create("Shop"), buyer = create("ChrOpaOpa");
		call(shop, "init");
		call(shop, "start", buyer);
		call(shop, "act", buyer, 0x1004);
		call(shop, "act", buyer, 0x2010);
		// After the two moves the cursor must be on entry 0, whose price is used below.
		assertEquals(0, i(shop, "select"));
		int price = n(get(shop, "price"), 0);

		set(buyer, "money", price - 1);
		// One short of the price: the purchase is refused and nothing changes.
		call(shop, "act", buyer, 0x10c20);
		assertEquals(price - 1, i(buyer, "money"));
		assertEquals(0, n(get(buyer, "itemNum"), 0));

		set(buyer, "money", price);
		call(shop, "act", buyer, 0x10c20);
		assertEquals(0, i(buyer, "money"));
		assertEquals(1, n(get(buyer, "itemNum"), 0));

		// sold out at the maximum
		set(buyer, "money", price);
		call(shop, "act", buyer, 0x10c20);
		assertEquals(price, i(buyer, "money"));
	}

	@Test
	public void menuWrapsAround() {
		// The menu opens on entry 1 (as PlayTest.c_modeMenu checks), so two UPs go to 0 and then
		// wrap to 4, and DOWN from 4 wraps to 0.
		press(FIRE);
		waitFor("the mode menu", 5000, () -> task1() == 4);
		press(UP, UP);
		assertEquals(4, i("FantasyZone", "menuNumber"));
		press(DOWN);
		assertEquals(0, i("FantasyZone", "menuNumber"));
		press(SOFT_LEFT);
		waitFor("the title", 5000, () -> task1() == 3);
	}
}
