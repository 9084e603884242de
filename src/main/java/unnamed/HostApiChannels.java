/*
 * Registers three Address channels that take the Address at index 0 and return one field of it.
 * With an api the registrar's codec is used, so the Address arrives as the host object its id
 * names. Without an api a plain codec is enough, because the handlers are only cleared.
 */
package unnamed;

import android.location.Address;
import java.util.List;

/** Sets up the Address channels Dart reads a result with; a null api clears their handlers. */
public final class HostApiChannels {
  private HostApiChannels() {}

  public static void setUp(BinaryMessenger messenger, ProxyHostApi api) {
    DefaultCodec codec = api == null ? new DefaultCodec(0) : api.registrar.getCodec();
    GeocoderChannels.register(
        messenger,
        "Address.getAddressLine",
        codec,
        api == null
            ? null
            : (message, reply) ->
                StubHandler.answer(
                    reply,
                    () ->
                        api.getAddressLine(
                            address(message),
                            GeocoderMessageHandler.number((List<?>) message, 1).intValue())));
    GeocoderChannels.register(
        messenger,
        "Address.getLatitude",
        codec,
        api == null
            ? null
            : (message, reply) ->
                StubHandler.answer(reply, () -> api.getLatitude(address(message))));
    GeocoderChannels.register(
        messenger,
        "Address.getLongitude",
        codec,
        api == null
            ? null
            : (message, reply) ->
                StubHandler.answer(reply, () -> api.getLongitude(address(message))));
  }

  private static Address address(Object message) {
    return (Address) ((List<?>) message).get(0);
  }
}
