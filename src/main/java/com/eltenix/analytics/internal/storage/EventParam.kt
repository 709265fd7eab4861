package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** One column and its value. */
internal data class EventParam(val key: String, val value: SqlValue)
