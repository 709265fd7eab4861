package com.eltenix.analytics.internal.domain.events.people

import org.json.JSONObject

internal object PeopleCardsLoader {

    /** The card's JSON object as a map of its values. */
    fun load(json: String): Map<String, Any> {
        val card = JSONObject(json)
        return card.keys().asSequence().associateWith { card.get(it) }
    }
}
