/*
 * The RULES tab: one card per macro rule with what it matches, a switch that enables it and a
 * toggle for each of its three actions, then the links card. Every change hands a copy of the rule
 * to onUpdateRule; the screen keeps no state of its own.
 */
package com.valnono.dev.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valnono.dev.model.MacroRule
import com.valnono.dev.theme.cyberBorderLine
import com.valnono.dev.theme.cyberChrome
import com.valnono.dev.theme.cyberSteel
import com.valnono.dev.theme.matrixCyanGlow
import com.valnono.dev.theme.optimusPrimeBlue

/**
 * Each change builds a copy of one rule with one field changed and passes it up. Nothing changes
 * on screen until the caller sends back an updated rules list.
 */
@Composable
fun MacroRulesScreen(
    rules: List<MacroRule>,
    onUpdateRule: (MacroRule) -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // Keying by id keeps each card tied to its rule when the list changes. Lazy list keys must
        // be unique, so two rules with the same id cannot both be shown.
        items(rules, key = { it.id }) { rule ->
            CyberCard(borderColor = if (rule.enabled) matrixCyanGlow.copy(alpha = 0.5f) else cyberBorderLine) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight gives the name and description whatever width the switch leaves,
                    // so long text wraps instead of pushing the switch off the card.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(rule.name, color = cyberChrome, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text(rule.description, color = cyberSteel, fontSize = 10.sp)
                    }
                    // The switch shows rule.enabled, so it flips only after the updated rule comes
                    // back through the rules list.
                    Switch(
                        checked = rule.enabled,
                        onCheckedChange = { onUpdateRule(rule.copy(enabled = it)) },
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = matrixCyanGlow)
                    )
                }
                Spacer(Modifier.height(6.dp))
                // Shows the stored patterns as they are, so a comma-separated keyword list appears
                // here unsplit.
                listOf(
                    "PACKAGE: ${rule.packagePattern}",
                    "KEYWORDS: ${rule.keywordPattern}",
                    "AMOUNT: Rs. ${rule.minAmount.toLong()} - Rs. ${rule.maxAmount.toLong()}"
                ).forEach { line ->
                    Text(line, color = cyberSteel, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                }
                Spacer(Modifier.height(8.dp))
                // The three equal weights split the width left after the two 6 dp gaps into equal
                // shares.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each toggle changes only its own flag. In the capture pipeline, WHATSAPP
                    // matters only when WEBHOOK is also on, because it is applied only during the
                    // dispatch.
                    RuleActionToggle("WEBHOOK", rule.actionWebhook, Modifier.weight(1f)) { onUpdateRule(rule.copy(actionWebhook = it)) }
                    RuleActionToggle("VOICE", rule.actionTtsVoice, Modifier.weight(1f)) { onUpdateRule(rule.copy(actionTtsVoice = it)) }
                    RuleActionToggle("WHATSAPP", rule.actionWhatsApp, Modifier.weight(1f)) { onUpdateRule(rule.copy(actionWhatsApp = it)) }
                }
            }
        }
        // The links card is always the last item and has no key.
        item(content = studioLinksCard)
    }
}

/**
 * A labelled chip that is filled blue while its action is on and only outlined while it is off.
 */
@Composable
private fun RuleActionToggle(label: String, checked: Boolean, modifier: Modifier, onToggle: (Boolean) -> Unit) {
    // toggleable passes the opposite of checked to onToggle on each tap. Role.Checkbox tells
    // accessibility services it is an on/off control. Because padding comes after toggleable, the
    // whole chip is the tap target.
    Text(
        text = if (checked) "$label ON" else "$label OFF",
        color = if (checked) Color.White else cyberSteel,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        modifier = modifier
            .clip(CutCornerShape(4.dp))
            .background(if (checked) optimusPrimeBlue else Color.Transparent)
            .border(1.dp, if (checked) matrixCyanGlow else cyberBorderLine, CutCornerShape(4.dp))
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onToggle)
            .padding(vertical = 7.dp, horizontal = 4.dp)
    )
}
