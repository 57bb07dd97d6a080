/**
 * Load list of stage slot 3, in the record format of EnemyLoadDataStage1. It ends with a pair
 * that steps back to records timed after the pair's own time.
 */
public class EnemyLoadDataStage4{
	public final static int[] DATA = {
		110, 0,12, 0, -12,     160,  1, 
		115, 0,12, 0, -12,      40,  3, 
		200, 3,18, 1, -12,     150,  0, 
		200, 3,18, 1, -24,     162,  1, 
		200, 3,18, 1, -36,     150,  2, 
		200, 3,18, 1, -48,     162,  3, 
		290, 0, 2, 1, -12,      70,  0, 
		290, 0, 2, 1, -12,     130,  0, 
		360, 0, 9, 1, -12,     100,  0, 
		-260, 3,
	};
}
