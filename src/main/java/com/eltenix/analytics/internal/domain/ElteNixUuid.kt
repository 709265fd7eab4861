/*
 * Stores one uuid string beside its _id: toList writes it as the uuid column, and both updateData
 * and init read the same column back, from written values or from a selected row.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class ElteNixUuid(id: Long, var uuid: String) : DbModel(id) {

    override fun toList() = listOf(EventParam("uuid", SqlValue.StringValue(uuid)))

    override fun updateData(values: List<EventParam>) {
        uuid = values.string("uuid")
    }

    companion object {
        fun init(row: Map<String, SqlValue>) =
            ElteNixUuid((row["_id"] as SqlValue.LongValue).value, (row["uuid"] as SqlValue.StringValue).value)
    }
}
