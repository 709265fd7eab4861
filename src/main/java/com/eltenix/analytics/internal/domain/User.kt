/*
 * A row with only an _id column; init casts the row's _id to LongValue.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class User(id: Long) : DbModel(id) {

    companion object {
        fun init(row: Map<String, SqlValue>) = User((row["_id"] as SqlValue.LongValue).value)
    }
}
