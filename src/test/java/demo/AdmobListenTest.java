/*
 * Sends command texts through JsListen.recMsg and checks what the game side receives through
 * LayaPlatformCallback. A message that is not JSON gives nothing, and two showAD requests each
 * play a full ad. An ad shown before any load completes reports both flags as false.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import layaair.game.PlatformInterface.LayaPlatformCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobListenTest {
    /**
     * This singleton's list outlives each test object, so setUp empties it.
     */
    private final List<String> received = LayaPlatformCallback.GetInstance().messages;

    @Before
    public void setUp() {
        received.clear();
    }

    @Test
    public void jsMessageShowsAdAndReportsReward() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during startup, so the first showAD below finds an ad already
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();

        JsListen.recMsg("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), received);

        JsListen.recMsg("{\"cmd\":\"showAD\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // closing starts the next load, so a second request plays again
        JsListen.recMsg("{\"cmd\":\"showAD\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String watched = "{\"isWatchComplete\":true,\"isLoeded\":true}";
        assertEquals(Arrays.asList(watched, watched), received);
    }

    @Test
    public void noAdLoadedYetReportsBothFalse() {
        // Not set up, and the main looper is never idled, so a load posted there never completes
        // before showAD.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        AdmobListen listen = new AdmobListen();
        listen.init("demo-rewarded-video", activity);
        listen.showAD();
        assertEquals(Collections.singletonList("{\"isWatchComplete\":false,\"isLoeded\":false}"),
                received);
    }
}
