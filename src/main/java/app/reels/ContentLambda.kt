/*
 * Provides several composable content blocks behind one two-argument function type, choosing the
 * body by tag. The blocks are a reels screen, an episode row with an optional progress bar, a sort
 * picker in collapsed and expanded forms, the picker's caption, a coloured label, a list row, a
 * title text and a navigation entry. Each body casts arg and extra to the types its tag expects
 * and casts the first invoke argument to l0.p_2. A mismatched tag and constructor values therefore
 * throws a ClassCastException. Lambdas kept through the composer are built anew only when the
 * value read back is the sentinel l0.l_2.a, or when a key check returns true.
 */
package app.reels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.actions.ControllerAction
import app.browse.FocusEffect
import app.browse.SortOptionLabel
import app.components.ColoredButton
import app.components.ListRow
import app.components.TitleText
import app.navigation.NavigationItem
import app.settings.StaticAction
import app.theme.AppColors
import app.theme.AppTypography
import app.ui.SelectLambda
import app.ui.ToggleLambda
import tv.milanex.R
import tv.milanex.core.content.Episode
import x0.b_2

// Several composable lambdas share this class; tag selects the body.
class ContentLambda : (Any?, Any?) -> Any? {
    /**
     * Selects the body in invoke: tags 0 to 6 each have their own branch, and any other value runs
     * the navigation-item branch.
     */
    val tag: Int
    val arg: Any?
    val extra: Any?

    // The first argument only tells this constructor apart from the others.
    constructor(ignored: Int, tag: Int, arg: Any?, extra: Any?) { this.tag = tag; this.arg = arg; this.extra = extra }

    /**
     * Always yields the tag 4 label, with arg holding the text and extra holding the optional
     * highlight value.
     */
    constructor(extra: e1.u_2?, arg: String) { tag = 4; this.extra = extra; this.arg = arg }

    /**
     * Sets the same fields as the four-argument constructor, but takes arg first and has no
     * ignored parameter.
     */
    constructor(arg: Any?, tag: Int, extra: Any?) { this.tag = tag; this.arg = arg; this.extra = extra }

    override operator fun invoke(composerArg: Any?, changed: Any?): Any? {
        when (tag) {
            0 -> {
                val label = arg as String
                val action = extra as () -> Unit
                val composer = composerArg as l0.p_2
                changed as Int
                // changed is only cast here; ReelsScreen always receives l0.d_2.W(1) in its place.
                ReelsScreen(label, action, composer, l0.d_2.W(1))
            }
            1 -> {
                val episode = arg as Episode
                val progress = extra as Pair<Long, Long>?
                val composer = composerArg as l0.p_2
                // When the low two bits of changed equal 2 (binary 10; changed 6 qualifies) and
                // B() returns true, the body only calls P() and emits nothing. The other tags use
                // the same test.
                if (((changed as Int) and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val horizontalPadding = 12f
                    val verticalPadding = 6f
                    val columnModifier = androidx.compose.foundation.layout.a_2.i(
                        androidx.compose.foundation.layout.a_2.c, horizontalPadding, verticalPadding
                    )
                    // The steps up to the modifier assignment recur in every layout below. They
                    // read P and m(), call Z(), then call l(nodeFactory) when O is true or i0()
                    // otherwise. Finally they apply the policy, the locals and the materialized
                    // modifier through l0.d_2.T.
                    val columnPolicy = z.q_2.a(z.i_2.c, b_2.u, composer, 6)
                    val hash = composer.P
                    val localMap = composer.m()
                    val materialized = x0.a_2.c(composer, columnModifier)
                    val nodeFactory = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    val setPolicy = w1.f_2.e
                    l0.d_2.T(setPolicy, columnPolicy, composer)
                    val setLocals = w1.f_2.d
                    l0.d_2.T(setLocals, localMap, composer)
                    val setHash = w1.f_2.f
                    // s.a_2.l runs only when O is true or when K() no longer equals the hash read
                    // before Z().
                    if (composer.O || composer.K() != hash) {
                        s.a_2.l(hash, composer, hash, setHash)
                    }
                    val setModifier = w1.f_2.c
                    l0.d_2.T(setModifier, materialized, composer)
                    val number = episode.number
                    val title = episode.title
                    // Builds the line from the number, a period and the title: episode 3 titled
                    // "Pilot" gives "3. Pilot". A blank title uses text built from "Episode " and
                    // the number instead.
                    s6.i0_2.b(
                        number.toString() + ". " + (if (title.isBlank()) b0.a_2.g("Episode ", episode.number) else title),
                        null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null, AppTypography.body, composer, 0, 1575984, 55294
                    )
                    // The two branches pass different constants to V, and each branch later calls
                    // p(false), so one V call is always paired with one p(false) whichever branch
                    // runs.
                    if (progress == null) {
                        composer.V(129969312)
                        composer.p(false)
                    } else {
                        composer.V(129969313)
                        val position = progress.first
                        val duration = progress.second
                        val base = Modifier
                        // The track here and the fill below share barHeight and cornerRadius, so
                        // changing either value changes both bars.
                        val barModifier = androidx.compose.foundation.layout.a_2.d(
                            androidx.compose.foundation.layout.a_2.k(base, 4f, 0.0f, 13), 1.0f
                        )
                        val barHeight = 3f
                        val sizedBar = androidx.compose.foundation.layout.a_2.f(barModifier, barHeight)
                        val trackColor = AppColors.track
                        val cornerRadius = 2f
                        val trackModifier = androidx.compose.foundation.a_2.b(sizedBar, trackColor, e0.f_2.a(cornerRadius))
                        val boxPolicy = z.n_2.e(b_2.j, false)
                        val boxHash = composer.P
                        val boxLocals = composer.m()
                        val boxMaterialized = x0.a_2.c(composer, trackModifier)
                        composer.Z()
                        if (composer.O) {
                            composer.l(nodeFactory)
                        } else {
                            composer.i0()
                        }
                        l0.d_2.T(setPolicy, boxPolicy, composer)
                        l0.d_2.T(setLocals, boxLocals, composer)
                        if (composer.O || composer.K() != boxHash) {
                            s.a_2.l(boxHash, composer, boxHash, setHash)
                        }
                        l0.d_2.T(setModifier, boxMaterialized, composer)
                        // The fill fraction is position over duration clamped to 0..1: 30 of 120
                        // gives 0.25, and 150 of 120 gives 1.0.
                        z.n_2.a(
                            androidx.compose.foundation.a_2.b(
                                androidx.compose.foundation.layout.a_2.f(
                                    androidx.compose.foundation.layout.a_2.d(
                                        base, (position.toFloat() / duration).coerceIn(0.0f, 1.0f)
                                    ),
                                    barHeight
                                ),
                                AppColors.accent, e0.f_2.a(cornerRadius)
                            ),
                            composer, 0
                        )
                        // p(true) closes the box opened by Z() for the track, p(false) closes
                        // V(129969313), and the p(true) after the branch closes the column.
                        composer.p(true)
                        composer.p(false)
                    }
                    composer.p(true)
                }
            }
            2 -> {
                val expanded = arg as MutableState<Boolean>
                val selectedSort = extra as MutableState<String>
                val composer = composerArg as l0.p_2
                val flags = (changed as Int) and 3
                if (flags == 2 && composer.B()) {
                    composer.P()
                } else {
                    // The first value of each pair is the key stored in selectedSort and compared
                    // with its value; the second is the string resource for the option's label.
                    val options = listOf(
                        Pair("default", R.string.sort_default),
                        Pair("newest", R.string.sort_newest),
                        Pair("rating", R.string.sort_rating),
                        Pair("az", R.string.sort_az),
                    )
                    val remembered = composer.K()
                    val empty = l0.l_2.a
                    // The focus requester is read back through K() and is created by b0.a_2.b only
                    // when that read returns the sentinel.
                    val focusRequester = (if (remembered === empty) b0.a_2.b(composer) else remembered) as c1.o_2
                    val isExpanded = expanded.value
                    val base = Modifier
                    // The collapsed state shows one button whose content is the tag 3 caption; the
                    // expanded state shows a row with one button per option.
                    if (!isExpanded) {
                        composer.V(683401487)
                        val color = AppColors.button
                        val buttonModifier = androidx.compose.foundation.layout.a_2.f(base, 30f)
                        var onClick = composer.K()
                        if (onClick === empty) {
                            // ToggleLambda(10, expanded) is built only when the stored value is
                            // still the sentinel, and is then handed to f0.
                            onClick = ToggleLambda(10, expanded)
                            composer.f0(onClick)
                        }
                        // The content is a ContentLambda with tag 3 built from the same options
                        // and selectedSort, so the caption always reflects the current choice.
                        ColoredButton(
                            onClick as () -> Unit, buttonModifier, color, null, false, false,
                            t0.b_2.c(6265893, ContentLambda(options, 3, selectedSort), composer), composer, 1573302, 56
                        )
                        composer.p(false)
                    } else {
                        composer.V(1961723837)
                        // The buttons in the expanded row are spaced with the 6f value passed to
                        // z.i_2.g.
                        val rowPolicy = z.c0_2.a(z.i_2.g(6f), b_2.s, composer, 6)
                        val hash = composer.P
                        val localMap = composer.m()
                        val materialized = x0.a_2.c(composer, base)
                        val nodeFactory = w1.f_2.b
                        composer.Z()
                        if (composer.O) {
                            composer.l(nodeFactory)
                        } else {
                            composer.i0()
                        }
                        l0.d_2.T(w1.f_2.e, rowPolicy, composer)
                        l0.d_2.T(w1.f_2.d, localMap, composer)
                        val setHash = w1.f_2.f
                        if (composer.O || composer.K() != hash) {
                            s.a_2.l(hash, composer, hash, setHash)
                        }
                        l0.d_2.T(w1.f_2.c, materialized, composer)
                        composer.V(1123340495)
                        options.forEachIndexed { index, option ->
                            val key = option.first
                            val labelRes = option.second
                            // Only the option whose key equals selectedSort's value gets
                            // AppColors.accent; because the four keys are distinct, at most one
                            // button is marked.
                            val color = if (key == selectedSort.value) AppColors.accent else AppColors.button
                            var buttonModifier = androidx.compose.foundation.layout.a_2.f(base, 30f)
                            // The first option receives the initial focus.
                            if (index == 0) {
                                buttonModifier = androidx.compose.ui.focus.a_2.b(buttonModifier, focusRequester)
                            }
                            // f(key) is called for every option, and a new SelectLambda(key, 4,
                            // expanded) is built when it returns true or the stored value is the
                            // sentinel.
                            val keyChanged = composer.f(key)
                            var onClick = composer.K()
                            if (keyChanged || onClick === empty) {
                                onClick = SelectLambda(key, 4, expanded)
                                composer.f0(onClick)
                            }
                            ColoredButton(
                                onClick as () -> Unit, buttonModifier, color, null, false, false,
                                t0.b_2.c(959154491, SortOptionLabel(labelRes, key, selectedSort), composer), composer, 1572864, 56
                            )
                        }
                        // This p(false) closes V(1123340495), which was opened before the loop.
                        composer.p(false)
                        var effect = composer.K()
                        if (effect === empty) {
                            // FocusEffect wraps the same focusRequester attached to the first
                            // option. It is built only on a sentinel read and is passed to
                            // l0.d_2.e with Unit as the key.
                            effect = FocusEffect(focusRequester, null, 9)
                            composer.f0(effect)
                        }
                        l0.d_2.e(effect as Function2<*, *, *>, Unit, composer)
                        // p(true) closes the row opened by Z(), and p(false) closes V(1961723837).
                        composer.p(true)
                        composer.p(false)
                    }
                }
            }
            3 -> {
                val options = arg as List<Pair<String, Int>>
                val selectedSort: State<String> = extra as MutableState<String>
                val composer = composerArg as l0.p_2
                // This is the shared skip test written in negated form, so the drawing comes first
                // and P() sits in the else branch.
                if (((changed as Int) and 3) != 2 || !composer.B()) {
                    val padding = 14f
                    val boxModifier = androidx.compose.foundation.layout.a_2.f(
                        androidx.compose.foundation.layout.a_2.j(Modifier, padding, 0.0f, 2), 30f
                    )
                    val boxPolicy = z.n_2.e(b_2.n, false)
                    val hash = composer.P
                    val localMap = composer.m()
                    val materialized = x0.a_2.c(composer, boxModifier)
                    val nodeFactory = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, boxPolicy, composer)
                    l0.d_2.T(w1.f_2.d, localMap, composer)
                    val setHash = w1.f_2.f
                    if (composer.O || composer.K() != hash) {
                        s.a_2.l(hash, composer, hash, setHash)
                    }
                    l0.d_2.T(w1.f_2.c, materialized, composer)
                    val sortBy = j9.d_2.O(R.string.sort_by, composer)
                    // A value that matches no option, or an empty list, falls back to the
                    // sort_default label.
                    val selected = options.firstOrNull { it.first == selectedSort.value }
                    s6.i0_2.b(
                        sortBy + ": " + j9.d_2.O(selected?.second ?: R.string.sort_default, composer) + "  \u25be",
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, AppTypography.caption, composer, 0, 1572864, 65534
                    )
                    composer.p(true)
                } else {
                    composer.P()
                }
            }
            4 -> {
                // extra is only tested for null: any value switches the text colour to
                // AppColors.highlight, while null keeps AppColors.text.
                val highlight = extra as e1.u_2?
                val label = arg as String
                val composer = composerArg as l0.p_2
                if (((changed as Int) and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    // Uses the same box steps as tag 3, but with 22f and 48f in place of 14f and
                    // 30f.
                    val padding = 22f
                    val boxModifier = androidx.compose.foundation.layout.a_2.f(
                        androidx.compose.foundation.layout.a_2.j(Modifier, padding, 0.0f, 2), 48f
                    )
                    val boxPolicy = z.n_2.e(b_2.n, false)
                    val hash = composer.P
                    val localMap = composer.m()
                    val materialized = x0.a_2.c(composer, boxModifier)
                    val nodeFactory = w1.f_2.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.i0()
                    }
                    l0.d_2.T(w1.f_2.e, boxPolicy, composer)
                    l0.d_2.T(w1.f_2.d, localMap, composer)
                    val setHash = w1.f_2.f
                    if (composer.O || composer.K() != hash) {
                        s.a_2.l(hash, composer, hash, setHash)
                    }
                    l0.d_2.T(w1.f_2.c, materialized, composer)
                    val style = AppTypography.body
                    s6.i0_2.b(
                        label, null, if (highlight != null) AppColors.highlight else AppColors.text, 0L, 0L, null, 0L, 0,
                        false, 0, 0, null, style, composer, 0, 1572864, 65530
                    )
                    composer.p(true)
                }
            }
            5 -> {
                val items = arg as List<*>
                val modifier = extra as Modifier
                val composer = composerArg as l0.p_2
                changed as Int
                // changed is only cast; ListRow always receives l0.d_2.W(1), while TitleText in
                // tag 6 receives l0.d_2.W(49).
                ListRow(items, modifier, composer, l0.d_2.W(1))
            }
            6 -> {
                val text = arg as String
                val modifier = extra as Modifier
                val composer = composerArg as l0.p_2
                changed as Int
                TitleText(text, modifier, composer, l0.d_2.W(49))
            }
            else -> {
                // Every tag other than 0 to 6 lands here, where arg must be a k6.e0_2 and extra a
                // one-argument function that is passed on unchanged.
                val controller = arg as k6.e0_2
                val onNavigate = extra as Function1<*, *>
                val composer = composerArg as l0.p_2
                if (((changed as Int) and 3) == 2 && composer.B()) {
                    composer.P()
                } else {
                    val title = j9.d_2.O(R.string.nav_adult, composer)
                    // ControllerAction(controller, 23) is built again when h(controller) returns
                    // true or the stored value is the sentinel.
                    val controllerChanged = composer.h(controller)
                    var onClick = composer.K()
                    val empty = l0.l_2.a
                    if (controllerChanged || onClick === empty) {
                        onClick = ControllerAction(controller, 23)
                        composer.f0(onClick)
                    }
                    val clickAction = onClick as () -> Unit
                    var secondaryAction = composer.K()
                    if (secondaryAction === empty) {
                        // StaticAction(7) takes no captured input, so it is built only when the
                        // stored value is the sentinel.
                        secondaryAction = StaticAction(7)
                        composer.f0(secondaryAction)
                    }
                    // "adult" is passed as the first argument, alongside the nav_adult title and
                    // both click lambdas.
                    NavigationItem("adult", title, clickAction, secondaryAction as () -> Unit, onNavigate, composer, 3078)
                }
            }
        }
        // Every tag ends here, so invoke always returns Unit.
        return Unit
    }
}
