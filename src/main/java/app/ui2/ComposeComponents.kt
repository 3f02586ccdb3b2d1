/*
 * Small shared pieces of the channel lists and the player: the channel logo badge (the logo, or
 * the name's initials on a coloured tile while there is none) and the resolution badge read from
 * a channel name.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import coil.compose.AsyncImage

object ComposeComponents {
    /** The channel's logo in a rounded box; its initials until a logo is known. */
    @Composable
    fun drawChannelBadge(name: String, logoUrl: String?, boxModifier: Modifier, cornerRadiusDp: Int, textStyle: TextStyle) {
        Box(
            boxModifier.clip(RoundedCornerShape(cornerRadiusDp.dp)).background(AppColors.placeholder),
            contentAlignment = Alignment.Center,
        ) {
            val initials = name.split(' ').filter { it.firstOrNull()?.isLetterOrDigit() == true }
                .take(2).joinToString("") { it.take(1).uppercase() }
            Text(initials, color = AppColors.onPlaceholder, maxLines = 1, style = textStyle)
            if (logoUrl != null) {
                AsyncImage(logoUrl, name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
    }

    /** "4K", "FHD", "HD" or "SD" when the channel name says so; nothing otherwise. */
    @Composable
    fun ChannelBadge(name: String) {
        val words = name.uppercase().split(Regex("[^A-Z0-9]+"))
        val label = when {
            "4K" in words || "UHD" in words || "2160P" in words -> "4K"
            "FHD" in words || "1080P" in words -> "FHD"
            "HD" in words || "720P" in words -> "HD"
            "SD" in words || "480P" in words -> "SD"
            else -> return
        }
        Text(
            label,
            Modifier.background(AppColors.Surface, RoundedCornerShape(4.dp)).padding(horizontal = 5.dp, vertical = 1.dp),
            color = AppColors.TextSecondary,
            style = AppTypography.Caption,
        )
    }
}
