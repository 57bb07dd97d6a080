/**
 * Load list of stage slot 4, in the record format of EnemyLoadDataStage1. It ends with a pair
 * that steps back to records timed after the pair's own time.
 */
public class EnemyLoadDataStage5{
	public final static int[] DATA = {
		 90, 0, 2, 0, -12,     100,  0, 
		150, 0, 9, 1, -12,      60,  0, 
		150, 0, 9, 1, -12,     140,  0, 
		240, 4,18, 1, -12,      90,  0, 
		240, 4,18, 1, -24,      78,  1, 
		240, 4,18, 1, -36,      90,  2, 
		240, 4,18, 1, -48,      78,  3, 
		320, 0,12, 1, -12,      50,  3, 
		325, 0,12, 1, -12,     150,  1, 
		-300, 2,
	};
}
