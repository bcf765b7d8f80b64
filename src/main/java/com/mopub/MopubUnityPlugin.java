package com.mopub;

import android.app.Activity;
import android.content.Context;

/**
 * The Unity game's activity, for plugin code that runs outside it.
 */
public class MopubUnityPlugin {
    /**
     * Nothing here sets them; callers assign and read them directly.
     */
    public static Context mContext;
    public static Activity mActivity;
}
