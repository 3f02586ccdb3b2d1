/*
 * Seek action for the player. b() hands the player, both state holders and the counter to
 * VodComposables.seekBy with a fixed offset of -10000 or 10000 chosen by kind.
 */
package app.vod;

import androidx.media3.exoplayer.ExoPlayer;

import j8.a_2;

import l0.d1_2;
import l0.e1_2;
import l0.z0_2;

import x7.m_2;

public final class PlayerSeekBlock implements a_2 {
   public final int kind;
   public final ExoPlayer player;
   public final z0_2 state;
   public final e1_2 longState;
   public final d1_2 counter;

   /**
    * kind is only compared against 0, so any non-zero value gives the forward offset.
    */
   public PlayerSeekBlock(ExoPlayer player, z0_2 state, e1_2 longState, d1_2 counter, int kind) {
      this.kind = kind;
      this.player = player;
      this.state = state;
      this.longState = longState;
      this.counter = counter;
   }

   @Override
   public final Object b() {
      int kind = this.kind;
      d1_2 counter = this.counter;
      // Kind 0 seeks back, any other kind seeks forward.
      if (kind != 0) {
         VodComposables.seekBy(this.player, this.state, this.longState, counter, 10000L);
      } else {
         VodComposables.seekBy(this.player, this.state, this.longState, counter, -10000L);
      }

      return m_2.a;
   }
}
