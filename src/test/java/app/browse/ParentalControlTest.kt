/*
 * J17, parental control through its route: a first PIN is asked twice and a mismatch starts
 * again with its message; a stored PIN is verified first, a wrong one only shows the error.
 * The settings then change the session length and the adult switch, and lock now closes the
 * session and leaves.
 */
package app.browse

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import prefs.AppPrefs
import tv.milanex.StandInServers
import tv.milanex.core.content.ParentalControl

@RunWith(AndroidJUnit4::class)
class ParentalControlTest {
    @get:Rule(order = 0) val standIns = StandInServers()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @After fun newInstall() {
        // The session is reset as well, so an unlocked session from one test does not carry into
        // the next.
        ParentalControl.resetSession()
        AppPrefs.appContext = null
    }

    /**
     * Each digit is clicked as its own keypad node, so "1234" is four clicks on "1", "2", "3" and
     * "4".
     */
    private fun enter(pin: String) = pin.forEach { rule.onNodeWithText(it.toString()).performClick() }

    @Test fun newPinWithAMismatchFirstThenSessionLength() {
        launchHome().use {
            rule.openSettings("Parental control")
            rule.onNodeWithText("Enter new PIN").assertExists()
            enter("1234")
            rule.onNodeWithText("Confirm new PIN").assertExists()
            enter("9999")
            // After a mismatch the flow returns to the first entry, not to the confirmation.
            rule.onNodeWithText("Enter new PIN").assertExists()
            rule.onNodeWithText("PINs do not match").assertExists()
            // The first "1234" is the new PIN and the second confirms it.
            enter("1234")
            enter("1234")
            assertTrue(ParentalControl.pinFlow.value)
            // Each click on the session-length tile moves to the next setting: "After 60 min" to
            // "Once per app start", then to "Every time".
            rule.onNodeWithText("After 60 min").performClick()
            rule.onNodeWithText("Once per app start").performClick()
            rule.onNodeWithText("Every time").assertExists()
            rule.onNodeWithText("Lock now").performClick()
            // After locking, the screen is back on the settings hub, where the clock tile shows.
            rule.onNodeWithText("Clock format").assertExists()
        }
        assertFalse(ParentalControl.pinFlow.value)
        // 0 minutes is the value that goes with the "Every time" setting chosen above.
        assertEquals(0, ParentalControl.sessionMinutes(ctx))
        assertTrue(ParentalControl.verifyPin(ctx, "1234"))
    }

    @Test fun storedPinIsVerifiedFirst() {
        ParentalControl.setPin(ctx, "4321")
        // The session is reset after the PIN is stored, so the route opens locked and asks for
        // verification.
        ParentalControl.resetSession()
        launchHome().use {
            rule.openSettings("Parental control")
            rule.onNodeWithText("Enter PIN").assertExists()
            enter("1111")
            // A wrong PIN keeps the entry screen and only adds the error; the correct one entered
            // next opens the settings.
            rule.onNodeWithText("Wrong PIN").assertExists()
            enter("4321")
            rule.onNodeWithText("Show adult content").performClick()
            rule.onNodeWithText("ON").assertExists()
            // Once the session is open, changing the PIN goes straight to new-PIN entry without
            // asking again.
            rule.onNodeWithText("Change PIN").performClick()
            rule.onNodeWithText("Enter new PIN").assertExists()
        }
        // The adult switch flipped in the UI is read back from storage after the activity has
        // closed.
        assertTrue(ParentalControl.isAdultVisible(ctx))
    }
}
