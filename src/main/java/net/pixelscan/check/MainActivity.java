/*
 * Registers four method channels under app.device, each with its own DeviceSignalsHandler. It also
 * supplies the probes those handlers read: package presence, the Widevine security level, GPU
 * strings, a rendered-bitmap hash, and telephony, compromise and accessibility maps. The map
 * probes build through MapUtils.mapOf, so keys keep their written order. mainHandler is the shared
 * route back to the main thread. The channels exist only once onCreate has run.
 */
package net.pixelscan.check;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;

import app.device.ApiCompat;
import app.device.DeviceSignalsHandler;

import channel.MethodChannel;

import collections.MapUtils;

import core.KeyValuePair;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the four method channels that the app's UI calls, and holds the device probes that
 * their handlers use.
 */
public class MainActivity extends Activity {
    /**
     * Lower-case Build.BRAND to that brand's own app-store packages, in order of preference.
     */
    public static final Map<String, List<String>> marketInstallers = MapUtils.mapOf(
            new KeyValuePair("samsung", Arrays.asList("com.sec.android.app.samsungapps")),
            new KeyValuePair("huawei", Arrays.asList("com.huawei.appmarket")),
            new KeyValuePair("honor", Arrays.asList("com.hihonor.appmarket")),
            new KeyValuePair("xiaomi", Arrays.asList("com.xiaomi.market", "com.xiaomi.mipicks")),
            new KeyValuePair("redmi", Arrays.asList("com.xiaomi.market", "com.xiaomi.mipicks")),
            new KeyValuePair("poco", Arrays.asList("com.xiaomi.market", "com.xiaomi.mipicks")),
            new KeyValuePair("oppo", Arrays.asList("com.heytap.market", "com.oppo.market")),
            new KeyValuePair("realme", Arrays.asList("com.heytap.market", "com.oppo.market")),
            new KeyValuePair("oneplus", Arrays.asList("com.heytap.market", "com.oppo.market")),
            new KeyValuePair("vivo", Arrays.asList("com.bbk.appstore")));
    /**
     * Scheme UUID for the MediaDrm that getDrmSecurityLevel opens, given as its high and low
     * 64-bit halves.
     */
    private static final UUID widevine = new UUID(0xedef8ba979d64aceL, 0xa3c827dcd51d21edL);

    /**
     * Bound to the main looper, so whatever thread posts, the task runs on the main thread.
     * IntegrityTokenCallback and IntegrityFailureListener post their answers here, and tests must
     * idle the main looper to see them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MethodChannel("app.device/compromise").setMethodCallHandler(new DeviceSignalsHandler(this, 0));
        new MethodChannel("app.device/automation").setMethodCallHandler(new DeviceSignalsHandler(this, 1));
        new MethodChannel("app.device/integrity").setMethodCallHandler(new DeviceSignalsHandler(this, 2));
        new MethodChannel("app.device/signals").setMethodCallHandler(new DeviceSignalsHandler(this, 3));
    }

    /**
     * Presence is read from whether the lookup throws. Any PackageInfo back means true,
     * NameNotFoundException means false, and any other exception reaches the caller.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            // The int-flags overload is deprecated from Android 13, so those versions pass an
            // empty flags object through ApiCompat; both paths ask for no extra data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ApiCompat.getPackageInfo(getPackageManager(), packageName, ApiCompat.emptyPackageInfoFlags());
            } else {
                getPackageManager().getPackageInfo(packageName, 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The Widevine "securityLevel" property, such as "L1" or "L3"; "unsupported" without the
     * scheme, and "unknown" when every one of the attempts fails or gives no value.
     */
    public static String getDrmSecurityLevel(int attempts) {
        // Each attempt opens a new MediaDrm, and finally closes it even when the attempt returns.
        // Example: with attempts 3, the first attempt throws IllegalStateException and the second
        // reads "L3", so the result is "L3" with both sessions closed. With attempts 0 or less,
        // the loop never runs and the result is "unknown".
        for (int i = 0; i < attempts; i++) {
            MediaDrm drm = null;
            try {
                drm = new MediaDrm(widevine);
                String level = drm.getPropertyString("securityLevel");
                // A null or empty value is not returned; the loop moves on to the next attempt.
                if (level != null && !level.isEmpty()) {
                    return level;
                }
            } catch (UnsupportedSchemeException e) {
                // Ends all attempts at once. The constructor threw, so drm is still null and
                // finally has nothing to close.
                return "unsupported";
            } catch (RuntimeException e) {
                // The DRM service failed: the next attempt opens a new session.
            } finally {
                if (drm != null) {
                    drm.close();
                }
            }
        }
        return "unknown";
    }

    /**
     * (GL_RENDERER, GL_VENDOR), read in a throwaway 1x1 offscreen OpenGL ES 2 context.
     */
    public static KeyValuePair queryGpuInfo() {
        // GL strings can be read only while a context is current, so the method builds the
        // smallest one; a pbuffer surface needs no window. The finally block undoes the setup in
        // reverse: it unbinds, then frees the surface, the context and the display, even when a GL
        // call throws.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // Asks for at most one config that supports both OpenGL ES 2 rendering and pbuffer
        // surfaces; configs[0] then serves both the context and the surface, so they match.
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, configCount, 0);
        // Client version 2 matches the ES2 bit asked for above; without this attribute, EGL
        // creates an ES 1 context.
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        try {
            EGL14.eglMakeCurrent(display, surface, surface, context);
            return new KeyValuePair(GLES20.glGetString(GLES20.GL_RENDERER), GLES20.glGetString(GLES20.GL_VENDOR));
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }

    /**
     * The SHA-256, in lower-case hex, of the pixels of a fixed scene drawn on an ARGB_8888 bitmap.
     */
    public static String bitmapHash() throws NoSuchAlgorithmException {
        // ARGB_8888 stores 4 bytes per pixel, so 200 x 60 pixels make a 48000-byte buffer, and the
        // digest covers every byte, alpha included.
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0f, 0f, 200f, 60f, Color.RED, Color.BLUE, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, 200f, 60f, paint);
        paint.setShader(null);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(160f, 30f, 20f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18f);
        // Anti-aliased text, circle edges and gradient steps depend on how the device draws them,
        // and any pixel that differs changes the hash.
        canvas.drawText("Cwm fjord glyphs 1.0", 8f, 36f, paint);
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        bitmap.recycle();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(pixels.array())) {
            // For a Byte argument, %02x prints the unsigned value, so -1 becomes ff; 32 digest
            // bytes give 64 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * SIM and network facts from getters that need no permission.
     */
    public Map<String, Object> collectTelephonyInfo() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return MapUtils.mapOf(
                new KeyValuePair("sim_state", tm.getSimState()),
                new KeyValuePair("sim_operator", tm.getSimOperator()),
                new KeyValuePair("sim_country", tm.getSimCountryIso()),
                new KeyValuePair("network_operator", tm.getNetworkOperator()),
                new KeyValuePair("phone_type", tm.getPhoneType()));
    }

    /**
     * Signs that the phone or the app is compromised or debugged.
     */
    public Map<String, Object> collectDebugInfo() {
        boolean suBinary = false;
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            suBinary |= new File(dir + "su").exists();
        }
        // test_keys is true when Build.TAGS contains test-keys anywhere, as in
        // release-keys,test-keys, and false when TAGS is null. adb_enabled defaults to 0, so an
        // absent setting reads false. debuggable tests this app's own flag.
        return MapUtils.mapOf(
                new KeyValuePair("su_binary", suBinary),
                new KeyValuePair("test_keys", Build.TAGS != null && Build.TAGS.contains("test-keys")),
                new KeyValuePair("adb_enabled", Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1),
                new KeyValuePair("debuggable", (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0),
                new KeyValuePair("debugger_attached", Debug.isDebuggerConnected()));
    }

    /**
     * Signs of automation through accessibility services.
     */
    public Map<String, Object> collectAccessibilityInfo() {
        AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        List<String> services = new ArrayList<>();
        // FEEDBACK_ALL_MASK lists enabled services of every feedback type. Each id is the
        // component's flattened short name, such as com.example.clicker/.ClickService in
        // GuardChannelsTest.
        for (AccessibilityServiceInfo info : am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            services.add(info.getId());
        }
        return MapUtils.mapOf(
                new KeyValuePair("accessibility_enabled", am.isEnabled()),
                new KeyValuePair("touch_exploration", am.isTouchExplorationEnabled()),
                new KeyValuePair("enabled_services", services));
    }
}
