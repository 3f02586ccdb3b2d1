/*
 * Adds per-line layout bounds to a CursorAnchorInfo builder for a given area.
 */
package app.device;

import android.view.inputmethod.CursorAnchorInfo;

import f2.e0_2;

public abstract class TextLayoutUtils {
    // Adds the bounds of every line that lies between the top and bottom of the given area.
    public static final CursorAnchorInfo.Builder addLineBounds(CursorAnchorInfo.Builder builder, e0_2 layout, d1.d_2 bounds) {
        if (!bounds.e()) {
            float top = bounds.b;
            f2.n_2 lineMap = layout.b;
            int firstLine = lineMap.c(top);
            for (int lastLine = lineMap.c(bounds.d); firstLine <= lastLine; lastLine = lastLine) {
                g2.a_2.n(builder, layout.f(firstLine), lineMap.d(firstLine), layout.g(firstLine), lineMap.b(firstLine));
                if (firstLine == lastLine) {
                    break;
                }
                firstLine++;
            }
        }
        return builder;
    }
}
