package com.eltenix.analytics.internal.domain.events.currencyAccrual

/** How a currency was accrued; code is what the tables store. */
enum class CurrencyAccrualType(val code: Long) {
    EARNED(0),
    BOUGHT(1)
}
