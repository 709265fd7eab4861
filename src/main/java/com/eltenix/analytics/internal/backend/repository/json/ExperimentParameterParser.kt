package com.eltenix.analytics.internal.backend.repository.json

import org.json.JSONArray
import org.json.JSONObject

internal class ExperimentParameterParser {

    /** Each parameter of an experiment, as its JSON object. */
    fun parse(parameters: JSONArray): List<JSONObject> = List(parameters.length()) { parameters.getJSONObject(it) }
}
