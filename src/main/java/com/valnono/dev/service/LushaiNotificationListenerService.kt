/*
 * Reads every posted notification, turns an incoming UPI payment into a PaymentNotification and
 * runs it through the capture pipeline: the first matching macro rule, the duplicate check on the
 * UTR, the record, the soundbox voice, the vibration, then the dispatch to the gateway or webhook.
 * The dashboard's simulator runs the same pipeline without parsing, whether or not the system has
 * bound this service.
 */
package com.valnono.dev.service

import android.app.Notification
import android.content.Context
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.valnono.dev.data.TransactionRepository
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.model.WebhookStatus
import com.valnono.dev.network.GatewayDispatcher
import com.valnono.dev.parser.UpiPaymentParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The pipeline sits in the companion object so that both onNotificationPosted and simulatePayment
 * can run it, whether or not an instance of this service exists.
 */
class LushaiNotificationListenerService : NotificationListenerService() {

    /**
     * SupervisorJob stops one failing payment coroutine from cancelling the scope or the other
     * payments. Dispatchers.Main runs the pipeline on the main thread. onDestroy cancels this
     * scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        super.onCreate()
        // Creates the shared TtsManager, or reuses it if MainActivity or an earlier call already
        // made it.
        ttsManager(this)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // The app's own notifications are never payments.
        if (sbn.packageName == packageName) return
        // A missing title or text becomes an empty string, while a missing big text is passed to
        // the parser as null.
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: ""
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: ""
        val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString()
        // A notification that the parser rejects stops here, and nothing is recorded or logged for
        // it.
        val payment = UpiPaymentParser.parse(sbn.packageName, title, text, bigText) ?: return
        // The work is launched on the service scope so the callback returns at once. The
        // application context keeps the pipeline from holding this service.
        serviceScope.launch { processPayment(applicationContext, payment) }
    }

    override fun onDestroy() {
        // Cancelling the scope stops any payment coroutines still running, even in the middle of a
        // dispatch.
        serviceScope.cancel()
        // The manager is shut down and cleared, so the next call to ttsManager builds a new one.
        ttsManager?.shutdown()
        ttsManager = null
        super.onDestroy()
    }

    companion object {

        /**
         * Lives in the companion, so the activity, this service and the simulator share one
         * instance until onDestroy clears it.
         */
        private var ttsManager: TtsManager? = null

        /**
         * The one TtsManager of the pipeline, made from the application context on first use.
         */
        fun ttsManager(context: Context): TtsManager =
            ttsManager ?: TtsManager(context.applicationContext).also { ttsManager = it }

        /**
         * The pipeline runs on the caller's scope, not the service scope, so the simulated payment
         * lives and dies with that caller.
         */
        fun simulatePayment(context: Context, payment: PaymentNotification, scope: CoroutineScope) {
            val appContext = context.applicationContext
            scope.launch { processPayment(appContext, payment) }
        }

        private suspend fun processPayment(context: Context, payment: PaymentNotification) {
            val repository = TransactionRepository.getInstance(context)
            // Settings are read once at the start, so changes made during the dispatch do not
            // affect this payment.
            val settings = repository.settings.value
            val text = payment.rawText.lowercase()
            // The first rule in list order that passes every check wins. The keyword pattern is
            // split on commas, and both the keywords and the text are lowercased. For example,
            // "Credited, received" matches "Rs 50 RECEIVED". Blank entries are skipped, so a
            // pattern made only of commas never matches. "*" accepts any package. The amount range
            // includes both ends, so with min 1 and max 5000 a payment of 5000 matches.
            val rule = repository.rules.value.firstOrNull { r ->
                r.enabled &&
                    (r.packagePattern == "*" || r.packagePattern == payment.packageName) &&
                    r.keywordPattern.split(",").map { it.trim().lowercase() }.any { it.isNotEmpty() && text.contains(it) } &&
                    payment.amount in r.minAmount..r.maxAmount
            }
            // An unmatched payment is only logged, never recorded.
            if (rule == null) {
                repository.logTerminal("[IGNORED] Rs. ${payment.amount} via ${payment.appName}: no enabled rule matches")
                return
            }
            // The UTR is checked against every stored record, including earlier blocked copies.
            // The duplicate is still stored with DUPLICATE_BLOCKED, so it appears in the history.
            if (repository.transactions.value.any { it.utr == payment.utr }) {
                repository.addTransaction(payment.copy(webhookStatus = WebhookStatus.DUPLICATE_BLOCKED))
                repository.logTerminal("[BLOCKED] Duplicate UTR ${payment.utr}")
                return
            }

            repository.addTransaction(payment)
            repository.logTerminal("🔔 PAYMENT Rs. ${payment.amount} from ${payment.sender} via ${payment.appName} [${rule.name}]")
            // Voice needs both the global setting and the rule's flag, while vibration depends
            // only on the global setting.
            if (settings.ttsEnabled && rule.actionTtsVoice) {
                ttsManager(context).speakPaymentAlert(payment.amount, payment.sender, payment.appName)
                repository.logTerminal("🔊 SOUNDBOX PLAY Rs. ${payment.amount} from ${payment.sender}")
            }
            if (settings.vibrationEnabled) {
                ttsManager(context).triggerAutobotVibration()
            }

            if (rule.actionWebhook) {
                repository.logTerminal("⏳ QUEUE ENROLL UTR ${payment.utr} -> ${settings.gatewayMode.name}")
                // Marking the record DISPATCHING first hides its RETRY button while the request is
                // in flight.
                repository.updateTransaction(payment.copy(webhookStatus = WebhookStatus.DISPATCHING))
                // WhatsApp is sent only if both the global setting and the rule allow it. The copy
                // leaves the stored settings unchanged.
                val result = GatewayDispatcher.dispatchPayment(
                    payment,
                    settings.copy(wapiEnabled = settings.wapiEnabled && rule.actionWhatsApp)
                )
                repository.updateTransaction(result)
                if (result.webhookStatus == WebhookStatus.SUCCESS) {
                    repository.logTerminal("✅ WEBHOOK SUCCESS UTR ${result.utr} (HTTP ${result.httpCode})")
                } else {
                    // A null HTTP code is logged as 0.
                    repository.logTerminal("❌ WEBHOOK FAILED UTR ${result.utr} ${result.webhookStatus} (HTTP ${result.httpCode ?: 0}) ${result.responseBody ?: ""}")
                }
            }
        }
    }
}
