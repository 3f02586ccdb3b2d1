/*
 * Renders one indexed card in a list. Kind 0 turns the MenuEntry at the index into a focus card,
 * and any other kind does the same with the VodItem at the index. Both branches build a dirty mask
 * from the changed flags and skip when the mask and composer.B() allow it. Otherwise they wrap the
 * card in a composer group whose content is ItemContentLambda2 of kind 0 for menu entries or kind
 * 2 for items. target is a c1.o_2 for kind 0 and a Function0 click callback otherwise.
 */
package app.browse

import app.ui.AppColors
import app.ui2.ComposeComponents
import app.vod.VodClickLambda
import kotlin.jvm.internal.Lambda
import tv.milanex.core.content.VodItem

/** List item: a [MenuEntry] card (kind 0) or a [VodItem] card (any other kind). */
class ItemRenderLambda(
    @JvmField val items: List<*>,
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Arguments arrive untyped and are cast per branch, and an index outside items throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(rawScope: Any?, rawIndex: Any?, rawComposer: Any?, rawChanged: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = rawScope as b0.m_2
                val index = (rawIndex as Number).toInt()
                val composer = rawComposer as l0.p_2
                val changed = (rawChanged as Number).toInt()
                val dirty: Int
                // When changed has neither bit of 6 set, the scope bit is derived here: 4 when
                // composer.f(scope) is true, else 2.
                if ((changed and 6) == 0) {
                    dirty = (if (composer.f(scope)) 4 else 2) or changed
                } else {
                    dirty = changed
                }
                // Unless changed already carries bits of 0x30, the index adds 32 when
                // composer.d(index) is true, else 16. Example: with changed 0 and both checks
                // false, the mask is 2 or 16, which is 18, and 18 and 0x93 is 18, not 146, so the
                // card is drawn. Skipping needs 0x80 set in changed.
                if (((if ((changed and 0x30) == 0) dirty or (if (composer.d(index)) 32 else 16) else dirty) and 0x93) == 146 && composer.B()) {
                    composer.P()
                } else {
                    val entry = items[index] as MenuEntry
                    composer.V(-98317140)
                    // The click handler comes straight from the entry, whereas the item branch
                    // builds and remembers its own.
                    val onClick = entry.onClick
                    val color = AppColors.cardBackground
                    // Menu cards pass 66f and item cards 46f; target is cast to c1.o_2 only when
                    // index is 0, so other cards never read it.
                    val modifier = androidx.compose.foundation.layout.a_2.f(
                        androidx.compose.foundation.layout.a_2.d(x0.l_2.a, 1.0f), 66f,
                    )
                    // The first card takes the focus requester.
                    ComposeComponents.focusCard(onClick, if (index == 0) androidx.compose.ui.focus.a_2.b(modifier, target as c1.o_2) else modifier, color, null,
                        false, false, t0.b_2.c(-404352296, ItemContentLambda2(0, entry), composer), composer, 1572864, 56)
                    composer.p(false)
                }
                return Unit
            }
            else -> {
                val scope = rawScope as a0.d_2
                val index = (rawIndex as Number).toInt()
                val composer = rawComposer as l0.p_2
                val changed = (rawChanged as Number).toInt()
                val onItem = target as Function0<*>
                val dirty: Int
                if ((changed and 6) == 0) {
                    dirty = (if (composer.f(scope)) 4 else 2) or changed
                } else {
                    dirty = changed
                }
                if (((if ((changed and 0x30) == 0) dirty or (if (composer.d(index)) 32 else 16) else dirty) and 0x93) == 146 && composer.B()) {
                    composer.P()
                } else {
                    // Kinds other than 0 need items to be an ArrayList holding VodItem values.
                    val item = (items as ArrayList<*>)[index] as VodItem
                    composer.V(270058397)
                    val color = AppColors.cardBackground
                    val modifier = androidx.compose.foundation.layout.a_2.f(
                        androidx.compose.foundation.layout.a_2.d(x0.l_2.a, 1.0f), 46f,
                    )
                    // Remembered click handler, rebuilt when the item or the callback changes.
                    val inputsChanged = composer.f(item) or composer.f(onItem)
                    // inputsChanged uses or rather than ||, so both composer.f calls always run;
                    // when neither reports a change and composer.K() is not l0.l_2.a, the value
                    // read back is reused as the handler.
                    var onClick = composer.K()
                    if (inputsChanged || onClick === l0.l_2.a) {
                        // A new VodClickLambda(item, 4, onItem) is built only on this path and is
                        // passed to composer.f0.
                        onClick = VodClickLambda(item, 4, onItem)
                        composer.f0(onClick)
                    }
                    // onClick is cast to Function0, so the value returned by composer.K() must be
                    // one.
                    ComposeComponents.focusCard(onClick as Function0<*>, modifier, color, null, false, false, t0.b_2.c(432920156, ItemContentLambda2(2, item), composer), composer,
                        1572912, 56)
                    composer.p(false)
                }
                return Unit
            }
        }
    }
}
