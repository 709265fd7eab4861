/*
 * Maps an experiment to a row of Long and Boolean columns plus two TEXT columns holding JSON.
 * toList joins the parameter objects into one JSON array and writes the conditions as JSON text.
 * updateData parses them back, through ExperimentParameterParser and the companion's
 * ConditionsParser, under the same column names.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.json.ExperimentParameterParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray
import org.json.JSONObject

/** An experiment of a project; parameters and conditions are stored as their JSON text. */
internal class AbTestExperiment(
    _id: Long,
    _projectId: Long,
    _experimentId: Long,
    _creationDate: Long,
    _updateDate: Long,
    _completionDate: Long,
    _isTesting: Boolean,
    _parameters: List<JSONObject>,
    _conditions: JSONObject
) : DbModel(_id) {
    var projectId = _projectId
    var experimentId = _experimentId
    var creationDate = _creationDate
    var updateDate = _updateDate
    var completionDate = _completionDate
    var isTesting = _isTesting
    var parameters = _parameters
    var conditions = _conditions

    /**
     * isTesting goes out as BooleanValue and so is stored as 1 or 0; the test's single parameter
     * becomes the text [{"name":"speed","value":"2"}].
     */
    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("experimentId", SqlValue.LongValue(experimentId)),
        EventParam("creationDate", SqlValue.LongValue(creationDate)),
        EventParam("updateDate", SqlValue.LongValue(updateDate)),
        EventParam("completionDate", SqlValue.LongValue(completionDate)),
        EventParam("isTesting", SqlValue.BooleanValue(isTesting)),
        EventParam("parameters", SqlValue.StringValue(JSONArray(parameters).toString())),
        EventParam("conditions", SqlValue.StringValue(conditions.toString()))
    )

    override fun updateData(values: List<EventParam>) {
        projectId = values.long("projectId")
        experimentId = values.long("experimentId")
        creationDate = values.long("creationDate")
        updateDate = values.long("updateDate")
        completionDate = values.long("completionDate")
        isTesting = values.boolean("isTesting")
        // Each element of the stored array becomes its own JSONObject; an element that is not an
        // object makes getJSONObject throw JSONException.
        parameters = ExperimentParameterParser().parse(JSONArray(values.string("parameters")))
        conditions = conditionsParser.parse(values.string("conditions"))
    }

    /** Reads an experiment's stored conditions back. */
    object ConditionsParser {
        /**
         * Text that is not a JSON object throws JSONException.
         */
        fun parse(conditions: String) = JSONObject(conditions)
    }

    companion object {
        val conditionsParser = ConditionsParser
    }
}
