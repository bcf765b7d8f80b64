/*
 * Checks ApkUpdateUIHelper's window under Robolectric. The dialog shows the notes page with Cancel
 * and Update, and its buttons run their listeners. A second dialog removes the first, the progress
 * strip attaches and detaches, and a removed dialog is restored. From an application context the
 * window is an overlay. create idles the main looper after ApkUpdateUIHelper.create, so the posted
 * window work has run before any assertion.
 */
package com.branelin.sdk.apkupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateUIHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicInteger confirmed = new AtomicInteger();
    private final AtomicInteger cancelled = new AtomicInteger();

    /**
     * The two counters record how often the confirm and cancel listeners ran.
     */
    private ApkUpdateUIHelper create() {
        ApkUpdateUIHelper helper = ApkUpdateUIHelper.create(activity, true, "https://update.example/notes.html",
                v -> confirmed.incrementAndGet(), v -> cancelled.incrementAndGet());
        ShadowLooper.idleMainLooper();
        return helper;
    }

    @Test
    public void dialogShowsThePageAndItsButtons() {
        ApkUpdateUIHelper helper = create();

        assertTrue(helper.rootView.isAttachedToWindow());
        assertEquals("https://update.example/notes.html", shadowOf(helper.webView).getLastLoadedUrl());
        assertEquals("Cancel", helper.cancelButton.getText().toString());
        assertEquals("Update", helper.confirmButton.getText().toString());

        // The confirm listener runs straight from the click, with no looper idle.
        helper.confirmButton.performClick();
        assertEquals(1, confirmed.get());

        // setShowCancel(false) takes the cancel button out of the button row, leaving confirm
        // alone in it.
        helper.setShowCancel(false);
        ViewGroup buttons = (ViewGroup) helper.confirmButton.getParent();
        assertEquals(1, buttons.getChildCount());
        assertNull(helper.cancelButton.getParent());

        // The detached cancel button still runs its listener when clicked directly, and after the
        // idle the window is gone.
        helper.cancelButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, cancelled.get());
        assertFalse(helper.rootView.isAttachedToWindow());
    }

    @Test
    public void aSecondDialogDismissesTheFirst() {
        ApkUpdateUIHelper first = create();
        ApkUpdateUIHelper second = create();

        // Creating the second helper detaches the first one's root view.
        assertFalse(first.rootView.isAttachedToWindow());
        assertTrue(second.rootView.isAttachedToWindow());
    }

    @Test
    public void progressStripComesAndGoesAndAHiddenDialogIsRestored() {
        ApkUpdateUIHelper helper = create();
        // ensureFloatView places the progress strip inside the dialog's root view.
        helper.ensureFloatView(activity);
        assertSame(helper.rootView, helper.floatView.getParent());

        // updateProgress sets the bar to 40 and the text to "40%" as given.
        helper.updateProgress(40, "40%");
        assertEquals(40, helper.progressBar.getProgress());
        assertEquals("40%", helper.progressText.getText().toString());

        helper.detachFloatView();
        assertNull(helper.floatView.getParent());
        helper.attachFloatView();
        assertSame(helper.rootView, helper.floatView.getParent());

        // Removing the root view from the window manager hides the dialog; restoreIfHidden adds it
        // back once the looper has idled.
        activity.getWindowManager().removeViewImmediate(helper.rootView);
        assertFalse(helper.rootView.isShown());
        ApkUpdateUIHelper.restoreIfHidden(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(helper.rootView.isAttachedToWindow());
    }

    @Test
    public void fromTheApplicationContextItIsAnOverlayWithItsProgressStrip() {
        Context context = activity.getApplicationContext();
        // Here the cancel listener is null and the flag is false.
        ApkUpdateUIHelper helper = ApkUpdateUIHelper.create(context, false, "https://update.example/notes.html",
                v -> confirmed.incrementAndGet(), null);
        ShadowLooper.idleMainLooper();
        // Created from a non-activity context, the window type is TYPE_APPLICATION_OVERLAY.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, helper.windowParams.type);

        helper.ensureFloatView(context);
        assertSame(helper.rootView, helper.floatView.getParent());
        // dismiss removes the window after the looper idles.
        helper.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(helper.rootView.isAttachedToWindow());
    }
}
