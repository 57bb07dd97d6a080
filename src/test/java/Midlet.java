import java.awt.image.BufferedImage;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/**
 * The running MIDlet as MicroEmulator's headless mode starts it, once for all tests: its classes
 * come from MicroEmulator's MIDlet class loader, so they are reached by reflection. Keys go to
 * the canvas with the handset key codes.
 */
public class Midlet {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int FIRE = 53, SOUND = 49;
	static ClassLoader loader;
	static Object canvas, map, ship;

	static synchronized void start() {
		if (loader != null) {
			return;
		}
		Headless.main(new String[] {"--rms", "memory", "FantasyZone"});
		waitFor("the MIDlet to start", 20000, () -> MIDletBridge.getCurrentMIDlet() != null);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		canvas = get("FantasyZone", "canvas");
		map = get("FantasyZone", "map");
		ship = get("FantasyZone", "chrOpaOpa");
		waitFor("the title", 60000, () -> task1() == 3 && task2() >= 1);
	}

	static Class<?> type(String name) {
		try {
			return Class.forName(name, true, loader);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// owner: a class name, or an object of the game
	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner instanceof String ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int i(Object owner, String name) {
		return ((Number) get(owner, name)).intValue();
	}

	static boolean is(Object owner, String name) {
		return (Boolean) get(owner, name);
	}

	static Object at(Object array, int index) {
		return Array.get(array, index);
	}

	static int n(Object array, int index) {
		return ((Number) Array.get(array, index)).intValue();
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner instanceof String ? null : owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Field field(Object owner, String name) throws NoSuchFieldException {
		for (Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	static Object call(Object owner, String name, Object... args) {
		Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(owner instanceof String ? null : owner, args);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	static Object create(String name) {
		try {
			java.lang.reflect.Constructor<?> c = type(name).getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int task1() {
		return i("FantasyZone", "thisTask1");
	}

	static int task2() {
		return i("FantasyZone", "thisTask2");
	}

	static int px(Object chr, String name) {
		return i(chr, name) >> 12;
	}

	static void down(int key) {
		call(canvas, "keyPressed", key);
	}

	static void up(int key) {
		call(canvas, "keyReleased", key);
	}

	// a tap: the game sees it in one frame; the next tap needs two frames
	static void press(int... keys) {
		for (int key : keys) {
			down(key);
			up(key);
			sleep(250);
		}
	}

	static void hold(int key, int ms) {
		down(key);
		sleep(ms);
		up(key);
		sleep(100);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, int ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("waited in vain for " + what + " in state " + task1() + "/" + task2(), System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	// Steers the ship, frame by frame, toward target, or with none toward the nearest thing in
	// the game's hit list (bases, enemies, bosses); vertically only unless alsoX; until done.
	static void steer(String what, Object target, boolean alsoX, int ms, BooleanSupplier done) {
		try {
			waitFor(what, ms, () -> {
				if (done.getAsBoolean()) {
					return true;
				}
				Object list = get("Chr", "chrEnemyActive");
				int best = Integer.MAX_VALUE, dx = 0, dy = 0;
				for (int k = target != null ? 0 : i("Chr", "numEnemyActive") - 1; k >= 0; k--) {
					Object c = target != null ? target : at(list, k);
					int x = px(c, "screenX") - px(ship, "screenX"), y = px(c, "screenY") - px(ship, "screenY");
					if (Math.abs(x) + Math.abs(y) < best) {
						best = Math.abs(x) + Math.abs(y);
						dx = alsoX ? x : 0;
						dy = y;
					}
				}
				key(DOWN, dy > 3);
				key(UP, dy < -3);
				key(RIGHT, dx > 3);
				key(LEFT, dx < -3);
				sleep(20);
				return false;
			});
		} finally {
			for (int k : new int[] {UP, DOWN, LEFT, RIGHT}) {
				up(k);
			}
		}
	}

	static void key(int code, boolean pressed) {
		if (pressed) {
			down(code);
		} else {
			up(code);
		}
	}

	// Paints the canvas as the handset would: the game draws on the Graphics of its first paint,
	// which in MicroEmulator is the screen buffer. Returns the pixel at device (x, y) of the
	// 176x208 frame.
	static int pixel(int x, int y) {
		synchronized (canvas) {
			Object gc = get(get("FantasyZone", "gcFrame"), "gc");
			call(canvas, "paint", gc);
			BufferedImage screen = (BufferedImage) ((J2SEMutableImage) ((J2SEDisplayGraphics) gc).getImage()).getImage();
			return screen.getRGB(x + i("FantasyZone", "canvasX"), y + i("FantasyZone", "canvasY")) & 0xFFFFFF;
		}
	}

	// Every live part of the boss brought down to its last hp and hit, until the round is won (or
	// play leaves the battle).
	static void beatBoss() {
		Object parts = get("ChrBoss", "chr");
		waitFor("the boss beaten", 30000, () -> {
			for (int k = 0; k < 54; k++) {
				if (is(at(parts, k), "needCheck")) {
					set(at(parts, k), "hp", 1);
					call(at(parts, k), "checkDie", 1);
				}
			}
			sleep(60);
			return is(map, "isRoundUp") || task2() != 5;
		});
	}

	// From the title: the mode menu, the entry picked with up/down presses, then fire; waits for play.
	static void startGame(int... moves) {
		waitFor("the title", 20000, () -> task1() == 3 && task2() >= 1);
		press(FIRE);
		waitFor("the mode menu", 5000, () -> task1() == 4);
		press(moves);
		press(FIRE);
		waitFor("play", 30000, () -> task1() == 6 && task2() >= 2);
	}

	// Pause, then Title (held right soft key): ends in the score update and the title.
	static void quitToTitle() {
		waitFor("a pausable state", 20000, () -> !" ".equals(get("FantasyZone", "labelLeft")));
		press(SOFT_LEFT);
		waitFor("the pause", 3000, () -> is("FantasyZone", "pause"));
		hold(SOFT_RIGHT, 300);
		waitFor("the title", 20000, () -> task1() == 3 && task2() >= 1);
	}
}
