/*
 * Maps a card to a row, storing its JSON text exactly as given. properties is not a column:
 * updateData rebuilds it from json through PeopleCardsLoader. changedKeys is stored as a JSON
 * array, or as an empty string when the list is empty, and updateData maps that empty string back
 * to an empty list.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray

/** A user's card: json is its text, properties its values, changedKeys the keys changed since it was sent. */
internal class PeopleCard(
    id: Long,
    var userId: Long,
    var json: String,
    var properties: Map<String, Any>,
    var changedKeys: List<String>,
    var updated: Boolean,
    var cleared: Boolean
) : DbModel(id) {

    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("json", SqlValue.StringValue(json)),
        EventParam("changedKeys", SqlValue.StringValue(if (changedKeys.isEmpty()) "" else JSONArray(changedKeys).toString())),
        EventParam("updated", SqlValue.BooleanValue(updated)),
        EventParam("cleared", SqlValue.BooleanValue(cleared))
    )

    override fun updateData(values: List<EventParam>) {
        userId = values.long("userId")
        json = values.string("json")
        // For json {"level":3}, properties becomes a map of level to 3.
        properties = PeopleCardsLoader.load(json)
        val keys = values.string("changedKeys")
        // A stored ["level","cash"] becomes listOf("level", "cash"), each element read with
        // getString.
        changedKeys = if (keys == "") listOf() else JSONArray(keys).let { array -> List(array.length()) { array.getString(it) } }
        updated = values.boolean("updated")
        cleared = values.boolean("cleared")
    }
}
