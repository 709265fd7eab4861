/*
 * Keeps an in-memory cache of the rows of one database table and writes every change through to an
 * IDatabase. getAll fills the cache from the database only while it is empty, turning each row
 * into a model type chosen by the table name, and afterwards keeps returning that same list.
 * insert, update and delete first call the database and then patch the cache, or patch the cache
 * and then call the database. The cache is one shared mutable list, so lists handed out by getAll
 * see later inserts, updates and deletes.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.backend.repository.Country
import com.eltenix.analytics.internal.backend.repository.json.ExperimentParameterParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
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
import com.eltenix.analytics.internal.domain.events.people.PeopleCardsLoader
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.reports.ReportPackage
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.sqlite.DeleteMode
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * tableName picks both the table used for every database call and the row-to-model mapping in
 * getAll; cache holds the only in-memory copy of that table's rows.
 */
internal open class Repository(private val tableName: String, private val dataBase: IDatabase) : IRepository {

    /**
     * An empty cache means not loaded yet, so a table with no rows is queried again on every
     * getAll call.
     */
    internal var cache = ArrayList<DbModel>()

    /**
     * Narrows the cache using dbModels, deletes in the database using whereValues and
     * removerPattern, and returns the database result unchanged; the two filters are separate, so
     * the cache and the table only agree if the caller keeps them in step.
     */
    override fun delete(
        dbModels: List<DbModel>,
        whereValues: List<EventParam>,
        removerPattern: DeleteMode
    ): Int? {
        // In EXCEPT_ONE mode each model in turn narrows the cache to the entries sharing its
        // idKey, so an entry survives only if its key equals the key of every given model.
        if (removerPattern == DeleteMode.EXCEPT_ONE) {
            dbModels.forEach { model ->
                val list = ArrayList<DbModel>()
                cache.forEach {
                    if (it.idKey == model.idKey)
                        list.add(it)
                }
                // Replaces the contents in place instead of assigning a new list, so a list
                // already returned by getAll stays the live cache.
                cache.clear()
                cache.addAll(list)
            }
        } else {
            // In the other modes, each model removes at most one cache entry, the first one with
            // the same idKey; when none matches, remove(null) leaves the list unchanged.
            dbModels.forEach {
                val find = cache.firstOrNull { item -> item.idKey == it.idKey }
                cache.remove(find)
            }
        }
        return dataBase.delete(tableName, whereValues, removerPattern)
    }

    /**
     * Empties the cache and asks the database to delete from the table with no where values.
     */
    override fun deleteAll() {
        cache.clear()
        dataBase.delete(tableName, listOf(), DeleteMode.JEST_ONE)
    }

    /**
     * selectParameter only matters on the first load; once the cache holds rows, every call
     * returns the cached list whatever parameters are passed.
     */
    override fun getAll(selectParameter: List<SelectParameter>): List<DbModel> {
        if (cache.size == 0) {
            // Because the test is containment, a shorter name such as "user" would also select the
            // users branch, and branches are tried in order, so "abTestExperiments" matches its
            // own branch before the state branch is reached.
            dataBase.select(tableName, selectParameter, listOf()).forEach {
                // A branch matches when its known table name contains the given one
                val dbModel = when {
                    "projects".contains(tableName) -> Project.init(it)
                    "users".contains(tableName) -> User.init(it)
                    "deviceIdentifiers".contains(tableName) -> DeviceIdentifiers.init(
                        it
                    )

                    "events".contains(tableName) -> EventObject.init(it)
                    "reports".contains(tableName) -> {
                        // A null packagesJson gives a Report with an empty package list.
                        val jsonPackages =
                            it.get("packagesJson") as SqlValue.NullableStringValue
                        val reportPackages = mutableListOf<ReportPackage>()
                        if (jsonPackages.value != null) {
                            val jsonObject = JSONObject(jsonPackages.value)
                            // A missing "packages" key or malformed JSON throws out of getAll
                            // here, because only the per-field reads below are guarded.
                            val packages = jsonObject.getJSONArray("packages")
                            val len = packages.length()
                            if (len > 0) {
                                var i = 0
                                while (i < len) {
                                    // Each array element must be a JSON object, otherwise the cast
                                    // throws.
                                    val aPackage = packages[i] as JSONObject
                                    // Every field is read in its own try block, so a missing or
                                    // mistyped field is logged and replaced by a default without
                                    // dropping the whole package; a missing or non-string language
                                    // becomes an empty string.
                                    val language = try {
                                        aPackage["language"] as String
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    }
                                    val appVersion = try {
                                        // A JSON null is JSONObject.NULL, which is not a String,
                                        // so both an explicit null and a missing key end up as
                                        // null here after being logged.
                                        aPackage["appVersion"] as String?
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    }

                                    val appBuildVersion = try {
                                        aPackage["appBuildVersion"] as String?
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    }
                                    val sdkVersion = try {
                                        aPackage["sdkVersion"] as String
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    }

                                    val sdkCodeVersion = try {
                                        // getLong also accepts numeric strings; anything it cannot
                                        // read becomes 0.
                                        aPackage.getLong("sdkCodeVersion")
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        0L
                                    }
                                    val engine = try {
                                        aPackage["engine"] as String
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    }
                                    val installationSource = try {
                                        // isNull is true for a missing key and for JSON null, so
                                        // those give an empty string without logging; only a
                                        // non-string value is logged.
                                        if (aPackage.isNull("installationSource")) ""
                                        else aPackage["installationSource"] as String
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    }
                                    val bundle = try {
                                        aPackage["bundle"] as String?
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    }
                                    val evs = try {
                                        // Each event is stored as its toString text, so a nested
                                        // object becomes its JSON text; a missing events array
                                        // gives null rather than an empty list.
                                        val jsonArray = aPackage.getJSONArray("events")
                                        val arrayList = ArrayList<String>()
                                        val eventsCount = jsonArray.length()
                                        if (eventsCount > 0) {
                                            var i2 = 0
                                            while (i2 < eventsCount) {
                                                arrayList.add(jsonArray[i2].toString())
                                                i2++
                                            }
                                        }
                                        arrayList
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    }
                                    val reportPackage = ReportPackage(
                                        _language = language,
                                        _appVersion = appVersion,
                                        _appBuildVersion = appBuildVersion,
                                        _sdkVersion = sdkVersion,
                                        _sdkCodeVersion = sdkCodeVersion,
                                        _bundle = bundle,
                                        _engine = engine,
                                        _installationSource = installationSource,
                                        _events = evs
                                    )
                                    reportPackages.add(reportPackage)

                                    i++
                                }
                            }
                        }
                        // These columns are cast to non-nullable types, so a row with a different
                        // value type throws here and stops the load.
                        val id = it.get("_id") as SqlValue.LongValue
                        val userId = it.get("userId") as SqlValue.LongValue
                        val uuid = it.get("uuid") as SqlValue.StringValue

                        // The Report keeps the raw JSON text next to the parsed packages.
                        Report(
                            _id = id.value,
                            _userId = userId.value,
                            _packagesJson = jsonPackages.value,
                            _packages = reportPackages,
                            _uuid = uuid.value
                        )
                    }
                    "currencyAccrualResources".contains(tableName) -> {
                        // The stored numeric type is turned into an accrual type through
                        // getAccrualType.
                        val id = it.get("_id") as SqlValue.LongValue
                        val userId = it.get("userId") as SqlValue.LongValue
                        val type = it.get("type") as SqlValue.LongValue
                        val name = it.get("name") as SqlValue.StringValue
                        val amount = it.get("amount") as SqlValue.LongValue
                        val source = it.get("source") as SqlValue.StringValue
                        val timestamp = it.get("timestamp") as SqlValue.LongValue
                        CurrencyAccrualResource(
                            id.value,
                            userId.value,
                            type.value.getAccrualType(),
                            name.value,
                            amount.value,
                            source.value,
                            timestamp.value
                        )
                    }
                    "levelResource".contains(tableName) -> {
                        val id = it.get("_id") as SqlValue.LongValue
                        val userId = it.get("userId") as SqlValue.LongValue
                        val type = (it.get("type") as SqlValue.LongValue).value
                        // first throws NoSuchElementException when no CurrencyAccrualType has the
                        // stored code, which aborts getAll.
                        val accrualType = CurrencyAccrualType.values().first { item -> item.code == type }
                        val name = it.get("name") as SqlValue.StringValue
                        val amount = it.get("amount") as SqlValue.LongValue
                        LevelCurrencyAccrual(
                            id.value,
                            userId.value,
                            accrualType,
                            name.value,
                            amount.value
                        )
                    }
                    "paymentMarks".contains(tableName) -> {
                        // Payment marks are keyed by project, not by user like most other tables
                        // here.
                        val id = it.get("_id") as SqlValue.LongValue
                        val projectId = it.get("projectId") as SqlValue.LongValue
                        val orderId = it.get("orderId") as SqlValue.StringValue
                        PaymentMark(
                            id.value,
                            projectId.value,
                            orderId.value
                        )
                    }
                    "tutorialMarkEntry".contains(tableName) -> {
                        val id = it.get("_id") as SqlValue.LongValue
                        val userId = it.get("userId") as SqlValue.LongValue
                        // Unlike the other numeric columns read here, step is read as an IntValue.
                        val step = it.get("step") as SqlValue.IntValue
                        TutorialMarkEntry(
                            id.value,
                            userId.value,
                            step.value
                        )
                    }
                    "peopleCards".contains(tableName) -> {
                        val json = it.get("json") as SqlValue.StringValue
                        val changedKeys = it.get("changedKeys") as SqlValue.StringValue
                        val id = it.get("_id") as SqlValue.LongValue
                        val userId = it.get("userId") as SqlValue.LongValue
                        // The card content is built from the stored JSON, which is also kept as
                        // raw text.
                        val load = PeopleCardsLoader.load(json.value)
                        // An empty changedKeys column gives an empty list without parsing;
                        // otherwise it must be a JSON array of strings, so ["a","b"] becomes the
                        // list a, b.
                        val list = if (changedKeys.value == "") {
                            ArrayList()
                        } else {
                            val arrayList = ArrayList<String>()
                            val jsonArray = JSONArray(changedKeys.value)
                            val len = jsonArray.length()
                            if (len > 0) {
                                var i = 0
                                while (i < len) {
                                    // A non-string element in changedKeys makes this cast throw.
                                    arrayList.add(jsonArray[i] as String)
                                    i++
                                }
                            }
                            arrayList
                        }
                        // Both flags are read as booleans and passed to the card unchanged.
                        val updated = it.get("updated") as SqlValue.BooleanValue
                        val cleared = it.get("cleared") as SqlValue.BooleanValue
                        PeopleCard(
                            id.value,
                            userId.value,
                            json.value,
                            load,
                            list,
                            updated.value,
                            cleared.value
                        )
                    }
                    "sdkTools".contains(tableName) -> SdkTools.init(it)
                    "elteNixUuid".contains(tableName) -> ElteNixUuid.init(it)
                    "subscriptions".contains(tableName) -> {
                        val id = it.get("_id") as SqlValue.LongValue
                        val projectId = it.get("projectId") as SqlValue.LongValue
                        // Subscriptions hold one flag per project telling whether the restore
                        // event was already sent.
                        val alreadySendRestoreEvent = it.get("alreadySendRestoreEvent") as SqlValue.BooleanValue
                        PaymentSubscription(
                            id.value,
                            projectId.value,
                            alreadySendRestoreEvent.value
                        )
                    }
                    "abTestProject".contains(tableName) -> {
                        val id = it.get("_id") as SqlValue.LongValue
                        val projectId = it.get("projectId") as SqlValue.LongValue
                        val version = it.get("version") as SqlValue.LongValue
                        val userProperties = it.get("userProperties") as SqlValue.NullableStringValue
                        // The country comes from the "country" key of the userProperties JSON;
                        // invalid JSON or a missing key is logged and leaves country null, and a
                        // null column gives null without logging.
                        val country = if (userProperties.value != null) {
                            try {
                                val json = JSONObject(userProperties.value)
                                Country(json.getString("country"))
                            } catch (ex: JSONException) {
                                Logger.error("When trying to get json string from \n\t[" + userProperties.value + "] object\nan Error has occurred:", ex)
                                null
                            }
                        } else {
                            null
                        }
                        AbTestProject(
                            _id = id.value,
                            _projectId = projectId.value,
                            _version = version.value,
                            _country = country
                        )
                    }
                    "abTestExperiments".contains(tableName) -> {
                        val id = it.get("_id") as SqlValue.LongValue
                        val projectId = it.get("projectId") as SqlValue.LongValue
                        val experimentId = it.get("experimentId") as SqlValue.LongValue
                        val creationDate = it.get("creationDate") as SqlValue.LongValue
                        val updateDate = it.get("updateDate") as SqlValue.LongValue
                        // completionDate is read as a non-nullable long, like the other dates.
                        val completionDate = it.get("completionDate") as SqlValue.LongValue
                        val isTesting = it.get("isTesting") as SqlValue.BooleanValue
                        val parameterJson = it.get("parameters") as SqlValue.StringValue
                        // A new parameter parser is created for each row; a parameters value that
                        // is not a valid JSON array throws out of getAll.
                        val parameterParser = ExperimentParameterParser()
                        val parameters = parameterParser.parse(JSONArray(parameterJson.value))
                        val conditionJson = it.get("conditions") as SqlValue.StringValue
                        // Conditions are parsed by the parser shared through AbTestExperiment
                        // rather than a new instance.
                        val examinedConditions = AbTestExperiment.conditionsParser.parse(conditionJson.value)
                        AbTestExperiment(
                            _id = id.value,
                            _projectId = projectId.value,
                            _experimentId = experimentId.value,
                            _creationDate = creationDate.value,
                            _updateDate = updateDate.value,
                            _completionDate = completionDate.value,
                            _isTesting = isTesting.value,
                            _parameters = parameters,
                            _conditions = examinedConditions
                        )
                    }
                    "abTestExperimentsState".contains(tableName) -> {
                        val id = it.get("_id") as SqlValue.LongValue
                        val userId = it.get("userId") as SqlValue.LongValue
                        val experimentId = it.get("experimentId") as SqlValue.LongValue
                        val runAbility = it.get("runAbility") as SqlValue.BooleanValue
                        val involvement = it.get("involvement") as SqlValue.NullableStringValue
                        // involvement holds the group as JSON, so {"id":3,"group":"B"} gives
                        // AbTestGroup(3, "B"); bad JSON is logged and leaves the group null, as
                        // does a null column.
                        val group = if (involvement.value != null) {
                            try {
                                val json = JSONObject(involvement.value)
                                val groupId = json.getLong("id")
                                val groupName = json.getString("group")
                                AbTestGroup(
                                    groupId,
                                    groupName
                                )
                            } catch (ex: JSONException) {
                                Logger.error("EventExperiment", ex)
                                null
                            }
                        } else {
                            null
                        }
                        AbTestExperimentState(
                            _id = id.value,
                            _userId = userId.value,
                            _experimentId = experimentId.value,
                            _runAbility = runAbility.value,
                            _group = group
                        )
                    }
                    else -> throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
                }
                // An unsupported table name throws on its first row, before anything is cached; if
                // any row throws partway through, the rows added before it stay cached, and the
                // next call returns that shorter list without querying again.
                cache.add(dbModel)
            }
        }
        // Returns the cache itself rather than a copy.
        return cache
    }

    /**
     * Loads the table before the first insert, using the model's column types as select
     * parameters; without this, adding the new model to an empty cache would make getAll treat the
     * table as loaded and skip the existing rows.
     */
    override fun insert(dbModel: DbModel) {
        if (cache.size == 0)
            getAll(dbModel.getModelColumnsTypes())
        // The key returned by the database is stored on the model before it is cached, so the
        // cached entry carries the new row's key.
        val key = dataBase.insert(tableName, dbModel.toList())
        dbModel.updateKey(key)
        cache.add(dbModel)
    }

    /**
     * The database update always runs, even when the model is not cached; the cache is then
     * searched with the model's equality, and when no entry matches the method returns -1 instead
     * of the database result.
     */
    override fun update(whereValues: List<EventParam>, db: DbModel): Int? {
        val update = dataBase.update(tableName, whereValues, db.toList())
        val indexOf = cache.indexOf(db)
        if (indexOf == -1) return -1
        // The model is refreshed from its own column list before it replaces the matching cache
        // entry, so the cache holds the same object the caller passed in.
        db.updateData(db.toList())
        cache[indexOf] = db
        return update
    }
}
