/*
 * Bundles several unrelated one-argument callbacks into one class. The kind value selects the
 * behaviour, and first, second and the argument are cast to whatever that kind needs. Kinds 0 to 5
 * return from inside the when: they fill a lazy grid, draw the cursor outline, conditionally call
 * s8.b0_2.o, build an x0_2, register navigation routes or create a ContentQuery. Any other kind
 * falls through to a VodItem visibility test that returns a Boolean. A wrong type for first,
 * second or p throws at that kind's cast.
 */
package app.browse

import android.content.Context
import android.graphics.Path
import app.cursor.CursorStates
import app.display.DisplayController
import app.graph.CallbackRouteContent
import app.graph.RouteContent
import app.graph.StaticRoutes
import c0.x0_2
import l0.k2_2
import l0.z0_2
import tv.milanex.core.content.ContentFilter
import tv.milanex.core.content.ContentQuery
import tv.milanex.core.content.VodItem
import java.util.HashSet

/**
 * first and second are untyped, so their meaning depends entirely on kind. A mismatched pair is
 * only detected when invoke runs.
 */
public final class NavGraphLambda public constructor(
    @JvmField public val first: Any?,
    @JvmField public val kind: Int,
    @JvmField public val second: Any?,
) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    public override operator fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                val items = (first as List<*>)
                val itemParam = (second as c1.o_2)
                val `$this$LazyVerticalGrid` = (p as b0.j_2)
                // An empty list gives a count of 0. The keys from ListItemAccessor(1, items) and
                // the cells from ItemRenderLambda both read the same list.
                val size: Int = items.size
                val keys = ListItemAccessor(1, items)
                val render = ItemRenderLambda(items, itemParam, 0)
                val content = t0.a_2(1229287273, render, true)
                `$this$LazyVerticalGrid`.f.b(size, b0.h_2(null, b0.i_2.l, keys, content))
                return Unit
            }
            1 -> {
                // Draws the pointer cursor at the current position
                val cursorX: k2_2<Float> = (first as z0_2<Float>)
                val cursorY = (second as z0_2<Float>)
                val `$this$Canvas` = (p as g1.d_2)
                val path: e1.j_2 = e1.p_2.h()
                val startX: Float = cursorX.value
                val startY: Float = CursorStates.read(cursorY)
                val handle: Path = path.a
                // Vertices are offsets from the cursor. If cursorX is 100 and both y reads give
                // 200, the outline runs through (100, 200), (100, 246), (112, 235), (121, 254),
                // (129, 250), (120, 232) and (135, 232), and close() then joins it back to the
                // start.
                handle.moveTo(startX, startY)
                path.c(cursorX.value, (cursorY.value + 46.0f))
                path.c((cursorX.value + 12.0f), (cursorY.value + 35.0f))
                path.c((cursorX.value + 21.0f), (cursorY.value + 54.0f))
                path.c((cursorX.value + 29.0f), (cursorY.value + 50.0f))
                path.c((cursorX.value + 20.0f), (cursorY.value + 32.0f))
                path.c((cursorX.value + 35.0f), (cursorY.value + 32.0f))
                handle.close()
                val fill: Long = e1.u_2.c
                // The path is drawn twice: first with fill, then with e1.u_2.b and a g1.g_2 built
                // from 3.0f. The final r call is anchored at the raw cursor position, not at the
                // path's offsets.
                g1.d_2.H(`$this$Canvas`, path, fill, null, 60)
                g1.d_2.H(`$this$Canvas`, path, e1.u_2.b, g1.g_2(3.0f, 0.0f, 0, 0, 30), 52)
                `$this$Canvas`.r(
                    6.0f, e1.u_2.c(fill, 0.25f),
                    android.support.v4.media.session.b_2.g(cursorX.value, cursorY.value)
                )
                return Unit
            }
            2 -> {
                val scope = (first as x8.d_2)
                val target = (second as a0.e0_2)
                val state = (p as c1.r_2)
                // Nothing happens unless state.a() is true, and the call to s8.b0_2.o is the only
                // effect.
                if (state.a()) {
                    s8.b0_2.o(scope, null, a0.c0_2(target, null, 3), 3)
                }
                return Unit
            }
            3 -> {
                val context = (first as Context)
                val controller = (second as DisplayController)
                // This cast only checks p's type, and p is not otherwise used.
                p as l0.g0_2
                return x0_2(context, 1, controller)
            }
            4 -> {
                // Navigation destinations
                val navController = (first as k6.e0_2)
                val callback = (second as Function1<Any?, Any?>)
                val builder = (p as k6.c0_2)
                // Most routes get their own RouteContent, and the kind numbers do not follow route
                // order: welcome uses 11, home uses 5 and vod_player uses 0. language, update,
                // hide/{kind} and catchup reuse shared StaticRoutes values. live, free, adult,
                // movies and series get a CallbackRouteContent with the shared callback and
                // indices 0 to 4.
                val welcome = RouteContent(navController, 11)
                a.a_2.s(builder, "welcome", null, t0.a_2(275822950, welcome, true), 254)
                val home = RouteContent(navController, 5)
                a.a_2.s(builder, "home", null, t0.a_2(-754741489, home, true), 254)
                val settings = RouteContent(navController, 6)
                a.a_2.s(builder, "settings", null, t0.a_2(-519063314, settings, true), 254)
                a.a_2.s(builder, "language", null, StaticRoutes.language, 254)
                a.a_2.s(builder, "update", null, StaticRoutes.update, 254)
                val device = RouteContent(navController, 7)
                a.a_2.s(builder, "device", null, t0.a_2(187971211, device, true), 254)
                a.a_2.s(builder, "hide/{kind}", null, StaticRoutes.hide, 254)
                val parental = RouteContent(navController, 8)
                a.a_2.s(builder, "parental", null, t0.a_2(659327561, parental, true), 254)
                val playlist = RouteContent(navController, 9)
                a.a_2.s(builder, "playlist", null, t0.a_2(895005736, playlist, true), 254)
                val live = CallbackRouteContent(navController, callback, 0)
                a.a_2.s(builder, "live", null, t0.a_2(1130683911, live, true), 254)
                val free = CallbackRouteContent(navController, callback, 1)
                a.a_2.s(builder, "free", null, t0.a_2(633796763, free, true), 254)
                val adult = CallbackRouteContent(navController, callback, 2)
                a.a_2.s(builder, "adult", null, t0.a_2(869474938, adult, true), 254)
                val player = RouteContent(navController, 10)
                a.a_2.s(builder, "player", null, t0.a_2(1105153113, player, true), 254)
                val movies = CallbackRouteContent(navController, callback, 3)
                a.a_2.s(builder, "movies", null, t0.a_2(1340831288, movies, true), 254)
                val series = CallbackRouteContent(navController, callback, 4)
                a.a_2.s(builder, "series", null, t0.a_2(1576509463, series, true), 254)
                val vodDetail = RouteContent(navController, 12)
                a.a_2.s(builder, "vod_detail", null, t0.a_2(1812187638, vodDetail, true), 254)
                val vodPlayer = RouteContent(navController, 0)
                a.a_2.s(builder, "vod_player", null, t0.a_2(2047865813, vodPlayer, true), 254)
                a.a_2.s(builder, "catchup", null, StaticRoutes.catchup, 254)
                val favorites = RouteContent(navController, 1)
                a.a_2.s(builder, "favorites", null, t0.a_2(-1775745133, favorites, true), 254)
                val guide = RouteContent(navController, 2)
                a.a_2.s(builder, "guide", null, t0.a_2(-1540066958, guide, true), 254)
                // Only site and search declare an argument, each through k6.f_2.e with a
                // RouteLambda that sets the argument's fields. These two registrations pass 252
                // where every other route passes 254.
                val siteArguments = r2.l_2.v(k6.f_2.e("u", RouteLambda(3)))
                val site = RouteContent(navController, 3)
                a.a_2.s(builder, "site?u={u}", siteArguments, t0.a_2(-650114404, site, true), 252)
                val searchArguments = r2.l_2.v(k6.f_2.e("scope", RouteLambda(4)))
                val search = RouteContent(navController, 4)
                a.a_2.s(builder, "search?scope={scope}", searchArguments, t0.a_2(-414436229, search, true), 252)
                return Unit
            }
            5 -> {
                val text = (first as String)
                val replacement = (second as String)
                // Both strings are passed through unchanged, and p must be a q8.i_2.
                return ContentQuery.create((p as q8.i_2), text, replacement)
            }
        }
        // Visible unless hidden, excluded or restricted
        val hidden = (first as HashSet<Any?>)
        val excluded = (second as Set<*>)
        val item = (p as VodItem)
        var visible = false
        // The checks short-circuit, so ContentFilter.isBlocked is called only when categoryId is
        // in neither set. An item whose categoryId is in excluded returns false without its title
        // being examined.
        if (!hidden.contains(item.categoryId) && !excluded.contains(item.categoryId)) {
            if (!ContentFilter.isBlocked(item.title)) {
                visible = true
            }
        }
        return visible
    }
}
