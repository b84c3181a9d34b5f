/*
 * Checks, under Robolectric, the behaviour expected of two helpers called through fully qualified
 * names. The first group of checks covers closing a Cursor or Closeable without failing; the
 * second covers whether a broadcast receiver matches an intent.
 */
package com.pelralor.prilodgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.Closeable;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The com.onesignal.a.a helpers offered to callers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @After
    public void tearDown() {
        // Stops the global Koin context after each test so that none is left running for the next
        // one.
        GlobalContextKt.stopKoin();
    }

    @Test
    public void closeQuietlySkipsNullAndClosedCursorsAndSwallowsIOException() {
        // The casts choose the Cursor and Closeable overloads; the test passes this step only if
        // neither null call throws.
        com.onesignal.a.a.lk.uo((Cursor) null);
        com.onesignal.a.a.lk.uo((Closeable) null);

        // A one-element array lets the anonymous subclass and the lambda increment a counter that
        // the test then reads.
        int[] closes = {0};
        MatrixCursor cursor = new MatrixCursor(new String[] {"id"}) {
            @Override
            public void close() {
                closes[0]++;
                super.close();
            }
        };
        com.onesignal.a.a.lk.uo(cursor);
        assertTrue(cursor.isClosed());
        // A second call on a cursor that is already closed must not close it again, so closes
        // stays at 1.
        com.onesignal.a.a.lk.uo(cursor);
        assertEquals(1, closes[0]);

        // The lambda counts its call and then throws. Reaching the next assertion shows the
        // IOException did not escape, and 2 shows close was still attempted.
        com.onesignal.a.a.lk.uo((Closeable) () -> {
            closes[0]++;
            throw new IOException("close");
        });
        assertEquals(2, closes[0]);
    }

    @Test
    public void receiverCheckIsTrueOnlyWhenABroadcastReceiverMatches() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.pelralor.prilodgenie.TEST");
        // No receiver is registered yet, so the expected answer is false.
        assertFalse(com.onesignal.a.a.uo.uo(context, intent));

        ComponentName receiver = new ComponentName(context, "com.pelralor.prilodgenie.Receiver");
        // Registers a receiver and a filter for the intent's action in the shadow package manager,
        // after which the same call is expected to return true.
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(intent.getAction()));
        assertTrue(com.onesignal.a.a.uo.uo(context, intent));
    }
}
