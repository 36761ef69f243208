/*
 * Plain data holder with public fields, all starting at 0.0, for one position with its accuracy
 * and heading.
 */
package satellites;

/**
 * The antenna (dish) position that MyApplication keeps. heading is the dish-to-target bearing in
 * degrees, which the compass takes as the direction of true north.
 */
public final class LocationSettings {

	public double latitude = 0.0;
	public double longitude = 0.0;
	public double altitude = 0.0;
	public double accuracy = 0.0;
	public double heading = 0.0;
}
