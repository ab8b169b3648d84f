package com.zensanex.filter;

import java.util.HashMap;

/* Maps a line level to the file name of its cached texture */
final class SketchLineMap extends HashMap<Integer, String> {

	{
		// Keys step by 3; level 6, the default line level, names line.png.
		put(3, "line_3.png");
		put(6, "line.png");
		put(9, "line_9.png");
		put(12, "line_12.png");
		put(15, "line_15.png");
	}
}
