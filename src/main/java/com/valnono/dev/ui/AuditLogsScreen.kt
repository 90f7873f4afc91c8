/*
 * The HISTORY tab: a header card with the number of records and a CLEAR button, then one row per
 * recorded payment, newest first, drawn through AuditItemContent so that each row can retry its own
 * dispatch on this screen's coroutine scope.
 */
package com.valnono.dev.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valnono.dev.model.AppSettings
import com.valnono.dev.model.PaymentNotification
import com.valnono.dev.theme.cyberSteel
import com.valnono.dev.theme.matrixCyanGlow

/**
 * Rows are drawn in the order of the given list, so any newest-first order must already be in
 * transactions.
 */
@Composable
fun AuditLogsScreen(
    transactions: List<PaymentNotification>,
    settings: AppSettings,
    onUpdateTransaction: (PaymentNotification) -> Unit,
    onClearLogs: () -> Unit
) {
    // The scope is tied to this composition, so work launched on it from a row is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    LazyColumn(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            CyberCard(borderColor = matrixCyanGlow.copy(alpha = 0.5f)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text("PAYMENT HISTORY", color = matrixCyanGlow, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        // The count includes every stored record, blocked duplicates among them.
                        Text("${transactions.size} RECORDS", color = cyberSteel, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                    }
                    AutobotButton(text = "CLEAR", onClick = onClearLogs, isPrimary = false)
                }
            }
        }
        // The placeholder appears below the header card. The items call after it then adds zero
        // rows.
        if (transactions.isEmpty()) {
            item {
                Text(
                    "// No payment recorded yet.",
                    color = cyberSteel,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.padding(8.dp)
                )
            }
        }
        // Rows are addressed by position, with no stable key. Each one is built from the same
        // list, scope, callback and settings, together with its index.
        items(count = transactions.size, contentType = AuditItemContentType(NullItemKey, transactions)) { index ->
            AuditItemContent(transactions, scope, onUpdateTransaction, settings)(this, index)
        }
    }
}
