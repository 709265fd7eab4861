/*
 * A country by its code, kept in AbTestProject's userProperties JSON.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class Country(val code: String)
