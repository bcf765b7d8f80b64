package com.branelin.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * A see-through screen over the game, whose content is getLayoutId(); its theme is set in the
 * manifest.
 */
public abstract class BaseMaskActivity extends Activity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
    }
}
