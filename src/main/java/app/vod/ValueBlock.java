/*
 * Composable lambda that draws VodComposables.RatingStars for the stored rating. It ignores its
 * constructor flags and the invocation flags, then returns m_2.a.
 */
package app.vod;

import j8.e_2;

import l0.d_2;
import l0.p_2;

import x7.m_2;

public final class ValueBlock implements e_2 {
   public final double rating;

   public ValueBlock(double rating, int flags) {
      this.rating = rating;
   }

   @Override
   public final Object h(Object composer, Object flags) {
      VodComposables.RatingStars(this.rating, (p_2)composer, d_2.W(1));
      return m_2.a;
   }
}
