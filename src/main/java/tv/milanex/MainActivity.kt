/*
 * The launcher activity: it shows the app's root navigation in the app's dark theme, with light
 * text as the default for every screen. It is an AppCompatActivity, through which AppCompat applies
 * and keeps the app's languages (AppCompatDelegate.setApplicationLocales).
 */
package tv.milanex

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import app.navigation.AppComposables
import app.theme.AppColors

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = AppColors.Accent, background = AppColors.ScreenBackground)) {
                CompositionLocalProvider(LocalContentColor provides AppColors.TextPrimary) {
                    AppComposables.Content()
                }
            }
        }
    }
}
