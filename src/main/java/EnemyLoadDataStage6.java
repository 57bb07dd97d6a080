/**
 * Load list of stage slot 5, in the record format of EnemyLoadDataStage1. It ends with a pair
 * that steps back to records timed after the pair's own time.
 */
public class EnemyLoadDataStage6{
	public final static int[] DATA = {
		100, 5,18, 0, -12,      60,  0, 
		100, 5,18, 0, -24,      48,  1, 
		100, 5,18, 0, -36,      60,  2, 
		100, 5,18, 0, -48,      48,  3, 
		180, 0, 2, 1, -12,      90,  0, 
		180, 0, 2, 1, -12,     150,  0, 
		250, 0, 9, 1, -12,     120,  0, 
		330, 0,12, 1, -12,      80,  1, 
		-170, 4,
	};
}
