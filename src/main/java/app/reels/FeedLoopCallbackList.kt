/*
 * Mode 1 of FeedLoopCallback, moved out of the program file: a lowered LazyList builder for the
 * live channel list (the LazyColumn content of LiveTvScreens' channel column). It needs the
 * channel list's lowered pieces (ChannelItemContent, OptionLambda, ListItemAccessor,
 * LazyItemsFunction), so it stays out of the build as the twin of that list's item builder. The
 * lines below are FeedLoopCallback's mode 1 branch and body, unchanged.
 */
package app.reels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import app.browse.ListItemAccessor
import app.catalog.ChannelItemContent
import app.catalog.OptionLambda
import app.lists.LazyItemsFunction
import c1.o_2
import android.content.Context

// in FeedLoopCallback.invoke:
//     else -> showItems(p1 as LazyListScope)

    /** Adds one lazy item per entry of [ref]. */
    @Suppress("UNCHECKED_CAST")
    private fun showItems(scope: LazyListScope) {
        // The same list instance feeds the item count, the key function, the accessor and the item
        // content, so all of them index one list.
        val list = ref as List<*>
        val keyOf = OptionLambda(3)
        val content = ChannelItemContent(
            list,
            seenUrls as HashSet<*>,
            lazyState as o_2,
            callback as (Any?) -> Any?,
            appContext as Context,
            loadingFlag as MutableState<*>,
            list,
            sizeState as State<*>,
            actionHolder as () -> Any?,
            enabledFlag as MutableState<*>,
        )
        // The list size is read once here, so the item count is fixed for this composition of the
        // scope.
        scope.items(
            list.size,
            LazyItemsFunction(keyOf, 24, list),
            ListItemAccessor(12, list),
            composableLambdaInstance(-1091073711, true, content) as (@Composable LazyItemScope.(Int) -> Unit),
        )
    }
