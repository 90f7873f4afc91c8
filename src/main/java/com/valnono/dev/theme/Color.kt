/*
 * Holds the app's fixed palette as top-level Compose Color constants, and the dark color scheme in
 * Theme.kt gives them their Material roles. Every value is written as 0xAARRGGBB with alpha FF, so
 * all colors are fully opaque.
 */
package com.valnono.dev.theme

import androidx.compose.ui.graphics.Color

// Optimus Prime & Cybertronian Palette
val optimusPrimeRed = Color(0xFFE51D24)        // Vibrant Cybertronian Red
val optimusPrimeDeepRed = Color(0xFF9E0B13)     // Crimson Shadow Red
val optimusFlameOrange = Color(0xFFFF5722)      // Flame Orange
val optimusFlameYellow = Color(0xFFFFC107)      // Energon Yellow
val optimusPrimeBlue = Color(0xFF134599)        // Cyber Blue
val optimusCobaltDeep = Color(0xFF07142E)       // Deep Cobalt Blue

// Cybertronian Surfaces (High contrast Dark Theme)
val cybertronianVoid = Color(0xFF050B17)        // Deep space background
val cybertronianArmor = Color(0xFF0D1B33)       // Steel armor layer
val cybertronianArmorElevated = Color(0xFF162B4F) // Mech plating elevated
val matrixCyanGlow = Color(0xFF00F5FF)          // Matrix Cyan accent
val matrixCyanDim = Color(0xFF058896)           // Dimmed cyan
val energonGreen = Color(0xFF00E676)            // Energon Green
val energonAmber = Color(0xFFFFB300)            // Energon Amber
val cyberChrome = Color(0xFFE8EEF7)             // Chrome silver/white
val cyberSteel = Color(0xFF8E9EB8)              // Steel secondary labels
val cyberBorderLine = Color(0xFF1F3F6D)         // Subtle border line
val cyberBorderGlow = Color(0xFF285699)         // Glowing blue border
