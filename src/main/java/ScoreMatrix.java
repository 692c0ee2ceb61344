// Nucleotide codes, their match matrix and nearest-neighbour parameters
public class ScoreMatrix
{
	// IUPAC codes in the index order of toInd
	public static final String seq="ACGTUMRWSYKVHDBN";

	/**
	 * matrix[i][j] is 1 when codes i and j share a base (U as T), else 0. Only the lower triangle
	 * is held; callers mirror it. Columns 0-3 are A C G T.
	 */
	public static final int[][] matrix=
	{
		{1}, // A
		{0, 1}, // C
		{0, 0, 1}, // G
		{0, 0, 0, 1}, // T
		{0, 0, 0, 1, 1}, // U
		{1, 1, 0, 0, 0, 1}, // M
		{1, 0, 1, 0, 0, 1, 1}, // R
		{1, 0, 0, 1, 1, 1, 1, 1}, // W
		{0, 1, 1, 0, 0, 1, 1, 0, 1}, // S
		{0, 1, 0, 1, 1, 1, 0, 1, 1, 1}, // Y
		{0, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1}, // K
		{1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1}, // V
		{1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // H
		{1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // D
		{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // B
		{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1} // N
	};

	// Unified nearest-neighbour set (SantaLucia 1998), step 5'-ab-3', a and b in A C G T order
	// enthalpy, kcal/mol
	public static final double[][] nnHMatrix=
	{
		{-7.9, -8.4, -7.8, -7.2},
		{-8.5, -8.0, -10.6, -7.8},
		{-8.2, -9.8, -8.0, -8.4},
		{-7.2, -8.2, -8.5, -7.9}
	};

	// entropy, cal/K/mol
	public static final double[][] nnSMatrix=
	{
		{-22.2, -22.4, -21.0, -20.4},
		{-22.7, -19.9, -27.2, -21.0},
		{-22.2, -24.4, -19.9, -22.4},
		{-21.3, -22.2, -22.7, -22.2}
	};
}
