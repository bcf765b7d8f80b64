/*
 * Checks FingerInfo under Robolectric: that collecting the device fills its fields and survives a
 * JSON round trip, and that complete reports back through its callback.
 */
package com.base.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FingerInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void collectsTheDeviceAndRoundTripsThroughJson() {
        FingerInfo info = FingerInfo.getFinger(context);

        assertEquals(context.getPackageName(), info.getSelfpn());
        // For the test's context the uid is expected to be exactly 32 characters long.
        assertEquals(32, info.getUid(context).length());
        assertNotEquals("NULL", info.getScreensize());
        // the telephony manager is asked, so its values are no longer all "NULL"
        assertNotEquals("NULL", info.getPhonetype());
        assertNotEquals("NULL", info.getSimstate());

        // Comparing the two JSON strings checks at once that every field toJson writes comes back
        // through fromJson.
        FingerInfo copy = FingerInfo.fromJson(info.toJson());
        assertEquals(info.toJson(), copy.toJson());
    }

    @Test
    public void completeTriesTheAdvertisingIdAndCallsBack() {
        AtomicReference<FingerInfo> done = new AtomicReference<>();
        FingerInfo.getFinger(context).complete(context, done::set);

        // complete answers asynchronously, so the test polls until the callback has stored a
        // result; here idfa is expected to stay at its "NULL" value.
        TestSupport.waitFor(() -> done.get() != null);
        assertNotNull(done.get());
        assertEquals("NULL", done.get().getIdfa());
    }
}
