/*
 * Maps a report to a row holding userId, its packages as nullable JSON text and a uuid. packages
 * is a read-only list set only by the constructor; neither toList nor updateData touches it.
 */
package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A report; packagesJson is its packages as stored, {"packages":[...]}. */
internal class Report(
    _id: Long,
    _userId: Long,
    _packagesJson: String?,
    _packages: List<ReportPackage>,
    _uuid: String
) : DbModel(_id) {
    var userId = _userId
    var packagesJson = _packagesJson
    val packages = _packages
    var uuid = _uuid

    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("packagesJson", SqlValue.NullableStringValue(packagesJson)),
        EventParam("uuid", SqlValue.StringValue(uuid))
    )

    override fun updateData(values: List<EventParam>) {
        userId = values.long("userId")
        // A NULL column stays null here.
        packagesJson = values.nullableString("packagesJson")
        uuid = values.string("uuid")
    }
}
