package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeocodingPluginTest {
  private final DartSide dart = new DartSide();
  private final GeocodingPlugin plugin = new GeocodingPlugin();
  private final FlutterPluginBinding binding =
      new FlutterPluginBinding(RuntimeEnvironment.getApplication(), dart.messenger);

  @Test
  public void answersSdkVersionUntilDetached() {
    plugin.onAttachedToEngine(binding);
    assertEquals(List.of(35L), dart.call("Build.getSdkVersion"));
    plugin.onDetachedFromEngine(binding);
    assertNull(dart.call("Build.getSdkVersion"));
  }
}
