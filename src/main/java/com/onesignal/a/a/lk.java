/*
 * Null-tolerant close helpers. The Cursor version skips null or already-closed cursors. The
 * Closeable version swallows IOException, so callers need no try block.
 */
package com.onesignal.a.a;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public class lk {
    public static void uo(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void uo(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                /* Quietly */
            }
        }
    }
}
