/*
 * Hosts the Unity player as the activity's content view and forwards Android lifecycle, memory,
 * configuration, focus and input events to it. On creation it publishes itself to
 * MopubUnityPlugin's static context and activity fields before Unity starts. It notifies the
 * BranelinSDKCore singleton on create, pause, resume, destroy and activity results. Subclasses can
 * rewrite the Unity command line by overriding updateUnityCommandLineArguments.
 */
package com.mopub.v2;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.branelin.core.BranelinSDKCore;
import com.mopub.MopubUnityPlugin;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
	protected UnityPlayer mUnityPlayer;
	
    @Override 
    protected void onCreate (Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before super.onCreate and before the player exists, so plugin code reached during
        // startup already sees this activity.
        MopubUnityPlugin.mContext = this;
        MopubUnityPlugin.mActivity = this;
        super.onCreate(savedInstanceState);
        
        BranelinSDKCore.getInstance().onActivityCreate(this, savedInstanceState);
        // The possibly rewritten command line is stored back into the intent's unity extra before
        // the player is created.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
    

    @Override
    public void onUnityPlayerUnloaded() {

        // Unloading Unity keeps the process alive and only sends the task to the background.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {

        // Quitting Unity ends the whole process rather than just finishing this activity.
        Process.killProcess(Process.myPid());
    }

    @Override protected void onNewIntent(Intent intent)
    {
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }
    
    @Override protected void onDestroy ()
    {
    	try 
    	{
            // Players without a destroy() method fall back to quit()
            Class clazz = Class.forName("com.unity3d.player.UnityPlayer");
            Method destroyMethod = clazz.getMethod("destroy");

            mUnityPlayer.destroy();
    	}
    	catch (Exception e)
    	{
        	mUnityPlayer.quit();
    	}
    	
        super.onDestroy();
        // The SDK is notified only after the player and the activity itself have torn down.
        BranelinSDKCore.getInstance().onActivityDestroy(this);
    }
    
    @Override protected void onPause()
    {
        super.onPause();
        // On pause and on resume, the SDK is told after the super call but before the player
        // changes state.
        BranelinSDKCore.getInstance().onActivityPause(this);
        mUnityPlayer.pause();
    }
    
    @Override protected void onResume()
    {
        super.onResume();
        BranelinSDKCore.getInstance().onActivityResume(this);
        mUnityPlayer.resume();
    }
    
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level) 
    {
        super.onTrimMemory(level);
        // Only the running-critical trim level is treated as low memory; for other levels only
        // super runs.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) 
        {
            mUnityPlayer.lowMemory();
        }
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE key events are injected here; the rest take the normal dispatch
        // path, which leads to onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        	return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	return mUnityPlayer.injectEvent(event);
    }
    
    @Override public boolean onTouchEvent(MotionEvent event)
    {
    	return mUnityPlayer.injectEvent(event);
    }
    
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
    	return mUnityPlayer.injectEvent(event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        BranelinSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    
    /**
     * The default returns the extra unchanged, which is null when the launching intent carries no
     * unity extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
}
