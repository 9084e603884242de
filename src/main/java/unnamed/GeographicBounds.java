/*
 * An immutable box of two corners; nothing checks that the lower-left corner really lies below and
 * left of the upper-right one.
 */
package unnamed;

/** The corners of the area a search by name is limited to. */
public final class GeographicBounds {
  public final double lowerLeftLatitude;
  public final double lowerLeftLongitude;
  public final double upperRightLatitude;
  public final double upperRightLongitude;

  public GeographicBounds(
      double lowerLeftLatitude,
      double lowerLeftLongitude,
      double upperRightLatitude,
      double upperRightLongitude) {
    this.lowerLeftLatitude = lowerLeftLatitude;
    this.lowerLeftLongitude = lowerLeftLongitude;
    this.upperRightLatitude = upperRightLatitude;
    this.upperRightLongitude = upperRightLongitude;
  }
}
