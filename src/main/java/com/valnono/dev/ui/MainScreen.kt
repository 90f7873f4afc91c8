/*
 * Builds the app's main screen, a scaffold whose bottom bar selects one of the AutobotTab entries
 * by its position in values(), and whose body shows a service-toggle header above the screen for
 * the chosen tab. Settings, rules and transactions are read from the repository's state flows, so
 * any update sent through the repository recomposes every screen that reads them. Terminal log
 * lines are collected into a local list that lives only as long as this composition. A subscribe
 * dialog is drawn over the body when the repository reports that the daily prompt is due.
 */
package com.valnono.dev.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valnono.dev.data.TransactionRepository
import com.valnono.dev.model.WebhookStatus
import com.valnono.dev.theme.cyberBorderLine
import com.valnono.dev.theme.cyberSteel
import com.valnono.dev.theme.cybertronianArmor
import com.valnono.dev.theme.cybertronianVoid
import com.valnono.dev.theme.matrixCyanGlow
import com.valnono.dev.theme.optimusPrimeBlue
import kotlinx.coroutines.flow.collectLatest

@Composable
fun MainScreen(
    context: Context,
    repository: TransactionRepository,
    hasNotificationPermission: Boolean,
    isIgnoringBattery: Boolean,
    onGrantNotificationPermission: () -> Unit,
    onRequestBatteryWhitelist: () -> Unit
) {
    // Index into AutobotTab.values(). It changes only through the bottom bar, which passes indices
    // from that same array, so tabs[selectedTab] below stays in range.
    var selectedTab by remember { mutableIntStateOf(0) }
    val settings by repository.settings.collectAsState()
    val rules by repository.rules.collectAsState()
    val transactions by repository.transactions.collectAsState()
    // The repository is asked once, when this call first enters composition. Later answers are not
    // seen, because remember keeps the first value.
    var showSubscribeDialog by remember { mutableStateOf(repository.shouldShowDailySubscribePrompt()) }
    // A snapshot list, so adding or clearing lines recomposes the terminal view on the sentinel
    // tab.
    val terminalLogs = remember { mutableStateListOf<String>() }

    // Keyed on Unit, so the collector starts once and is cancelled only when MainScreen leaves
    // composition. The handler never suspends, so collectLatest still appends every message.
    LaunchedEffect(Unit) {
        repository.terminalLogs.collectLatest { msg ->
            terminalLogs.add(msg)
            // Keep only the most recent 80 log lines.
            if (terminalLogs.size > 80) {
                // Index 0 holds the oldest line. Each message adds exactly one line, so a single
                // removal brings the size back to the limit, for example from 81 to 80.
                terminalLogs.removeAt(0)
            }
        }
    }

    val tabs = AutobotTab.values()

    // The badge count is recomputed on each recomposition of the bottom bar. It counts the
    // transactions whose webhook status is FAILED.
    Scaffold(
        bottomBar = {
            val unverifiedCount = transactions.count { it.webhookStatus == WebhookStatus.FAILED }
            AutobotBottomNavigation(
                selectedTabIndex = selectedTab,
                onSelectTab = { selectedTab = it },
                unverifiedCount = unverifiedCount
            )
        },
        containerColor = cybertronianVoid
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The toggle copies the settings value read in this composition and changes only
            // serviceActive. It then passes the whole object to updateSettings.
            AutobotCommandHeader(
                serviceActive = settings.serviceActive,
                onToggleService = { newValue ->
                    repository.updateSettings(settings.copy(serviceActive = newValue))
                }
            )

            Spacer(modifier = Modifier.height(10.dp))

            // The when is exhaustive over the enum. Each branch wires its screen to repository
            // calls, except the terminal clear, which only empties the local list.
            when (tabs[selectedTab]) {
                AutobotTab.SENTINEL -> SentinelScreen(
                    context = context,
                    hasNotificationPermission = hasNotificationPermission,
                    isIgnoringBattery = isIgnoringBattery,
                    onGrantNotificationPermission = onGrantNotificationPermission,
                    onRequestBatteryWhitelist = onRequestBatteryWhitelist,
                    transactions = transactions,
                    terminalLogs = terminalLogs,
                    onClearTerminal = { terminalLogs.clear() }
                )
                AutobotTab.GATEWAY -> GatewaySyncScreen(
                    settings = settings,
                    onUpdateSettings = { repository.updateSettings(it) }
                )
                AutobotTab.RULES -> MacroRulesScreen(
                    rules = rules,
                    onUpdateRule = { repository.updateRule(it) }
                )
                AutobotTab.AUDIT -> AuditLogsScreen(
                    transactions = transactions,
                    settings = settings,
                    onUpdateTransaction = { repository.updateTransaction(it) },
                    onClearLogs = { repository.clearTransactions() }
                )
            }
        }

        // Both buttons record the prompt as shown before hiding it, so the repository check made
        // at first composition returns false until the prompt is due again. Subscribe also opens
        // the channel using the context passed in.
        if (showSubscribeDialog) {
            AutobotSubscribeDialog(
                onDismiss = {
                    repository.markDailySubscribePromptShown()
                    showSubscribeDialog = false
                },
                onSubscribe = {
                    repository.markDailySubscribePromptShown()
                    showSubscribeDialog = false
                    YouTubeHelper.openChannel(context)
                }
            )
        }
    }
}

/**
 * Draws one clickable entry per AutobotTab in enum order and reports the tapped index through
 * onSelectTab. It keeps no state of its own, so the highlighted entry always follows
 * selectedTabIndex from the caller.
 */
@Composable
fun AutobotBottomNavigation(
    selectedTabIndex: Int,
    onSelectTab: (Int) -> Unit,
    unverifiedCount: Int
) {
    val tabs = AutobotTab.values()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(cybertronianArmor)
            .border(width = 1.dp, color = cyberBorderLine)
            .padding(horizontal = 8.dp, vertical = 6.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = selectedTabIndex == index
                // The selected entry uses matrixCyanGlow for both its icon and its label. All
                // other entries use cyberSteel.
                val tint = if (isSelected) matrixCyanGlow else cyberSteel

                // Clip comes before background and clickable, so both the fill and the ripple
                // follow the cut-corner shape. Padding comes last, inside the click area, so taps
                // on the padded margin also select the tab.
                Box(
                    modifier = Modifier
                        .clip(CutCornerShape(6.dp))
                        .background(
                            if (isSelected) optimusPrimeBlue.copy(alpha = 0.5f) else Color.Transparent
                        )
                        .clickable { onSelectTab(index) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The tab title doubles as the content description for accessibility
                        // services.
                        Icon(
                            imageVector = tab.icon,
                            contentDescription = tab.title,
                            modifier = Modifier.size(20.dp),
                            tint = tint
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = tab.title,
                            color = tint,
                            fontSize = 9.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
    }
}
