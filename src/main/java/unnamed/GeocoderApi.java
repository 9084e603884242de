/*
 * The abstract host side of the Geocoder calls, each taking the Geocoder instance first.
 * GeocoderMessageHandler decodes a message and calls one of these methods, and the registrar gives
 * access to the shared instance manager and context.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** The host side of the Geocoder channels, one method a channel. */
public abstract class GeocoderApi {
  public final GeocodingApi registrar;

  protected GeocoderApi(GeocodingApi registrar) {
    this.registrar = registrar;
  }

  public abstract Geocoder pigeon_defaultConstructor(Locale locale);

  /**
   * The listener form hands its answer to the listener later instead of returning it; the
   * PreAndroidApi33 forms return the addresses and may throw IOException.
   */
  public abstract void getFromLocation(
      Geocoder geocoder,
      double latitude,
      double longitude,
      int maxResults,
      Geocoder.GeocodeListener listener);

  public abstract List<Address> getFromLocationPreAndroidApi33(
      Geocoder geocoder, double latitude, double longitude, int maxResults) throws IOException;

  public abstract void getFromLocationName(
      Geocoder geocoder,
      String locationName,
      int maxResults,
      GeographicBounds bounds,
      Geocoder.GeocodeListener listener);

  public abstract List<Address> getFromLocationNamePreAndroidApi33(
      Geocoder geocoder, String locationName, int maxResults, GeographicBounds bounds)
      throws IOException;

  public abstract boolean isPresent();
}
