/*
 * Composable callable that draws a titled section from a name and a t0.a_2 spec. Variant 0 draws
 * it as a settings section and any other variant as a navigation section header.
 */
package app.browse;

import app.channels.ui.NavigationScreens;

public final class SpecComposable implements j8.e_2 {
    public final int variant;
    public final t0.a_2 spec;
    public final String name;

    public SpecComposable(String name, t0.a_2 spec, int unused, int variant) {
        this.variant = variant;
        this.name = name;
        this.spec = spec;
    }

    @Override
    public final Object h(Object composer, Object changed) {
        l0.p_2 composerObj = (l0.p_2)composer;
        switch (this.variant) {
            case 0: {
                // Both branches pass the same l0.d_2.W(49) flags; only the target function
                // differs.
                int flags = l0.d_2.W(49);
                SettingsScreensKt.showSettingsSection(this.name, this.spec, composerObj, flags);
                break;
            }
            default: {
                int flags = l0.d_2.W(49);
                NavigationScreens.SectionHeader(this.name, this.spec, composerObj, flags);
                break;
            }
        }
        return x7.m_2.a;
    }
}
