/**
 * Constant lookup tables shared by any class that implements or references this interface; each
 * field is implicitly public, static and final, and the static helper methods fill the arrays that
 * need scattered slots or nested rows when the interface is initialised. Several tables have seven
 * top-level rows with data of varying length, and some rows are left empty or zero. The array
 * references are fixed, but their contents can still be written.
 */
public interface GameConstants
{
	
	/**
	 * Both step tables hold eight entries, and neither decreases along its length.
	 */
	byte[] JUMP_STEPS = { 5, 5, 5, 8, 8, 18, 18, 18 };
	byte[] RIDE_FALL_STEPS = { 6, 8, 8, 10, 10, 18, 18, 18 };
	byte[] zoneThreshold = initZoneThreshold();

	static byte[] initZoneThreshold()
	{
		// Only slots 0, 3 and 6 are set; slots 1, 2, 4 and 5 keep the default 0, so a lookup there
		// yields 0.
		byte[] modes = new byte[7];
		modes[0] = 6;
		modes[3] = 8;
		modes[6] = 3;
		return modes;
	}
	byte[] modeTableB = initModeTableB();

	/**
	 * Uses the same slots 0, 3 and 6 as zoneThreshold, with larger values.
	 */
	static byte[] initModeTableB()
	{
		byte[] modes = new byte[7];
		modes[0] = 8;
		modes[3] = 12;
		modes[6] = 4;
		return modes;
	}
	byte[] modeTableC = { 14, 5 };
	byte[][] codeTable = initCodeTable();

	static byte[][] initCodeTable()
	{
		// Six two-byte rows whose second byte is always negative, e.g. -0x30 is stored as -48.
		byte[][] codes = new byte[6][];
		codes[0] = new byte[] {2, -0x30};
		codes[1] = new byte[] {0, -0x30};
		codes[2] = new byte[] {17, -0x31};
		codes[3] = new byte[] {20, -0x29};
		codes[4] = new byte[] {20, -0x29};
		codes[5] = new byte[] {11, -0x28};
		return codes;
	}
	/**
	 * Eight outer rows, and only rows 3, 5, 6 and 7 hold pairs; the others have length 0, so a
	 * loop over them does nothing.
	 */
	short[][][] rangeTable = { { }, { }, { }, { {45, 21}, {223, 20}, {207, 34} }, { }, { {81, 4} }, { {213, 2}, {150, 2}, {168, 13} }, {{34, 48}} };
	short[][] paramTable = initParamTable();

	static short[][] initParamTable()
	{
		// Row 2 is a zero-length array, not null, so reading its length gives 0 instead of
		// throwing.
		short[][] table = new short[7][];
		table[0] = new short[] { 64, 454, 2125, 229, 1652, 677, 709, 873 };
		table[1] = new short[] {0, 3, 30, 39};
		table[2] = new short[0];
		table[3] = new short[] {32, 110, 1024, 352, 2528, 320};
		table[4] = new short[] { 174, 48, };
		table[5] = new short[] { 0, 0 };
		table[6] = new short[] { 0, 480, 2128, 480, 2992, 396 };
		return table;
	}
	byte[][] channelTable = initChannelTable();

	static byte[][] initChannelTable()
	{
		// Rows 2, 4 and 5 each hold a single 0; the trailing commas in rows 3 and 6 add no
		// element, so those rows have three entries.
		byte[][] table = new byte[7][];
		table[0] = new byte[] { 1, 0, 2, 7 };
		table[1] = new byte[] { 0, 1, 4, 6 };
		table[2] = new byte[1];
		table[3] = new byte[] { 7, 1, 6, };
		table[4] = new byte[1];
		table[5] = new byte[1];
		table[6] = new byte[] { 2, 2, 3, };
		return table;
	}
	short[][][] SPAWN_POINTS = initSpawnPoints();

	static short[][][] initSpawnPoints()
	{
		// Each row lists three-short entries, except row 1, whose only entry is a one-element
		// array holding 0.
		short[][][] table = new short[7][][];

		table[0] = new short[][]
			{
				{ 40, 280, 1 },
				{ 151, 275, 0 },
				{ 151, 275, 0 },
				{ 89, 205, 1 },
			};
		table[1] = new short[][] { new short[1] };

		table[2] = new short[][] { { 40, 280, 1 } };

		table[3] = new short[][] { { 40, 280, 1 }, { 40, 280, 1 }, { 40, 280, 1 } };

		table[4] = new short[][] { { 40, 280, 1 } };

		table[5] = new short[][] { { 40, 280, 1 } };

		table[6] = new short[][]
			{
				{ 40, 280, 1 },
				{ 40, 280, 1 },
				{ 151, 180, 0 }
			};
		return table;
	}
	short[][][] zoneTable = initZoneTable();

	static short[][][] initZoneTable()
	{
		// Rows 1, 2, 4 and 5 are empty; the others list pairs in non-decreasing order of the first
		// value.
		short[][][] table = new short[7][][];
		table[0] = new short[][]
			{
				{0, 3}, {1, 3}, {2, 2}, {2, 1}, {2, 0}, {3, 0}, {3, 4}, {3, 1}, {4, 1}, {5, 0}, {5,
				2}, {6, 0}, {6, 3}, {8, 3}
			};

		table[1] = new short[0][];

		table[2] = new short[0][];

		table[3] = new short[][] { { 1, 1 }, { 2, 2 }, { 3, 4 }, { 5, 1 }, { 6, 3 }, { 7, 1 }, {
			8, 3 }, { 9, 1 }, { 10, 2 }, { 12, 2 }
		};

		table[4] = new short[0][];

		table[5] = new short[0][];

		table[6] = new short[][]
			{
				{ 0, 8 }, {1, 5}, {1, 6}, {2, 2}, {2, 3}, {2, 7}, {2, 4}, {3, 4}, {3, 6}, {3, 7},
				{4, 4}, {4, 5},
			};

		return table;
	}
	/**
	 * Three-short rows: first value 9 with second value 12 to 28, the same run with first value 2,
	 * then four rows whose second value is 44 or 45.
	 */
	short[][] frequencyTable = { { 9, 12, 15 }, { 9, 13, 15 }, { 9, 14, 15 }, { 9, 15, 15 }, {
		9, 16, 15 }, { 9, 17, 15 }, { 9, 18, 15 }, { 9, 19, 15 }, { 9, 20, 15 }, { 9, 21, 15 }, {
		9, 22, 70 }, { 9, 23, 70 }, { 9, 24, 120 }, { 9, 25, 120 }, { 9, 26, 150 }, { 9, 27, 240 }, { 9, 28, 290 }, { 2, 12, 230 }, { 2, 13, 230 }, { 2, 14, 230 }, { 2, 15, 230 }, { 2, 16, 230
	}, { 2, 17, 290 }, { 2, 18, 290 }, {2, 19, 320}, { 2, 20, 320 }, { 2, 21, 320 }, { 2, 22, 320 }, { 2, 23, 320 }, {2, 24, 320}, { 2, 25, 320 }, { 2, 26, 320 }, { 2, 27, 320 }, {
		2, 28, 320 }, {11, 44, 90}, {11, 45, 90}, {7, 44, 220}, { 7, 45, 220 }
	};
	short[] sineTable = initSineTable();

	static short[] initSineTable()
	{
		// The index is a whole degree from 0 to 90, and each value is that angle's sine times
		// 10000, rounded, e.g. index 30 holds 5000; index 0 keeps the default 0, and an index
		// above 90 throws ArrayIndexOutOfBoundsException.
		short[] table = new short[91];
		table[1] = 175;
		table[2] = 349;
		table[3] = 523;
		table[4] = 698;
		table[5] = 872;
		table[6] = 1045;
		table[7] = 1219;
		table[8] = 1392;
		table[9] = 1564;
		table[10] = 1736;
		table[11] = 1908;
		table[12] = 2079;
		table[13] = 2250;
		table[14] = 2419;
		table[15] = 2588;
		table[16] = 2756;
		table[17] = 2924;
		table[18] = 3090;
		table[19] = 3256;
		table[20] = 3420;
		table[21] = 3584;
		table[22] = 3746;
		table[23] = 3907;
		table[24] = 4067;
		table[25] = 4226;
		table[26] = 4384;
		table[27] = 4540;
		table[28] = 4695;
		table[29] = 4848;
		table[30] = 5000;
		table[31] = 5150;
		table[32] = 5299;
		table[33] = 5446;
		table[34] = 5592;
		table[35] = 5736;
		table[36] = 5878;
		table[37] = 6018;
		table[38] = 6157;
		table[39] = 6293;
		table[40] = 6428;
		table[41] = 6561;
		table[42] = 6691;
		table[43] = 6820;
		table[44] = 6947;
		table[45] = 7071;
		table[46] = 7193;
		table[47] = 7314;
		table[48] = 7431;
		table[49] = 7547;
		table[50] = 7660;
		table[51] = 7771;
		table[52] = 7880;
		table[53] = 7986;
		table[54] = 8090;
		table[55] = 8192;
		table[56] = 8290;
		table[57] = 8387;
		table[58] = 8480;
		table[59] = 8572;
		table[60] = 8660;
		table[61] = 8746;
		table[62] = 8829;
		table[63] = 8910;
		table[64] = 8988;
		table[65] = 9063;
		table[66] = 9135;
		table[67] = 9205;
		table[68] = 9272;
		table[69] = 9336;
		table[70] = 9397;
		table[71] = 9455;
		table[72] = 9511;
		table[73] = 9563;
		table[74] = 9613;
		table[75] = 9659;
		table[76] = 9703;
		table[77] = 9744;
		table[78] = 9781;
		table[79] = 9816;
		table[80] = 9848;
		table[81] = 9877;
		table[82] = 9903;
		table[83] = 9925;
		table[84] = 9945;
		table[85] = 9962;
		table[86] = 9976;
		table[87] = 9986;
		table[88] = 9994;
		table[89] = 9998;
		table[90] = 10000;
		return table;
	}
}
