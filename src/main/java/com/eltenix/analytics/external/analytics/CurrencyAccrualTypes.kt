package com.eltenix.analytics.external.analytics

import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualType

/** The CurrencyAccrualType with this code; an unknown code throws NoSuchElementException. */
fun Long.getAccrualType() = CurrencyAccrualType.values().first { it.code == this }
