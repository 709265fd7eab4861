package com.eltenix.analytics.internal.storage.sqlite

import kotlin.reflect.KClass

/** A column to read and the SqlValue kind to read it as. */
internal data class SelectParameter(val key: String, val type: KClass<out SqlValue>)
