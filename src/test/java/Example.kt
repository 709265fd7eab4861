/*
 * Prints a demo. First the test key store is installed and each text is encrypted and decrypted
 * under its own key name. Then a few models are inserted table by table through Repository, read
 * back through a new Repository, and printed as each row's _id and columns.
 */
import com.elrovan.ss.crypt.Crypt
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.storage.Repository
import com.eltenix.analytics.internal.storage.sqlite.Database
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreProvider

/** The engine's part for Crypt and the library caller's part for Repository; `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        // Installed before the first Crypt call, as CryptTest also does in its @Before.
        AndroidKeyStoreProvider.install()
        for ((keyName, text) in listOf("save" to "level=7;coins=120", "profile" to "name=Ada")) {
            val data = Crypt.encrypt(keyName, text)
            println("encrypt($keyName, $text) = $data")
            println("decrypt($keyName, $data) = ${Crypt.decrypt(keyName, data)}")
        }

        val database = Database(RuntimeEnvironment.getApplication())
        val models = mapOf(
            "paymentMarks" to listOf(PaymentMark(0, 1, "order-1"), PaymentMark(0, 1, "order-2")),
            "tutorialMarkEntry" to listOf(TutorialMarkEntry(0, 42, 3))
        )
        // Each table gets its own Repository, and every model in its list is inserted through it
        // in order.
        models.forEach { (table, rows) -> Repository(table, database).apply { rows.forEach { insert(it) } } }
        models.forEach { (table, rows) ->
            Repository(table, database).getAll(rows[0].getModelColumnsTypes()).forEach {
                println("$table _id=${it.idKey} " + it.toList().joinToString { (key, value) -> "$key=$value" })
            }
        }
        database.close()
    }
}
