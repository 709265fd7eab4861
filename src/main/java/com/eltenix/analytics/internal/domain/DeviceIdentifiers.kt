/*
 * A table row with no column but _id; init rebuilds it from a selected row.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class DeviceIdentifiers(id: Long) : DbModel(id) {

    companion object {
        fun init(row: Map<String, SqlValue>) = DeviceIdentifiers((row["_id"] as SqlValue.LongValue).value)
    }
}
