/**
 * Load list of stage slot 6, in the record format of EnemyLoadDataStage1. It ends with a pair
 * that steps back to records timed after the pair's own time.
 */
public class EnemyLoadDataStage7{
	public final static int[] DATA = {
		120, 0, 9, 1, -12,      80,  0, 
		120, 0, 9, 1, -12,     120,  0, 
		200, 0,12, 1, -12,      40,  3, 
		205, 0,12, 1, -12,     160,  1, 
		280, 6,18, 1, -12,     130,  0, 
		280, 6,18, 1, -24,     118,  1, 
		280, 6,18, 1, -36,     130,  2, 
		280, 6,18, 1, -48,     118,  3, 
		360, 0, 2, 1, -12,     100,  0, 
		-270, 5,
	};
}
