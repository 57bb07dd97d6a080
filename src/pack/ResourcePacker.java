import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Build step, not part of the MIDlet: writes every resource the game reads into the build output
 * (args: the string table text, the output folder). Packed files are entries of a 4-byte
 * little-endian length and the bytes. All art is blank placeholders in one flat colour a sheet,
 * at device size, and every tune is a silent MIDI file.
 */
public class ResourcePacker {
	static File out;
	static int sheet;

	public static void main(String[] args) throws IOException {
		out = new File(args[1]);

		// the string table: one entry, each line ending in CR
		List<String> lines = Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.US_ASCII);
		write("f0", pack(String.join("\r", lines).concat("\r").getBytes(StandardCharsets.US_ASCII)));

		// the sine table: 256 raw little-endian ints, 4096 = 1.0
		ByteArrayOutputStream sin = new ByteArrayOutputStream();
		for (int i = 0; i < 256; i++) {
			int v = (int) Math.round(4096 * Math.sin(2 * Math.PI * i / 256));
			sin.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
		}
		write("f1000", sin.toByteArray());

		// the parameter file, in the order FantasyZone.doTask1Init reads it
		int[][] load = {EnemyLoadDataStage1.DATA, EnemyLoadDataStage2.DATA, EnemyLoadDataStage3.DATA,
			EnemyLoadDataStage4.DATA, EnemyLoadDataStage5.DATA, EnemyLoadDataStage6.DATA, EnemyLoadDataStage7.DATA};
		ByteArrayOutputStream f6 = new ByteArrayOutputStream();
		for (int[] list : load) {
			f6.write(pack(shorts(list)));
		}
		f6.write(pack(EnemyData.DATA, EnemyShotData.DATA));
		f6.write(pack(BossData.MONEY));
		f6.write(pack(BossData.BOSS2_TABLE, BossData.BOSS3_TABLE, BossData.BOSS5_TABLE, BossData.BOSS7_TABLE));
		f6.write(pack(shorts(ShopData.PRICE_FIRST), shorts(ShopData.ITEM_PRICE_UP), shorts(ShopData.SHIP_PRICE_UP),
			shorts(ShopData.ITEM_ADD), shorts(ShopData.ITEM_EQUAL_MAX), shorts(ShopData.ITEM_FRAME_COLOR)));
		f6.write(pack(StarData.DATA));
		write("f6", f6.toByteArray());

		// system images: frame corners, the five font colours, markers, sheets
		write("f1", pack(png(4, 4), png(4, 4), png(104, 32, 0xFFFFFF), png(104, 32, 0xFF4040),
			png(104, 32, 0x40FF40), png(104, 32, 0x4080FF), png(104, 32, 0xFFFF40),
			png(6, 6), png(6, 6), png(6, 6), png(6, 6), png(6, 6), png(6, 6),
			png(36, 12), png(29, 25), png(54, 121), png(150, 176), png(87, 22), png(108, 108)));
		write("f2", pack(png(180, 90), png(180, 36)));
		write("f4", pack(png(8, 8), png(8, 8), png(76, 201), png(64, 288), png(52, 20)));
		int[] enemyWidth = {54, 36, 36, 54, 18, 36, 18, 90, 36, 36, 54, 36, 58, 36, 54, 54, 36, 54, 72, 54, 72, 72, 36, 54};
		byte[][] enemy = new byte[24][];
		for (int i = 0; i < 24; i++) {
			enemy[i] = png(enemyWidth[i], i == 12 ? 19 : i == 20 ? 12 : 18);
		}
		write("f5", pack(enemy));

		// ship, then the base and boss sheets of slots 0..6, then the last boss's four
		int[] sheets = {12, 49, 20, 142,
			36, 119, 60, 70, 36, 48, 22, 116, 43, 136, 48, 77, 40, 121, 129, 57,
			24, 65, 88, 114, 37, 99, 20, 108, 27, 132, 48, 318,
			60, 21, 60, 60, 60, 60, 18, 48};
		byte[][] f100 = new byte[20][];
		for (int i = 0; i < 20; i++) {
			f100[i] = png(sheets[i * 2], sheets[i * 2 + 1]);
		}
		write("f100", pack(f100));

		// per stage slot: four background tiles (slot 7: one last background) and two foregrounds
		for (int s = 0; s < 8; s++) {
			int sky = 0x203060 + s * 0x0C0804;
			write("f" + (101 + 2 * s), s == 7 ? pack(png(240, 200, sky))
				: pack(png(192, 150, sky), png(192, 150, sky + 0x080808), png(192, 150, sky), png(192, 150, sky + 0x080808)));
			int ground = s == 7 ? 150 : 12;
			write("f" + (102 + 2 * s), pack(png(768, ground, 0x306030), png(768, ground, 0x386838)));
		}

		// loose files read by name
		write("segalogo.png", png(100, 30));
		for (int i = 0; i < 4; i++) {
			write("face_" + i + ".png", png(150, 75));
		}
		byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
			'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
		String[] tunes = {"stage1", "stage2", "stage3", "stage4", "stage5", "stage6", "stage7", "stage8",
			"boss", "g_over", "roundup", "shop", "victory", "e_gard", "wide", "dead"};
		for (String tune : tunes) {
			write(tune + ".mid", midi);
		}
	}

	static void write(String name, byte[] data) throws IOException {
		Files.write(new File(out, name).toPath(), data);
	}

	static byte[] pack(byte[]... entries) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] e : entries) {
			int n = e.length;
			o.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
			o.write(e);
		}
		return o.toByteArray();
	}

	// big-endian 16-bit values
	static byte[] shorts(int[] v) {
		byte[] b = new byte[v.length * 2];
		for (int i = 0; i < v.length; i++) {
			b[i * 2] = (byte) (v[i] >> 8);
			b[i * 2 + 1] = (byte) v[i];
		}
		return b;
	}

	// a flat sheet in the next colour of an even spread of hues
	static byte[] png(int w, int h) throws IOException {
		return png(w, h, Color.HSBtoRGB(sheet++ * 0.618034f, 0.6f, 0.95f));
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}
}
