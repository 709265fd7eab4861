/*
 * Maps one accrual of a named currency, with its amount, source and timestamp, to a row. The enum
 * type is stored as its Long code and turned back into a constant by getAccrualType, so the type
 * column has to hold a code that some CurrencyAccrualType has.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class CurrencyAccrualResource(
    id: Long,
    var userId: Long,
    var type: CurrencyAccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long
) : DbModel(id) {

    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("type", SqlValue.LongValue(type.code)),
        EventParam("name", SqlValue.StringValue(name)),
        EventParam("amount", SqlValue.LongValue(amount)),
        EventParam("source", SqlValue.StringValue(source)),
        EventParam("timestamp", SqlValue.LongValue(timestamp))
    )

    override fun updateData(values: List<EventParam>) {
        userId = values.long("userId")
        // Code 1 reads back as BOUGHT and 0 as EARNED; a code such as 9 matches neither and
        // throws.
        type = values.long("type").getAccrualType()
        name = values.string("name")
        amount = values.long("amount")
        source = values.string("source")
        timestamp = values.long("timestamp")
    }
}
