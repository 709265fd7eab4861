/*
 * A row kept by its _id alone; init takes the LongValue _id from a row map.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class Project(id: Long) : DbModel(id) {

    companion object {
        fun init(row: Map<String, SqlValue>) = Project((row["_id"] as SqlValue.LongValue).value)
    }
}
