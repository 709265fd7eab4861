/*
 * Checks Crypt under Robolectric, with the stub key store installed before each test. Text
 * round-trips under two key names, and two encryptions of the same text differ before the first
 * colon. Data made under one key fails under another with AEADBadTagException, and data with its
 * colon removed fails with ArrayIndexOutOfBoundsException.
 */
package com.elrovan.ss.crypt

import javax.crypto.AEADBadTagException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class CryptTest {

    @Before
    fun installKeyStore() = AndroidKeyStoreProvider.install()

    @Test
    fun roundTripsUnderTwoKeyNamesWithANewIvEachTime() {
        for (keyName in listOf("save", "profile")) {
            val first = Crypt.encrypt(keyName, "coins=120")
            val second = Crypt.encrypt(keyName, "coins=120")
            // Only the text before the first colon is compared, so the two results must differ
            // there.
            assertNotEquals(first.substringBefore(':'), second.substringBefore(':'))
            assertEquals("coins=120", Crypt.decrypt(keyName, first))
            assertEquals("coins=120", Crypt.decrypt(keyName, second))
        }
    }

    @Test
    fun failsOnDataOfAnotherKeyAndOnDataWithoutColon() {
        val data = Crypt.encrypt("save", "coins=120")
        assertThrows(AEADBadTagException::class.java) { Crypt.decrypt("profile", data) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { Crypt.decrypt("save", data.replace(":", "")) }
    }
}
