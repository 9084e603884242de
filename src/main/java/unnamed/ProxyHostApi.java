/*
 * Implements each Geocoder call by calling the Geocoder passed in, and uses the registrar's
 * context to construct one. Calls that take a listener hand the answer to that listener. The
 * PreAndroidApi33 calls return the addresses directly and pass any IOException up to the reply. A
 * null bounds picks the overload without an area, and the Address accessors back the Address
 * channels.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** Runs the Geocoder and Address calls on Android's classes. */
public final class ProxyHostApi extends GeocoderApi {
  public ProxyHostApi(GeocodingApi registrar) {
    super(registrar);
  }

  @Override
  public Geocoder pigeon_defaultConstructor(Locale locale) {
    // A null locale gives a Geocoder for the default locale.
    return locale == null
        ? new Geocoder(registrar.context)
        : new Geocoder(registrar.context, locale);
  }

  @Override
  public void getFromLocation(
      Geocoder geocoder,
      double latitude,
      double longitude,
      int maxResults,
      Geocoder.GeocodeListener listener) {
    geocoder.getFromLocation(latitude, longitude, maxResults, listener);
  }

  @Override
  @SuppressWarnings("deprecation")
  public List<Address> getFromLocationPreAndroidApi33(
      Geocoder geocoder, double latitude, double longitude, int maxResults) throws IOException {
    return geocoder.getFromLocation(latitude, longitude, maxResults);
  }

  @Override
  public void getFromLocationName(
      Geocoder geocoder,
      String locationName,
      int maxResults,
      GeographicBounds bounds,
      Geocoder.GeocodeListener listener) {
    if (bounds == null) {
      geocoder.getFromLocationName(locationName, maxResults, listener);
    } else {
      // The corners go as lower-left latitude and longitude, then upper-right latitude and
      // longitude.
      geocoder.getFromLocationName(
          locationName,
          maxResults,
          bounds.lowerLeftLatitude,
          bounds.lowerLeftLongitude,
          bounds.upperRightLatitude,
          bounds.upperRightLongitude,
          listener);
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public List<Address> getFromLocationNamePreAndroidApi33(
      Geocoder geocoder, String locationName, int maxResults, GeographicBounds bounds)
      throws IOException {
    return bounds == null
        ? geocoder.getFromLocationName(locationName, maxResults)
        : geocoder.getFromLocationName(
            locationName,
            maxResults,
            bounds.lowerLeftLatitude,
            bounds.lowerLeftLongitude,
            bounds.upperRightLatitude,
            bounds.upperRightLongitude);
  }

  @Override
  public boolean isPresent() {
    // A static platform check that does not depend on any Geocoder instance.
    return Geocoder.isPresent();
  }

  public String getAddressLine(Address address, int index) {
    return address.getAddressLine(index);
  }

  public double getLatitude(Address address) {
    return address.getLatitude();
  }

  public double getLongitude(Address address) {
    return address.getLongitude();
  }
}
