/*
 * STAND-IN for the Unity engine's player (com.unity3d.player), a whole engine that is not
 * rebuilt here: a plain view, one solid shape, that records the calls it gets. quit() tells the
 * lifecycle listener that the player quitted.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The calls this player got, in order, e.g. "resume" or "injectEvent KeyEvent". */
    public final List<String> calls = new ArrayList<>();
    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Context context) {
        this(context, null);
    }

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        setBackgroundColor(Color.rgb(0x22, 0x22, 0x33));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Only records the call, where Unity's destroy() shuts the engine down.
     */
    public void destroy() {
        calls.add("destroy");
    }

    public void quit() {
        calls.add("quit");
        if (lifecycleEvents != null) {
            lifecycleEvents.onUnityPlayerQuitted();
        }
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void start() {
        calls.add("start");
    }

    public void stop() {
        calls.add("stop");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent " + event.getClass().getSimpleName());
        return true;
    }

    public void newIntent(Intent intent) {
        calls.add("newIntent");
    }
}
