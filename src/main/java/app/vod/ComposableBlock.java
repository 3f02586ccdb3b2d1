/*
 * Composable lambda that re-invokes VodComposables.SelectableChip with the label, selection state,
 * modifier and click handler captured at construction. Nothing from the invocation is used except
 * the composer.
 */
package app.vod;

import j8.a_2;
import j8.e_2;

import l0.d_2;
import l0.p_2;

import x0.o_2;

import x7.m_2;

public final class ComposableBlock implements e_2 {
   public final String label;
   public final boolean selected;
   public final o_2 modifier;
   public final a_2 onClick;
   public final int changed;
   public final int defaults;

   public ComposableBlock(String label, boolean selected, o_2 modifier, a_2 onClick, int changed, int defaults) {
      this.label = label;
      this.selected = selected;
      this.modifier = modifier;
      this.onClick = onClick;
      this.changed = changed;
      this.defaults = defaults;
   }

   @Override
   public final Object h(Object composer, Object flags) {
      // The captured changed mask is ORed with 1 before d_2.W, so changed 4 becomes 5. Defaults
      // passes through unchanged.
      VodComposables.SelectableChip(this.label, this.selected, this.modifier, this.onClick, (p_2)composer, d_2.W(this.changed | 1), this.defaults);
      return m_2.a;
   }
}
