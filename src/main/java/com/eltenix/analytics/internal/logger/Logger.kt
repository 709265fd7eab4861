/*
 * Writes error messages, with their throwable, to Android's log under a single tag.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

internal object Logger {

    private const val TAG = "Analytics"

    fun error(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
