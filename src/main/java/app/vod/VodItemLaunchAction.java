/*
 * Action for one VodItem, invoked through b(). Kind 0 asks VodRepository to prefetch the item with
 * the given context, and any other kind toggles the item's id in the favorites store. Always
 * returns m_2.a.
 */
package app.vod;

import android.content.Context;

import j8.a_2;

import tv.milanex.core.content.LibraryStore;
import tv.milanex.core.content.VodItem;
import tv.milanex.core.content.VodRepository;

import v8.i0_2;

import x7.m_2;

public final class VodItemLaunchAction implements a_2 {
   public final int kind;
   public final Context context;
   public final VodItem item;

   /**
    * Only kind 0 prefetches, so every non-zero kind, whether positive or negative, toggles the
    * favorite.
    */
   public VodItemLaunchAction(Context context, VodItem item, int kind) {
      this.kind = kind;
      this.context = context;
      this.item = item;
   }

   @Override
   public final Object b() {
      int kind = this.kind;
      m_2 unit = m_2.a;
      VodItem item = this.item;
      Context context = this.context;
      VodRepository repository;
      i0_2 favorites;
      if (kind != 0) {
         favorites = LibraryStore.favorites;
         LibraryStore.toggleFavoriteId(context, item.getId());
      } else {
         repository = VodRepository.INSTANCE;
         VodRepository.prefetch(context, item);
      }

      return unit;
   }
}
