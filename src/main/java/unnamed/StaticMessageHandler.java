/*
 * Answers kind 16 with the SDK level and hands every other kind to a StubHandler of the same kind.
 */
package unnamed;

/** Kind 16 replies the SDK version; kind 19 answers the listener constructor below API 33. */
public final class StaticMessageHandler implements MessageChannel.MessageHandler {
  private final int kind;
  private final BuildInfoApi api;

  public StaticMessageHandler(int kind, BuildInfoApi api) {
    this.kind = kind;
    this.api = api;
  }

  public StaticMessageHandler(int kind) {
    this(kind, null);
  }

  @Override
  public void onMessage(Object message, MessageChannel.Reply reply) {
    if (kind == 16) {
      StubHandler.answer(reply, () -> api.getSdkVersion());
    } else {
      // So kind 19 replies with an UnsupportedOperationException that names GeocodeListener.
      new StubHandler(kind).onMessage(message, reply);
    }
  }
}
