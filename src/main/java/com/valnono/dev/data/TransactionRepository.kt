/*
 * Keeps the app's settings, macro rules and recent payment records in SharedPreferences and
 * exposes each one as a StateFlow, along with a replayed SharedFlow of timestamped log lines.
 * Settings are stored under separate keys, while rules and transactions are each stored as one
 * JSON array string. Each public mutator follows the same order: it updates the in-memory flow,
 * writes preferences with apply(), then logs a line. Loading happens during construction: property
 * initializers read settings and rules, and the init block reloads cached transactions. Callers
 * get one shared instance through getInstance.
 */
package com.valnono.dev.data

import android.content.Context
import android.content.SharedPreferences
import com.valnono.dev.model.AppSettings
import com.valnono.dev.model.GatewayMode
import com.valnono.dev.model.MacroRule
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.model.WebhookStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * The private constructor means the only way to get a repository is getInstance, so every caller
 * shares the same flows and the same in-memory list.
 */
class TransactionRepository private constructor(context: Context) {

    /**
     * Declared first because the initializers of _settings and _rules below call loadSettings and
     * loadRules, which read prefs. Kotlin runs property initializers in declaration order.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("lushai_droid_prefs", Context.MODE_PRIVATE)

    // 1. Settings State
    private val _settings = MutableStateFlow(loadSettings())
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()

    // 2. Macro Rules State
    private val _rules = MutableStateFlow(loadRules())
    val rules: StateFlow<List<MacroRule>> = _rules.asStateFlow()

    // 3. Transactions Feed State (in-memory mirror of JSON cache)
    private val memoryTransactions = CopyOnWriteArrayList<PaymentNotification>()
    private val _transactions = MutableStateFlow<List<PaymentNotification>>(emptyList())
    val transactions: StateFlow<List<PaymentNotification>> = _transactions.asStateFlow()

    // 4. Live Terminal Logs (last 50 replayed to new collectors)
    private val _terminalLogs = MutableSharedFlow<String>(replay = 50)
    val terminalLogs: SharedFlow<String> = _terminalLogs.asSharedFlow()

    /**
     * Runs after every property above is initialized, so loadTransactions can fill
     * memoryTransactions and publish to _transactions. The log lines below land in the replay
     * cache before any collector exists.
     */
    init {
        loadTransactions()
        // Seed initial terminal logs
        logTerminal("[READY] ValnoNo System Initialized")
        logTerminal("[ACTIVE] Payment notification listeners armed & ready")
    }

    /**
     * tryEmit never suspends. Lines are kept in the 50-entry replay cache, so a screen that starts
     * collecting later still receives the recent history. While there is no collector, the oldest
     * line is dropped once 50 are held.
     */
    fun logTerminal(message: String) {
        val timeStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val formatted = "[$timeStr] $message"
        _terminalLogs.tryEmit(formatted)
    }

    /**
     * The flow is set before the write, so observers see the new settings immediately while
     * apply() persists them in the background.
     */
    fun updateSettings(newSettings: AppSettings) {
        _settings.value = newSettings
        saveSettings(newSettings)
        logTerminal("[CONFIG] Settings updated (Gateway: ${newSettings.gatewayBaseUrl})")
    }

    /**
     * Works as an upsert by id. A matching id replaces the rule in place and keeps its position;
     * an unknown id is appended at the end. The whole list is rewritten to preferences on every
     * call.
     */
    fun updateRule(updatedRule: MacroRule) {
        val currentList = _rules.value.toMutableList()
        val index = currentList.indexOfFirst { it.id == updatedRule.id }
        if (index != -1) {
            currentList[index] = updatedRule
        } else {
            currentList.add(updatedRule)
        }
        _rules.value = currentList
        saveRules(currentList)
        logTerminal("[RULE] '${updatedRule.name}' ${if (updatedRule.enabled) "ENABLED" else "DISABLED"}")
    }

    /**
     * The newest payment goes to the front. Memory holds at most 200 entries: with 200 present,
     * adding one gives 201, and the last (oldest) entry is removed.
     */
    fun addTransaction(payment: PaymentNotification) {
        memoryTransactions.add(0, payment)
        // Keep memory limit constraint
        if (memoryTransactions.size > 200) {
            memoryTransactions.removeAt(memoryTransactions.lastIndex)
        }
        _transactions.value = memoryTransactions.toList()
        // saveTransactions persists only the first 100 entries. After a restart, at most the 100
        // newest reappear, even if memory held 200.
        saveTransactions()
        logTerminal("[CAPTURED] Rs. ${payment.amount} | UTR: ${payment.utr} via ${payment.appName}")
    }

    /**
     * Looks up the entry by id. An unknown id changes nothing, saves nothing and logs nothing.
     */
    fun updateTransaction(payment: PaymentNotification) {
        val index = memoryTransactions.indexOfFirst { it.id == payment.id }
        if (index != -1) {
            // Replaced by id under the list's lock: an add at the front may have shifted the index.
            memoryTransactions.replaceAll { if (it.id == payment.id) payment else it }
            _transactions.value = memoryTransactions.toList()
            saveTransactions()
            // Any status other than SUCCESS, including PENDING, is tagged [FAILED]. A null
            // httpCode is printed as 0.
            val logMsg = if (payment.webhookStatus == WebhookStatus.SUCCESS) {
                "[SUCCESS]"
            } else {
                "[FAILED]"
            }
            logTerminal("$logMsg Webhook ${payment.webhookStatus}: UTR ${payment.utr} (HTTP ${payment.httpCode ?: 0})")
        }
    }

    fun clearTransactions() {
        memoryTransactions.clear()
        _transactions.value = emptyList()
        // Removing the key, rather than writing an empty array, makes loadTransactions return
        // early on the next start.
        prefs.edit().remove("transactions_cache").apply()
        logTerminal("[CLEAR] All transaction records cleared")
    }

    // Check if we should show daily subscribe reminder popup
    fun shouldShowDailySubscribePrompt(): Boolean {
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val todayStr = dateFmt.format(Date())
        val lastShownStr = prefs.getString("last_youtube_prompt_date", "") ?: ""
        return todayStr != lastShownStr
    }

    fun markDailySubscribePromptShown() {
        // Must use the same pattern and locale as shouldShowDailySubscribePrompt, otherwise the
        // stored string would never match today's and the prompt would show every time.
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val todayStr = dateFmt.format(Date())
        prefs.edit().putString("last_youtube_prompt_date", todayStr).apply()
    }

    // --- Data Persistence implementation via SharedPreferences & JSON ---

    private fun loadSettings(): AppSettings {
        // Every key has a default for first launch. The key names must match those written by
        // saveSettings, or saved values would be ignored on reload.
        return AppSettings(
            serviceActive = prefs.getBoolean("service_active", true),
            gatewayBaseUrl = prefs.getString("gateway_url", "http://10.0.2.2:5000") ?: "http://10.0.2.2:5000",
            merchantToken = prefs.getString("merchant_token", "") ?: "",
            gatewayMode = try {
                // valueOf throws for a name that is not in the enum. The catch below then falls
                // back to the auto-capture mode instead of failing the whole load.
                GatewayMode.valueOf(prefs.getString("gateway_mode", GatewayMode.UPI_GATEWAY_AUTO_CAPTURE.name) ?: GatewayMode.UPI_GATEWAY_AUTO_CAPTURE.name)
            } catch (e: Exception) {
                GatewayMode.UPI_GATEWAY_AUTO_CAPTURE
            },
            customWebhookUrl = prefs.getString("custom_webhook_url", "") ?: "",
            customWebhookSecret = prefs.getString("custom_webhook_secret", "") ?: "",
            wapiApiKey = prefs.getString("wapi_api_key", "") ?: "",
            wapiAdminPhone = prefs.getString("wapi_admin_phone", "") ?: "",
            wapiEnabled = prefs.getBoolean("wapi_enabled", false),
            ttsEnabled = prefs.getBoolean("tts_enabled", true),
            vibrationEnabled = prefs.getBoolean("vibration_enabled", true)
        )
    }

    /**
     * All fields go through one editor, so apply() writes them together as a single batch.
     */
    private fun saveSettings(s: AppSettings) {
        prefs.edit()
            .putBoolean("service_active", s.serviceActive)
            .putString("gateway_url", s.gatewayBaseUrl)
            .putString("merchant_token", s.merchantToken)
            .putString("gateway_mode", s.gatewayMode.name)
            .putString("custom_webhook_url", s.customWebhookUrl)
            .putString("custom_webhook_secret", s.customWebhookSecret)
            .putBoolean("wapi_enabled", s.wapiEnabled)
            .putString("wapi_api_key", s.wapiApiKey)
            .putString("wapi_admin_phone", s.wapiAdminPhone)
            .putBoolean("tts_enabled", s.ttsEnabled)
            .putBoolean("vibration_enabled", s.vibrationEnabled)
            .apply()
    }

    private fun loadRules(): List<MacroRule> {
        // A missing key, as on first run, returns the built-in rules without parsing anything.
        val jsonStr = prefs.getString("macro_rules", null) ?: return getDefaultRules()
        return try {
            val jsonArray = JSONArray(jsonStr)
            val list = mutableListOf<MacroRule>()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // Required fields use the get* methods, which throw when a key is absent, sending
                // the whole load to the defaults. maxAmount, actionWhatsApp, description and
                // enabled are optional: an old entry without maxAmount loads with 1000000.0.
                list.add(
                    MacroRule(
                        id = obj.getString("id"),
                        name = obj.getString("name"),
                        packagePattern = obj.getString("packagePattern"),
                        keywordPattern = obj.getString("keywordPattern"),
                        minAmount = obj.getDouble("minAmount"),
                        maxAmount = obj.optDouble("maxAmount", 1000000.0),
                        actionWebhook = obj.getBoolean("actionWebhook"),
                        actionTtsVoice = obj.getBoolean("actionTtsVoice"),
                        actionWhatsApp = obj.optBoolean("actionWhatsApp", false),
                        description = obj.optString("description", ""),
                        enabled = obj.optBoolean("enabled", true)
                    )
                )
            }
            // An empty saved array also yields the defaults, so the rule list is never empty after
            // loading.
            if (list.isEmpty()) getDefaultRules() else list
        } catch (e: Exception) {
            getDefaultRules()
        }
    }

    /**
     * Writes every field that loadRules reads, including enabled, so a disabled rule stays
     * disabled after a restart.
     */
    private fun saveRules(rules: List<MacroRule>) {
        val array = JSONArray()
        rules.forEach { r ->
            val obj = JSONObject()
            obj.put("id", r.id)
            obj.put("name", r.name)
            obj.put("enabled", r.enabled)
            obj.put("packagePattern", r.packagePattern)
            obj.put("keywordPattern", r.keywordPattern)
            obj.put("minAmount", r.minAmount)
            obj.put("maxAmount", r.maxAmount)
            obj.put("actionWebhook", r.actionWebhook)
            obj.put("actionTtsVoice", r.actionTtsVoice)
            obj.put("actionWhatsApp", r.actionWhatsApp)
            obj.put("description", r.description)
            array.put(obj)
        }
        prefs.edit().putString("macro_rules", array.toString()).apply()
    }

    /**
     * Provides five fallback rules: four each match one package, and the last uses packagePattern
     * "*". Their keywordPattern strings hold comma-separated words. maxAmount, actionWhatsApp and
     * enabled take MacroRule's own defaults.
     */
    private fun getDefaultRules(): List<MacroRule> {
        return listOf(
            MacroRule(
                id = "rule_phonepe",
                name = "PhonePe Business Auto-Capture",
                packagePattern = "com.phonepe.app.business",
                keywordPattern = "received,credited,payment",
                minAmount = 1.0,
                actionWebhook = true,
                actionTtsVoice = true,
                description = "Monitors PhonePe Merchant soundbox & notification alerts"
            ),
            MacroRule(
                id = "rule_paytm",
                name = "Paytm for Business Auto-Capture",
                packagePattern = "com.paytm.business",
                keywordPattern = "received,credited,via paytm upi",
                minAmount = 1.0,
                actionWebhook = true,
                actionTtsVoice = true,
                description = "Monitors Paytm Business & Soundbox payments"
            ),
            MacroRule(
                id = "rule_gpay",
                name = "Google Pay Business Auto-Capture",
                packagePattern = "com.google.android.apps.nbu.paisa.merchant",
                keywordPattern = "received,credited",
                minAmount = 1.0,
                actionWebhook = true,
                actionTtsVoice = true,
                description = "Monitors Google Pay for Business alerts"
            ),
            MacroRule(
                id = "rule_bharatpe",
                name = "BharatPe Merchant Auto-Capture",
                packagePattern = "com.bharatpe.app",
                keywordPattern = "received,payment of",
                minAmount = 1.0,
                actionWebhook = true,
                actionTtsVoice = true,
                description = "Captures BharatPe QR code customer transactions"
            ),
            MacroRule(
                id = "rule_bank_sms",
                name = "Universal Bank SMS & UPI Alert",
                packagePattern = "*",
                keywordPattern = "credited,received,deposited,upi",
                minAmount = 1.0,
                actionWebhook = true,
                actionTtsVoice = true,
                description = "Catches SBI, HDFC, ICICI, Axis bank credit SMS"
            )
        )
    }

    private fun loadTransactions() {
        // With no cache, the feed keeps the empty list it was initialized with.
        val jsonStr = prefs.getString("transactions_cache", null) ?: return
        try {
            val array = JSONArray(jsonStr)
            // Cleared first so a reload never duplicates entries.
            memoryTransactions.clear()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                // httpCode, responseBody and orderId become null when their key is absent. This
                // matches saveTransactions, which leaves null fields out of the JSON.
                memoryTransactions.add(
                    PaymentNotification(
                        id = obj.getString("id"),
                        amount = obj.getDouble("amount"),
                        utr = obj.getString("utr"),
                        sender = obj.getString("sender"),
                        appName = obj.getString("appName"),
                        packageName = obj.getString("packageName"),
                        rawTitle = obj.optString("rawTitle", ""),
                        rawText = obj.getString("rawText"),
                        timestamp = obj.getLong("timestamp"),
                        webhookStatus = try {
                            // A status name the enum does not contain becomes PENDING instead of
                            // discarding the whole cache.
                            WebhookStatus.valueOf(obj.getString("webhookStatus"))
                        } catch (e: Exception) {
                            WebhookStatus.PENDING
                        },
                        httpCode = if (obj.has("httpCode")) obj.getInt("httpCode") else null,
                        responseBody = if (obj.has("responseBody")) obj.getString("responseBody") else null,
                        orderId = if (obj.has("orderId")) obj.getString("orderId") else null
                    )
                )
            }
            // The flow is published only after every entry has been parsed.
            _transactions.value = memoryTransactions.toList()
        } catch (e: Exception) {
            // A corrupt cache is ignored
        }
    }

    /**
     * Called after every add and update. It rebuilds and rewrites the entire array each time.
     */
    private fun saveTransactions() {
        val array = JSONArray()
        // Persist only the latest 100 transactions
        memoryTransactions.take(100).forEach { tx ->
            val obj = JSONObject()
            obj.put("id", tx.id)
            obj.put("amount", tx.amount)
            obj.put("utr", tx.utr)
            obj.put("sender", tx.sender)
            obj.put("appName", tx.appName)
            obj.put("packageName", tx.packageName)
            obj.put("rawTitle", tx.rawTitle)
            obj.put("rawText", tx.rawText)
            obj.put("timestamp", tx.timestamp)
            obj.put("webhookStatus", tx.webhookStatus.name)
            // Null fields are omitted rather than written as JSON null, so has() in
            // loadTransactions can tell the two cases apart.
            tx.orderId?.let { obj.put("orderId", it) }
            tx.httpCode?.let { obj.put("httpCode", it) }
            tx.responseBody?.let { obj.put("responseBody", it) }
            array.put(obj)
        }
        prefs.edit().putString("transactions_cache", array.toString()).apply()
    }

    companion object {
        /**
         * Volatile makes an instance stored under the lock visible to threads that read INSTANCE
         * without taking the lock.
         */
        @Volatile
        private var INSTANCE: TransactionRepository? = null

        /**
         * Uses double-checked creation. The first read skips locking once the instance exists, and
         * the second check inside synchronized stops two threads that both saw null from building
         * two repositories. Storing applicationContext keeps the long-lived instance from holding
         * a shorter-lived context.
         */
        fun getInstance(context: Context): TransactionRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = TransactionRepository(context.applicationContext)
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
