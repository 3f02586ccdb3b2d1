/*
 * Keeps adult content behind a stored PIN hash. verifyPin enforces a timed lockout after repeated
 * wrong PINs. A correct PIN opens a session that is published through pinFlow and closed by a
 * main-thread timer. Channels and catalogs are classed as adult by matching lowercase keywords
 * against channel and category names. All settings live in the "parental" preferences of the
 * application context.
 */
package tv.milanex.core.content

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.security.MessageDigest

object ParentalControl {
    /**
     * Counts wrong PINs since the last success or lockout; the third wrong PIN moves lockedUntil
     * 30 seconds ahead and restarts the count.
     */
    private var failedAttempts: Int = 0
    private var lockedUntil: Long = 0L
    val adultKeywords = listOf("xxx", "adult", "18+", "+18", "porn", "erotic", "sexy", "playboy", "hustler",
        "brazzers", "للكبار", "كبار فقط", "adulto", "adultos", "erótico", "erotico", "for adults")
    private val _pinFlow = MutableStateFlow(false)
    val pinFlow = _pinFlow.asStateFlow()
    val sessionOptions = listOf(0, 15, 60, -1)

    /**
     * Checks only that a hash is stored, not what it is.
     */
    fun hasPin(ctx: Context) = ctx.applicationContext.getSharedPreferences("parental", Context.MODE_PRIVATE).contains("pin")

    fun hashPin(pin: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest("milanex:$pin".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun verifyPin(ctx: Context, pin: String): Boolean {
        // The remaining lockout is truncated to whole seconds, so with 500 ms left wait is 0 and
        // the PIN is checked; calls made during a lockout return false without adding to the
        // count.
        val wait = ((lockedUntil - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0)
        if (wait > 0) return false
        // With no stored hash the stored value reads as null and never matches, so verification
        // fails until a PIN is set.
        val ok = ctx.applicationContext.getSharedPreferences("parental", Context.MODE_PRIVATE).getString("pin", null) == hashPin(pin)
        if (ok) {
            startSession(ctx)
            failedAttempts = 0
        } else if (++failedAttempts >= 3) {
            lockedUntil = System.currentTimeMillis() + 30_000; failedAttempts = 0
        }
        return ok
    }

    /** Stores the new PIN's hash, closes the old session and opens one with the new PIN. */
    fun setPin(ctx: Context, pin: String) {
        ctx.applicationContext.getSharedPreferences("parental", Context.MODE_PRIVATE).edit().putString("pin", hashPin(pin)).apply()
        resetSession()
        verifyPin(ctx, pin)
    }

    /** Turning adult content off also closes the unlocked session. */
    fun setAdultVisible(ctx: Context, show: Boolean) {
        ctx.applicationContext.getSharedPreferences("parental", Context.MODE_PRIVATE).edit().putBoolean("show", show).apply()
        if (!show) resetSession()
    }

    fun isAdultVisible(ctx: Context) =
        hasPin(ctx) && ctx.applicationContext.getSharedPreferences("parental", Context.MODE_PRIVATE).getBoolean("show", false)

    fun containsAdultWord(name: String): Boolean {
        val l = name.lowercase(); return adultKeywords.any { l.contains(it) }
    }

    /**
     * The catalog lookup gives null when the source or category is unknown, and == true turns that
     * null into false.
     */
    fun isAdultChannel(ch: Channel): Boolean = ch.sourceId == "adult" ||
        ch.categoryId == "__fav_adult__" || containsAdultWord(ch.name) ||
        ContentRepository.getCatalog(ch.sourceId)?.categories?.firstOrNull { it.id == ch.categoryId }
            ?.let { containsAdultWord(it.name) } == true

    fun withoutAdult(c: LiveCatalog): LiveCatalog {
        // A channel is dropped if its own name matches or its category's name matches; a category
        // is kept unless its name matches.
        val adultCats = c.categories.filter { containsAdultWord(it.name) }.map { it.id }.toSet()
        return c.copy(
            categories = c.categories.filter { it.id !in adultCats },
            channels = c.channels.filter { it.categoryId !in adultCats && !containsAdultWord(it.name) }
        )
    }

    fun resetSession() {
        // Cancelling the pending expiry first stops an old timer from closing a later session.
        handler.removeCallbacks(expiryRunnable)
        sessionEndsAt = 0
        _pinFlow.value = false
    }

    fun sessionMinutes(ctx: Context) = ctx.applicationContext.getSharedPreferences("parental", Context.MODE_PRIVATE).getInt("session", 60)

    /**
     * Stores and returns the option after cur in sessionOptions, wrapping to the first; a value
     * not in the list also gives the first. An open session starts again with the new length.
     */
    fun nextSessionMinutes(ctx: Context, cur: Int): Int {
        val next = sessionOptions[(sessionOptions.indexOf(cur) + 1) % sessionOptions.size]
        ctx.applicationContext.getSharedPreferences("parental", Context.MODE_PRIVATE).edit().putInt("session", next).apply()
        if (pinFlow.value) startSession(ctx)
        return next
    }

    var sessionEndsAt: Long = 0L
        private set
    val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * startSession posts this to the main-looper handler, and running it closes the session.
     */
    val expiryRunnable = Runnable { resetSession() }

    fun startSession(ctx: Context) {
        // Clearing the earlier timer means entering the PIN again restarts the full duration.
        handler.removeCallbacks(expiryRunnable)
        val min = sessionMinutes(ctx)
        // Negative minutes: session never expires; zero: no lasting session.
        sessionEndsAt = when { min < 0 -> Long.MAX_VALUE; min == 0 -> 0L; else -> System.currentTimeMillis() + min * 60_000L }
        _pinFlow.value = true
        // Only positive durations schedule an expiry; for example, 15 minutes posts after 900000
        // ms, while -1 leaves the session open until resetSession.
        if (min > 0) handler.postDelayed(expiryRunnable, min * 60_000L)
    }
}
