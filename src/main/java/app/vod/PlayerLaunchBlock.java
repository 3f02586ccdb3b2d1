/*
 * Composable lambda that renders one of three screens when invoked with a composer: an episode
 * card, a search section or a PIN gate. Each constructor fixes kind and stores its arguments in
 * the shared value, extra and callback fields, whose types depend on kind. h casts the fields back
 * by kind. The flags constructor argument is ignored, and the invocation's flags are not
 * forwarded.
 */
package app.vod;

import j8.a_2;
import j8.e_2;

import l0.d_2;
import l0.p_2;

import app.catalog.LiveTvScreens;

import app.channels.ui.NavigationScreens;

import tv.milanex.core.content.Episode;

import x7.f_2;
import x7.m_2;

public final class PlayerLaunchBlock implements e_2 {
   // Selects which composable is invoked.
   public final int kind;
   public final a_2 callback;
   public final Object value;
   public final Object extra;

   /**
    * Kind 2: value is the action and extra is the t0.a_2 content that LiveTvScreens.PinGate
    * receives.
    */
   public PlayerLaunchBlock(a_2 callback, a_2 value, t0.a_2 extra, int flags) {
      this.kind = 2;
      this.callback = callback;
      this.value = value;
      this.extra = extra;
   }

   /**
    * Kind 1: value is the search query string and extra is the action for
    * NavigationScreens.SearchSection.
    */
   public PlayerLaunchBlock(String value, a_2 callback, a_2 extra, int flags) {
      this.kind = 1;
      this.value = value;
      this.callback = callback;
      this.extra = extra;
   }

   /**
    * Kind 0: value is the episode and extra is the f_2 pair for VodComposables.EpisodeCard.
    */
   public PlayerLaunchBlock(Episode value, f_2 extra, a_2 callback, int flags) {
      this.kind = 0;
      this.value = value;
      this.extra = extra;
      this.callback = callback;
   }

   @Override
   public final Object h(Object composer, Object flags) {
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            a_2 action = (a_2)this.value;
            t0.a_2 content = (t0.a_2)this.extra;
            // This branch passes d_2.W(385), while the other two pass d_2.W(1).
            LiveTvScreens.PinGate(this.callback, action, content, (p_2)composer, d_2.W(385));
         } else {
            String query = (String)this.value;
            a_2 action = (a_2)this.extra;
            NavigationScreens.SearchSection(query, this.callback, action, (p_2)composer, d_2.W(1));
         }
      } else {
         Episode episode = (Episode)this.value;
         f_2 pair = (f_2)this.extra;
         VodComposables.EpisodeCard(episode, pair, this.callback, (p_2)composer, d_2.W(1));
      }

      return m_2.a;
   }
}
