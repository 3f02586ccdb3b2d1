/*
 * The parental settings' rules: the session length steps through every time, 15, 60 minutes and
 * once per start, wrapping round, and an unknown length starts again at every time; a new PIN
 * opens a session and turning adult content off closes it.
 */
package tv.milanex.core.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ParentalSessionTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun sessionLengthCyclesAndAdultOffLocks() {
        ParentalControl.resetSession()
        assertEquals(listOf(15, 60, -1, 0, 0), listOf(0, 15, 60, -1, 42).map { ParentalControl.nextSessionMinutes(ctx, it) })
        assertEquals(0, ParentalControl.sessionMinutes(ctx))
        assertFalse(ParentalControl.pinFlow.value)

        ParentalControl.setPin(ctx, "2468")
        assertTrue(ParentalControl.pinFlow.value && ParentalControl.hasPin(ctx))
        ParentalControl.setAdultVisible(ctx, true)
        assertTrue(ParentalControl.isAdultVisible(ctx) && ParentalControl.pinFlow.value)
        ParentalControl.setAdultVisible(ctx, false)
        assertFalse(ParentalControl.isAdultVisible(ctx) || ParentalControl.pinFlow.value)
    }
}
