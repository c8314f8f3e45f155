/*
 * Checks SdkHeadTitleView as an activity's content. Its back and close buttons reach a
 * ClickHeadListener only once one is set, and setTitleText shows the text and makes a hidden title
 * visible again. The left and right visibility setters apply the given value to the back and close
 * buttons, which the test reads through the view's fields.
 */
package com.tortatix.pwrdsdk_lib.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkHeadTitleViewTest {

    @Test
    public void barShowsTitleForwardsClicksAndHidesIcons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses the context-and-attribute-set constructor that layout inflation calls, here with no
        // attributes.
        SdkHeadTitleView bar = new SdkHeadTitleView(activity,
                Robolectric.buildAttributeSet().build());
        activity.setContentView(bar);

        // clicks before a listener is set are ignored
        bar.backButton.performClick();
        final List<String> clicks = new ArrayList<>();
        bar.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void onBackClicked() {
                clicks.add("back");
            }

            @Override
            public void onCloseClicked() {
                clicks.add("close");
            }
        });
        bar.backButton.performClick();
        bar.closeButton.performClick();
        // The click made before the listener was set added nothing, so only these two are listed.
        assertEquals("[back, close]", clicks.toString());

        // Hidden first, so the next checks show that setTitleText makes the title visible again.
        bar.titleText.setVisibility(View.GONE);
        bar.setTitleText("Account");
        assertEquals("Account", bar.titleText.getText().toString());
        assertEquals(View.VISIBLE, bar.titleText.getVisibility());

        bar.setLeftVisibility(View.GONE);
        // Each side takes exactly the value given, so GONE and INVISIBLE stay distinct.
        bar.setRightVisibility(View.INVISIBLE);
        assertEquals(View.GONE, bar.backButton.getVisibility());
        assertEquals(View.INVISIBLE, bar.closeButton.getVisibility());
        bar.setLeftVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, bar.backButton.getVisibility());
    }
}
