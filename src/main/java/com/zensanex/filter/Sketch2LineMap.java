package com.zensanex.filter;

import java.util.HashMap;

/* Maps a line level to the file name of its cached texture */
final class Sketch2LineMap extends HashMap<Integer, String> {

	{
		// Keys run 1 to 5; level 2, the SimpleSketchFilter default, names line2.png.
		put(1, "line2_1.png");
		put(2, "line2.png");
		put(3, "line2_3.png");
		put(4, "line2_4.png");
		put(5, "line2_5.png");
	}
}
