/**
 * Load list of stage slot 2, in the record format of EnemyLoadDataStage1. It ends with a pair
 * that steps back to records timed after the pair's own time.
 */
public class EnemyLoadDataStage3{
	public final static int[] DATA = {
		100, 0, 9, 0, -12,      50,  0, 
		100, 0, 9, 0, -12,     150,  0, 
		180, 0, 2, 1, -12,      80,  0, 
		180, 0, 2, 1, -12,     120,  0, 
		260, 2,18, 1, -12,      40,  0, 
		260, 2,18, 1, -24,      28,  1, 
		260, 2,18, 1, -36,      40,  2, 
		340, 0,12, 1, -12,     100,  3, 
		-150, 6,
	};
}
