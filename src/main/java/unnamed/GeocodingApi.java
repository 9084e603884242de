/*
 * Bundles what every API object needs: the messenger, the Android context and one instance manager
 * that the codec also reads, so ids written and read refer to the same objects.
 */
package unnamed;

import android.content.Context;

/** Registrar of the geocoding APIs: the messenger, the context and one shared instance manager. */
public final class GeocodingApi {
  public final BinaryMessenger messenger;
  public final Context context;
  public final InstanceManager instanceManager = new InstanceManager();
  /** Set on detach: calls to Dart are dropped from then on. */
  public volatile boolean detached;
  private final ChannelCodec codec = new ChannelCodec(instanceManager);

  public GeocodingApi(BinaryMessenger messenger, Context context) {
    this.messenger = messenger;
    this.context = context;
  }

  public ChannelCodec getCodec() {
    return codec;
  }
}
