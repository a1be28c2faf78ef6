/*
 * One trip step; its nullable start and end instants, done flag and optional flight decide which
 * step counts as next.
 */
package be.welvevex.app.companion

import java.time.Instant

data class RevStep(
    val id: Int, val type: String, val title: String,
    val place: String, val placeTo: String,
    val startsAt: Instant?, val endsAt: Instant?, val estimatedEnd: Boolean,
    val tz: String, val tzTo: String,
    val done: Boolean,
    val flight: RevFlight?,
)
