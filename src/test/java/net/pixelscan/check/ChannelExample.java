/*
 * Prints one call's answer: channel, method and JSON arguments come from system properties and
 * default to signals, getHardwareInfo and no arguments; the activity is built first so the
 * channels exist.
 */
package net.pixelscan.check;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the UI's part. Launches MainActivity, invokes one method on one channel
 * (-Dchannel, -Dmethod, -Darguments as JSON) and prints the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    @Test
    public void invoke() throws Exception {
        String channel = System.getProperty("channel", "signals");
        String method = System.getProperty("method", "getHardwareInfo");
        String arguments = System.getProperty("arguments");
        Robolectric.buildActivity(MainActivity.class).setup();
        Answers answers = Answers.call(channel, method, arguments == null ? null : new JSONObject(arguments));
        // notImplemented wins, then the first error, else the first value; values.get(0) throws if
        // nothing arrived in time.
        String answer = answers.notImplemented > 0 ? "not implemented"
                : answers.errors.isEmpty() ? "success: " + answers.values.get(0) : "error " + answers.errors.get(0);
        System.out.println("app.device/" + channel + " " + method + " -> " + answer);
    }
}
