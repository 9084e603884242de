// Stand-in for Flutter's engine: routes messages in this process, both ways, to the handler
// registered on the channel. A send to a channel without a handler replies null.
package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class LocalMessenger implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply reply) {
    BinaryReply answer = reply != null ? reply : ignored -> {};
    BinaryMessageHandler handler = handlers.get(channel);
    if (handler == null) {
      answer.reply(null);
    } else {
      handler.onMessage(message, answer);
    }
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }
}
