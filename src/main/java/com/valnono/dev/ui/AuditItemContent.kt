/*
 * Renders one row of the lazy audit list as a transaction card with a manual retry. A retry first
 * publishes a DISPATCHING copy of the transaction, then waits for the gateway dispatch, then
 * publishes the result it returns.
 */
package com.valnono.dev.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.valnono.dev.model.AppSettings
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.model.WebhookStatus
import com.valnono.dev.network.GatewayDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Audit log row content: shows a transaction card whose manual retry marks the
 * transaction as dispatching and sends it through the gateway again.
 */
class AuditItemContent(
  private val items: List<Any?>,
  private val scope: CoroutineScope,
  private val onUpdateTransaction: (PaymentNotification) -> Unit,
  private val settings: AppSettings
) {

  @Composable
  operator fun invoke(
    itemScope: LazyItemScope,
    index: Int
  ) {
    // The cast throws ClassCastException if the element at this index is not a
    // PaymentNotification.
    val txn = items[index] as PaymentNotification
    val onManualRetry: () -> Unit = {
      scope.launch {
        // Both updates start from the txn captured at composition, so the DISPATCHING copy shows
        // progress while dispatchPayment suspends, and the finalized result then replaces it.
        onUpdateTransaction(txn.copy(webhookStatus = WebhookStatus.DISPATCHING))
        val finalizedTxn = GatewayDispatcher.dispatchPayment(txn, settings)
        onUpdateTransaction(finalizedTxn)
      }
    }
    TransactionItemCard(txn = txn, onManualRetry = onManualRetry)
  }
}
