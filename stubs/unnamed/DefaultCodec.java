// Stand-in for Flutter's engine: the standard message codec, with its own simple byte layout (a
// type byte, then the value). Subclasses add types through writeValue and readValueOfType.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DefaultCodec {
  public DefaultCodec(int flags) {}

  public ByteBuffer encodeMessage(Object message) {
    if (message == null) {
      return null;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      writeValue(new DataOutputStream(bytes), message);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return ByteBuffer.wrap(bytes.toByteArray());
  }

  public Object decodeMessage(ByteBuffer message) {
    return message == null ? null : readValue(message);
  }

  /**
   * Unlike Flutter's standard codec, maps and byte or typed arrays throw here, sizes are always
   * four-byte ints instead of a compact size, and numbers are big-endian with no alignment
   * padding, where Flutter uses little-endian with padding.
   */
  protected void writeValue(DataOutputStream out, Object value) throws IOException {
    if (value == null) {
      out.writeByte(0);
    } else if (value instanceof Boolean) {
      out.writeByte((Boolean) value ? 1 : 2);
    } else if (value instanceof Integer) {
      out.writeByte(3);
      out.writeInt((Integer) value);
    } else if (value instanceof Long) {
      out.writeByte(4);
      out.writeLong((Long) value);
    } else if (value instanceof Double) {
      out.writeByte(6);
      out.writeDouble((Double) value);
    } else if (value instanceof String) {
      byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
      out.writeByte(7);
      out.writeInt(text.length);
      out.write(text);
    } else if (value instanceof List) {
      out.writeByte(12);
      out.writeInt(((List<?>) value).size());
      for (Object item : (List<?>) value) {
        writeValue(out, item);
      }
    } else {
      throw new IllegalArgumentException("Unsupported value: " + value);
    }
  }

  protected final Object readValue(ByteBuffer buffer) {
    return readValueOfType(buffer.get() & 0xFF, buffer);
  }

  protected Object readValueOfType(int type, ByteBuffer buffer) {
    switch (type) {
      case 0:
        return null;
      case 1:
        return true;
      case 2:
        return false;
      case 3:
        return buffer.getInt();
      case 4:
        return buffer.getLong();
      case 6:
        return buffer.getDouble();
      case 7:
        byte[] text = new byte[buffer.getInt()];
        buffer.get(text);
        return new String(text, StandardCharsets.UTF_8);
      case 12:
        int size = buffer.getInt();
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          list.add(readValue(buffer));
        }
        return list;
      default:
        throw new IllegalArgumentException("Message corrupted, type " + type);
    }
  }
}
