package com.mopub.common;

import android.app.Activity;

/**
 * An ad network that follows the game's activity; MoPub hands it the activity events.
 */
public interface LifecycleListener {
    /**
     * On start and resume, MoPub makes the activity current before calling these.
     */
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
