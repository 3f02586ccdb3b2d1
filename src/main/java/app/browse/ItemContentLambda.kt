/*
 * Supplies one lazy-list item per call of j, which takes the receiver, the index, p and a bit
 * mask; the kind field picks what is drawn: category cards with a hidden flag, episode rows with
 * stored resume pairs, poster cards, selectable category filters, or channel cards. Every branch
 * first folds p.f and p.d results into the mask. It then either calls p.P() or builds its content
 * between p.V(key) and p.p(false). Click actions are built once, passed to p.f0, and reused from
 * p.K() until an input check reports a change.
 */
package app.browse

import cards.Cards
import cards.PosterCards
import channels.ChannelCards
import channels.ChannelClickAction
import focus.FocusChangeHandler
import theme.Colors
import tv.milanex.R
import tv.milanex.core.content.Category
import tv.milanex.core.content.Channel
import tv.milanex.core.content.Episode
import tv.milanex.core.content.VodItem
import app.vod.EpisodeResumeTask
import app.vod.ResumePlaybackTask
import vod.SelectCategoryAction
import vod.VodComponents
import app.vod.VodItemLaunchAction

import android.content.Context

import java.util.ArrayList

// Item content of the lazy lists; kind selects categories, episodes, VOD items, category filters or channels.
class ItemContentLambda(val list: List<*>, val captured1: Any?, val captured2: Any?, val captured3: Any?, val kind: Int) : kotlin.jvm.internal.l_2(4), j8.g_2<Any?, Any?, Any?, Any?, Any?>
{
    /**
     * Takes the second list before o1, storing list1 as captured1 and o1 as captured2, which is
     * where the channel branch casts the channel list and the context.
     */
    constructor(list: List<*>, o1: Any?, list1: List<*>, o2: Any?, kind: Int) : this(list, list1, o1, o2, kind)

    @Suppress("UNCHECKED_CAST")
    override fun j(o: Any?, o1: Any?, o2: Any?, o3: Any?): Any? {
        when (kind) {
            0 -> {
                o as a0.d_2
                val idx = (o1 as Number).toInt()
                val p = o2 as l0.p_2
                val mask = (o3 as Number).toInt()
                // The 2 or 4 bit is added only if the caller left both clear, chosen by p.f(o);
                // the next line does the same with 16 or 32, chosen by p.d(idx). For mask 128 with
                // both checks false, 128 becomes 130 and then 146.
                val mask2 = if ((mask and 6) != 0) mask else mask or (if (p.f(o)) 4 else 2)
                val mask3 = if ((mask and 48) != 0) mask2 else mask2 or (if (p.d(idx)) 32 else 16)
                // Masking with 147 keeps the 1, 2, 16 and 128 bits, so p.B() is consulted only
                // when 2, 16 and 128 are set and 1 is clear; 146 qualifies, but 148, where p.f(o)
                // set 4 instead of 2, does not.
                if ((mask3 and 147) == 146 && p.B()) {
                    p.P()
                } else {
                    val category = (list[idx] as Category)
                    p.V(631730396)
                    // captured2 holds a Set of category ids; the card is marked hidden when this
                    // category's id is in it, and that flag is passed to CategoryLabel.
                    val isHidden = ((captured2 as l0.k2_2<*>).value as Set<Any?>).contains(category.id)
                    val categoryOrdinal = Colors.cardBackground
                    val paddingModifier = androidx.compose.foundation.layout.a_2.f(androidx.compose.foundation.layout.a_2.d(x0.l_2.a, 1.0f), 42f)
                    // Only the card equal to y7.l_2.Q of captured1 gets captured3 through the
                    // focus modifier; the other cards keep the padded modifier.
                    val finalModifier = if (category == y7.l_2.Q(captured1 as List<*>)) {
                        androidx.compose.ui.focus.a_2.b(paddingModifier, captured3 as c1.o_2)
                    } else paddingModifier
                    val change = p.f(category)
                    val remembered = p.K()
                    // A new Route_ItemAction is made and passed to p.f0 when p.f(category) reports
                    // a change or p.K() returns l0.l_2.a; otherwise the stored action is reused.
                    // The same rule guards every cached action below.
                    val resultRemembered = if (change || remembered === l0.l_2.a) {
                        val v = Route_ItemAction(category)
                        p.f0(v)
                        v
                    } else remembered
                    Cards.selectableCard(resultRemembered as j8.a_2<x7.m_2>, finalModifier, categoryOrdinal, null, false, false,
                        t0.b_2.c(1430528581, CategoryLabel(category, isHidden), p), p, 1572864, 56)
                    p.p(false)
                }
            }
            1 -> {
                o as a0.d_2
                val idx = (o1 as Number).toInt()
                val p = o2 as l0.p_2
                val mask = (o3 as Number).toInt()
                val action = captured3 as j8.a_2<x7.m_2>
                val item = (captured2 as VodItem)
                val context = (captured1 as Context)
                val mask2 = if ((mask and 6) != 0) mask else mask or (if (p.f(o)) 4 else 2)
                val mask3 = if ((mask and 48) != 0) mask2 else mask2 or (if (p.d(idx)) 32 else 16)
                if ((mask3 and 147) == 146 && p.B()) {
                    p.P()
                } else {
                    val episode = ((list as ArrayList<*>)[idx] as Episode)
                    p.V(-1957461161)
                    val episodeId = episode.id
                    // Reads the preferences file named resume in private mode (0), keyed by
                    // episode id; an episode with no entry leaves pair null.
                    val resumeMillis = context.applicationContext.getSharedPreferences("resume", 0).getString(episodeId, null)
                    var pair: x7.f_2<Long, Long>? = null
                    if (resumeMillis != null) {
                        // Stored as two numbers separated by '/'
                        val split = r8.j_2.U(resumeMillis, charArrayOf('/'), 6)
                        // Both parts go through String.toLong, so a non-numeric part throws
                        // NumberFormatException; the stored text 1200/3600 gives the pair (1200,
                        // 3600).
                        pair = x7.f_2((split[0] as String).toLong(), (split[1] as String).toLong())
                    }
                    // Uses the non-short-circuit or, so the checks on item, action, episode and
                    // context all run on every pass.
                    val change = p.f(item) or p.f(action) or p.f(episode) or p.h(context)
                    val remembered = p.K()
                    val result = if (change || remembered === l0.l_2.a) {
                        val v = EpisodeResumeTask(episode, item, context, action)
                        p.f0(v)
                        v
                    } else remembered
                    VodComponents.episodeRow(episode, pair, result as j8.a_2<x7.m_2>, p, 0)
                    p.p(false)
                }
            }
            2 -> {
                o as a0.d_2
                val idx = (o1 as Number).toInt()
                val p = o2 as l0.p_2
                val mask = (o3 as Number).toInt()
                val action = captured3 as j8.a_2<x7.m_2>
                val context = (captured2 as Context)
                val mask2 = if ((mask and 6) != 0) mask else mask or (if (p.f(o)) 4 else 2)
                val mask3 = if ((mask and 48) != 0) mask2 else mask2 or (if (p.d(idx)) 32 else 16)
                if ((mask3 and 147) == 146 && p.B()) {
                    p.P()
                } else {
                    val item = (list[idx] as VodItem)
                    p.V(1973370589)
                    val poster = VodComponents.posterUrl(item.poster)
                    val title = item.title
                    // Only the first poster, at index 0, gets the captured1 modifier; the others
                    // get x0.l_2.a.
                    val mod = if (idx == 0) captured1 as x0.o_2 else x0.l_2.a
                    val change = p.f(item) or p.h(context) or p.f(action)
                    val remembered = p.K()
                    val onClick = if (change || remembered === l0.l_2.a) {
                        val v = ResumePlaybackTask(item, context, action, 1)
                        p.f0(v)
                        v
                    } else remembered
                    // The second action has its own change check over context and item only, so a
                    // change to action alone rebuilds onClick but keeps secondaryAction.
                    val change2 = p.h(context) or p.f(item)
                    val rem2 = p.K()
                    val secondaryAction = if (change2 || rem2 === l0.l_2.a) {
                        val v = VodItemLaunchAction(context, item, 1)
                        p.f0(v)
                        v
                    } else rem2
                    PosterCards.posterCard(poster, title, onClick as j8.a_2<x7.m_2>, mod, true,
                        secondaryAction as j8.a_2<x7.m_2>, null, null, p, 24576, 192)
                    p.p(false)
                }
            }
            3 -> {
                o as a0.d_2
                val idx = (o1 as Number).toInt()
                val p = o2 as l0.p_2
                val mask = (o3 as Number).toInt()
                val stateVar = captured2 as l0.z0_2<*>
                val mask2 = if ((mask and 6) != 0) mask else mask or (if (p.f(o)) 4 else 2)
                val mask3 = if ((mask and 48) != 0) mask2 else mask2 or (if (p.d(idx)) 32 else 16)
                if ((mask3 and 147) == 146 && p.B()) {
                    p.P()
                } else {
                    val category = ((list as ArrayList<*>)[idx] as Category)
                    p.V(-1734527344)
                    // A filter is drawn in the selected color when its id equals the string held
                    // in captured1.
                    val selected = (if (category.id == captured1 as String?) Colors.categorySelected else Colors.categoryDefault)
                    var mod = androidx.compose.foundation.layout.a_2.f(androidx.compose.foundation.layout.a_2.d(x0.l_2.a, 1.0f), 36f)
                    if (idx == 0) mod = androidx.compose.ui.focus.a_2.b(mod, captured3 as c1.o_2)
                    val change = p.f(stateVar) or p.f(category)
                    val remembered = p.K()
                    val resultAction = if (change || remembered === l0.l_2.a) {
                        val v = FocusChangeHandler(category, 1, stateVar)
                        p.f0(v)
                        v
                    } else remembered
                    // The handler built from FocusChangeHandler is attached to mod, which at index
                    // 0 already carries captured3.
                    val selMod = androidx.compose.ui.focus.a_2.c(mod, resultAction as j8.c_2<Any?, x7.m_2>)
                    val change2 = p.f(stateVar) or p.f(category)
                    val rem2 = p.K()
                    val onClick = if (change2 || rem2 === l0.l_2.a) {
                        val v = SelectCategoryAction(category, 3, stateVar)
                        p.f0(v)
                        v
                    } else rem2
                    Cards.selectableCard(onClick as j8.a_2<x7.m_2>, selMod, selected, null, false, false,
                        t0.b_2.c(2063011527, CategoryContent(1, category), p), p, 1572864, 56)
                    p.p(false)
                }
            }
            else -> {
                o as a0.d_2
                val idx = (o1 as Number).toInt()
                val p = o2 as l0.p_2
                val mask = (o3 as Number).toInt()
                val action = captured3 as j8.a_2<x7.m_2>
                val channels = captured1 as List<*>
                val context = (captured2 as Context)
                var mask2 = if ((mask and 6) != 0) mask else mask or (if (p.f(o)) 4 else 2)
                if ((mask and 48) == 0) {
                    mask2 = mask2 or (if (p.d(idx)) 32 else 16)
                }
                if ((mask2 and 147) == 146 && p.B()) {
                    p.P()
                } else {
                    val channel = list[idx] as Channel
                    p.V(-550111221)
                    val slug = channel.type
                    val lbl: String?
                    if (slug == "free") {
                        p.V(-710480381)
                        lbl = j9.d_2.O(R.string.badge_free, p)
                    } else {
                        p.V(-550015619)
                        lbl = null
                    }
                    p.p(false)
                    val change = p.h(context) or p.h(channels)
                    // change2 tests the index bits. With 0 in the 16, 32 and 64 bits, 0 xor 48 is
                    // 48, which is above 32, so p.d(idx) decides. With 16, the xor gives 32, which
                    // is not above 32, so the result is false. With 32, the second clause is true.
                    val change2 = ((((mask2 and 112) xor 48) > 32 && p.d(idx)) || (mask2 and 48) == 32)
                    val change3 = p.f(action)
                    val chain = change or change2 or change3
                    val rem = p.K()
                    val cb = if (chain || rem === l0.l_2.a) {
                        // The channel action captures the whole channel list together with this
                        // index, so a change to either one rebuilds it.
                        val v = ChannelClickAction(context, channels, idx, action, 1)
                        p.f0(v)
                        v
                    } else rem
                    ChannelCards.channelCard(channel, null, false, lbl, cb as j8.a_2<x7.m_2>, p, 0, 22)
                    p.p(false)
                }
            }
        }
        // Every kind returns x7.m_2.a, whichever path ran.
        return x7.m_2.a
    }
}
