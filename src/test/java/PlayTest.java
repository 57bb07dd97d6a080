/*
 * Plays through the game's jobs on the one shared MIDlet, each test continuing from the state the
 * previous one leaves. For example, f_stageClear plays on from e_play, g_shop starts at stage 2's
 * opening, and h_partsSelect begins on the parts screen. The letter prefixes fix the run order
 * under NAME_ASCENDING, so an early failure leaves later tests in an unexpected state.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * One test a job, in the order a player meets them, on the one running MIDlet. The title test
 * ends with Exit, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Midlet {
	@BeforeClass
	public static void startMidlet() {
		start();
	}

	static byte[] settings() {
		// Reads the saved settings record, named by string table entry 172.
		return (byte[]) call("FantasyZone", "readSram", call("FantasyZone", "getString", 172));
	}

	@Test
	public void a_start() {
		assertEquals(3, task1());
		// The settings record is 41 bytes; d_soundKey reads byte 40.
		assertEquals(41, settings().length);
		assertEquals(112, ((byte[]) get("ChrEnemy", "ENEMY_PARAM")).length);
		// Entry 11's first price after the load's scaling by 100.
		assertEquals(5000, n(get("Shop", "PRICE_FIRST"), 11));
		// the title screen: the score window
		assertEquals(0xA5B5B5, pixel(50, 20));
	}

	@Test
	public void c_modeMenu() {
		press(FIRE);
		waitFor("the mode menu", 5000, () -> task1() == 4);
		assertEquals(1, i("FantasyZone", "menuNumber"));
		boolean sound = is("FantasyZone", "soundFlag");
		// Two DOWNs from entry 1 reach entry 3, the sound switch; each FIRE there toggles it.
		press(DOWN, DOWN, FIRE);
		waitFor("sound switched", 2000, () -> is("FantasyZone", "soundFlag") != sound);
		press(FIRE);
		waitFor("sound switched back", 2000, () -> is("FantasyZone", "soundFlag") == sound);
		press(SOFT_LEFT);
		waitFor("Back to the title", 5000, () -> task1() == 3);

		// UP, no move and DOWN pick entries 0, 1 and 2, starting with 4, 2 and 1 hp.
		int[][] modes = {{UP}, {}, {DOWN}};
		int[] hp = {4, 2, 1};
		for (int m = 0; m < 3; m++) {
			startGame(modes[m]);
			int expected = hp[m];
			waitFor("hp " + expected, 3000, () -> i(ship, "hp") == expected);
			assertEquals(expected, i(ship, "hpMax"));
			quitToTitle();
		}
	}

	@Test
	public void d_soundKey() {
		boolean sound = is("FantasyZone", "soundFlag");
		press(SOUND);
		waitFor("key 1 to switch the sound", 2000, () -> is("FantasyZone", "soundFlag") != sound);
		// saved with the settings when the title is left
		press(FIRE);
		waitFor("the mode menu", 5000, () -> task1() == 4);
		// Byte 40 holds 1 exactly when soundFlag is now false, the inverse of the current flag.
		assertEquals(sound ? 1 : 0, settings()[40]);
		// Back on the title, key 1 restores the original sound setting.
		press(SOFT_LEFT, SOUND);
		waitFor("key 1 to switch it back", 2000, () -> is("FantasyZone", "soundFlag") == sound);
	}

	@Test
	public void e_play() {
		// No moves start entry 1, with 2 hp.
		startGame();
		waitFor("play", 15000, () -> task2() == 5);
		waitFor("shots, which fire by themselves", 2000, () -> i("ChrOpaShot", "numShot") > 0);
		press(FIRE);
		waitFor("a bomb", 2000, () -> i("ChrOpaBomb", "numBomb") > 0);

		int x = i(ship, "worldX"), camera = i(map, "cameraX");
		hold(RIGHT, 800);
		assertNotEquals(x, i(ship, "worldX"));
		assertNotEquals(camera, i(map, "cameraX"));

		// the stage clock brought to just before the first records of the load list
		set(map, "enemyCounter", 190);
		Object enemies = get("ChrEnemy", "chr");
		waitFor("enemies", 3000, () -> {
			// All 40 enemy slots are scanned for a live one.
			for (int k = 0; k < 40; k++) {
				if (is(at(enemies, k), "needCheck")) {
					return true;
				}
			}
			return false;
		});
		// Lines up vertically with the nearest hit-list entry while the automatic shots score.
		steer("a shot enemy to pay", null, false, 20000, () -> i(ship, "score") > 0);
	}

	@Test
	public void f_stageClear() {
		waitFor("play", 15000, () -> task2() == 5);
		// checkDie(255) is called on all ten base slots so that the boss comes.
		for (int k = 0; k < 10; k++) {
			call(at(get("ChrBase", "chr"), k), "checkDie", 255);
		}
		waitFor("the boss", 40000, () -> is(map, "isBoss"));
		beatBoss();
		// Index 1 is the second stage.
		waitFor("the next stage", 40000, () -> i("FantasyZone", "gmStage") == 1 && i(map, "stage") == 1 && task2() == 5);
	}

	@Test
	public void g_shop() {
		set(ship, "money", 5000);
		Object balloon = get("ChrBalloon", "chr");
		waitFor("the shop balloon", 5000, () -> is(balloon, "needCheck"));
		// Steers on both axes into the balloon; state 6 comes before the shop's state 7.
		steer("the balloon touched", balloon, true, 20000, () -> task2() == 6 || task2() == 7);
		waitFor("the shop", 5000, () -> task2() == 7);

		Object shop = get("FantasyZone", "shop");
		press(UP);
		while (i(shop, "select") != 4) {
			press(RIGHT);
		}
		int money = i(ship, "money"), price = n(get(shop, "price"), 4);
		press(FIRE);
		// Buying takes exactly the price, raises the next price and marks entry 4 sold out.
		assertEquals(money - price, i(ship, "money"));
		assertTrue(n(get(shop, "price"), 4) > price);
		assertTrue((Boolean) at(get(shop, "isSoldOut"), 4));

		press(DOWN);
		while (i(shop, "select") != 12) {
			press(LEFT);
		}
		press(FIRE);
		waitFor("the parts select", 3000, () -> task2() == 8);
		// The bought item goes into equipment slot 1.
		assertEquals(1, n(get(ship, "equip"), 1));
	}

	@Test
	public void h_partsSelect() {
		Object equip = get(ship, "equip");
		// DOWN, DOWN, FIRE picks the basic shot; one more DOWN, FIRE picks the bought one; three
		// UPs and FIRE leave.
		press(DOWN, DOWN, FIRE);
		waitFor("the basic shot", 2000, () -> n(equip, 1) == 0);
		press(DOWN, FIRE);
		waitFor("the bought shot", 2000, () -> n(equip, 1) == 1);
		press(UP, UP, UP, FIRE);
		waitFor("play", 5000, () -> task2() == 5);
		assertEquals(1, n(equip, 1));
	}

	@Test
	public void i_pause() {
		waitFor("play", 15000, () -> task2() == 5);
		press(SOFT_LEFT);
		waitFor("the pause", 2000, () -> is("FantasyZone", "pause"));
		assertEquals("Resume", get("FantasyZone", "labelLeft"));
		assertEquals("Title", get("FantasyZone", "labelRight"));
		int frame = i("FantasyZone", "thisTask3");
		sleep(400);
		// The frame counter thisTask3 must stand still while paused.
		assertEquals(frame, i("FantasyZone", "thisTask3"));
		press(SOFT_LEFT);
		waitFor("play to go on", 2000, () -> i("FantasyZone", "thisTask3") > frame);

		int score = i(ship, "score");
		quitToTitle();
		// Quitting runs the score update: the score resets and becomes the top entry.
		assertEquals(0, i(ship, "score"));
		assertEquals(score, n(get("FantasyZone", "gmHiscore"), 0));
	}

	@Test
	public void j_loseShip() {
		startGame();
		waitFor("play", 15000, () -> task2() == 5);
		// Steers into enemies until one hit takes hp from 2 to 1.
		steer("a hit", null, true, 30000, () -> i(ship, "hp") == 1);
		assertEquals(5, task2());
		steer("the ship lost", null, true, 30000, () -> task2() == 10 || task2() == 11);
		waitFor("the restart", 20000, () -> task2() == 5);
		// One ship remains after the first loss.
		assertEquals(1, i(ship, "shipNum"));
		set(ship, "shipNum", 0);
		// With no ships left, the next loss leads to game over (state 12).
		steer("the last ship lost", null, true, 60000, () -> task2() >= 10);
		waitFor("game over", 20000, () -> task2() == 12);
		press(FIRE);
		waitFor("the score update and the title", 20000, () -> task1() == 3 && i(ship, "score") == 0);
	}

	@Test
	public void k_highScores() {
		startGame();
		int[] table = (int[]) get("FantasyZone", "gmHiscore");
		int[] stages = (int[]) get("FantasyZone", "gmHiscoreStage");
		// The new score beats the old best by 1000, so the old best must move to index 1.
		int top = table[0] + 1000, second = table[0];
		set(ship, "score", top);
		set("FantasyZone", "gmStage", 2);
		quitToTitle();
		assertEquals(top, table[0]);
		// Stage 2 is stored as 3.
		assertEquals(3, stages[0]);
		assertEquals(second, table[1]);

		table[0] = 0;
		stages[0] = 0;
		// Clearing the in-memory entries and loading them again proves that the score update saved
		// them.
		call("FantasyZone", "loadConfig");
		assertEquals(top, table[0]);
		assertEquals(3, stages[0]);
	}

	@Test
	public void l_stage8() {
		press(FIRE);
		waitFor("the mode menu", 5000, () -> task1() == 4);
		// A bare tap without press's 250 ms pause, so the wait below can catch the short start
		// window.
		down(FIRE);
		up(FIRE);
		// the stage number set between the start of play and the stage load
		waitFor("the start of play", 5000, () -> task1() == 6 && task2() == 0 && i("FantasyZone", "nextTask2") == 1);
		set("FantasyZone", "gmStage", 7);
		waitFor("stage 8", 30000, () -> i(map, "stage") == 7 && task2() >= 3);
		// a ship that outlasts the boss fights, which the test does not dodge
		set(ship, "hp", 99);
		// Collects each boss number the first time it is met, in order.
		StringBuilder bosses = new StringBuilder();
		waitFor("the ending after the bosses " + bosses, 300000, () -> {
			// State 7 is the shop.
			if (task2() == 7) {
				press(FIRE); // leaves the shop
			}
			if (task2() == 5 && is(map, "isBoss")) {
				if (bosses.indexOf("" + i(map, "boss")) < 0) {
					bosses.append(i(map, "boss"));
				}
				beatBoss();
			}
			return task1() == 7;
		});
		// All eight bosses, 0 to 7, must come in order.
		assertEquals("01234567", bosses.toString());

		waitFor("the ending text", 20000, () -> task2() == 2);
		// For example, 2 ships, hpMax 2 and money 300 give 2000000 / 2 + 3000 = 1003000.
		long bonus = i(ship, "shipNum") * 1000000 / i(ship, "hpMax") + i(ship, "money") * 10;
		int score = i(ship, "score");
		press(FIRE);
		waitFor("the next loop", 5000, () -> task1() == 6);
		assertEquals(score + bonus, i(ship, "score"));
		// The next loop starts at stage index 8, the ninth stage.
		assertEquals(8, i("FantasyZone", "gmStage"));
		waitFor("stage 9", 30000, () -> i(map, "stage") == 8 && task2() >= 3);
	}

	@Test
	public void z_titlePages() {
		quitToTitle();
		assertEquals(1, task2());
		// RIGHT steps through title pages 2, 3 and 4, then wraps to 1; LEFT from 1 wraps back to
		// 4.
		int[] pages = {2, 3, 4, 1};
		for (int page : pages) {
			press(RIGHT);
			assertEquals(page, task2());
		}
		press(LEFT);
		assertEquals(4, task2());
		// the controls page
		assertEquals(0xA5B5B5, pixel(10, 100));
		// On the title the left soft key exits, ending the MIDlet.
		press(SOFT_LEFT);
		waitFor("Exit", 2000, () -> is("FantasyZone", "isFinished"));
	}
}
