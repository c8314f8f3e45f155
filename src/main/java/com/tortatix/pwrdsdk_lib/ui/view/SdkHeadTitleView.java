/*
 * A header bar view that inflates a layout looked up by name into itself and finds its back
 * button, close button and title. Taps on back and close go to one ClickHeadListener when one is
 * set. Callers show or hide each button with the visibility setters and set the title text, which
 * also makes the title visible.
 */
package com.tortatix.pwrdsdk_lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.pwrdsdk_base.log.LogUtil;
import com.tortatix.pwrdsdk_base.resource.ResourceUtil;

public class SdkHeadTitleView extends RelativeLayout {

    ImageView backButton;
    ImageView closeButton;
    TextView  titleText;

    /**
     * Gets back and close taps. It may be null, and then taps do nothing because each click
     * handler checks it first.
     */
    ClickHeadListener clickHeadListener;

    public SdkHeadTitleView(Context context) {
        super(context);
        initView(context);
    }

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors run this, so the child views exist before any setter is called. The layout
     * and ids are found by name through ResourceUtil at runtime. Passing true for attachToRoot
     * makes the inflated views children of this RelativeLayout.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "global_head_title_view"), this, true);
        backButton = (ImageView) findViewById(ResourceUtil.getId(context, "global_head_nav_back"));
        closeButton = (ImageView) findViewById(ResourceUtil.getId(context, "global_head_nav_close"));
        titleText = (TextView) findViewById(ResourceUtil.getId(context, "global_head_title"));
        // The handler reads clickHeadListener when the tap happens, so setClickHeadListener works
        // whether it is called before or after construction.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickHeadListener != null) {
                    clickHeadListener.onBackClicked();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickHeadListener != null) {
                    clickHeadListener.onCloseClicked();
                }
            }
        });
    }

    ClickActivityRecordListener clickActivityRecordListener;

    public void setClickActivityRecordListener(ClickActivityRecordListener listener) {
        clickActivityRecordListener = listener;
    }

    public void setClickHeadListener(ClickHeadListener clickHeadListener) {
        this.clickHeadListener = clickHeadListener;
    }

    /**
     * The value is passed straight to the back button, so it should be View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    public void setLeftVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    /**
     * Logs the title's old visibility with the new text, then sets the text and forces the title
     * visible, so a title hidden in the layout appears once one is set.
     */
    public void setTitleText(String title) {
        LogUtil.log(titleText.getVisibility()+"\n++++++"+title);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public interface ClickHeadListener {
        void onBackClicked();

        void onCloseClicked();
    }

    public interface ClickActivityRecordListener {
    }
}
