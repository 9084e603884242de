/*
 * Drives the geocoding plug-in under Robolectric by sending the messages Dart would send through
 * DartSide, then checking the replies and the callbacks DartSide records in received. Every test
 * builds on attach(), which attaches the plug-in and creates a geocoder at identifier 1 whose
 * shadow answers reverse lookups with one address; tests that need a listener create it at
 * identifier 2. A successful reply is checked as a one-element list holding the result, and a
 * failure through assertError. Asynchronous lookups report back only after the main looper is
 * idled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Looper;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.util.ReflectionHelpers;
import unnamed.DartSide.Ref;

@RunWith(RobolectricTestRunner.class)
public class GeocodingPluginTest {
  /**
   * Constructors are given the bare id(), while calls made on an object are given the Ref itself.
   */
  private static final Ref GEOCODER = new Ref(1);
  private static final Ref LISTENER = new Ref(2);

  /**
   * JUnit makes a fresh instance per test, so every test gets its own plug-in and DartSide;
   * binding hands the plug-in the same messenger dart uses.
   */
  private final DartSide dart = new DartSide();
  private final GeocodingPlugin plugin = new GeocodingPlugin();
  private final FlutterPluginBinding binding =
      new FlutterPluginBinding(RuntimeEnvironment.getApplication(), dart.messenger);
  /**
   * The only address the geocoder's shadow returns; attach fills in its first line and its
   * coordinates.
   */
  private final Address address = new Address(Locale.US);

  /** Attaches the plug-in and, as Dart would, constructs a geocoder that knows one address. */
  private InstanceManager attach() {
    plugin.onAttachedToEngine(binding);
    // A null second argument builds a geocoder without a Locale;
    // constructsGeocodersWithAndWithoutLocale passes a Locale reference instead.
    dart.call("Geocoder.pigeon_defaultConstructor", GEOCODER.id(), null);
    address.setAddressLine(0, "1 Main St");
    address.setLatitude(1.5);
    address.setLongitude(2.5);
    InstanceManager instances = plugin.api.instanceManager;
    // Robolectric's ShadowGeocoder returns this list from getFromLocation, so every valid reverse
    // lookup finds the one address.
    shadowOf((Geocoder) instances.getInstance(GEOCODER.id())).setFromLocation(List.of(address));
    return instances;
  }

  /**
   * Error replies are three-element lists, and only the first element, the code, is compared; the
   * other two are left unchecked.
   */
  private static void assertError(String code, List<?> reply) {
    assertEquals(3, reply.size());
    assertEquals(code, reply.get(0));
  }

  @Test
  public void answersSdkVersionUntilDetached() {
    plugin.onAttachedToEngine(binding);
    // The SDK level comes back as a Long, 35, the same value that
    // answersApi33CallsWithErrorsBelowApi33 restores.
    assertEquals(List.of(35L), dart.call("Build.getSdkVersion"));
    // Once detached, the same call must come back null rather than as a reply list.
    plugin.onDetachedFromEngine(binding);
    assertNull(dart.call("Build.getSdkVersion"));
  }

  @Test
  public void reverseGeocodesInBothForms() {
    attach();
    List<?> reply = dart.call("Geocoder.getFromLocationPreAndroidApi33", GEOCODER, 1.0, 2.0, 5);
    // The reply is a list of references to addresses; found is then used as the receiver of the
    // Address getters.
    Ref found = (Ref) ((List<?>) reply.get(0)).get(0);
    assertEquals(List.of("1 Main St"), dart.call("Address.getAddressLine", found, 0));
    assertEquals(List.of(1.5), dart.call("Address.getLatitude", found));
    assertEquals(List.of(2.5), dart.call("Address.getLongitude", found));

    dart.call("GeocodeListener.pigeon_defaultConstructor", LISTENER.id());
    // The listener form replies null at once and delivers its result later, through the listener.
    assertEquals(
        Arrays.asList((Object) null),
        dart.call("Geocoder.getFromLocation", GEOCODER, 1.0, 2.0, 5, LISTENER));
    // Only after the looper runs does received hold onGeocode, and it carries the same reference
    // as found for the same address.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(
        List.of(List.of("GeocodeListener.onGeocode", List.of(LISTENER, List.of(found)))),
        dart.received);

    // A latitude of 91 is outside -90..90, so both forms fail at once with
    // IllegalArgumentException, the listener form included.
    assertError(
        "IllegalArgumentException",
        dart.call("Geocoder.getFromLocationPreAndroidApi33", GEOCODER, 91.0, 2.0, 5));
    assertError(
        "IllegalArgumentException",
        dart.call("Geocoder.getFromLocation", GEOCODER, 91.0, 2.0, 5, LISTENER));
  }

  @Test
  public void geocodesByNameWithAndWithoutBounds() {
    attach();
    dart.call("GeocodeListener.pigeon_defaultConstructor", LISTENER.id());
    // Null bounds asks for a name search with no bounding box.
    dart.call("Geocoder.getFromLocationName", GEOCODER, "Main", 5, null, LISTENER);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(
        List.of(List.of("GeocodeListener.onGeocode", List.of(LISTENER, List.of(new Ref(65536))))),
        dart.received);
    // Bounds are registered at identifier 3 from four doubles; passed by reference, they still get
    // an immediate null reply in the listener form.
    dart.call("GeographicBounds.pigeon_defaultConstructor", 3, 0.0, 1.0, 10.0, 11.0);
    assertEquals(
        Arrays.asList((Object) null),
        dart.call("Geocoder.getFromLocationName", GEOCODER, "Main", 5, new Ref(3), LISTENER));
    // The pre-33 name form with bounds is expected to fail, reported with the code IOException.
    assertError(
        "IOException",
        dart.call("Geocoder.getFromLocationNamePreAndroidApi33", GEOCODER, "Main", 5, new Ref(3)));
  }

  @Test
  public void constructsGeocodersWithAndWithoutLocale() {
    InstanceManager instances = attach();
    // The locale is sent as a language tag and must be stored as Locale.FRANCE.
    dart.call("Locale.pigeon_defaultConstructor", 10, "fr-FR");
    assertEquals(
        Arrays.asList((Object) null),
        dart.call("Geocoder.pigeon_defaultConstructor", 11, new Ref(10)));
    assertEquals(Locale.FRANCE, instances.getInstance(10));
    assertTrue(instances.getInstance(11) instanceof Geocoder);
    assertTrue(instances.getInstance(GEOCODER.id()) instanceof Geocoder);
    // Forcing the shadow's isPresent to false checks that the plug-in forwards the platform's
    // answer instead of a fixed value.
    ShadowGeocoder.setIsPresent(false);
    assertEquals(List.of(false), dart.call("Geocoder.isPresent"));
  }

  @Test
  public void answersApi33CallsWithErrorsBelowApi33() {
    // Build.VERSION.SDK_INT is static, so the test lowers it to 32 and the finally block puts 35
    // back, keeping later tests unaffected.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
    try {
      attach();
      // Every API 33-only entry point, the listener constructor included, must reply with this
      // error code instead of throwing.
      String code = "UnsupportedOperationException";
      assertError(code, dart.call("GeocodeListener.pigeon_defaultConstructor", LISTENER.id()));
      assertError(code, dart.call("Geocoder.getFromLocation", GEOCODER, 1.0, 2.0, 5, LISTENER));
      assertError(
          code, dart.call("Geocoder.getFromLocationName", GEOCODER, "Main", 5, null, LISTENER));
      // Below API 33 the older form still works, returning the address under a new reference.
      List<?> reply = dart.call("Geocoder.getFromLocationPreAndroidApi33", GEOCODER, 1.0, 2.0, 5);
      assertEquals(List.of(List.of(new Ref(65536))), reply);
      plugin.onDetachedFromEngine(binding);
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }
  }

  @Test
  public void forgetsReleasedInstancesAndGoesQuietAfterDetach() {
    InstanceManager instances = attach();
    // After Dart drops its strong reference, a call on the geocoder is expected to fail with
    // NullPointerException.
    dart.call("InstanceManager.removeStrongReference", GEOCODER.id());
    assertError(
        "NullPointerException",
        dart.call("Geocoder.getFromLocationPreAndroidApi33", GEOCODER, 1.0, 2.0, 5));
    dart.call("GeographicBounds.pigeon_defaultConstructor", 3, 0.0, 1.0, 10.0, 11.0);
    // clear empties the manager, so the bounds registered at 3 are gone as well.
    dart.call("InstanceManager.clear");
    assertNull(instances.getInstance(3));

    dart.call("GeocodeListener.pigeon_defaultConstructor", LISTENER.id());
    Geocoder.GeocodeListener listener =
        (Geocoder.GeocodeListener) instances.getInstance(LISTENER.id());
    // A pending releaseTask is expected at this point; detaching must remove it, which is checked
    // further down.
    assertTrue(instances.handler.hasCallbacks(instances.releaseTask));
    plugin.onDetachedFromEngine(binding);
    // A listener that fires after detach must send nothing to Dart, even once the looper has run.
    listener.onGeocode(List.of(address));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dart.received.isEmpty());
    assertFalse(instances.handler.hasCallbacks(instances.releaseTask));
    // A second detach must not throw, and it leaves api null.
    plugin.onDetachedFromEngine(binding);
    assertNull(plugin.api);
  }
}
