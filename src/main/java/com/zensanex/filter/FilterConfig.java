/*
 * Keeps one mutable settings record per filter class in a static map keyed by the class's simple
 * name, so every caller of configFor shares and edits the same object. registerFilters must run
 * first. It fills the map with a starting mode, strength, radius and image file name per class,
 * while hue, saturation and lightness start at 0. computeFlags then checks that record against
 * fixed values for its class and returns 0, 1 or 2. It puts the checked fields back to those
 * values, so it reports only the changes made since its last call. The remaining static helpers
 * shift signed colour values to non-negative ones and back, and convert line or radius settings to
 * and from their scaled forms.
 */
package com.zensanex.filter;

import java.util.HashMap;

/**
 * Contains managed configurations for filters.
 * 
 */
public final class FilterConfig {
	
	/**
	 * Static map for configurations.
	 */
	public static HashMap<String, FilterConfig> m_configs = new HashMap<String, FilterConfig>();
	
	/**
	 * Lightness set on the edit screen, -150..150; 0 leaves it unchanged.
	 */
	public int m_lightness = 0;
	/**
	 * Saturation set on the edit screen, -100..100; 0 leaves it unchanged.
	 */
	public int m_saturation = 0;
	/**
	 * Hue rotation set on the edit screen, -180..180 degrees; 0 leaves it unchanged.
	 */
	public int m_hue = 0;
	
	/**
	 * The initial values 1, 80 and 6 are always replaced, because the only constructor is private
	 * and assigns mode, strength and radius from its arguments.
	 */
	public int m_mode = 1;
	/**
	 * computeFlags compares this with a per-class number, such as 80 for PencilSketchFilter2 and
	 * 180 for CrayonNFilter, and restores that number afterwards.
	 */
	public int m_lastStrength = 80;
	/**
	 * Only EightbitFilter is registered with a non-zero radius (6), and only its branch in
	 * computeFlags compares this field.
	 */
	public int m_radius = 6;
	
	/**
	 * Image file name given at registration; it is null on the detached config that configFor
	 * builds for a null filter.
	 */
	public String m_fileName;
	
	/**
	 * Register all configurations
	 */
	public static void registerFilters()
	{
		// Keys are simple class names, so a subclass of a registered filter finds no entry.
		// Calling this again replaces every entry with a fresh config and drops earlier edits. The
		// mode, strength and radius given here equal the values computeFlags expects, so a config
		// nobody has edited yields 0.
		m_configs.put(OriginFilter.class.getSimpleName(), new FilterConfig(0, 0, 0, "origin.png"));
		m_configs.put(GouacheFilter.class.getSimpleName(), new FilterConfig(0, 0, 0, "gouache.png"));
		m_configs.put(PencilSketchFilter2.class.getSimpleName(), new FilterConfig(1, 80, 0, "pencil.png"));
		m_configs.put(ColorPencilFilter.class.getSimpleName(), new FilterConfig(1, 80, 0, "colorpencil.png"));
		m_configs.put(WaterColorFilter2.class.getSimpleName(), new FilterConfig(1, 100, 0, "watercolor.png"));
		m_configs.put(HalftoneFilter.class.getSimpleName(), new FilterConfig(1, 90, 0, "halftone.png"));
		
		/* Bichromic mode configs */
		m_configs.put(SimpleSketchFilter.class.getSimpleName(), new FilterConfig(1, 0, 0, "simplesketch.png"));
		m_configs.put(SimpleSketch2Filter.class.getSimpleName(), new FilterConfig(1, 0, 0, "simplesketch2.png"));
		m_configs.put(ComicBWFilter.class.getSimpleName(), new FilterConfig(1, 90, 0, "comicbw.png"));
		// Arguments are mode, strength, radius and file name; this is the one entry with a radius,
		// and its mode 0 is never compared.
		m_configs.put(EightbitFilter.class.getSimpleName(), new FilterConfig(0, 0, 6, "8bit.png"));
		
		m_configs.put(BlackboardFilter.class.getSimpleName(), new FilterConfig(1, 128, 0, "blackboard.png"));
		m_configs.put(BlackboardColorFilter.class.getSimpleName(), new FilterConfig(1, 0, 0, "blackboardcolor.png"));
		
		m_configs.put(PrintFilter.class.getSimpleName(), new FilterConfig(1, 0, 0, "print.png"));
		
		// Mode 0 here, and for CrayonNFilter, GouacheFilter2 and GouacheDryFilter, is not checked
		// by computeFlags, so changing it there raises no flag.
		m_configs.put(WaterColorFilter.class.getSimpleName(), new FilterConfig(0, 90, 0, "bw.png"));
		m_configs.put(PencilSketchFilter.class.getSimpleName(), new FilterConfig(1, 70, 0, "pencil2.png"));
		
		m_configs.put(CrayonFilter.class.getSimpleName(), new FilterConfig(1, 128, 0, "colorpencil2.png"));
		m_configs.put(CrayonNFilter.class.getSimpleName(), new FilterConfig(0, 180, 0, "crayon.png"));
		m_configs.put(GouacheFilter2.class.getSimpleName(), new FilterConfig(0, 100, 0, "watercolornew.png"));
		m_configs.put(GouacheDryFilter.class.getSimpleName(), new FilterConfig(0, 0, 0, "engraving.png"));
	}
	
	/**
	 * Constructor for filter config
	 * 
	 * @param mode
	 * @param strength
	 * @param radius
	 * @param fileName
	 */
	private FilterConfig(int mode, int strength, int radius, String fileName)
	{
		// Hue, saturation and lightness start at 0 here, so a fresh config counts as unchanged.
		m_mode = mode;
		m_lastStrength = strength;
		m_radius = radius;
		m_fileName = fileName;
		
		/* Set flag after configuration */
		m_hue = 0;
		m_saturation = 0;
		m_lightness = 0;
	}
	
	/**
	 * Compute flag compared with last configuration.
	 * 
	 * @param filter
	 * @return Combination of flags
	 */
	public static int computeFlags(BaseFilter filter)
	{
		// The result is 0 when nothing changed since the last call. It is 1 when a colour value is
		// set and 2 when mode, strength or radius left its expected value. Each test overwrites
		// flag, so within a branch the last test that differs wins. Every compared field is reset
		// to its expected value, so a repeat call with no change in between returns 0.
		int flag = 0;
		// filter must be non-null, since getClass is called on it directly; the key is the runtime
		// class's simple name, the same key registerFilters uses.
		String className = filter.getClass().getSimpleName();
		FilterConfig config = m_configs.get(className);
		// An unregistered class, or any call before registerFilters, skips every branch and
		// returns 0 without changing anything.
		if (config != null) {
			if (className.equals(OriginFilter.class.getSimpleName())) {
				// Only the colour values are compared here, and any of them set gives 1.
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				config.m_hue = 0;
				
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				config.m_lightness = 0;

				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				config.m_saturation = 0;
			} else if (className.equals(GouacheFilter.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				config.m_hue = 0;
				
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				config.m_lightness = 0;

				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				config.m_saturation = 0;
			} else if (className.equals(PencilSketchFilter2.class.getSimpleName())) {
				// Hue and saturation are neither compared nor reset for this class.
				flag = isExpected(config.m_lightness, 0) ? 1 : 0;
				config.m_lightness = 0;
				
				// This is tested after the lightness, so a changed mode or strength reports 2
				// even when the lightness is also set.
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				config.m_mode = 1;
				
				flag = isExpected(config.m_lastStrength, 80) ? 2 : flag;
				config.m_lastStrength = 80;
			} else if (className.equals(ColorPencilFilter.class.getSimpleName())) {
				// Here all tests run before any reset; since each field is tested once, the result
				// is the same as interleaving them. Example: hue 20 with strength 80 gives 1,
				// while hue 20 with mode 0 gives 2.
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				flag = isExpected(config.m_lastStrength, 80) ? 2 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_mode = 1;
				config.m_lastStrength = 80;
				
			} else if (className.equals(WaterColorFilter2.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				flag = isExpected(config.m_lastStrength, 100) ? 2 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_mode = 1;
				config.m_lastStrength = 100;
				
			} else if (className.equals(HalftoneFilter.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				flag = isExpected(config.m_lastStrength, 90) ? 2 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_mode = 1;
				config.m_lastStrength = 90;
				
			}
			/* Bichromic modes */
			
			else if (className.equals(SimpleSketchFilter.class.getSimpleName())) {
				flag = isExpected(config.m_lightness, 0) ? 1 : 0;
				// Lightness -10 with mode 1 yields 1, and lightness 0 with mode 0 yields 2;
				// strength is not compared for this class.
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
			
				config.m_mode = 1;
				config.m_lightness = 0;
			} else if (className.equals(SimpleSketch2Filter.class.getSimpleName())) {
				flag = isExpected(config.m_lightness, 0) ? 1 : 0;
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
			
				config.m_mode = 1;
				config.m_lightness = 0;
			} else if (className.equals(ComicBWFilter.class.getSimpleName())) {
				flag = isExpected(config.m_lightness, 0) ? 1 : 0;
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				flag = isExpected(config.m_lastStrength, 90) ? 2 : flag;
				
				config.m_mode = 1;
				config.m_lightness = 0;
				config.m_lastStrength = 90;
			} else if (className.equals(EightbitFilter.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				// The radius test comes last, so hue 30 with radius 3 first sets 1, then 2, and 2
				// is returned.
				flag = isExpected(config.m_radius, 6) ? 2 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_radius = 6;
			} else if (className.equals(BlackboardFilter.class.getSimpleName())) {
				flag = isExpected(config.m_lightness, 0) ? 1 : 0;
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				flag = isExpected(config.m_lastStrength, 128) ? 2 : flag;
				config.m_mode = 1;
				config.m_lightness = 0;
				config.m_lastStrength = 128;
			} else if (className.equals(BlackboardColorFilter.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_mode = 1;
			} else if (className.equals(PrintFilter.class.getSimpleName())) {
				flag = isExpected(config.m_lightness, 0) ? 1 : 0;
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				config.m_mode = 1;
				config.m_lightness = 0;
				
			} else if (className.equals(WaterColorFilter.class.getSimpleName())) {
				// Only strength and lightness are compared; the registered mode 0 is never
				// checked.
				flag = isExpected(config.m_lightness, 0) ? 1 : 0;
				flag = isExpected(config.m_lastStrength, 90) ? 2 : flag;
				config.m_lastStrength = 90;
				config.m_lightness = 0;
			} else if (className.equals(PencilSketchFilter.class.getSimpleName())) {
				// flag is still 0 here, so ": flag" acts like ": 0" in the other branches.
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_lastStrength, 70) ? 2 : flag;
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				config.m_lightness = 0;
				config.m_lastStrength = 70;
				config.m_mode = 1;

				
			}
			/* Color effects */
			else if (className.equals(CrayonFilter.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				
				flag = isExpected(config.m_lastStrength, 128) ? 2 : flag;
				flag = isExpected(config.m_mode, 1) ? 2 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_mode = 1;
				config.m_lastStrength = 128;
				
			} else if (className.equals(CrayonNFilter.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				flag = isExpected(config.m_lastStrength, 180) ? 2 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_lastStrength = 180;
			} else if (className.equals(GouacheFilter2.class.getSimpleName())) {
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				flag = isExpected(config.m_lastStrength, 100) ? 2 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
				config.m_lastStrength = 100;
			} else if (className.equals(GouacheDryFilter.class.getSimpleName())) {
				// Only colour values are tested, so this branch returns 0 or 1.
				flag = isExpected(config.m_hue, 0) ? 1 : 0;
				flag = isExpected(config.m_lightness, 0) ? 1 : flag;
				flag = isExpected(config.m_saturation, 0) ? 1 : flag;
				
				config.m_hue = 0;
				config.m_lightness = 0;
				config.m_saturation = 0;
			} 
		}
		
		return flag;
	}
	
	/**
	 * Returns true when value differs from expected, so each ternary marks a change, not a match.
	 */
	private static boolean isExpected(int value, int expected)
	{
		return value != expected;
	}
	
	/**
	 * Get filter configuration.
	 * 
	 * @param filter
	 * @return configuration registered for the filter's class
	 */
	public static FilterConfig configFor(BaseFilter filter)
	{
		// A null filter gets a new config with mode, strength and radius 0 and no file name, kept
		// out of m_configs, so edits to it never reach computeFlags.
		if (filter == null) {
			return new FilterConfig(0, 0, 0, null);
		}
		// Returns the shared map entry itself, or null for an unregistered class; fields set on
		// the result are what computeFlags later compares and resets.
		return m_configs.get(filter.getClass().getSimpleName());
	}
	
	/**
	 * Shifts a hue in -180..180 to 0..360, with no clamping; subtract180 reverses it, so -30
	 * becomes 150 and back.
	 */
	public static int add180(int hue) {
		return hue + 180;
	}
	
	public static int subtract180(int progress) {
		return progress - 180;
	}

	/**
	 * Same shift for saturation: -100..100 maps to 0..200, so -40 becomes 60.
	 */
	public static int add100(int sat) {
		return sat + 100;
	}
	
	public static int subtract100(int progress) {
		return progress - 100;
	}

	/**
	 * Lightness -150..150 maps to 0..300; 20 becomes 170, and subtract150 gives 20 back.
	 */
	public static int add150(int lightness) {
		return lightness + 150;
	}
	
	public static int subtract150(int progress) {
		return progress - 150;
	}

	public static int increment(int line) {
		return line + 1;
	}
	
	/**
	 * Used by PencilSketchFilter: a setting of 1 gives (1 + 1) * 3 = 6, its default line; settings
	 * from 0 up give only multiples of 3.
	 */
	public static int incrementThenTriple(int line) {
		return (line + 1)*3;
	}
	
	public static int decrement(int strength) {
		return strength - 1;
	}
	
	public static int increase(int progress) {
		return progress + 1;
	}
	
	/**
	 * Reverses tripleAfterIncrement for multiples of 3, e.g. 6 / 3 - 1 = 1. Integer division drops
	 * the remainder, so 7 and 8 also give 1, and 0 gives -1.
	 */
	public static int thirdMinusOne(int radius) {
		return radius / 3 - 1;
	}
	
	/**
	 * Computes the same value as incrementThenTriple, e.g. 0 gives 3.
	 */
	public static int tripleAfterIncrement(int progress) {
		return (progress + 1) * 3;
	}
}
