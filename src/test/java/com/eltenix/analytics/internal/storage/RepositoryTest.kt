/*
 * Tests Repository against a real Database under Robolectric, closing it after each test.
 * storeAndReadBack is the core: it inserts models through one Repository, reads them through a
 * second so that nothing comes from the first one's memory, and compares class, _id and toList.
 * Other tests cover fallbacks for missing or mistyped JSON, exceptions on unknown codes and
 * tables, updates of a held model, and deletes that must leave the table and repository.cache
 * agreeing.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.backend.repository.Country
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperiment
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestGroup
import com.eltenix.analytics.internal.domain.events.abTests.AbTestProject
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentSubscription
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualType
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelCurrencyAccrual
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.storage.sqlite.Database
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own Database; every test asserts
     * ids starting from 1.
     */
    private val database = Database(RuntimeEnvironment.getApplication())

    @After
    fun closeDatabase() = database.close()

    /** Stores the models through one Repository and reads them back, field for field, through a new one. */
    private fun <T : DbModel> storeAndReadBack(table: String, vararg models: T): List<T> {
        val repository = Repository(table, database)
        models.forEach { repository.insert(it) }
        // getAll returns List<DbModel>, so this cast is unchecked; the javaClass comparison below
        // is what catches a wrong model class.
        @Suppress("UNCHECKED_CAST")
        val read = Repository(table, database).getAll(models[0].getModelColumnsTypes()) as List<T>
        // insert must have set each model's idKey to its new row id, from 1 up to the count, for
        // example 1 and 2 for two Projects.
        assertEquals((1L..models.size).toList(), models.map { it.idKey })
        // toList leaves out _id, so _id is compared on its own; fields that toList never writes,
        // such as Report.packages, are not compared here.
        assertEquals(models.map { Triple(it.javaClass, it.idKey, it.toList()) }, read.map { Triple(it.javaClass, it.idKey, it.toList()) })
        return read
    }

    /**
     * Long and Boolean keep their kind; anything else, null included, is cast to String? and
     * becomes NullableStringValue, so an Int here would throw.
     */
    private fun param(key: String, value: Any?) = EventParam(
        key,
        when (value) {
            is Long -> SqlValue.LongValue(value)
            is Boolean -> SqlValue.BooleanValue(value)
            else -> SqlValue.NullableStringValue(value as String?)
        }
    )

    @Test
    fun everyTableRoundTrips() {
        // Two rows with no column but _id; getAll must still return two Projects, ids 1 and 2.
        storeAndReadBack("projects", Project(0), Project(0))
        storeAndReadBack("users", User(0), User(0))
        storeAndReadBack("deviceIdentifiers", DeviceIdentifiers(0))
        storeAndReadBack("events", EventObject(0), EventObject(0))
        storeAndReadBack("sdkTools", SdkTools(0))
        storeAndReadBack("elteNixUuid", ElteNixUuid(0, "5f0c"))
        val packages = """{"packages":[{"language":"en","appVersion":"1.2","appBuildVersion":"12","sdkVersion":"3.0",
            "sdkCodeVersion":30,"bundle":"com.game","engine":"unity","installationSource":"store","events":["a",{"b":1}]}]}"""
        // The Report is built with no packages, so the single package the test expects can only
        // come from packagesJson on read; the object in events is expected back as its JSON text.
        val report = storeAndReadBack("reports", Report(0, 7, packages, listOf(), "r1"))[0].packages.single()
        assertEquals(
            listOf("en", "1.2", "12", "3.0", 30L, "com.game", "unity", "store", listOf("a", """{"b":1}""")),
            report.run { listOf(language, appVersion, appBuildVersion, sdkVersion, sdkCodeVersion, bundle, engine, installationSource, events) }
        )
        // BOUGHT is stored as code 1 and must read back as BOUGHT.
        val resource = CurrencyAccrualResource(0, 7, CurrencyAccrualType.BOUGHT, "gems", 50, "shop", 1700)
        assertEquals(CurrencyAccrualType.BOUGHT, storeAndReadBack("currencyAccrualResources", resource)[0].type)
        storeAndReadBack("levelResource", LevelCurrencyAccrual(0, 7, CurrencyAccrualType.EARNED, "coins", 5))
        storeAndReadBack("paymentMarks", PaymentMark(0, 3, "order-1"), PaymentMark(0, 3, "order-2"))
        storeAndReadBack("subscriptions", PaymentSubscription(0, 3, true), PaymentSubscription(0, 3, false))
        storeAndReadBack("tutorialMarkEntry", TutorialMarkEntry(0, 7, 4))
        // One card has changed keys and one has none, so both the JSON array form and the
        // empty-string form of changedKeys are stored.
        val cards = storeAndReadBack(
            "peopleCards",
            PeopleCard(0, 7, """{"level":3}""", mapOf(), listOf("level", "cash"), true, false),
            PeopleCard(0, 8, "{}", mapOf(), listOf(), false, true)
        )
        // properties was passed in empty, so this map can only come from parsing json on read.
        assertEquals(mapOf("level" to 3), cards[0].properties)
        assertEquals(listOf("level", "cash"), cards[0].changedKeys)
        storeAndReadBack("abTestProject", AbTestProject(0, 3, 2, Country("DE")), AbTestProject(0, 4, 1, null))
        val parameters = listOf(JSONObject("""{"name":"speed","value":"2"}"""))
        // JSONObject does not override equals; the toList comparison checks these fields by
        // reducing both sides to JSON text.
        storeAndReadBack("abTestExperiments", AbTestExperiment(0, 3, 11, 100, 200, 300, true, parameters, JSONObject("""{"country":["DE"]}""")))
        storeAndReadBack("abTestExperimentsState", AbTestExperimentState(0, 7, 11, true, AbTestGroup(2, "B")), AbTestExperimentState(0, 8, 11, false, null))
    }

    @Test
    fun getAllFallsBackOnMissingOrMistypedValues() {
        // language is a number, appVersion is null, sdkCodeVersion is text and events is a number,
        // while appBuildVersion, bundle and installationSource are absent.
        val packages = """{"packages":[{"language":5,"appVersion":null,"sdkVersion":"3.0","sdkCodeVersion":"x","engine":"unity","events":7}]}"""
        val reports = storeAndReadBack("reports", Report(0, 7, packages, listOf(), "r1"), Report(0, 7, null, listOf(), "r2"))
        // Expected fallbacks: language and installationSource give "", appVersion, appBuildVersion
        // and bundle give null, a mistyped sdkCodeVersion gives 0 and a mistyped events gives
        // null.
        assertEquals(
            listOf("", null, null, "3.0", 0L, null, "unity", "", null),
            reports[0].packages.single().run {
                listOf(language, appVersion, appBuildVersion, sdkVersion, sdkCodeVersion, bundle, engine, installationSource, events)
            }
        )
        // A NULL packagesJson must read as an empty list of packages.
        assertEquals(listOf<Any>(), reports[1].packages)

        // Written straight through Database to get JSON without the country key; the row must
        // still load, with country null.
        database.insert("abTestProject", listOf(param("projectId", 3L), param("version", 1L), param("userProperties", """{"city":"Berlin"}""")))
        assertNull((Repository("abTestProject", database).getAll(AbTestProject(0, 0, 0, null).getModelColumnsTypes())[0] as AbTestProject).country)
        // involvement with an id but no group must likewise load, with a null group.
        val state = listOf(param("userId", 7L), param("experimentId", 11L), param("runAbility", true), param("involvement", """{"id":2}"""))
        database.insert("abTestExperimentsState", state)
        val states = Repository("abTestExperimentsState", database).getAll(AbTestExperimentState(0, 0, 0, false, null).getModelColumnsTypes())
        assertNull((states[0] as AbTestExperimentState).group)
    }

    @Test
    fun getAllThrowsOnUnknownTypeCodeAndUnknownTable() {
        val level = LevelCurrencyAccrual(0, 7, CurrencyAccrualType.EARNED, "coins", 5)
        database.insert("levelResource", listOf(param("userId", 7L), param("type", 9L), param("name", "coins"), param("amount", 5L)))
        // A single bad type code makes the whole getAll throw.
        assertThrows(NoSuchElementException::class.java) { Repository("levelResource", database).getAll(level.getModelColumnsTypes()) }
        // SQLite's own table of AUTOINCREMENT counters has a row now, and no model.
        val sequence = listOf(SelectParameter("seq", SqlValue.LongValue::class))
        assertThrows(UnsupportedOperationException::class.java) { Repository("sqlite_sequence", database).getAll(sequence) }
    }

    @Test
    fun updateWritesACachedModelsRow() {
        val repository = Repository("paymentMarks", database)
        val marks = listOf(PaymentMark(0, 3, "order-1"), PaymentMark(0, 3, "order-2"))
        marks.forEach { repository.insert(it) }
        marks[0].orderId = "order-9"
        // marks[0] is the inserted instance, so changing its orderId and updating by its _id must
        // change exactly one row.
        assertEquals(1, repository.update(listOf(param("_id", marks[0].idKey)), marks[0]))
        val read = Repository("paymentMarks", database).getAll(marks[0].getModelColumnsTypes())
        assertEquals(listOf("order-9", "order-2"), read.map { (it as PaymentMark).orderId })
        // A new PaymentMark carrying row 2's id is not the inserted instance, and update is
        // expected to return -1 for it.
        assertEquals(-1, repository.update(listOf(param("_id", 2L)), PaymentMark(2, 3, "order-2")))
    }

    @Test
    fun deleteKeepsTableAndCacheInStep() {
        val repository = Repository("paymentMarks", database)
        val marks = listOf(PaymentMark(0, 1, "a"), PaymentMark(0, 1, "b"), PaymentMark(0, 2, "c"), PaymentMark(0, 3, "d"))
        marks.forEach { repository.insert(it) }
        val columns = marks[0].getModelColumnsTypes()
        // Reads the ids through a new Repository, so the table is checked and not the cache.
        fun stored() = Repository("paymentMarks", database).getAll(columns).map { it.idKey }

        // projectId = 1 matches rows 1 and 2, the same two models passed in, so both must leave
        // the table and the cache.
        assertEquals(2, repository.delete(marks.take(2), listOf(param("projectId", 1L)), DeleteMode.JEST_ONE))
        assertEquals(listOf(3L, 4L), repository.cache.map { it.idKey })
        assertEquals(listOf(3L, 4L), stored())

        // EXCEPT_ONE with _id = 3 deletes every other row, here only row 4; marks[2] is row 3, the
        // one kept, and the cache must drop row 4.
        assertEquals(1, repository.delete(listOf(marks[2]), listOf(param("_id", 3L)), DeleteMode.EXCEPT_ONE))
        assertEquals(listOf(3L), repository.cache.map { it.idKey })
        assertEquals(listOf(3L), stored())

        repository.deleteAll()
        assertEquals(listOf<Long>(), stored())
        // Inserted behind the repository; AUTOINCREMENT gives it id 5, because ids 1 to 4 were
        // already used.
        database.insert("paymentMarks", marks[3].toList())
        // The same repository must return the new row, so getAll reads the table rather than only
        // its cache.
        assertEquals(listOf(5L), repository.getAll(columns).map { it.idKey })
    }
}
