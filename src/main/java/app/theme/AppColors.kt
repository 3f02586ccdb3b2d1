/*
 * The app's colour palette, a dark theme for a TV screen seen from the sofa. Backgrounds are near
 * black, text is light and steps down from primary to secondary, muted, dim and hint greys. Accent
 * is a cyan that stands apart from the state colours: selected blue, success green, danger red,
 * warning amber and the gold of the favourite star. Red, Green, Gold and Blue also match the four
 * colour keys of the remote. Every text colour stays readable on ScreenBackground and Surface.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/** Every colour the screens use, by role. */
object AppColors {
    // Backgrounds
    val ScreenBackground = Color(0xFF0B0D12)
    val Surface = Color(0xFF1A1F29)
    val VideoBackground = Color(0xFF000000)
    val fieldBackground = Color(0xFF141821)
    val Border = Color(0xFF3A4150)
    val placeholder = Color(0xFF262B36)
    val onPlaceholder = Color(0xFFB8BECA)

    // Text, brightest first
    val TextPrimary = Color(0xFFF2F4F8)
    val body = Color(0xFFD6DAE2)
    val TextSecondary = Color(0xFFB8BECA)
    val TextMuted = Color(0xFF9299A6)
    val TextDim = Color(0xFF858C99)
    val TextHint = Color(0xFF767E8C)
    val indexText = Color(0xFF8C93A0)

    // Accent and focus
    val Accent = Color(0xFF22C3E6)
    val cursor = Color(0xFF22C3E6)
    val highlight = Color(0xFF7FDBFF)
    val normal = Color(0xFFC9CED8)

    // Selected and unselected items
    val SelectedBackground = Color(0xFF2F56B0)
    val unselectedBackground = Color(0xFF161A22)
    val selectedText = Color(0xFFFFFFFF)
    val unselectedText = Color(0xFFB8BECA)
    val chipSelected = Color(0xFF2F56B0)
    val chipDefault = Color(0xFF1F2430)
    val chipDark = Color(0xFF0B0D12)
    val chipLight = Color(0xFFE6E9EF)
    val labelDark = Color(0xFF111318)
    val labelLight = Color(0xFFF2F4F8)

    // States
    val success = Color(0xFF5CD68D)
    val warning = Color(0xFFFFA726)
    val Danger = Color(0xFFD93F46)

    // The remote's colour keys; Gold is also the favourite star
    val Red = Color(0xFFF44336)
    val Green = Color(0xFF4CAF50)
    val Gold = Color(0xFFFFD54F)
    val Blue = Color(0xFF4A86F0)

    // Home screen tiles
    val featuredTile = Color(0xFF1E3A8A)
    val moviesTile = Color(0xFF5B2A86)
    val seriesTile = Color(0xFF0F6B5C)
}
