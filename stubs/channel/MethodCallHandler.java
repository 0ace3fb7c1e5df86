// Stand-in for the Flutter engine's method channels: what answers the calls on one channel.
package channel;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, ResultCallback result);
}
