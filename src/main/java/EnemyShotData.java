public class EnemyShotData{
	/**
	 * ChrEnemyShot.PARAM: five bytes a type (speed, source x, source y, width, height in
	 * imgSystem[18], logical pixels), 14 types. Type 6 animates over four frames side by side;
	 * types 10..13 use only the speed.
	 */
	public final static byte[] DATA = {
		2,  0,  0,  8,  8,
		3,  8,  0,  8,  8,
		3, 16,  0,  8,  8,
		4, 24,  0,  8,  8,
		4, 32,  0,  8,  8,
		5, 40,  0,  8,  8,
		3,  0, 16, 12, 12,
		4,  0, 32,  8,  8,
		3,  8, 32,  8,  8,
		3, 16, 32, 16, 16,
		3,  0,  0,  0,  0,
		3,  0,  0,  0,  0,
		4,  0,  0,  0,  0,
		4,  0,  0,  0,  0,
	};
}
