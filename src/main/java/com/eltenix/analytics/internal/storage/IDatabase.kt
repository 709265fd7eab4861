package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** The rows of the analytics tables. Where values are column = value pairs, joined by AND. */
internal interface IDatabase {

    /** Reads each selectParameter column of the matching rows as its SqlValue kind. */
    fun select(
        tableName: String,
        selectParameter: List<SelectParameter>,
        whereValues: List<EventParam>
    ): List<Map<String, SqlValue>>

    /** Returns the new row's id. */
    fun insert(tableName: String, values: List<EventParam>): Long

    fun update(tableName: String, whereValues: List<EventParam>, values: List<EventParam>): Int?

    /** JEST_ONE deletes the matching rows, EXCEPT_ONE the rows that do not match. */
    fun delete(tableName: String, whereValues: List<EventParam>, removerPattern: DeleteMode): Int?
}
