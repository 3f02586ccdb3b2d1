/*
 * VOD catalogs (J8a) as home and the VOD screens load them: movies and series from an Xtream
 * account and from an M3U playlist's VOD entries, the disk cache a later start reads, and the
 * details with episodes by season.
 */
package tv.milanex.core.content

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.provider.ProviderServer
import tv.milanex.core.content.ContentTestSupport.ctx

@RunWith(AndroidJUnit4::class)
class VodRepositoryTest {
    private lateinit var provider: ProviderServer
    private val base get() = provider.baseUrl()

    @Before fun start() { provider = ContentTestSupport.provider() }
    @After fun stop() = ContentTestSupport.done(provider)

    private fun catalog(type: ContentType): VodCatalog {
        runBlocking { VodRepository.load(ctx, type) }
        return (VodRepository.flowFor(type).value as CatalogReady).catalog
    }

    private fun episodes(item: VodItem) =
        runBlocking { VodRepository.details(ctx, item) }!!.episodes.map { "${it.season}x${it.number} ${it.url.substringAfterLast('/')}" }

    @Test fun xtreamMoviesSeriesAndDetails() {
        ContentUtils.saveSource(ctx, XtreamSource(base, "demo", "demo"))
        val movies = catalog(ContentType.VOD)
        assertEquals(listOf("Action", "Drama"), movies.categories.map { it.name })
        val movie = movies.items.first()
        assertEquals(listOf("x:v:201", "Color Bars Strike Back", "x:VOD:10", "7.4", "$base/movie/demo/demo/201.mp4"),
            listOf(movie.id, movie.name, movie.categoryId, movie.rating, movie.url))
        assertEquals(5, movies.items.size)
        val details = runBlocking { VodRepository.details(ctx, movie) }!!
        assertEquals(listOf("A lone test card fights its way across a broken broadcast grid.", "Carla Demo", "Action"),
            listOf(details.plot, details.director, details.genre))

        val show = catalog(ContentType.SERIES).items.single()
        assertEquals("x:s:301" to "The Test Pattern", show.id to show.name)
        assertEquals(listOf("1x1 3011.mp4", "1x2 3012.mp4", "2x1 3021.mp4", "2x2 3022.mp4"), episodes(show))

        // A later start reads the catalog from disk, with the provider gone.
        VodRepository.reset()
        provider.stop()
        assertEquals(movies, catalog(ContentType.VOD))
    }

    @Test fun m3uMoviesAndEpisodesGroupedIntoShows() {
        ContentUtils.saveSource(ctx, M3uSource("$base/get.php?username=demo&password=demo&type=m3u_plus&output=ts"))
        val movies = catalog(ContentType.VOD)
        assertEquals(listOf("Color Bars Strike Back", "Sine Wave Run", "Keyframe Heist", "The Quiet Buffer", "Letters to the Encoder"),
            movies.items.map { it.name })
        val show = catalog(ContentType.SERIES).items.single()
        assertEquals("The Test Pattern", show.name)
        assertEquals(listOf("1x1 3011.mp4", "1x2 3012.mp4", "2x1 3021.mp4", "2x2 3022.mp4"), episodes(show))
    }
}
