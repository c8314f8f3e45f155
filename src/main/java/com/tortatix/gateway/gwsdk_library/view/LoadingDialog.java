/*
 * Style and layout are fixed in the constructor, so callers such as ProgressTransformer only
 * create, show and dismiss it.
 */
package com.tortatix.gateway.gwsdk_library.view;

import android.app.Dialog;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.R;

/**
 * A progress wheel shown while the SDK waits.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.style_gateway_load_dialog);
        setContentView(R.layout.gateway_load_dialog);
    }
}
