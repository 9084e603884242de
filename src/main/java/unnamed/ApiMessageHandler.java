/*
 * Builds a host object for a constructor channel and stores it under the identifier the message
 * carries. The message is a list: index 0 holds the id and the remaining entries are the
 * constructor arguments. StubHandler.answer turns the outcome into a reply.
 */
package unnamed;

import java.util.List;

/**
 * Answers a constructor channel: kind 12 GeographicBounds, 9 GeocodeListener, 7 Locale. The new
 * instance is added under the identifier Dart gives.
 */
public final class ApiMessageHandler implements MessageChannel.MessageHandler {
  private final int kind;
  private final ProxyApi api;

  public ApiMessageHandler(int kind, ProxyApi api) {
    this.kind = kind;
    this.api = api;
  }

  @Override
  public void onMessage(Object message, MessageChannel.Reply reply) {
    List<?> args = (List<?>) message;
    StubHandler.answer(
        reply,
        () -> {
          // Any kind other than 12 or 9 reads a language tag at index 1, e.g. [1, "en-GB"] makes a
          // Locale stored under id 1.
          Object instance =
              kind == 12
                  ? api.newGeographicBounds(
                      GeocoderMessageHandler.number(args, 1).doubleValue(),
                      GeocoderMessageHandler.number(args, 2).doubleValue(),
                      GeocoderMessageHandler.number(args, 3).doubleValue(),
                      GeocoderMessageHandler.number(args, 4).doubleValue())
                  : kind == 9 ? api.newGeocodeListener() : api.newLocale((String) args.get(1));
          api.registrar.instanceManager.addDartCreatedInstance(
              instance, GeocoderMessageHandler.number(args, 0).longValue());
          return null;
        });
  }
}
