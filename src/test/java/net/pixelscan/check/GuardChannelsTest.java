/*
 * Runs the guard channels end to end through Answers.call against a real MainActivity. The
 * compromise and automation maps are checked on a clean device, then again after Robolectric
 * changes build tags, settings, app flags and accessibility state. Integrity must answer with an
 * error when Play services are absent.
 */
package net.pixelscan.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GuardChannelsTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void compromiseSignals() throws Exception {
        // Map equality ignores key order, so only keys and values must match, as Boolean values.
        assertEquals(List.of(Map.of("su_binary", false, "test_keys", false, "adb_enabled", false, "debuggable", false,
                "debugger_attached", false)), Answers.call("compromise", "getCompromiseSignals", null).values);

        // Each change flips one key: test-keys among the tags, ADB set to 1, and FLAG_DEBUGGABLE
        // added to this app's flags; su_binary and debugger_attached stay false.
        ShadowBuild.setTags("release-keys,test-keys");
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(List.of(Map.of("su_binary", false, "test_keys", true, "adb_enabled", true, "debuggable", true,
                "debugger_attached", false)), Answers.call("compromise", "getCompromiseSignals", null).values);
    }

    @Test
    public void automationSignals() throws Exception {
        assertEquals(List.of(Map.of("accessibility_enabled", false, "touch_exploration", false, "enabled_services", List.of())),
                Answers.call("automation", "getAutomationSignals", null).values);

        AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        service.setComponentName(new ComponentName("com.example.clicker", "com.example.clicker.ClickService"));
        // The shadows report the manager as enabled, with touch exploration on and one service
        // listed by its component.
        shadowOf(am).setEnabled(true);
        shadowOf(am).setTouchExplorationEnabled(true);
        shadowOf(am).setEnabledAccessibilityServiceList(List.of(service));
        assertEquals(List.of(Map.of("accessibility_enabled", true, "touch_exploration", true,
                        "enabled_services", List.of("com.example.clicker/.ClickService"))),
                Answers.call("automation", "getAutomationSignals", null).values);
    }

    @Test
    public void integrityTokenWithoutPlayStoreAnswersError() throws Exception {
        // The same nonce goes as a Map and as a JSONObject, and both argument forms must fail
        // alike.
        for (Object arguments : new Object[]{Map.of("nonce", "bm9uY2U"), new JSONObject().put("nonce", "bm9uY2U")}) {
            Answers answers = Answers.call("integrity", "requestIntegrityToken", arguments);
            assertEquals(1, answers.errors.size());
            // Only the prefix is checked; the full error text is the assertion message.
            assertTrue(answers.errors.get(0), answers.errors.get(0).startsWith("INTEGRITY_ERROR: -2: Integrity API error (-2)"));
        }
        // A non-string nonce throws ClassCastException out of the call itself, not as an error
        // answer.
        assertThrows(ClassCastException.class, () -> Answers.call("integrity", "requestIntegrityToken", Map.of("nonce", 7)));
    }
}
