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

/**
 * Two jobs selected by kind. In kind 0, first, second and extra are MainActivity, Integer and
 * String. In every other kind they are SensorManager, SensorSampleListener and ArrayList of
 * Numbers.
 */
public final class DeviceProbeTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Serializable extra;
    public final ResultCallback callback;

    public DeviceProbeTask(Object obj, Object obj2, Serializable serializable, ResultCallback resultCallback, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = obj2;
        this.extra = serializable;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.first;
                Integer num = (Integer) this.second;
                String str = (String) this.extra;
                ResultCallback resultCallback = this.callback;
                try {
                    mainActivity.getClass();
                    KeyValuePair gpuInfo = MainActivity.queryGpuInfo();
                    // The result map is posted as CallbackTask kind 3, so the callback answers on
                    // the main handler.
                    mainActivity.mainHandler.post(new CallbackTask(resultCallback, MapUtils.mapOf(new KeyValuePair("webgl_renderer", (String) gpuInfo.first), new KeyValuePair("webgl_vendor", (String) gpuInfo.second), new KeyValuePair("canvas_hash", MainActivity.bitmapHash()), new KeyValuePair("audio_sample_rate", num), new KeyValuePair("user_agent", str)), 3));
                } catch (Exception err) {
                    // Kind 1 reports the failure as FINGERPRINT_ERROR.
                    mainActivity.mainHandler.post(new ErrorCallbackTask(resultCallback, err, 1));
                }
                break;
            default:
                SensorManager sensorManager = (SensorManager) this.first;
                SensorSampleListener sensorSampleListener = (SensorSampleListener) this.second;
                ArrayList arrayList = (ArrayList) this.extra;
                // Unregistering first keeps the listener from adding samples while the list is
                // read.
                sensorManager.unregisterListener(sensorSampleListener);
                ResultCallback resultCallback2 = this.callback;
                // With fewer than 2 samples no variance is reported, and is_static is false.
                if (arrayList.size() < 2) {
                    // Unlike kind 0, both branches call success directly on the thread running
                    // this task.
                    resultCallback2.success(MapUtils.mapOf(new KeyValuePair("available", Boolean.TRUE), new KeyValuePair("sample_count", Integer.valueOf(arrayList.size())), new KeyValuePair("is_static", Boolean.FALSE)));
                    break;
                } else {
                    // Population variance is computed here, dividing by n. For samples 1, 2, 3 the
                    // mean is 2, the squared deviations are 1, 0, 1, and the variance is 0.667.
                    double mean = MathUtils.average(arrayList);
                    ArrayList arrayList2 = new ArrayList(ListCopy.sizeOrDefault(arrayList));
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        double doubleValue = ((Number) it.next()).doubleValue() - mean;
                        arrayList2.add(Double.valueOf(doubleValue * doubleValue));
                    }
                    double mean2 = MathUtils.average(arrayList2);
                    KeyValuePair[] keyValuePairArr = new KeyValuePair[4];
                    keyValuePairArr[0] = new KeyValuePair("available", Boolean.TRUE);
                    keyValuePairArr[1] = new KeyValuePair("sample_count", Integer.valueOf(arrayList.size()));
                    keyValuePairArr[2] = new KeyValuePair("variance", Double.valueOf(mean2));
                    // Near-zero variance means the sensor readings did not change
                    boolean isStatic = mean2 < 1.0e-9d;
                    keyValuePairArr[3] = new KeyValuePair("is_static", Boolean.valueOf(isStatic));
                    resultCallback2.success(MapUtils.mapOf(keyValuePairArr));
                    break;
                }
        }
    }
}
