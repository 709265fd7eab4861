/*
 * Chooses whether Database.delete removes the matching rows or wraps the clause in NOT.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal enum class DeleteMode { JEST_ONE, EXCEPT_ONE }
