/*
 * Keeps a project's alreadySendRestoreEvent flag as a row. The flag goes out as a BooleanValue,
 * which the table stores as INTEGER 1 or 0, and updateData reads it back with boolean.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class PaymentSubscription(id: Long, var projectId: Long, var alreadySendRestoreEvent: Boolean) : DbModel(id) {

    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("alreadySendRestoreEvent", SqlValue.BooleanValue(alreadySendRestoreEvent))
    )

    override fun updateData(values: List<EventParam>) {
        projectId = values.long("projectId")
        alreadySendRestoreEvent = values.boolean("alreadySendRestoreEvent")
    }
}
