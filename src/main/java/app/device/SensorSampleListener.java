/*
 * Turns each sensor event into one magnitude sample, appended to a list that the caller owns and
 * reads; accuracy changes add nothing.
 */
package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.List;

/**
 * Adds each event's magnitude, sqrt(x*x + y*y + z*z), to the samples as a Double.
 */
public final class SensorSampleListener implements SensorEventListener {
    public final List samples;

    public SensorSampleListener(List list) {
        this.samples = list;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Needs at least three values per event, or indexing throws. Example: x=3, y=4, z=0 gives
        // sqrt(9+16+0) = 5.0; the sum is float and widens to double for sqrt.
        this.samples.add(Double.valueOf(Math.sqrt((x * x) + (y * y) + (z * z))));
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
