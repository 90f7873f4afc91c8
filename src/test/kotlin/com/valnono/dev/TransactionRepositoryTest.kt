/*
 * Checks how TransactionRepository persists to SharedPreferences. Each test changes data through
 * the repository and then calls reload. reload drops the singleton and builds a new repository
 * from the same preferences file. The test then compares what survived with what was in memory.
 * The cases cover rule updates, the order and caps of the transaction list, updates to unknown
 * ids, clearing, a corrupt cache and the daily prompt flag.
 */
package com.valnono.dev

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.valnono.dev.model.MacroRule
import com.valnono.dev.model.WebhookStatus
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionRepositoryTest {

    /**
     * A direct handle on the repository's file, used to plant a corrupt or altered cache.
     */
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("lushai_droid_prefs", Context.MODE_PRIVATE)

    @After fun tearDown() = resetSingletons()

    private fun reload() = resetSingletons().let { repository() }

    @Test fun updateRuleReplacesByIdAppendsUnknownAndPersistsDisabled() {
        val phonePe = repository().rules.value.first()
        repository().updateRule(phonePe.copy(enabled = false))
        repository().updateRule(MacroRule(id = "rule_new", name = "New"))
        val rules = reload().rules.value
        // Replacing an existing rule by id keeps the count, while the unknown id is appended: five
        // default rules plus one gives six.
        assertEquals(6, rules.size)
        assertFalse(rules.first().enabled)
        assertEquals("rule_new", rules.last().id)
    }

    @Test fun transactionsNewestFirstCappedInMemoryAndSavedNewest100() {
        (1..201).forEach { repository().addTransaction(payment("UTR$it")) }
        val inMemory = repository().transactions.value
        assertEquals(200, inMemory.size)
        assertEquals("UTR201", inMemory.first().utr)
        assertEquals("UTR2", inMemory.last().utr)
        val reloaded = reload().transactions.value
        assertEquals(100, reloaded.size)
        assertEquals("UTR201", reloaded.first().utr)
    }

    @Test fun updateOfUnknownIdChangesNothingAndClearSurvivesReload() {
        repository().addTransaction(payment("UTR1"))
        // Its id is "id-UTR9", which matches no stored record, so nothing changes and nothing is
        // appended.
        repository().updateTransaction(payment("UTR9").copy(webhookStatus = WebhookStatus.SUCCESS))
        assertEquals(listOf(WebhookStatus.PENDING), repository().transactions.value.map { it.webhookStatus })
        repository().clearTransactions()
        assertTrue(reload().transactions.value.isEmpty())
    }

    @Test fun corruptCacheOrUnknownStatusLoadsWithoutFailing() {
        // A cache that is not valid JSON loads as an empty list.
        prefs.edit().putString("transactions_cache", "not json").commit()
        assertTrue(reload().transactions.value.isEmpty())
        repository().addTransaction(payment("UTR1"))
        val cache = JSONArray(prefs.getString("transactions_cache", null))
        // An unknown status name loads as PENDING instead of failing.
        cache.getJSONObject(0).put("webhookStatus", "LOST")
        prefs.edit().putString("transactions_cache", cache.toString()).commit()
        assertEquals(WebhookStatus.PENDING, reload().transactions.value.single().webhookStatus)
    }

    @Test fun dailyPromptIsDueUntilMarkedShown() {
        assertTrue(repository().shouldShowDailySubscribePrompt())
        repository().markDailySubscribePromptShown()
        // The shown mark persists across a rebuild from preferences.
        assertFalse(reload().shouldShowDailySubscribePrompt())
    }
}
