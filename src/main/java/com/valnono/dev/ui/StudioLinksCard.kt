/*
 * Draws one lazy-list item: a highlighted card of outbound links, with a header row and then a row
 * of three clickable tiles. The header row holds a status dot, a title, a tagline, a clickable
 * address and a button. A single UriHandler is read once from the composition, and every click on
 * the card opens its address through it. Layout depends on weights: the header column takes
 * whatever width the button leaves, and the tiles split the lower row 1 : 1 : 1.1. All colors come
 * from shared theme values, so restyling belongs in the theme rather than here.
 */
package com.valnono.dev.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valnono.dev.theme.cyberBorderLine
import com.valnono.dev.theme.cyberChrome
import com.valnono.dev.theme.cyberSteel
import com.valnono.dev.theme.cybertronianVoid
import com.valnono.dev.theme.energonGreen
import com.valnono.dev.theme.matrixCyanGlow
import com.valnono.dev.theme.optimusFlameOrange
import com.valnono.dev.theme.optimusPrimeDeepRed
import com.valnono.dev.theme.optimusPrimeRed

/**
 * The LazyItemScope receiver means this lambda can only run as the content of a lazy list item.
 * LocalUriHandler.current must be read here, in composable scope, because the click callbacks
 * below run outside composition and cannot read composition locals.
 */
internal val studioLinksCard: @Composable LazyItemScope.() -> Unit = {
    val uriHandler = LocalUriHandler.current
    CyberCard(
        borderColor = matrixCyanGlow.copy(alpha = 0.5f),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // weight(1f) comes from the enclosing RowScope. The column is measured after the
            // button and gets all remaining width, so long text wraps instead of pushing the
            // button off the card.
            Column(
                modifier = Modifier.weight(weight = 1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The box is 8 dp square and its corner radius is 4 dp, half its size, so it
                    // renders as a circle rather than a rounded square.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(matrixCyanGlow)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "EXAMPLE TECHNOLOGIES",
                        color = matrixCyanGlow,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace
                    )
                }
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = "UPI Payment Automation & Software Systems",
                    color = cyberSteel,
                    fontSize = 10.sp
                )
                // This text and the button beside it open the same address, so a change to the
                // link has to be made in both places.
                Text(
                    text = "https://studio.example",
                    color = cyberChrome,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.clickable { uriHandler.openUri("https://studio.example") })
            }

            // enabled is fixed to true, so the button always accepts clicks.
            AutobotButton(
                text = "WEBSITE ↗",
                onClick = { uriHandler.openUri("https://studio.example") },
                enabled = true,
            )
        }

        // Adds fixed vertical space between the header row and the tile row below it.
        Spacer(modifier = Modifier.height(10.dp))

        // The weights 1, 1 and 1.1 share the width left after the two 8 dp gaps. For example, with
        // 316 dp left, one weight unit is 316 / 3.1 ≈ 101.9 dp, so the tiles get about 102, 102
        // and 112 dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Modifier order matters here. Clip comes before background so the fill follows the
            // cut corners, and the border repeats the same shape to match. Clickable comes before
            // padding, so the whole tile, including its 8 dp inset, responds to taps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(CutCornerShape(4.dp))
                    .background(cybertronianVoid)
                    .border(1.dp, cyberBorderLine, CutCornerShape(4.dp))
                    .clickable { uriHandler.openUri("https://wapi.studio.example") }
                    .padding(8.dp)) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The small bold label is colored per tile, which is the only visual
                    // difference between the first two tiles apart from their text.
                    Text(
                        text = "WAPI",
                        color = energonGreen,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                    Text(
                        text = "wapi.studio.example ↗",
                        color = cyberSteel,
                        fontSize = 8.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            // Same structure as the previous tile: only the label color, the texts and the opened
            // address differ.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(CutCornerShape(4.dp))
                    .background(cybertronianVoid)
                    .border(1.dp, cyberBorderLine, CutCornerShape(4.dp))
                    .clickable { uriHandler.openUri("https://picpulse.studio.example") }
                    .padding(8.dp)) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "PICPULSE",
                        color = optimusFlameOrange,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                    Text(
                        text = "picpulse.example ↗",
                        color = cyberSteel,
                        fontSize = 8.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            // Unlike the first two tiles, this one uses a translucent red fill and border instead
            // of the shared background and border colors. Its larger weight gives it a little more
            // width for its longer label.
            Box(
                modifier = Modifier
                    .weight(1.1f)
                    .clip(CutCornerShape(4.dp))
                    .background(optimusPrimeDeepRed.copy(alpha = 0.3f))
                    .border(1.dp, optimusPrimeRed.copy(alpha = 0.6f), CutCornerShape(4.dp))
                    .clickable { uriHandler.openUri("https://www.youtube.com/@ExampleStudio") }
                    .padding(8.dp)) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "YOUTUBE ▶",
                        color = optimusPrimeRed,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                    // The caption uses the cyan accent rather than the steel color of the other
                    // captions, matching the card's highlight.
                    Text(
                        text = "@ExampleStudio ↗",
                        color = matrixCyanGlow,
                        fontSize = 8.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}
