// Stand-in for the Flutter engine's method channels: the answer to one call.
package channel;

public interface ResultCallback {
    void success(Object result);

    void fail(String code, String message, Object details);

    void notImplemented();
}
