// Stand-in for Flutter's engine: the plug-in interface the engine calls on attach and detach.
package unnamed;

public interface FlutterPlugin {
  void onAttachedToEngine(FlutterPluginBinding binding);

  void onDetachedFromEngine(FlutterPluginBinding binding);
}
