/*
 * Defines the dashboard's tabs, each pairing an on-screen label with a Material icon. Titles are
 * display text and can differ from constant names, for example SENTINEL shows "DASHBOARD".
 */
package com.valnono.dev.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector

// Sci-Fi Dashboard Tab selections
enum class AutobotTab(val title: String, val icon: ImageVector) {
    SENTINEL("DASHBOARD", Icons.Default.Bolt),
    GATEWAY("GATEWAY", Icons.Default.CloudQueue),
    RULES("RULES", Icons.Default.Tune),
    AUDIT("HISTORY", Icons.Default.ListAlt)
}
