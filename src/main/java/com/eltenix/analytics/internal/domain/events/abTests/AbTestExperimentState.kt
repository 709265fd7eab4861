/*
 * Maps a user's state in one experiment to a row. The optional group is written as JSON text in
 * the involvement column, or NULL when there is no group, and updateData reverses that; an object
 * missing id or group cannot be read back into a group.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject

/** A user's part in an experiment; the group is stored as involvement, {"id":..,"group":..}. */
internal class AbTestExperimentState(
    _id: Long,
    _userId: Long,
    _experimentId: Long,
    _runAbility: Boolean,
    _group: AbTestGroup?
) : DbModel(_id) {
    var userId = _userId
    var experimentId = _experimentId
    var runAbility = _runAbility
    var group = _group

    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("experimentId", SqlValue.LongValue(experimentId)),
        EventParam("runAbility", SqlValue.BooleanValue(runAbility)),
        EventParam(
            "involvement",
            SqlValue.NullableStringValue(group?.let { JSONObject().put("id", it.id).put("group", it.group).toString() })
        )
    )

    override fun updateData(values: List<EventParam>) {
        userId = values.long("userId")
        experimentId = values.long("experimentId")
        runAbility = values.boolean("runAbility")
        // NULL gives a null group; for {"id":2}, getString("group") throws JSONException.
        group = values.nullableString("involvement")?.let { JSONObject(it) }?.let { AbTestGroup(it.getLong("id"), it.getString("group")) }
    }
}
