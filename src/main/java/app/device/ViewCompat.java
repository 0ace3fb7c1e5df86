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

    public static void setAutoSizeUniform(TextView textView, int i2, int i3, int i4) {
        // i2, i3 and i4 are the minimum size, maximum size and step granularity. The unit argument
        // is fixed at 0.
        textView.setAutoSizeTextTypeUniformWithConfiguration(i2, i3, i4, 0);
    }

    public static void setFontVariation(TextView textView, String str) {
        textView.setFontVariationSettings(str);
    }

    public static void setAutoSizePresets(TextView textView, int[] iArr) {
        // The unit argument is fixed at 0, the same as in setAutoSizeUniform.
        textView.setAutoSizeTextTypeUniformWithPresetSizes(iArr, 0);
    }

    /**
     * Parameter order is text first, then view.
     */
    public static void setTooltip(CharSequence charSequence, View view) {
        view.setTooltipText(charSequence);
    }
}
