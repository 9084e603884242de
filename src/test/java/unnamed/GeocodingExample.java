/*
 * Drives the plug-in end to end under Robolectric. It attaches the plug-in, creates a Locale, a
 * Geocoder, bounds and a listener under Dart ids 1 to 4, stubs the Geocoder's results and queries
 * it both ways. It then reads the returned addresses field by field, releases ids and detaches. It
 * prints each exchange and asserts nothing.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.DartSide.Ref;

/**
 * The plug-in's start: does the host's part (a messenger, a binding, attach), then sends on each
 * channel as Dart would and prints the channel, its arguments and the decoded reply.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodingExample {
  private final DartSide dart = new DartSide();

  private List<?> send(String method, Object... args) {
    List<?> reply = dart.call(method, args);
    System.out.println(method + " " + Arrays.toString(args) + " -> " + reply);
    return reply;
  }

  private static Address address(String line, double latitude, double longitude) {
    Address address = new Address(Locale.UK);
    address.setAddressLine(0, line);
    address.setLatitude(latitude);
    address.setLongitude(longitude);
    return address;
  }

  @Test
  public void run() {
    FlutterPluginBinding binding =
        new FlutterPluginBinding(RuntimeEnvironment.getApplication(), dart.messenger);
    GeocodingPlugin plugin = new GeocodingPlugin();
    plugin.onAttachedToEngine(binding);

    send("Build.getSdkVersion");
    send("Locale.pigeon_defaultConstructor", 1, "en-GB");
    // The plug-in's codec decodes Ref(1) into the Locale stored under id 1.
    send("Geocoder.pigeon_defaultConstructor", 2, new Ref(1));
    // The shadow is stubbed after construction and before the first query, so getFromLocation
    // returns these two addresses.
    shadowOf((Geocoder) plugin.api.instanceManager.getInstance(2))
        .setFromLocation(
            List.of(
                address("10 Downing Street, London", 51.5034, -0.1276),
                address("221B Baker Street, London", 51.5238, -0.1586)));
    send("Geocoder.isPresent");
    List<?> reply = send("Geocoder.getFromLocationPreAndroidApi33", new Ref(2), 51.5, -0.13, 5);
    // Each address is sent back as it arrived, so the host resolves the same id to the same
    // Address.
    for (Object found : (List<?>) reply.get(0)) {
      send("Address.getAddressLine", found, 0);
      send("Address.getLatitude", found);
      send("Address.getLongitude", found);
    }
    send("GeographicBounds.pigeon_defaultConstructor", 3, 51.4, -0.3, 51.6, 0.1);
    send("GeocodeListener.pigeon_defaultConstructor", 4);
    send("Geocoder.getFromLocation", new Ref(2), 51.5, -0.13, 5, new Ref(4));
    // A null bounds picks the name-only overload.
    send("Geocoder.getFromLocationName", new Ref(2), "Baker Street", 5, null, new Ref(4));
    // Runs the tasks posted to the main looper, including the listener sends, so received fills
    // only after this.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("reached Dart: " + dart.received);
    send("Geocoder.getFromLocationNamePreAndroidApi33", new Ref(2), "Baker Street", 5, new Ref(3));
    // Releases the listener's id 4 before clearing everything.
    send("InstanceManager.removeStrongReference", 4);
    send("InstanceManager.clear");

    plugin.onDetachedFromEngine(binding);
    send("Build.getSdkVersion");
  }
}
