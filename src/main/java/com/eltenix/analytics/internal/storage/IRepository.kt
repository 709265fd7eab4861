/*
 * Declares what one table's repository offers: inserting a model, reading every row with the given
 * columns, updating and deleting by where values, and clearing the table.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

/** Storage of one table's models. */
internal interface IRepository {

    fun delete(dbModels: List<DbModel>, whereValues: List<EventParam>, removerPattern: DeleteMode): Int?

    fun deleteAll()

    fun getAll(selectParameter: List<SelectParameter>): List<DbModel>

    fun insert(dbModel: DbModel)

    fun update(whereValues: List<EventParam>, db: DbModel): Int?
}
