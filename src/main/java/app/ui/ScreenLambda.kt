/*
 * Implements a two-argument function object whose integer arity selects one of many unrelated
 * bodies: Compose content lambdas taking a Composer and changed flags, list key builders taking an
 * index and an item, and two fold steps over coroutine context elements. A caller builds an
 * instance with a fixed arity and may invoke it any number of times. Calls share no state beyond
 * the module-level values read at the top of invoke. Content branches either call a named
 * composable or emit one layout node by driving the Composer directly. The file-level suppression
 * lets the code reach members not otherwise visible here, such as CombinedContext and the Composer
 * node helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui

import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import app.browse.showSettingsScreen
import e1.u_2
import app.ui2.ComposeComponents
import app.navigation.AppComposables
import ha.AppColors
import ha.AppTypography
import j9.CommonUi
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import q9.ThemedContent
import tv.milanex.R
import tv.milanex.core.content.CastMember
import tv.milanex.core.content.Category
import tv.milanex.core.content.Channel
import tv.milanex.core.content.VodItem
import app.home.HomeScreenKt

// Dispatches the screen's composable content lambdas and key builders by index.
class ScreenLambda(
    @JvmField val arity: Int,
) : (Any?, Any?) -> Any? {
    /**
     * The first argument is discarded and only arity is stored, so two instances built with the
     * same arity behave identically whatever that first value was.
     */
    constructor(ignored: Int, arity: Int) : this(arity)

    /**
     * Each branch casts p1 and p2 to the types it expects, so arguments of the wrong shape for the
     * arity fail with ClassCastException instead of yielding a default. Composable branches return
     * Unit, key branches return an id or a string, branch 2 returns a CoroutineContext and branch
     * 1 returns a String.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // These values are read on every call, whichever branch runs. fillWidth is used only by
        // branches 6 and 3, and fillSize by the other node-emitting branches. modifier, the empty
        // Modifier companion, starts the chains in branches 21 and 20.
        val fillWidth = androidx.compose.foundation.layout.a_2.b
        val modifier = Modifier
        val fillSize = androidx.compose.foundation.layout.a_2.c
        // Arity works as a branch selector, not an argument count, since every branch takes
        // exactly two arguments. Any value without its own branch falls to the final else and is
        // treated as a channel key builder.
        return when (arity) {
            14 -> {
                val composer = p1 as Composer
                // The Int is cast only so that a wrong type fails. Its value is ignored, and the
                // caller's flags are replaced by updateChangedFlags(1); branches 15, 24, 23 and 5
                // repeat this shape, while branch 17 passes 7 instead.
                p2 as Int

                ComposeComponents.showClock(updateChangedFlags(1), composer)

                Unit
            }

            // Same shape as branch 14, aimed at AppComposables.Content; branch 18 calls the same
            // composable but adds a skip check and passes flags 0.
            15 -> {
                val composer = p1 as Composer
                p2 as Int

                AppComposables.Content(updateChangedFlags(1), composer)

                Unit
            }

            18 -> {
                val composer = p1 as Composer

                // The group is skipped, keeping its earlier output, only when the low two bits of
                // the flags equal 2 and the composer reports it may skip. For example, flags 6
                // give 6 and 3 = 2 and can skip, while flags 3 or 1 never skip. Every branch below
                // with this test follows the same rule.
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    AppComposables.Content(0, composer)
                }

                Unit
            }

            // In this key builder the index in p1 is cast and ignored, and the VodItem id alone is
            // the key, so two items with equal ids produce equal keys.
            28 -> {
                p1 as Int
                val item = p2 as VodItem

                item.id
            }

            // Returns the channel id unchanged; the else branch does the same, so unknown arities
            // build the same keys as this one.
            27 -> {
                p1 as Int
                val channel = p2 as Channel

                channel.id
            }

            // Returns the category id as the key; branch 10 is identical.
            26 -> {
                p1 as Int
                val category = p2 as Category

                category.id
            }

            // Prefixes the channel id with the letter l, so a channel with id 42 yields "l42" here
            // but 42 from branch 27. The two builders therefore give different keys for the same
            // channel.
            25 -> {
                p1 as Int
                val channel = p2 as Channel

                "l" + channel.id
            }

            24 -> {
                val composer = p1 as Composer
                p2 as Int

                HomeScreenKt.DeviceStatus(updateChangedFlags(1), composer)

                Unit
            }

            // Identical to branch 24: both call DeviceStatus with the same replaced flags.
            23 -> {
                val composer = p1 as Composer
                p2 as Int

                HomeScreenKt.DeviceStatus(updateChangedFlags(1), composer)

                Unit
            }

            22 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // padded is fillSize passed through a_2.h with 16f; materializeModifier turns
                    // it into the modifier stored on the node below.
                    val padded = androidx.compose.foundation.layout.a_2.h(fillSize, 16f)
                    // Unlike every other node branch, this one takes its measure policy from
                    // z.q_2.a instead of maybeCachedBoxMeasurePolicy.
                    val measurePolicy = z.q_2.a(z.i_2.d, x0.b_2.u, composer, 6)
                    // The key hash and composition-local map are captured before
                    // startReusableNode, while the composer still sits at the enclosing group, and
                    // are then written onto the node.
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(padded)
                    // startReusableNode must be balanced by endNode below. A node is created only
                    // while the composer is inserting; on later passes the existing node in this
                    // slot is reused through useNode.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // Each Updater.set applies its value to the node only when the node is new or
                    // the value differs from the one remembered last time, so a recomposition with
                    // unchanged values does no node work.
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    // Everything emitted before endNode becomes a child of this node: first
                    // LiveBadge with the localized badge text, then the nav_live label in
                    // AppTypography.liveLabel.
                    HomeScreenKt.LiveBadge(CommonUi.stringResource(R.string.live_badge, composer), composer, 0)
                    s6.i0_2.b(
                        CommonUi.stringResource(R.string.nav_live, composer), null, 0L, 0L, 0L, null, 0L, 0, false,
                        0, 0, null, AppTypography.liveLabel, composer, 0, 0, 65534,
                    )
                    // Closes the node opened above; without it, later emissions would nest inside
                    // this node.
                    composer.endNode()
                }

                Unit
            }

            21 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Emits a single localized text with no wrapping node, its modifier built by
                    // chaining modifier through a_2.i with 12f and 5.
                    val text = CommonUi.stringResource(R.string.nav_settings, composer)
                    val style = AppTypography.navLabel
                    s6.i0_2.b(
                        text, androidx.compose.foundation.layout.a_2.i(modifier, 12f, 5), 0L, 0L, 0L, null, 0L, 0,
                        false, 0, 0, null, style, composer, 48, 0, 65532,
                    )
                }

                Unit
            }

            20 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Same as branch 21 except for the nav_search label.
                    val text = CommonUi.stringResource(R.string.nav_search, composer)
                    val style = AppTypography.navLabel
                    s6.i0_2.b(
                        text, androidx.compose.foundation.layout.a_2.i(modifier, 12f, 5), 0L, 0L, 0L, null, 0L, 0,
                        false, 0, 0, null, style, composer, 48, 0, 65532,
                    )
                }

                Unit
            }

            19 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Calls Spinner with a constant 6 behind a skip check, whereas branch 17 calls
                    // it unconditionally with updateChangedFlags(7).
                    CommonUi.Spinner(6, composer)
                }

                Unit
            }

            17 -> {
                val composer = p1 as Composer
                p2 as Int

                CommonUi.Spinner(updateChangedFlags(7), composer)

                Unit
            }

            16 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Passes the value derived from AppColors.contentColor, wrapped by u_2 and
                    // contentColorLocal.a, together with ThemedContent.content, to l0.d_2.a.
                    val contentColorLocal = s6.l_2.a
                    val color = AppColors.contentColor
                    l0.d_2.a(contentColorLocal.a(u_2(color)), ThemedContent.content, composer, 8)
                }

                Unit
            }

            13 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Opens a node over fillSize, using the same open, set and close sequence as
                    // branch 22, holding only the Settings icon sized by a_2.m(18f); branch 12
                    // differs only in using the Search icon.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(fillSize)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    s6.p_2.b(
                        Icons.Filled.Settings, androidx.compose.foundation.layout.a_2.m(18f), 0L, composer, 432, 8,
                    )
                    composer.endNode()
                }

                Unit
            }

            12 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Same node sequence as branch 13, with Icons.Filled.Search as the only child.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(fillSize)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    s6.p_2.b(
                        Icons.Filled.Search, androidx.compose.foundation.layout.a_2.m(18f), 0L, composer, 432, 8,
                    )
                    composer.endNode()
                }

                Unit
            }

            11 -> {
                val composer = p1 as Composer

                // Only the skip check runs. When not skipping, the branch emits nothing, so
                // composing it adds no UI.
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                }

                Unit
            }

            10 -> {
                p1 as Int
                val category = p2 as Category

                // Duplicate of branch 26: the category id is the key and the index is ignored.
                category.id
            }

            9 -> {
                val index = p1 as Int
                val member = p2 as CastMember

                // Combining the index with the name keeps cast members that share a name apart.
                // Two entries named Ann at positions 0 and 2 give "0|Ann" and "2|Ann", and a null
                // name yields the text null after the bar.
                index.toString() + "|" + member.name
            }

            8 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Node over fillSize whose only child is the live_add_playlist label in
                    // AppTypography.label.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(fillSize)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    s6.i0_2.b(
                        CommonUi.stringResource(R.string.live_add_playlist, composer), null, 0L, 0L, 0L, null, 0L, 0,
                        false, 0, 0, null, AppTypography.label, composer, 0, 1572864, 65534,
                    )
                    composer.endNode()
                }

                Unit
            }

            7 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Same as branch 8 but the label is the retry string.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(fillSize)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    s6.i0_2.b(
                        CommonUi.stringResource(R.string.retry, composer), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        null, AppTypography.label, composer, 0, 1572864, 65534,
                    )
                    composer.endNode()
                }

                Unit
            }

            6 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Uses fillWidth rather than fillSize, passed through a_2.j with 18f, 0.0f and
                    // 2, as the node's modifier.
                    val padded = androidx.compose.foundation.layout.a_2.j(fillWidth, 18f, 0.0f, 2)
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(padded)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    // The localized back label is prefixed with the escaped character and two
                    // spaces before being rendered.
                    s6.i0_2.b(
                        "\u2190  " + CommonUi.stringResource(R.string.back, composer), null, 0L, 0L, 0L, null, 0L, 0,
                        false, 0, 0, null, AppTypography.label, composer, 0, 1572864, 65534,
                    )
                    composer.endNode()
                }

                Unit
            }

            5 -> {
                val composer = p1 as Composer
                p2 as Int

                // Calls showSettingsScreen with replaced flags, ignoring the caller's Int as in
                // branch 14.
                showSettingsScreen(updateChangedFlags(1), composer)

                Unit
            }

            4 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // fillSize through a_2.j with 20f; the upd_install label is drawn in
                    // AppColors.labelColor rather than the style's own color.
                    val padded = androidx.compose.foundation.layout.a_2.j(fillSize, 20f, 0.0f, 2)
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(padded)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    val text = CommonUi.stringResource(R.string.upd_install, composer)
                    val style = AppTypography.label
                    s6.i0_2.b(
                        text, null, AppColors.labelColor, 0L, 0L, null, 0L, 0, false, 0, 0, null, style, composer,
                        0, 0, 65530,
                    )
                    composer.endNode()
                }

                Unit
            }

            3 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Same shape as branch 4 but over fillWidth with 24f and the settings_playlist
                    // label.
                    val padded = androidx.compose.foundation.layout.a_2.j(fillWidth, 24f, 0.0f, 2)
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(padded)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    val text = CommonUi.stringResource(R.string.settings_playlist, composer)
                    val style = AppTypography.label
                    s6.i0_2.b(
                        text, null, AppColors.labelColor, 0L, 0L, null, 0L, 0, false, 0, 0, null, style, composer,
                        0, 0, 65530,
                    )
                    composer.endNode()
                }

                Unit
            }

            2 -> {
                val acc = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element

                // Removing the incoming element's key first means an element with the same key is
                // replaced, not duplicated. Folding B into a context holding A and an older B
                // leaves A before B is added.
                val removed =
                    acc.minusKey(element.key)

                // If nothing remains, the element itself is the result, with no CombinedContext
                // wrapper; folding A into a context holding only an older A returns the new A.
                if (removed === EmptyCoroutineContext) {
                    element
                } else {
                    val interceptor =
                        removed[ContinuationInterceptor]

                    // With no interceptor present, the element is simply wrapped outside whatever
                    // remains.
                    if (interceptor == null) {
                        CombinedContext(
                            left = removed,
                            element = element,
                        )
                    } else {
                        // An existing interceptor is pulled out and re-added last so it stays the
                        // outermost element. CombinedContext lookups check the outer element
                        // first, so the interceptor is found in one step.
                        val left =
                            removed.minusKey(ContinuationInterceptor)

                        if (left === EmptyCoroutineContext) {
                            CombinedContext(
                                left = element,
                                element = interceptor,
                            )
                        } else {
                            CombinedContext(
                                left =
                                    CombinedContext(
                                        left = left,
                                        element = element,
                                    ),
                                element = interceptor,
                            )
                        }
                    }
                }
            }

            1 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element

                // The first element has no accumulated text, so it is written without a separator;
                // folding B after "A" then gives "A, B", and folding C gives "A, B, C".
                if (acc.isEmpty()) {
                    element.toString()
                } else {
                    val stringBuilder =
                        StringBuilder(acc)

                    stringBuilder.append(", ")
                    stringBuilder.append(element)

                    val string =
                        stringBuilder.toString()

                    string
                }
            }

            0 -> {
                val composer = p1 as Composer

                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Node over fillSize whose only child is the save label in
                    // AppColors.labelColor, passing flag words that differ from those of branches
                    // 4 and 3.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(x0.b_2.n, false)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(fillSize)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    val text = CommonUi.stringResource(R.string.save, composer)
                    val style = AppTypography.label
                    s6.i0_2.b(
                        text, null, AppColors.labelColor, 0L, 0L, null, 0L, 0, false, 0, 0, null, style, composer,
                        384, 1572864, 65530,
                    )
                    composer.endNode()
                }

                Unit
            }

            else -> {
                // Any arity without its own branch, such as 29 or a negative number, lands here
                // and returns the channel id, exactly like branch 27.
                p1 as Int
                val channel = p2 as Channel

                channel.id
            }
        }
    }
}
