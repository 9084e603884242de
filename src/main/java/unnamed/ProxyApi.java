/*
 * Builds the objects Dart asks the host to construct, and ApiMessageHandler stores each one under
 * Dart's id. A geocode listener reports back by sending on a GeocodeListener channel with the
 * registrar's codec, so the listener itself travels as its id.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Makes the instances Dart constructs: bounds, locales and geocode listeners. */
public final class ProxyApi {
  public final GeocodingApi registrar;

  public ProxyApi(GeocodingApi registrar) {
    this.registrar = registrar;
  }

  public GeographicBounds newGeographicBounds(
      double lowerLeftLatitude,
      double lowerLeftLongitude,
      double upperRightLatitude,
      double upperRightLongitude) {
    return new GeographicBounds(
        lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude);
  }

  public Locale newLocale(String languageTag) {
    return Locale.forLanguageTag(languageTag);
  }

  /** A listener that hands the geocoder's answer to Dart on the main thread, unless detached. */
  public Geocoder.GeocodeListener newGeocodeListener() {
    return new Geocoder.GeocodeListener() {
      @Override
      public void onGeocode(List<Address> addresses) {
        send("onGeocode", addresses);
      }

      @Override
      public void onError(String errorMessage) {
        send("onError", errorMessage);
      }

      private void send(String method, Object value) {
        // The send is posted to the main looper whatever thread onGeocode or onError runs on;
        // detached is read when the task runs, not when it is posted.
        registrar.instanceManager.handler.post(
            () -> {
              if (!registrar.detached) {
                new MessageChannel(
                        registrar.messenger,
                        GeocoderChannels.PREFIX + "GeocodeListener." + method,
                        registrar.getCodec(),
                        null,
                        4)
                    .send(Arrays.asList(this, value), null);
              }
            });
      }
    };
  }
}
