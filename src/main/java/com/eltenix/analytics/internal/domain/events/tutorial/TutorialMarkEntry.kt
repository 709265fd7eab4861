/*
 * Maps a user's tutorial step to a row; step is the only Int field, so it goes out as IntValue and
 * comes back through int.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal class TutorialMarkEntry(id: Long, var userId: Long, var step: Int) : DbModel(id) {

    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("step", SqlValue.IntValue(step))
    )

    override fun updateData(values: List<EventParam>) {
        userId = values.long("userId")
        step = values.int("step")
    }
}
