/*
 * Runs a Unity game inside an Android activity by making a UnityPlayer its whole content view and
 * forwarding lifecycle callbacks, memory warnings, configuration and focus changes, and input
 * events to it. The start, resume, pause, stop, destroy and activity-result callbacks also go to
 * the BranelinSDKCore singleton. onCreate stores this activity in MopubUnityPlugin's static
 * context and activity fields before the player exists, so plugin code can reach it.
 */
package com.mopub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.branelin.core.BranelinSDKCore;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before content is added, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        MopubUnityPlugin.mContext = this;
        MopubUnityPlugin.mActivity = this;	
        
        super.onCreate(savedInstanceState);

        BranelinSDKCore.getInstance().onActivityCreate(this, savedInstanceState);

        // The player is built after the SDK hook and takes focus so key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
    
    protected void onNewIntent (Intent intent) {
        // Replacing the stored intent makes later getIntent calls return the newest launch intent
        // rather than the one that created the activity.
        setIntent(intent);
    }
    
    protected void onDestroy() {
        // Older Unity players have no destroy(); fall back to quit()
        try {
            // getMethod throws NoSuchMethodException when destroy is absent, and the catch then
            // calls quit; an exception thrown by destroy itself also ends in quit.
            Class.forName("com.unity3d.player.UnityPlayer").getMethod("destroy");
            mUnityPlayer.destroy();
        } catch (Exception e) {
            mUnityPlayer.quit();
        }
        
        super.onDestroy();

        BranelinSDKCore.getInstance().onActivityDestroy(this);
    }

    protected void onPause() {
        super.onPause();
                
        // The SDK hears of the pause before Unity pauses; onResume below uses the same order.
        BranelinSDKCore.getInstance().onActivityPause(this);
        mUnityPlayer.pause();
    }

    protected void onResume() {
        super.onResume();
        
        BranelinSDKCore.getInstance().onActivityResume(this);
        mUnityPlayer.resume();
    }

    protected void onStart() {
        super.onStart();
                
        BranelinSDKCore.getInstance().onActivityStart(this);
        mUnityPlayer.start();
    }

    protected void onStop() {
        super.onStop();
                
        BranelinSDKCore.getInstance().onActivityStop(this);
        mUnityPlayer.stop();
    }

    // Low Memory Unity
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
    
    // Trim Memory Unity
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level reaches Unity; every other trim level goes only to the
        // framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }
    
    // Forward configuration changes to Unity.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Force event injection of multiple key events by overriding dispatchKeyEvent().
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events bypass the view hierarchy and go straight to Unity; all others
        // are dispatched normally, and unhandled ones arrive at onKeyUp or onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unity's result is returned without calling super, so the activity's default key handling
        // does not run.
        return mUnityPlayer.injectEvent(event);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches the SDK after the framework has handled it.
        BranelinSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
