/*
 * Builds an SdkHeadTitleView in a live activity, sets and prints its title, then clicks back and
 * close so the listener prints which one it got.
 */
package com.tortatix.pwrdsdk_lib.ui.view;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: the header bar in an activity, a title set, both icons clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadTitleExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkHeadTitleView bar = new SdkHeadTitleView(activity);
        activity.setContentView(bar);
        bar.setTitleText("Account");
        // titleText, backButton and closeButton are read as fields, which works because this class
        // shares the view's package.
        System.out.println("title: " + bar.titleText.getText());
        bar.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void onBackClicked() {
                System.out.println("listener got: back");
            }

            @Override
            public void onCloseClicked() {
                System.out.println("listener got: close");
            }
        });
        // performClick runs the button's click handling at once, so the listener set above must
        // already be in place.
        bar.backButton.performClick();
        bar.closeButton.performClick();
    }
}
