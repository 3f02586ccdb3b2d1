/*
 * Composable callable that draws one settings row from a stored title, subtitle and action by way
 * of SettingsScreensKt.showSettingRow.
 */
package app.browse;

public final class ComposableAction implements j8.e_2 {
    public final String title;
    public final String subtitle;
    public final j8.a_2 action;
    public final int flags;

    public ComposableAction(String title, String subtitle, j8.a_2 action, int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
        this.flags = iconRes;
    }

    @Override
    public final Object h(Object obj, Object composer) {
        l0.p_2 entry = (l0.p_2)obj;
        // The low bit is set before calling l0.d_2.W, so stored flags of 4 become W(5).
        int changedFlags = l0.d_2.W(flags | 1);
        SettingsScreensKt.showSettingRow(this.title, this.subtitle, this.action, entry, changedFlags);
        return x7.m_2.a;
    }
}
