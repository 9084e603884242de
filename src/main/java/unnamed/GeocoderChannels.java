/*
 * Registers message handlers on channels whose names all start with PREFIX. The instance-manager
 * channels use a plain codec because they pass only numeric ids, and each call is answered through
 * StubHandler.answer.
 */
package unnamed;

import java.util.List;

/** Sets up the instance manager and Geocoder channels; a null api clears their handlers. */
public final class GeocoderChannels {
  static final String PREFIX = "dev.flutter.pigeon.geocoding_android.";

  private GeocoderChannels() {}

  public static void setUpInstanceManager(BinaryMessenger messenger, InstanceManager instances) {
    DefaultCodec codec = new DefaultCodec(0);
    register(
        messenger,
        "InstanceManager.removeStrongReference",
        codec,
        instances == null
            ? null
            : (message, reply) ->
                StubHandler.answer(
                    reply,
                    () -> {
                      // Index 0 holds the id to release, e.g. [4] drops the instance with id 4.
                      instances.remove(
                          GeocoderMessageHandler.number((List<?>) message, 0).longValue());
                      return null;
                    }));
    register(
        messenger,
        "InstanceManager.clear",
        codec,
        instances == null
            ? null
            : (message, reply) ->
                StubHandler.answer(
                    reply,
                    () -> {
                      instances.clear();
                      return null;
                    }));
  }

  public static void setUpHostApi(BinaryMessenger messenger, ProxyHostApi api) {
    InternalUtils.setUpGeocoderApi(messenger, api);
  }

  static void register(
      BinaryMessenger messenger,
      String method,
      DefaultCodec codec,
      MessageChannel.MessageHandler handler) {
    // The full channel name is PREFIX followed by the method, e.g.
    // dev.flutter.pigeon.geocoding_android.InstanceManager.clear, and a null handler is passed
    // through unchanged.
    new MessageChannel(messenger, PREFIX + method, codec, null, 4).setMessageHandler(handler);
  }
}
