/*
 * Robolectric tests for the app.device helpers, each against a freshly launched MainActivity. The
 * posting answerers must not answer until the main looper idles. CallbackTask kind 4 hands a
 * Typeface straight to a FontCallback. ViewCompat and ApiCompat must reach the platform, checked
 * by reading platform getters back.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ColorSpace;
import android.graphics.Typeface;
import android.media.ImageReader;
import android.view.View;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.util.ArrayList;
import java.util.List;

import net.pixelscan.check.Answers;
import net.pixelscan.check.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import results.Outcome;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so onCreate has run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void activityPosterAnswersOnTheMainHandler() {
        Answers answers = new Answers();
        new ActivityPoster(activity, answers).invoke(new Outcome("done"));
        // Zero so far: invoke only posts to mainHandler, and Robolectric's main looper holds the
        // task until idle() runs it.
        assertEquals(0, answers.count());
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("done"), answers.values);
    }

    @Test
    public void integrityTokenCallbackAnswersTheToken() {
        Answers answers = new Answers();
        // onSuccess reads only token(), whose value must reach the callback unchanged.
        new IntegrityTokenCallback(activity, answers).onSuccess(new IntegrityTokenResponse() {
            @Override
            public String token() {
                return "signed-token";
            }

            @Override
            public Task<Integer> showDialog(Activity activity, int code) {
                return null;
            }
        });
        assertEquals(0, answers.count());
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("signed-token"), answers.values);
    }

    @Test
    public void defaultKindHandsTheTypefaceToItsFontCallback() {
        List<Typeface> retrieved = new ArrayList<>();
        // run() is called directly on the test thread, so no idling is needed; the cast makes the
        // method reference a FontCallback.
        new CallbackTask(4, (fonts.FontCallback) retrieved::add, Typeface.MONOSPACE).run();
        assertEquals(List.of(Typeface.MONOSPACE), retrieved);
    }

    @Test
    public void viewCompatReachesTheView() {
        TextView view = new TextView(activity);
        ViewCompat.markAutofillImportant(view);
        ViewCompat.setAutoSizeUniform(view, 10, 40, 2);
        ViewCompat.setFontVariation(view, "'wght' 700");
        ViewCompat.setTooltip("Help", view);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, view.getImportantForAutofill());
        assertEquals(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM, view.getAutoSizeTextType());
        // Minimum 10, maximum 40 and granularity 2 must come back unchanged from the getters.
        assertEquals(List.of(10, 40, 2), List.of(view.getAutoSizeMinTextSize(), view.getAutoSizeMaxTextSize(), view.getAutoSizeStepGranularity()));
        assertEquals("'wght' 700", view.getFontVariationSettings());
        assertEquals("Help", view.getTooltipText());
        // Presets switch auto-sizing to the listed sizes, which must read back as 12 and 24.
        ViewCompat.setAutoSizePresets(view, new int[]{12, 24});
        assertArrayEquals(new int[]{12, 24}, view.getAutoSizeTextAvailableSizes());
        // assertSame: the helper must return the very sRGB instance that ColorSpace.get gives, not
        // merely an equal one.
        assertSame(ColorSpace.get(ColorSpace.Named.SRGB), ViewCompat.getSrgbColorSpace());
    }

    @Test
    public void apiCompatReachesThePlatform() throws Exception {
        // Both empty flag objects must hold 0, the same as the int 0 that isPackageInstalled
        // passes before Android 13.
        assertEquals(0L, ApiCompat.emptyPackageInfoFlags().getValue());
        assertEquals(0L, ApiCompat.emptyResolveInfoFlags().getValue());
        ApiCompat.getPackageInfo(activity.getPackageManager(), activity.getPackageName(), ApiCompat.emptyPackageInfoFlags());
        // An absent package must surface as NameNotFoundException, which isPackageInstalled turns
        // into false.
        assertThrows(PackageManager.NameNotFoundException.class,
                () -> ApiCompat.getPackageInfo(activity.getPackageManager(), "com.example.absent", ApiCompat.emptyPackageInfoFlags()));

        View view = new View(activity);
        ApiCompat.disableHandwriting(view);
        assertFalse(view.isAutoHandwritingEnabled());

        ImageReader.Builder builder = ApiCompat.imageReaderBuilder(640, 480);
        ApiCompat.limitImages(builder);
        ApiCompat.setPrivateFormat(builder);
        ApiCompat.setUsage(builder);
        ImageReader reader = builder.build();
        // Width and height come from the builder; 7, 34 and 256 are the max images, format and
        // usage that the three setters must leave.
        assertEquals(List.of(640, 480, 7, 34, 256L),
                List.of(reader.getWidth(), reader.getHeight(), reader.getMaxImages(), reader.getImageFormat(), reader.getUsage()));

        // The dispatcher below records the priority and callback it is given; unregister stays
        // empty because this test only registers.
        List<Object> registered = new ArrayList<>();
        OnBackInvokedCallback callback = () -> { };
        ApiCompat.registerBackCallback(new OnBackInvokedDispatcher() {
            @Override
            public void registerOnBackInvokedCallback(int priority, OnBackInvokedCallback backCallback) {
                registered.add(priority);
                registered.add(backCallback);
            }

            @Override
            public void unregisterOnBackInvokedCallback(OnBackInvokedCallback backCallback) {
            }
        }, callback);
        // Priority 0 and the very same callback instance, in that order.
        assertEquals(List.of(0, callback), registered);
    }
}
