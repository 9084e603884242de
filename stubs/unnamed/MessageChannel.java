// Stand-in for Flutter's engine: a named channel that encodes and decodes messages with a codec.
package unnamed;

public final class MessageChannel {
  private final BinaryMessenger messenger;
  private final String name;
  private final DefaultCodec codec;

  /**
   * taskQueue and flags are ignored, whereas Flutter runs the handler on the given task queue.
   */
  public MessageChannel(
      BinaryMessenger messenger, String name, DefaultCodec codec, Object taskQueue, int flags) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
  }

  /** Registers the handler of this channel; null clears it. */
  public void setMessageHandler(MessageHandler handler) {
    messenger.setMessageHandler(
        name,
        handler == null
            ? null
            : (message, reply) ->
                handler.onMessage(
                    codec.decodeMessage(message),
                    result -> reply.reply(codec.encodeMessage(result))));
  }

  public void send(Object message, Reply reply) {
    messenger.send(
        name,
        codec.encodeMessage(message),
        reply == null ? null : result -> reply.reply(codec.decodeMessage(result)));
  }

  public interface MessageHandler {
    void onMessage(Object message, Reply reply);
  }

  public interface Reply {
    void reply(Object reply);
  }
}
