/*
 * MainActivity stores itself here in onCreate; before that the field is null.
 */
package demo;

import android.app.Activity;

/**
 * Holds the running game activity for the calls that come from JS.
 */
public class JSBridge {
    public static Activity mMainActivity;
}
