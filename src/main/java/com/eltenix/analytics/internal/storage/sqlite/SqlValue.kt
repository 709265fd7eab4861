package com.eltenix.analytics.internal.storage.sqlite

/**
 * Sealed, so the when in Database.args has to name every kind; Database.read's else branch reads
 * any other kind as NullableStringValue.
 */
internal sealed class SqlValue {
    data class IntValue(val value: Int) : SqlValue()
    data class LongValue(val value: Long) : SqlValue()
    data class StringValue(val value: String) : SqlValue()
    data class NullableStringValue(val value: String?) : SqlValue()
    data class BooleanValue(val value: Boolean) : SqlValue()
}
