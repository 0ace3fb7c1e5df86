package app.device;

import android.graphics.ColorSpace;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Static wrappers for View, TextView and colour-space platform calls.
 */
public abstract class ViewCompat {
    public static void markAutofillImportant(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void setAutoSizeUniform(TextView textView, int minSize, int maxSize, int stepGranularity) {
        // The minimum size, maximum size and step granularity are all in pixels: the unit argument
        // is fixed at COMPLEX_UNIT_PX.
        textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepGranularity, TypedValue.COMPLEX_UNIT_PX);
    }

    public static void setFontVariation(TextView textView, String fontVariationSettings) {
        textView.setFontVariationSettings(fontVariationSettings);
    }

    public static void setAutoSizePresets(TextView textView, int[] presetSizes) {
        // The unit argument is fixed at COMPLEX_UNIT_PX, the same as in setAutoSizeUniform.
        textView.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, TypedValue.COMPLEX_UNIT_PX);
    }

    /**
     * Parameter order is text first, then view.
     */
    public static void setTooltip(CharSequence charSequence, View view) {
        view.setTooltipText(charSequence);
    }
}
