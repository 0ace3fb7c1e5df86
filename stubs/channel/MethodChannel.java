// Stand-in for the Flutter engine's method channels: a named channel between the UI and the handler.
package channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MethodChannel {
    private static final Map<String, MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Calls the handler set here directly, unlike Flutter, which messages the other side.
     */
    public void invokeMethod(String method, Object arguments, ResultCallback result) {
        MethodCallHandler handler = handlers.get(name);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
