/*
 * Formats a distance in metres as text in the unit system held in the shared static field, metric
 * by default.
 */
package com.telreno.helpers;

public class Units {
	
	private static float METERS_TO_YARDS = 1.0936133f;
	private static float KILOMETERS_TO_MILES = 0.6213712f;

	public static UnitSystem unitSystem = UnitSystem.METRIC;
	
	public static String distanceString(float distanceInM) {
		float distanceInYards = distanceInM * METERS_TO_YARDS;
		float distanceInMiles = (distanceInM / 1000) * KILOMETERS_TO_MILES;

		if (unitSystem == UnitSystem.METRIC) {
				
				// Exactly 1000 m stays "1000 m"; 1500 m gives "1.50 km".
				if (distanceInM > 1000) {
					return String.format("%.2f km", distanceInM / 1000);
				} else {
					return String.format("%d m", (int) distanceInM);
				}
				
		} else {

				// Below one mile shows yards: 1609 m is 0.9998 mi, so it shows "1759 yd".
				if (distanceInMiles < 1) {
					return String.format("%d yd", (int) distanceInYards);
				} else {
					return String.format("%.2f mi", distanceInMiles);
				}
		}
	}
	
	 public enum UnitSystem { METRIC, IMPERIAL }
}
