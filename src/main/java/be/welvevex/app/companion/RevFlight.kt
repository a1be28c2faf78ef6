/*
 * Immutable flight details for a step; gate, terminal, seat, boarding time and time zones may be
 * null.
 */
package be.welvevex.app.companion

import java.time.Instant

data class RevFlight(
    val from: String, val to: String, val fromCity: String, val toCity: String,
    val number: String,
    val gate: String?, val terminal: String?, val seat: String?,
    val boardingAt: Instant?,
    val tzFrom: String?, val tzTo: String?,
)
