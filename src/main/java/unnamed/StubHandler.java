/*
 * Sends a fixed error reply for a call that needs API 33, and holds the reply helper that every
 * handler here uses.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Answers the API 33 Geocoder calls (kinds 20 and 21) below API 33 with an error reply. */
public final class StubHandler implements MessageChannel.MessageHandler {
  private final int kind;

  public StubHandler(int kind) {
    this.kind = kind;
  }

  @Override
  public void onMessage(Object message, MessageChannel.Reply reply) {
    // The message is ignored, and only kind picks the name; any kind other than 20 or 21 says
    // GeocodeListener.
    String call =
        kind == 20
            ? "Geocoder.getFromLocation"
            : kind == 21 ? "Geocoder.getFromLocationName" : "GeocodeListener";
    answer(
        reply,
        () -> {
          throw new UnsupportedOperationException(call + " requires Android API 33");
        });
  }

  public static void illegalState(String message) {
    throw new IllegalStateException(message);
  }

  /** Replies [result] when the call returns, or [code, message, details] when it throws. */
  static void answer(MessageChannel.Reply reply, Callable<Object> call) {
    Object result;
    try {
      result = call.call();
    } catch (Exception e) {
      // For example, an IOException with the message "timeout" replies ["IOException", "timeout",
      // null]; Errors are not caught and propagate.
      reply.reply(Arrays.asList(e.getClass().getSimpleName(), e.getMessage(), null));
      return;
    }
    reply.reply(Collections.singletonList(result));
  }
}
