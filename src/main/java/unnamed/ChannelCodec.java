/*
 * Extends the default codec so that host objects cross the channel as identifiers, all looked up
 * in one shared instance manager.
 */
package unnamed;

import android.location.Address;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Writes the instances the instance manager holds as type 128 and their id, and reads them back. */
public final class ChannelCodec extends DefaultCodec {
  private static final int INSTANCE = 128;

  private final InstanceManager instances;

  ChannelCodec(InstanceManager instances) {
    super(0);
    this.instances = instances;
  }

  @Override
  protected void writeValue(DataOutputStream out, Object value) throws IOException {
    Long id = value == null ? null : instances.getIdentifierForStrongReference(value);
    // An Address not yet known is registered as host-created, so its first write gives it a fresh
    // id such as 65536; any other unknown value falls through to the default encoding.
    if (id == null && value instanceof Address) {
      id = instances.addHostCreatedInstance(value);
    }
    if (id == null) {
      super.writeValue(out, value);
    } else {
      out.writeByte(INSTANCE);
      out.writeLong(id);
    }
  }

  @Override
  protected Object readValueOfType(int type, ByteBuffer buffer) {
    // An id that is unknown or already collected reads back as null.
    return type == INSTANCE ? instances.getInstance(buffer.getLong()) : super.readValueOfType(type, buffer);
  }
}
