/*
 * Implements IDatabase on SQLiteOpenHelper. onCreate builds every table in TABLES, each with an
 * AUTOINCREMENT _id. select, insert, update and delete turn EventParam lists into ContentValues, a
 * where clause and its bound arguments. where and args are built from the same list in the same
 * order, so the nth ? gets the nth value. select reads each column by its position in the query,
 * so read's index lines up with selectParameter's order.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IDatabase

/** The analytics tables in SQLite. Every value goes in as a parameter or in ContentValues. */
internal class Database(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION), IDatabase {

    /**
     * Runs when the database file is first created. For example, reports becomes CREATE TABLE
     * reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, packagesJson TEXT, uuid
     * TEXT). AUTOINCREMENT keeps the ids of deleted rows from being reused, and SQLite tracks them
     * in sqlite_sequence.
     */
    override fun onCreate(db: SQLiteDatabase) {
        TABLES.forEach { (table, columns) ->
            db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun select(
        tableName: String,
        selectParameter: List<SelectParameter>,
        whereValues: List<EventParam>
    ): List<Map<String, SqlValue>> {
        val columns = selectParameter.map { it.key }.toTypedArray()
        // With no where values the selection is null and every row comes back; use closes the
        // cursor even when read throws.
        readableDatabase.query(tableName, columns, where(whereValues), args(whereValues), null, null, null).use {
            val rows = ArrayList<Map<String, SqlValue>>()
            while (it.moveToNext()) {
                rows.add(selectParameter.withIndex().associate { (i, column) -> column.key to read(it, i, column) })
            }
            return rows
        }
    }

    /**
     * The "_id" null column hack lets a model whose toList is empty, such as Project, insert a row
     * holding only a NULL _id, which SQLite replaces with the next id. SQLiteDatabase.insert
     * returns -1 on failure.
     */
    override fun insert(tableName: String, values: List<EventParam>): Long =
        writableDatabase.insert(tableName, "_id", contentValues(values))

    override fun update(tableName: String, whereValues: List<EventParam>, values: List<EventParam>): Int? =
        writableDatabase.update(tableName, contentValues(values), where(whereValues), args(whereValues))

    override fun delete(tableName: String, whereValues: List<EventParam>, removerPattern: DeleteMode): Int? {
        // With no where values every row matches: JEST_ONE deletes them all, EXCEPT_ONE none.
        val clause = if (removerPattern == DeleteMode.EXCEPT_ONE) "NOT (${where(whereValues) ?: "1"})" else where(whereValues)
        // For EXCEPT_ONE with _id = 3 the clause is NOT (_id = ?), so every row but 3 is removed;
        // returns the number deleted.
        return writableDatabase.delete(tableName, clause, args(whereValues))
    }

    /**
     * Keys go into the SQL text as column names and values become placeholders; two keys give
     * "userId = ? AND projectId = ?".
     */
    private fun where(whereValues: List<EventParam>) =
        if (whereValues.isEmpty()) null else whereValues.joinToString(" AND ") { "${it.key} = ?" }

    /**
     * Every value binds as text: LongValue(7) gives "7" and true gives "1", and the column's
     * INTEGER affinity lets "7" compare equal to a stored 7.
     */
    private fun args(whereValues: List<EventParam>) = whereValues.map {
        when (val value = it.value) {
            is SqlValue.IntValue -> value.value.toString()
            is SqlValue.LongValue -> value.value.toString()
            is SqlValue.StringValue -> value.value
            is SqlValue.NullableStringValue -> value.value
            is SqlValue.BooleanValue -> if (value.value) "1" else "0"
        }
    }.toTypedArray()

    /**
     * ContentValues keeps each Kotlin type; a Boolean is stored as 1 or 0, which is what read and
     * args expect.
     */
    private fun contentValues(values: List<EventParam>) = ContentValues().apply {
        values.forEach {
            when (val value = it.value) {
                is SqlValue.IntValue -> put(it.key, value.value)
                is SqlValue.LongValue -> put(it.key, value.value)
                is SqlValue.StringValue -> put(it.key, value.value)
                is SqlValue.NullableStringValue -> put(it.key, value.value)
                is SqlValue.BooleanValue -> put(it.key, value.value)
            }
        }
    }

    /**
     * Branches compare the requested KClass. Only the else branch checks isNull, so a nullable
     * TEXT column has to be requested as NullableStringValue.
     */
    private fun read(cursor: Cursor, i: Int, column: SelectParameter): SqlValue = when (column.type) {
        SqlValue.IntValue::class -> SqlValue.IntValue(cursor.getInt(i))
        SqlValue.LongValue::class -> SqlValue.LongValue(cursor.getLong(i))
        SqlValue.StringValue::class -> SqlValue.StringValue(cursor.getString(i))
        SqlValue.BooleanValue::class -> SqlValue.BooleanValue(cursor.getInt(i) != 0)
        else -> SqlValue.NullableStringValue(if (cursor.isNull(i)) null else cursor.getString(i))
    }

    private companion object {
        const val NAME = "analytics.db"
        /**
         * onCreate runs only for a new file, so TABLES shapes new databases only; onUpgrade runs
         * on a VERSION change and does nothing.
         */
        const val VERSION = 1

        /** Each table's columns after _id: Long, Int and Boolean values are INTEGER, strings TEXT. */
        val TABLES = mapOf(
            "projects" to "",
            "users" to "",
            "deviceIdentifiers" to "",
            "events" to "",
            "sdkTools" to "",
            "elteNixUuid" to ", uuid TEXT",
            "reports" to ", userId INTEGER, packagesJson TEXT, uuid TEXT",
            "currencyAccrualResources" to
                ", userId INTEGER, type INTEGER, name TEXT, amount INTEGER, source TEXT, timestamp INTEGER",
            "levelResource" to ", userId INTEGER, type INTEGER, name TEXT, amount INTEGER",
            "paymentMarks" to ", projectId INTEGER, orderId TEXT",
            "subscriptions" to ", projectId INTEGER, alreadySendRestoreEvent INTEGER",
            "tutorialMarkEntry" to ", userId INTEGER, step INTEGER",
            "peopleCards" to ", userId INTEGER, json TEXT, changedKeys TEXT, updated INTEGER, cleared INTEGER",
            "abTestProject" to ", projectId INTEGER, version INTEGER, userProperties TEXT",
            "abTestExperiments" to ", projectId INTEGER, experimentId INTEGER, creationDate INTEGER, " +
                "updateDate INTEGER, completionDate INTEGER, isTesting INTEGER, parameters TEXT, conditions TEXT",
            "abTestExperimentsState" to
                ", userId INTEGER, experimentId INTEGER, runAbility INTEGER, involvement TEXT"
        )
    }
}
