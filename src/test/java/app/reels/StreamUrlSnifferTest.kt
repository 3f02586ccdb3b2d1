/*
 * The sniffer's rules: which URLs it keeps, and which of several copies of one video.
 */
package app.reels

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import prefs.AppPrefs
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class StreamUrlSnifferTest {
    /** MilaNexApp starts with every test and fills the process-wide settings store. */
    @After fun newInstall() { AppPrefs.appContext = null }

    private val sniffer = StreamUrlSniffer(ApplicationProvider.getApplicationContext())

    /** .mp4/.webm/.m3u8 in any case and with any query are kept; ads, previews and other files not. */
    @Test fun keepsVideosThatAreNotAds() {
        listOf(
            "https://cdn.site.example/v/CLIP.MP4?sig=1",
            "https://cdn.site.example/v/b.webm",
            "https://cdn.site.example/hls/c/index.m3u8",
            "https://cdn.site.example/v/poster.jpg",
            "https://static.exoclick.com/v/d.mp4",
            "https://cdn.site.example/ads/promo.mp4",
            "https://cdn.site.example/v/e_preview.mp4",
            "https://cdn.site.example/v/f.mp4?ref=vast",
        ).forEach(sniffer::recordUrl)
        assertEquals(
            setOf("https://cdn.site.example/v/CLIP.MP4?sig=1", "https://cdn.site.example/v/b.webm", "https://cdn.site.example/hls/c/index.m3u8"),
            sniffer.urlsByKey.values.toSet(),
        )
    }

    /**
     * Copies of one video on other hosts and in other qualities share a key; the best (1080p) stays.
     * A manifest name repeated within 2.5 s is dropped, later it counts again.
     */
    @Test fun keepsTheBestCopyOfEachVideo() {
        sniffer.recordUrl("https://a.example/v/clip_480p.mp4")
        sniffer.recordUrl("https://b.example/v/clip_1080p.mp4?t=1")
        sniffer.recordUrl("https://a.example/v/clip_720p.mp4")
        sniffer.recordUrl("https://a.example/v/clip_2160p.mp4")
        assertEquals(listOf("https://b.example/v/clip_1080p.mp4?t=1"), sniffer.urlsByKey.values.toList())

        sniffer.recordUrl("https://a.example/s1/index.m3u8")
        sniffer.recordUrl("https://a.example/s2/index.m3u8")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        sniffer.recordUrl("https://a.example/s3/index.m3u8")
        assertEquals(
            setOf("https://b.example/v/clip_1080p.mp4?t=1", "https://a.example/s1/index.m3u8", "https://a.example/s3/index.m3u8"),
            sniffer.urlsByKey.values.toSet(),
        )
    }
}
