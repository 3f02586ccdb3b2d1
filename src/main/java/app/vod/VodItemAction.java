/*
 * Runs a library change for one VodItem when b() is called. Kinds 0 and 1 both toggle the item's
 * id in favorites, and every other kind hides the item under a prefixed key. The result is always
 * m_2.a.
 */
package app.vod;

import android.content.Context;

import j8.a_2;

import tv.milanex.core.content.LibraryStore;
import tv.milanex.core.content.VodItem;

import v8.i0_2;

import x7.m_2;

public final class VodItemAction implements a_2 {
   public final int kind;
   public final Context context;
   public final VodItem item;

   public VodItemAction(Context context, VodItem item, int kind) {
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
      i0_2 favorites;
      if (kind == 0) {
         favorites = LibraryStore.favorites;
         LibraryStore.toggleFavoriteId(context, item.getId());
      } else if (kind != 1) {
         favorites = LibraryStore.favorites;
         // The hidden key is "v:" joined to the id, so an id of 42 becomes "v:42".
         LibraryStore.hideKey(context, "v:" + item.getId());
      } else {
         favorites = LibraryStore.favorites;
         LibraryStore.toggleFavoriteId(context, item.getId());
      }

      return unit;
   }
}
