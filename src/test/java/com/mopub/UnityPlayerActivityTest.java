/*
 * Checks the activities that host a UnityPlayer: the player must be the first child of the content
 * view, and lifecycle, key, touch and memory events must reach it in order. The v2 activity must
 * also keep its launching intent, pass on new intents and move its task back when the player
 * unloads. Each player records its calls in a list, which is compared after withoutFocus drops the
 * window-focus entries.
 */
package com.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mopub.common.MoPub;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * Setup must register the activity with MopubUnityPlugin and MoPub; the two trim-memory calls
     * together add a single lowMemory entry, and the list shows start, resume, both injected
     * events, lowMemory, then pause, stop and destroy.
     */
    @Test
    public void playerFollowsTheActivityAndGetsItsEvents() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity, MopubUnityPlugin.mActivity);
        assertSame(activity, MoPub.getCurrentActivity());

        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        controller.pause().stop().destroy();

        assertEquals(List.of("start", "resume", "injectEvent KeyEvent", "injectEvent MotionEvent", "lowMemory",
                "pause", "stop", "destroy"), withoutFocus(activity.mUnityPlayer.calls));
    }

    @Test
    public void v2PassesItsCommandLineAndNewIntentsAndGoesBackWhenUnloaded() {
        // The "unity" extra is the command-line string passed at launch; the assertion checks that
        // the intent the activity holds still carries it.
        Intent intent = new Intent().putExtra("unity", "-force-gles");
        ActivityController<com.mopub.v2.UnityPlayerActivity> controller =
                Robolectric.buildActivity(com.mopub.v2.UnityPlayerActivity.class, intent).setup();
        com.mopub.v2.UnityPlayerActivity activity = controller.get();
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));

        // The new intent is recorded as newIntent, and onUnityPlayerUnloaded moves the task to the
        // back; v2's player records no start or stop entries, only resume, newIntent, pause and
        // destroy.
        controller.newIntent(new Intent());
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause().stop().destroy();

        assertEquals(List.of("resume", "newIntent", "pause", "destroy"), withoutFocus(player.calls));
    }

    private static List<String> withoutFocus(List<String> calls) {
        // Drops every call starting with windowFocusChanged so the expected lists name only the
        // other calls, in the order they were made.
        return calls.stream().filter(call -> !call.startsWith("windowFocusChanged")).toList();
    }
}
