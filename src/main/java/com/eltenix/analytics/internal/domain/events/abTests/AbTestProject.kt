/*
 * Maps a project's A/B test settings to a row. The optional Country is written as userProperties
 * JSON, or NULL when absent, and updateData reads it back with the same key.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.Country
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject

/** A project's A/B test settings; the country is stored as userProperties, {"country":...}. */
internal class AbTestProject(_id: Long, _projectId: Long, _version: Long, _country: Country?) : DbModel(_id) {
    var projectId = _projectId
    var version = _version
    var country = _country

    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("version", SqlValue.LongValue(version)),
        EventParam("userProperties", SqlValue.NullableStringValue(country?.let { JSONObject().put("country", it.code).toString() }))
    )

    override fun updateData(values: List<EventParam>) {
        projectId = values.long("projectId")
        version = values.long("version")
        // Only the country key is read: NULL gives a null country, and text such as
        // {"city":"Berlin"} makes getString throw JSONException.
        country = values.nullableString("userProperties")?.let { Country(JSONObject(it).getString("country")) }
    }
}
