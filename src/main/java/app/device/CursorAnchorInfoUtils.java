/*
 * Converts one bounds rectangle with e1.p_2.s and sets it as both the editor and the handwriting
 * bounds on the builder.
 */
package app.device;

import android.view.inputmethod.CursorAnchorInfo;

public abstract class CursorAnchorInfoUtils {
    public static final CursorAnchorInfo.Builder withBounds(CursorAnchorInfo.Builder builder, d1.d_2 bounds) {
        return builder.setEditorBoundsInfo(c.o_2.h().setEditorBounds(e1.p_2.s(bounds)).setHandwritingBounds(e1.p_2.s(bounds)).build());
    }
}
