/*
 * Tests the "signals" method channel of MainActivity under Robolectric. Each test fakes some
 * device state through shadows (memory, telephony, packages, sensors, connectivity, battery, GL,
 * audio, DRM, text-to-speech), calls one method over the channel and compares the answer with an
 * exact map, list or value. Handlers that answer later (text-to-speech voices, sensor liveness)
 * are driven by firing the shadow's callback or advancing the main looper before waiting on the
 * Answers collector. Per-test shadow classes swap in through @Config only for the test that names
 * them.
 */
package net.pixelscan.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.telephony.TelephonyManager;

import channel.MethodChannel;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class SignalsChannelTest {
    /**
     * Rebuilt before every test, so device state faked in one test does not carry over to the
     * next.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends a call with no arguments and requires exactly one recorded value, so a handler that
     * answers twice or gives no success value fails the test here.
     */
    private Object call(String method) throws InterruptedException {
        Answers answers = Answers.call("signals", method, null);
        assertEquals(1, answers.values.size());
        return answers.values.get(0);
    }

    @Test
    public void hardwareInfo() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 << 29 bytes is 1,610,612,736, and divided by 2^30 that is the 1.5 expected below.
        memory.totalMem = 3L << 29;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The core count is compared with the host JVM's own count, so this expectation follows
        // whichever machine runs the test.
        assertEquals(Map.of("cpuCores", Runtime.getRuntime().availableProcessors(), "totalRamGb", 1.5), call("getHardwareInfo"));
    }

    @Test
    public void simInfo() throws Exception {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("26201");
        shadowOf(tm).setSimCountryIso("de");
        shadowOf(tm).setNetworkOperator("26202");
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The codes come back as the raw platform integers (SIM_STATE_READY is 5, PHONE_TYPE_GSM
        // is 1), and the operator codes come back as the strings that were set.
        assertEquals(Map.of("sim_state", 5, "sim_operator", "26201", "sim_country", "de", "network_operator", "26202",
                "phone_type", 1), call("getSimInfo"));
    }

    /**
     * Answers "L1" only for the securityLevel property and null for any other name.
     */
    @Implements(MediaDrm.class)
    public static class L1Drm {
        @Implementation
        protected String getPropertyString(String name) {
            return name.equals("securityLevel") ? "L1" : null;
        }
    }

    @Test
    @Config(shadows = L1Drm.class)
    public void widevineLevel() throws Exception {
        assertEquals("L1", call("getWidevineLevel"));
    }

    /**
     * Without the L1 shadow, the handler's fallback text is what comes back.
     */
    @Test
    public void widevineLevelWithoutValueIsUnknown() throws Exception {
        assertEquals("unknown", call("getWidevineLevel"));
    }

    @Test
    public void ttsVoices() throws Exception {
        // The channel is called directly rather than through call(), because the answer only
        // arrives after the engine's init callback, which the test fires by hand.
        Answers answers = new Answers();
        new MethodChannel("app.device/signals").invokeMethod("getTtsVoices", null, answers);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // en-US is added twice and de-DE once; the expected single list holds each tag once, in
        // sorted order, and in hyphen form rather than the underscore form of Locale.toString().
        for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY, Locale.US}) {
            ShadowTextToSpeech.addVoice(new Voice(locale.toString(), locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        }
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        answers.await();
        // Runs past any pending timeout after the answer; values still holding one entry shows
        // that no second answer follows.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of(List.of("de-DE", "en-US")), answers.values);
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void ttsVoicesFailedInitOrTimeoutAnswersEmpty() throws Exception {
        Answers failed = new Answers();
        new MethodChannel("app.device/signals").invokeMethod("getTtsVoices", null, failed);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(List.of()), failed.values);
        assertTrue(shadowOf(tts).isShutdown());

        Answers timedOut = new Answers();
        new MethodChannel("app.device/signals").invokeMethod("getTtsVoices", null, timedOut);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, timedOut.count());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of(List.of()), timedOut.values);
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void systemFeatures() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        // Only the accelerometer was enabled, so every feature that was never set reads false.
        assertEquals(Map.of("has_accelerometer", true, "has_gyroscope", false, "has_gps", false, "has_camera", false),
                call("getHardwareFeatures"));
        assertEquals(true, call("hasBluetooth"));
        assertEquals(false, call("hasTouchscreen"));
    }

    @Test
    public void sensorLiveness() throws Exception {
        // With no accelerometer registered, the map holds only the availability flag.
        assertEquals(Map.of("available", false), call("getSensorLiveness"));

        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        // A single sample of magnitude 5 gives no variance key and is not counted as static.
        assertEquals(List.of(Map.of("available", true, "sample_count", 1, "is_static", false)),
                sample(sm, accelerometer, new float[]{3f, 4f, 0f}));
        // The magnitudes are 1, 2 and 3 with mean 2, so the variance divided by n is (1 + 0 + 1) /
        // 3 = 2/3, which is not static.
        assertEquals(List.of(Map.of("available", true, "sample_count", 3, "variance", 2.0 / 3, "is_static", false)),
                sample(sm, accelerometer, new float[]{1f, 0f, 0f}, new float[]{0f, 2f, 0f}, new float[]{0f, 0f, 3f}));
        // Both vectors have magnitude 9 although their axes differ, so the variance is 0 and the
        // reading counts as static.
        assertEquals(List.of(Map.of("available", true, "sample_count", 2, "variance", 0.0, "is_static", true)),
                sample(sm, accelerometer, new float[]{0f, 0f, 9f}, new float[]{0f, 9f, 0f}));
    }

    /**
     * Delivers every event before waiting, so the answer is built only from these samples.
     */
    private List<Object> sample(SensorManager sm, Sensor accelerometer, float[]... events) throws InterruptedException {
        Answers answers = new Answers();
        new MethodChannel("app.device/signals").invokeMethod("getSensorLiveness", null, answers);
        for (float[] values : events) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        }
        answers.await();
        // The listener is unregistered: a later event adds nothing.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(events[0]).build());
        return answers.values;
    }

    @Test
    public void connectionType() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null capabilities on the active network map to "none".
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        assertEquals("none", call("getConnectionType"));
        // Expected results run pairwise with the answers list below: WiFi together with cellular
        // gives "cellular", so cellular is checked first, and Bluetooth falls through to "other".
        int[][] transports = {{NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR},
                {NetworkCapabilities.TRANSPORT_WIFI}, {NetworkCapabilities.TRANSPORT_ETHERNET}, {NetworkCapabilities.TRANSPORT_BLUETOOTH}};
        for (int i = 0; i < transports.length; i++) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            for (int transport : transports[i]) {
                shadowOf(caps).addTransportType(transport);
            }
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            assertEquals(List.of("cellular", "wifi", "ethernet", "other").get(i), call("getConnectionType"));
        }
    }

    @Test
    public void batteryInfo() throws Exception {
        // Before any battery broadcast the level is -1, charging is false and present defaults to
        // true.
        assertEquals(Map.of("isCharging", false, "levelPct", -1, "present", true), call("getBatteryInfo"));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 2)
                .putExtra(BatteryManager.EXTRA_SCALE, 3).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PRESENT, false));
        // Level 2 of scale 3 gives 66, since 200 / 3 truncates. STATUS_FULL counts as charging,
        // and the present flag passes through as false.
        assertEquals(Map.of("isCharging", true, "levelPct", 66, "present", false), call("getBatteryInfo"));
    }

    @Implements(GLES20.class)
    public static class FakeGpu extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            // GL_RENDERER gets the renderer name; every other name, GL_VENDOR included, gets the
            // vendor name.
            return name == GLES20.GL_RENDERER ? "Fake Renderer" : "Fake Vendor";
        }
    }

    @Implements(AudioManager.class)
    public static class FakeAudio extends ShadowAudioManager {
        @Implementation
        protected String getProperty(String key) {
            // Only the output sample rate property is answered; every other key gives null.
            return key.equals(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) ? "48000" : null;
        }
    }

    @Test
    @Config(shadows = {FakeGpu.class, FakeAudio.class})
    public void fingerprintSignals() throws Exception {
        Map<?, ?> signals = (Map<?, ?>) call("getFingerprintSignals");
        assertEquals("Fake Renderer", signals.get("webgl_renderer"));
        assertEquals("Fake Vendor", signals.get("webgl_vendor"));
        // Only the format is checked: 64 lowercase hex characters, the length of a SHA-256 digest.
        assertTrue(((String) signals.get("canvas_hash")).matches("[0-9a-f]{64}"));
        // The sample rate arrives from the shadow as the string "48000" and is expected back as an
        // integer.
        assertEquals(48000, signals.get("audio_sample_rate"));
        assertTrue(((String) signals.get("user_agent")).startsWith("Mozilla/"));
    }

    @Implements(GLES20.class)
    public static class BrokenGpu extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            throw new IllegalStateException("no GL");
        }
    }

    @Test
    @Config(shadows = BrokenGpu.class)
    public void fingerprintFailureAnswersError() throws Exception {
        // The exception thrown by the GL shadow must come back as a single channel error carrying
        // its message, not as a value.
        assertEquals(List.of("FINGERPRINT_ERROR: no GL"), Answers.call("signals", "getFingerprintSignals", null).errors);
    }

    @Test
    public void brandStoreInfo() throws Exception {
        ShadowBuild.setBrand("Acme");
        // The brand is lowercased, and a brand with no known store is reported as not checked.
        assertEquals(Map.of("brand", "acme", "checked", false), call("getBrandStoreInfo"));

        ShadowBuild.setBrand("Redmi");
        Map<?, ?> none = (Map<?, ?>) call("getBrandStoreInfo");
        // Redmi maps to this store list in this order; with none installed, the check runs but no
        // store is found.
        assertEquals(List.of("com.xiaomi.market", "com.xiaomi.mipicks"), none.get("expected_packages"));
        assertEquals(List.of(true, false), Arrays.asList(none.get("checked"), none.get("store_installed")));
        assertNull(none.get("installed_store"));
        // mipicks is installed first, yet once market is also installed the answer names market,
        // so list order beats install order.
        for (String store : new String[]{"com.xiaomi.mipicks", "com.xiaomi.market"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = store;
            shadowOf(activity.getPackageManager()).installPackage(info);
            Map<?, ?> found = (Map<?, ?>) call("getBrandStoreInfo");
            assertEquals(List.of(store, true), Arrays.asList(found.get("installed_store"), found.get("store_installed")));
        }
    }

    @Test
    public void unknownMethodsAreNotImplemented() throws Exception {
        assertEquals("net.pixelscan.check", activity.getPackageName());
        for (String channel : new String[]{"compromise", "automation", "integrity", "signals"}) {
            // Each of the four channels must answer notImplemented exactly once for an unknown
            // method, even when an empty argument map is passed.
            assertEquals(1, Answers.call(channel, "getNothing", Collections.emptyMap()).notImplemented);
        }
    }
}
