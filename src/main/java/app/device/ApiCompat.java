/*
 * Static one-line wrappers over platform calls for sync fences, views, package queries, image
 * readers, surfaces and back navigation. No state is kept. Each method only forwards its
 * arguments, sometimes adding a fixed constant such as a flag, an image count, a format or a
 * priority, so callers reach these APIs through one place.
 */
package app.device;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class ApiCompat {
    public static void awaitFence(SyncFence syncFence) {
        // Blocks the calling thread with no timeout until the fence signals.
        syncFence.awaitForever();
    }

    public static void disableHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static PackageManager.PackageInfoFlags emptyPackageInfoFlags() {
        // A flags value of 0 asks for no optional package details.
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static PackageManager.ResolveInfoFlags emptyResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static ImageReader.Builder imageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void limitImages(ImageReader.Builder builder) {
        // Caps at 7 the number of images the reader lets its user hold at the same time.
        builder.setMaxImages(7);
    }

    public static void noOp() {
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
    }

    public static void setPrivateFormat(ImageReader.Builder builder) {
        // PRIVATE is an opaque format whose pixel data the CPU cannot read directly.
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void setUsage(ImageReader.Builder builder) {
        // Requests buffers that the GPU can sample as textures, which fits the opaque PRIVATE
        // format above.
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void showSurface(SurfaceControl.Builder builder) {
        // Makes the surface visible as soon as it is built.
        builder.setHidden(false);
    }

    public static void getPackageInfo(PackageManager packageManager, String packageName, PackageManager.PackageInfoFlags packageInfoFlags) throws PackageManager.NameNotFoundException {
        // The returned PackageInfo is discarded. Callers get only the NameNotFoundException thrown
        // when the package is not installed.
        packageManager.getPackageInfo(packageName, packageInfoFlags);
    }
}
