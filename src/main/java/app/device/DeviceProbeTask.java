/*
 * A Runnable for two device probes, selected by kind. Kind 0 gathers the GPU renderer and vendor,
 * a bitmap hash, the given audio sample rate and the user agent into a map, then posts it to the
 * main handler; on any exception it posts a FINGERPRINT_ERROR instead. Any other kind stops a
 * sensor listener and reports, straight on the current thread, availability, sample count, the
 * variance of the collected samples and whether they stayed static.
 */
package app.device;

import collections.ListCopy;
import collections.MapUtils;
import collections.MathUtils;

import core.KeyValuePair;

import channel.ResultCallback;

import android.hardware.SensorManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import net.pixelscan.check.MainActivity;

public final class DeviceProbeTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Serializable extra;
    public final ResultCallback callback;

    /**
     * For kind 0, first is the activity, second an Integer sample rate and extra the user agent
     * String. Otherwise these are the SensorManager, the listener and an ArrayList of Number
     * samples.
     */
    public DeviceProbeTask(Object first, Object second, Serializable extra, ResultCallback resultCallback, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.extra = extra;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.first;
                Integer sampleRate = (Integer) this.second;
                String userAgent = (String) this.extra;
                try {
                    KeyValuePair gpuInfo = MainActivity.queryGpuInfo();
                    // The map goes through a kind-3 CallbackTask, so success runs on the main
                    // handler's thread.
                    mainActivity.mainHandler.post(new CallbackTask(this.callback, MapUtils.mapOf(new KeyValuePair("webgl_renderer", gpuInfo.first), new KeyValuePair("webgl_vendor", gpuInfo.second), new KeyValuePair("canvas_hash", MainActivity.bitmapHash()), new KeyValuePair("audio_sample_rate", sampleRate), new KeyValuePair("user_agent", userAgent)), 3));
                } catch (Exception err) {
                    // A kind-1 ErrorCallbackTask reports the exception's message with the
                    // FINGERPRINT_ERROR code.
                    mainActivity.mainHandler.post(new ErrorCallbackTask(this.callback, err, 1));
                }
                break;
            default:
                SensorManager sensorManager = (SensorManager) this.first;
                SensorSampleListener sensorSampleListener = (SensorSampleListener) this.second;
                ArrayList samples = (ArrayList) this.extra;
                // The listener is unregistered before the samples are read, so it receives no
                // further readings.
                sensorManager.unregisterListener(sensorSampleListener);
                // With 0 or 1 sample no variance is computed: the map has no variance key, and
                // is_static is false even though available is true.
                if (samples.size() < 2) {
                    this.callback.success(MapUtils.mapOf(new KeyValuePair("available", Boolean.TRUE), new KeyValuePair("sample_count", Integer.valueOf(samples.size())), new KeyValuePair("is_static", Boolean.FALSE)));
                    break;
                } else {
                    double mean = MathUtils.average(samples);
                    // Holds the squared deviation of each sample from the mean.
                    ArrayList squares = new ArrayList(ListCopy.sizeOrDefault(samples));
                    Iterator it = samples.iterator();
                    while (it.hasNext()) {
                        double deviation = ((Number) it.next()).doubleValue() - mean;
                        squares.add(Double.valueOf(deviation * deviation));
                    }
                    // This is the average of the squared deviations, which divides by the count.
                    // For samples 1.0 and 3.0, the mean is 2, both squares are 1, and the variance
                    // is 1.
                    double variance = MathUtils.average(squares);
                    KeyValuePair[] pairs = new KeyValuePair[4];
                    pairs[0] = new KeyValuePair("available", Boolean.TRUE);
                    pairs[1] = new KeyValuePair("sample_count", Integer.valueOf(samples.size()));
                    pairs[2] = new KeyValuePair("variance", Double.valueOf(variance));
                    // Near-zero variance means the sensor readings did not change
                    boolean isStatic = variance < 1.0e-9d;
                    // The 1.0e-9 threshold gives true when all samples are equal (variance 0) and
                    // false for the example above (variance 1).
                    pairs[3] = new KeyValuePair("is_static", Boolean.valueOf(isStatic));
                    // Unlike kind 0, success is called directly on the thread running this task.
                    this.callback.success(MapUtils.mapOf(pairs));
                    break;
                }
        }
    }
}
