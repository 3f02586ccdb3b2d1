/*
 * Composable callable that shows one screen chosen by variant, handing its stored j8.a_2 callback
 * and the composer to that screen function. Variants 0 and 1 open the parental-control and
 * playlist-picker settings, 2 the ExoPlayer screen, 3 the search bar, 4 the guide section, and any
 * other value the player screen.
 */
package app.browse;

import app.channel.ui.ScreenUtils;
import app.channels.ui.NavigationScreens;
import app.screens.UrlUtils;
import app.vod.VodComposables;

public final class ActionDispatcher implements j8.e_2 {
    public final int variant;
    public final j8.a_2 callback;

    public ActionDispatcher(j8.a_2 callback, int unused, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Object h(Object composer, Object flags) {
        l0.p_2 composerObj = (l0.p_2)composer;
        // Variant 5 and any value outside 0 to 4 both fall through to showPlayerScreen.
        switch (this.variant) {
            case 0: {
                // Each case computes its flags afresh from l0.d_2.W(1), so all screens receive the
                // same value.
                int updatedFlags = l0.d_2.W(1);
                SettingsScreensKt.showParentalControl(this.callback, composerObj, updatedFlags);
                break;
            }
            case 1: {
                int updatedFlags = l0.d_2.W(1);
                SettingsScreensKt.showPlaylistPicker(this.callback, composerObj, updatedFlags);
                break;
            }
            case 2: {
                int updatedFlags = l0.d_2.W(1);
                VodComposables.ExoPlayerScreen(this.callback, composerObj, updatedFlags);
                break;
            }
            case 3: {
                int updatedFlags = l0.d_2.W(1);
                UrlUtils.showSearchBar(this.callback, composerObj, updatedFlags);
                break;
            }
            case 4: {
                int updatedFlags = l0.d_2.W(1);
                NavigationScreens.GuideSection(this.callback, composerObj, updatedFlags);
                break;
            }
            default: {
                int updatedFlags = l0.d_2.W(1);
                ScreenUtils.showPlayerScreen(this.callback, composerObj, updatedFlags);
                break;
            }
        }
        // Every branch breaks to this single return, whichever screen was drawn.
        return x7.m_2.a;
    }
}
