package unnamed;

import android.os.Build;

import java.util.Objects;

/** Observes the lifecycle events from the Flutter Engine for the geocoding plugin. */
public final class GeocodingPlugin implements FlutterPlugin {

  /** Registers the geocoding APIs with Flutter while the plugin is attached to an engine. */
  public GeocodingApi api;

  /**
   * Initializes the plugin when the Flutter Engine is started.
   *
   * <p>Registers the message handlers for the geocoding APIs with the {@link BinaryMessenger}
   * provided. The geocode listener channel gets a different handler below API level 33.
   *
   * @param binding A {@link FlutterPluginBinding} instance.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    // Fails fast with a NullPointerException if the binding has no messenger, before any handler
    // is registered.
    BinaryMessenger messenger =
        Objects.requireNonNull(binding.getBinaryMessenger());
    api =
        new GeocodingApi(
            messenger,
            Objects.requireNonNull(
                binding.getApplicationContext()));
    // The instance manager comes from the same api, so every channel below shares one
    // instance registry.
    GeocoderChannels.setUpInstanceManager(messenger, api.instanceManager);
    ProxyApiChannels.setUp(messenger, new ProxyApi(api));
    ProxyApi boundsApi = new ProxyApi(api);
    ChannelCodec boundsCodec = api.getCodec();
    // Each channel gets its own ProxyApi, and all of them wrap the same api.
    new MessageChannel(
            messenger,
            "dev.flutter.pigeon.geocoding_android.GeographicBounds.pigeon_defaultConstructor",
            boundsCodec,
            null,
            4)
        .setMessageHandler(new ApiMessageHandler(12, boundsApi));
    BuildInfoApi buildApi = new BuildInfoApi(10);
    ChannelCodec buildCodec = api.getCodec();
    new MessageChannel(
            messenger, "dev.flutter.pigeon.geocoding_android.Build.getSdkVersion", buildCodec, null, 4)
        .setMessageHandler(new StaticMessageHandler(16, buildApi));
    ProxyApi listenerApi = new ProxyApi(api);
    ChannelCodec listenerCodec = api.getCodec();
    // The listener constructor channel is registered at every SDK level, so a call on it always
    // finds a handler. Only the handler type depends on API 33.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      new MessageChannel(
              messenger,
              "dev.flutter.pigeon.geocoding_android.GeocodeListener.pigeon_defaultConstructor",
              listenerCodec,
              null,
              4)
          .setMessageHandler(new ApiMessageHandler(9, listenerApi));
    } else {
      new MessageChannel(
              messenger,
              "dev.flutter.pigeon.geocoding_android.GeocodeListener.pigeon_defaultConstructor",
              listenerCodec,
              null,
              4)
          .setMessageHandler(new StaticMessageHandler(19));
    }
    HostApiChannels.setUp(messenger, new ProxyHostApi(api));
    GeocoderChannels.setUpHostApi(messenger, new ProxyHostApi(api));
  }

  /**
   * Clears the plugin when the Flutter Engine is shutdown.
   *
   * <p>Removes the message handlers, stops the pending release callbacks and sets the API from
   * {@link #onAttachedToEngine(FlutterPluginBinding)} to {@code null}.
   *
   * @param binding A {@link FlutterPluginBinding} instance.
   */
  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Skipping the teardown when api is null makes a repeated detach, or one without an attach, do
    // nothing.
    if (api != null) {
      api.detached = true;
      // Uses the messenger kept from the attach rather than the one in this binding.
      BinaryMessenger messenger = api.messenger;
      GeocoderChannels.setUpInstanceManager(messenger, null);
      ProxyApiChannels.setUp(messenger, null);
      // Clearing a handler sends no messages, so a default codec takes the place of the api codec.
      DefaultCodec boundsCodec = new DefaultCodec(0);
      new MessageChannel(
              messenger,
              "dev.flutter.pigeon.geocoding_android.GeographicBounds.pigeon_defaultConstructor",
              boundsCodec,
              null,
              4)
          .setMessageHandler(null);
      DefaultCodec buildCodec = new DefaultCodec(0);
      new MessageChannel(
              messenger, "dev.flutter.pigeon.geocoding_android.Build.getSdkVersion", buildCodec, null, 4)
          .setMessageHandler(null);
      DefaultCodec listenerCodec = new DefaultCodec(0);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        new MessageChannel(
                messenger,
                "dev.flutter.pigeon.geocoding_android.GeocodeListener.pigeon_defaultConstructor",
                listenerCodec,
                null,
                4)
            .setMessageHandler(null);
      } else {
        new MessageChannel(
                messenger,
                "dev.flutter.pigeon.geocoding_android.GeocodeListener.pigeon_defaultConstructor",
                listenerCodec,
                null,
                4)
            .setMessageHandler(null);
      }
      HostApiChannels.setUp(messenger, null);
      GeocoderChannels.setUpHostApi(messenger, null);
      InstanceManager instanceManager = api.instanceManager;
      // Pending release callbacks are removed before the flag is set, so none runs after detach.
      instanceManager.handler.removeCallbacks(instanceManager.releaseTask);
      instanceManager.finalizationStopped = true;
      // A second detach then finds api null and returns early.
      api = null;
    }
  }
}
