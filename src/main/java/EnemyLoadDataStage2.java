/**
 * Load list of stage slot 1, in the record format of EnemyLoadDataStage1. It ends with a pair
 * that steps back to records timed after the pair's own time.
 */
public class EnemyLoadDataStage2{
	public final static int[] DATA = {
		120, 0, 2, 0, -12,      60,  0, 
		120, 0, 2, 0, -12,     140,  0, 
		200, 1,18, 0, -12,     106,  0, 
		200, 1,18, 0, -24,      94,  1, 
		200, 1,18, 0, -36,     106,  2, 
		200, 1,18, 0, -48,      94,  3, 
		300, 0, 9, 1, -12,      70,  0, 
		300, 0, 9, 1, -12,     130,  0, 
		380, 0,12, 1, -12,      40,  3, 
		385, 0,12, 1, -12,     160,  1, 
		-250, 4,
	};
}
