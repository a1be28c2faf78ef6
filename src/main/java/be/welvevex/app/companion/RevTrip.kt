/*
 * Holds one trip: id, texts, optional start, end and cover, and its list of steps.
 */
package be.welvevex.app.companion

import java.time.Instant

data class RevTrip(
    val id: Int,
    val title: String,
    val destination: String,
    val startsAt: Instant?,
    val endsAt: Instant?,
    val cover: String?,
    val steps: List<RevStep>,
)
