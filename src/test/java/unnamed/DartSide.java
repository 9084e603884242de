/*
 * A test double for the Dart end that is also its own codec, so what it sends and reads mirrors
 * ChannelCodec's type 128 scheme, with Ref in place of host objects.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays Dart's part over a LocalMessenger: sends on the plug-in's channels, writing a reference to
 * a host instance as type 128 and its id, and keeps what the listener channels bring to Dart.
 */
final class DartSide extends DefaultCodec {
  /**
   * Stands for a host object by its id alone, since this side has no instance manager.
   */
  record Ref(long id) {}

  final LocalMessenger messenger = new LocalMessenger();
  final List<Object> received = new ArrayList<>();

  DartSide() {
    super(0);
    // Listener sends from the host land here and are answered with a null reply.
    for (String method : new String[] {"GeocodeListener.onGeocode", "GeocodeListener.onError"}) {
      channel(method)
          .setMessageHandler(
              (message, reply) -> {
                received.add(Arrays.asList(method, message));
                reply.reply(null);
              });
    }
  }

  MessageChannel channel(String method) {
    return new MessageChannel(
        messenger, "dev.flutter.pigeon.geocoding_android." + method, this, null, 4);
  }

  /** Sends the arguments (none: a null message) and returns the decoded reply. */
  List<?> call(String method, Object... args) {
    // The reply must arrive before send returns; otherwise reply[0] is still a String and the cast
    // throws ClassCastException.
    Object[] reply = {"no reply"};
    channel(method).send(args.length == 0 ? null : Arrays.asList(args), r -> reply[0] = r);
    return (List<?>) reply[0];
  }

  @Override
  protected void writeValue(DataOutputStream out, Object value) throws IOException {
    if (value instanceof Ref) {
      out.writeByte(128);
      out.writeLong(((Ref) value).id());
    } else {
      super.writeValue(out, value);
    }
  }

  @Override
  protected Object readValueOfType(int type, ByteBuffer buffer) {
    // A host object comes back as a Ref, e.g. a returned Address with id 65536 becomes Ref(65536).
    return type == 128 ? new Ref(buffer.getLong()) : super.readValueOfType(type, buffer);
  }
}
