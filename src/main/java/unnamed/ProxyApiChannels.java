/*
 * Hooks the Locale constructor channel to an ApiMessageHandler of kind 7, using the registrar's
 * codec when an api is given.
 */
package unnamed;

/** Sets up the Locale constructor channel; a null api clears its handler. */
public final class ProxyApiChannels {
  private ProxyApiChannels() {}

  public static void setUp(BinaryMessenger messenger, ProxyApi api) {
    GeocoderChannels.register(
        messenger,
        "Locale.pigeon_defaultConstructor",
        api == null ? new DefaultCodec(0) : api.registrar.getCodec(),
        api == null ? null : new ApiMessageHandler(7, api));
  }
}
