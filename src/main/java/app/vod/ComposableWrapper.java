/*
 * Composable lambda that draws a labelled component chosen by kind. Kind 0 renders
 * VodComposables.ActionButton with action as an a_2 click handler. Any other kind renders
 * ComposeComponents.drawLogoTitle with action as an e_2 content block.
 */
package app.vod;

import j8.a_2;
import j8.e_2;

import l0.d_2;
import l0.p_2;

import app.ui2.ComposeComponents;

import x0.o_2;

import x7.c_2;
import x7.m_2;

public final class ComposableWrapper implements e_2 {
   public final int kind;
   public final String label;
   public final o_2 modifier;
   public final c_2 action;
   public final int changed;
   public final int defaults;

   /**
    * action is stored as c_2 and cast in h, so its runtime type must match kind or the cast fails.
    */
   public ComposableWrapper(String label, o_2 modifier, c_2 action, int changed, int defaults, int kind) {
      this.kind = kind;
      this.label = label;
      this.modifier = modifier;
      this.action = action;
      this.changed = changed;
      this.defaults = defaults;
   }

   @Override
   public final Object h(Object composer, Object flags) {
      int kind = this.kind;
      Object block;
      if (kind != 0) {
         block = (e_2)this.action;
         // Both branches OR changed with 1 before d_2.W and pass defaults unchanged.
         ComposeComponents.drawLogoTitle(this.label, this.modifier, (e_2)block, (p_2)composer, d_2.W(this.changed | 1), this.defaults);
      } else {
         block = (a_2)this.action;
         VodComposables.ActionButton(this.label, this.modifier, (a_2)block, (p_2)composer, d_2.W(this.changed | 1), this.defaults);
      }

      return m_2.a;
   }
}
