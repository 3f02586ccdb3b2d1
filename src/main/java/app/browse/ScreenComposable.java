/*
 * Composable callable that draws one home or settings screen piece for a navigator, chosen by
 * variant. Most variants forward the navigator and l0.d_2.W(1) to a screen function. Variant 3,
 * which the one-argument constructor selects, draws two action buttons inline; their click
 * handlers are NavigationAction variants 12 ("search") and 13 ("settings"). Variants 4 to 6 all
 * draw MyListRow, and any value above 6 draws HomeContent.
 */
package app.browse;

import app.home.HomeScreenKt;
import app.screens.UrlUtils;
import app.ui2.ComposeComponents;

public final class ScreenComposable implements j8.e_2 {
    public final int variant;
    public final j8.c_2 navigator;

    public ScreenComposable(j8.c_2 navigator, int unused, int variant) {
        this.variant = variant;
        this.navigator = navigator;
    }

    /**
     * The single-argument form always builds variant 3, the search and settings button pair.
     */
    public ScreenComposable(j8.c_2 navigator) {
        this.variant = 3;
        this.navigator = navigator;
    }

    @Override
    public final Object h(Object composerObj, Object changed) {
        l0.p_2 composer = (l0.p_2)composerObj;
        switch (this.variant) {
            case 0: {
                int flags = l0.d_2.W(1);
                SettingsScreensKt.showSettingsScreen(this.navigator, composer, flags);
                break;
            }
            case 1: {
                int flags = l0.d_2.W(1);
                UrlUtils.showSplash(this.navigator, composer, flags);
                break;
            }
            case 2: {
                int flags = l0.d_2.W(1);
                UrlUtils.showHomeRow(this.navigator, composer, flags);
                break;
            }
            case 3:
                // Skips recomposition when nothing changed, else draws the search and settings buttons
                if ((((Integer)changed).intValue() & 3) == 2 && composer.B()) {
                    composer.P();
                } else {
                    j8.c_2 navigator = this.navigator;
                    boolean navigatorChanged = composer.f(navigator);
                    Object lastAction = composer.K();
                    l0.t0_2 emptyKey = l0.l_2.a;
                    // A new NavigationAction is built and passed to composer.f0 only when
                    // composer.f(navigator) is true or composer.K() returned l0.l_2.a. Otherwise
                    // the object K returned is cast and reused as the click action.
                    if (navigatorChanged || lastAction == emptyKey) {
                        lastAction = new NavigationAction(navigator, 12);
                        composer.f0(lastAction);
                    }
                    j8.a_2 action = (j8.a_2)lastAction;
                    // Both buttons use this same 28, passed with the base modifier to
                    // androidx.compose.foundation.layout.a_2.f.
                    float fabSize = 28;
                    x0.l_2 modifier = x0.l_2.a;
                    ComposeComponents.ActionButton(action, androidx.compose.foundation.layout.a_2.f(modifier, fabSize), 0L, null, false, false,
                            HomeScreenKt.searchButtonContent, composer, 1572912, 60);

                    // The check repeats for the settings button, calling composer.f and composer.K
                    // again instead of reusing the first results.
                    navigatorChanged = composer.f(navigator);
                    lastAction = composer.K();
                    if (navigatorChanged || lastAction == emptyKey) {
                        lastAction = new NavigationAction(navigator, 13);
                        composer.f0(lastAction);
                    }
                    action = (j8.a_2)lastAction;
                    ComposeComponents.ActionButton(action, androidx.compose.foundation.layout.a_2.f(modifier, fabSize), 0L, null, false, false,
                            HomeScreenKt.settingsButtonContent, composer, 1572912, 60);
                }
                // This case returns directly, unlike the others, which break to the shared return.
                return x7.m_2.a;
            case 4: {
                int flags = l0.d_2.W(1);
                HomeScreenKt.MyListRow(this.navigator, composer, flags);
                break;
            }
            case 5: {
                int flags = l0.d_2.W(1);
                HomeScreenKt.MyListRow(this.navigator, composer, flags);
                break;
            }
            case 6: {
                int flags = l0.d_2.W(1);
                HomeScreenKt.MyListRow(this.navigator, composer, flags);
                break;
            }
            default: {
                int flags = l0.d_2.W(1);
                HomeScreenKt.HomeContent(this.navigator, composer, flags);
                break;
            }
        }
        return x7.m_2.a;
    }
}
