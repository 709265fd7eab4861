package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of one table: idKey is its _id, the other columns are what toList writes. */
internal abstract class DbModel(var idKey: Long) {

    /** Every column that toList writes, with _id first. */
    fun getModelColumnsTypes(): List<SelectParameter> =
        listOf(SelectParameter("_id", SqlValue.LongValue::class)) + toList().map { SelectParameter(it.key, it.value::class) }

    /** Every column but _id, which the database assigns. */
    open fun toList(): List<EventParam> = listOf()

    fun updateKey(key: Long) {
        idKey = key
    }

    /** Sets the model's fields from the values of its columns. */
    open fun updateData(values: List<EventParam>) {
    }

    private fun List<EventParam>.value(key: String) = single { it.key == key }.value

    protected fun List<EventParam>.long(key: String) = (value(key) as SqlValue.LongValue).value

    protected fun List<EventParam>.int(key: String) = (value(key) as SqlValue.IntValue).value

    protected fun List<EventParam>.string(key: String) = (value(key) as SqlValue.StringValue).value

    protected fun List<EventParam>.nullableString(key: String) = (value(key) as SqlValue.NullableStringValue).value

    protected fun List<EventParam>.boolean(key: String) = (value(key) as SqlValue.BooleanValue).value
}
