/*
 * Reports the device's SDK level, widened from int to long.
 */
package unnamed;

import android.os.Build;

public final class BuildInfoApi {
  public BuildInfoApi(int flags) {}

  public long getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }
}
