/*
 * Decodes one Geocoder call from an argument list and forwards it to the GeocoderApi, with the
 * Geocoder at index 0 for every call except the constructor and isPresent. The casts rely on the
 * channel's codec having already turned references into host objects. A wrong type throws
 * ClassCastException, which StubHandler.answer sends back as an error reply.
 */
package unnamed;

import android.location.Geocoder;
import java.util.List;
import java.util.Locale;

/**
 * Answers one Geocoder channel: kind 0 the constructor, 1 and 2 by location, 3 and 4 by name, 5
 * isPresent.
 */
public final class GeocoderMessageHandler implements MessageChannel.MessageHandler {
  private final GeocoderApi api;
  private final int kind;

  public GeocoderMessageHandler(GeocoderApi api, int kind) {
    this.api = api;
    this.kind = kind;
  }

  @Override
  public void onMessage(Object message, MessageChannel.Reply reply) {
    List<?> args = (List<?>) message;
    StubHandler.answer(reply, () -> call(args));
  }

  private Object call(List<?> args) throws Exception {
    switch (kind) {
      case 0:
        // Index 0 holds the new id and index 1 the Locale, which may be null for the default
        // locale.
        api.registrar.instanceManager.addDartCreatedInstance(
            api.pigeon_defaultConstructor((Locale) args.get(1)), number(args, 0).longValue());
        return null;
      case 1:
        api.getFromLocation(
            (Geocoder) args.get(0),
            number(args, 1).doubleValue(),
            number(args, 2).doubleValue(),
            number(args, 3).intValue(),
            (Geocoder.GeocodeListener) args.get(4));
        return null;
      case 2:
        return api.getFromLocationPreAndroidApi33(
            (Geocoder) args.get(0),
            number(args, 1).doubleValue(),
            number(args, 2).doubleValue(),
            number(args, 3).intValue());
      case 3:
        api.getFromLocationName(
            (Geocoder) args.get(0),
            (String) args.get(1),
            number(args, 2).intValue(),
            (GeographicBounds) args.get(3),
            (Geocoder.GeocodeListener) args.get(4));
        return null;
      case 4:
        return api.getFromLocationNamePreAndroidApi33(
            (Geocoder) args.get(0),
            (String) args.get(1),
            number(args, 2).intValue(),
            (GeographicBounds) args.get(3));
      default:
        // Kind 5, and any kind not listed, answers isPresent.
        return api.isPresent();
    }
  }

  static Number number(List<?> args, int index) {
    // Reading through Number lets an Integer or a Double from the codec both work, e.g. 5 gives an
    // intValue of 5.
    return (Number) args.get(index);
  }
}
