package app.device;

import android.graphics.ColorSpace;
import android.view.View;
import android.widget.TextView;

/**
 * Static wrappers for View, TextView and colour-space platform calls.
 */
public abstract class ViewCompat {
    public static void markAutofillImportant(View view) {
        view.setImportantForAutofill(1);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void setAutoSizeUniform(TextView textView, int minSize, int maxSize, int stepGranularity) {
        // The minimum size, maximum size and step granularity are all in pixels: the unit argument
        // is fixed at 0.
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepGranularity, 0);
    }

    public static void setFontVariation(TextView textView, String fontVariationSettings) {
        textView.setFontVariationSettings(fontVariationSettings);
    }

    public static void setAutoSizePresets(TextView textView, int[] presetSizes) {
        // The unit argument is fixed at 0, the same as in setAutoSizeUniform.
        textView.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, 0);
    }

    /**
     * Parameter order is text first, then view.
     */
    public static void setTooltip(CharSequence charSequence, View view) {
        view.setTooltipText(charSequence);
    }
}
