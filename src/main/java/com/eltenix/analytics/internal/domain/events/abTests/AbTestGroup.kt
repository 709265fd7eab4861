package com.eltenix.analytics.internal.domain.events.abTests

/** The group of an experiment that a user is in. */
internal data class AbTestGroup(val id: Long, val group: String)
