/*
 * Player control action. Kind 0 toggles play and pause using the counter. Kind 1 calls selectTrack
 * with 1 and false, and any other kind calls it with 3 and true. Both track branches then advance
 * the counter through updateTrackIndex.
 */
package app.vod;

import androidx.media3.exoplayer.ExoPlayer;

import j8.a_2;

import l0.d1_2;

import x7.m_2;

public final class PlayerSeekAction implements a_2 {
   public final int kind;
   public final ExoPlayer player;
   public final d1_2 counter;

   public PlayerSeekAction(ExoPlayer player, d1_2 counter, int kind) {
      this.kind = kind;
      this.player = player;
      this.counter = counter;
   }

   @Override
   public final Object b() {
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            VodComposables.selectTrack(this.player, 3, true);
            d1_2 counter = this.counter;
            // The counter's current value from j() is passed plus one, so 4 becomes 5.
            VodComposables.updateTrackIndex(counter, counter.j() + 1);
         } else {
            VodComposables.selectTrack(this.player, 1, false);
            d1_2 counter = this.counter;
            VodComposables.updateTrackIndex(counter, counter.j() + 1);
         }
      } else {
         VodComposables.togglePlayPause(this.player, this.counter);
      }

      return m_2.a;
   }
}
