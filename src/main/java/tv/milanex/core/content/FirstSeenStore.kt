/*
 * The lock of the "first_seen" preferences: the first-seen computation holds it while it reads,
 * extends and writes a provider's entry, so two runs never interleave.
 */
package tv.milanex.core.content

object FirstSeenStore
