/*
 * Builds MainActivity through setup, runs the main looper so posted start-up work finishes, passes
 * the message to JsListen, and idles again so that whatever it posted to the handler runs.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the demo app under Robolectric and hands the JS message given as -Djs=... to JsListen,
 * as the engine would. The game side prints each message it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Without -Djs the message asks for an ad.
        JsListen.recMsg(System.getProperty("js", "{\"cmd\":\"showAD\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
