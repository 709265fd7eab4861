/*
 * Records an orderId under a projectId as one row; toList and updateData use the same two column
 * names, so a row that was written reads back into the same fields.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class PaymentMark(id: Long, var projectId: Long, var orderId: String) : DbModel(id) {

    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("orderId", SqlValue.StringValue(orderId))
    )

    override fun updateData(values: List<EventParam>) {
        projectId = values.long("projectId")
        orderId = values.string("orderId")
    }
}
