package be.welvevex.app.companion

import java.time.Instant
import java.time.ZoneId

/**
 * Both lookups search all trips and return the earliest startsAt; on a tie the first step in trip
 * and list order wins.
 */
data class RevSnapshotData(val lang: String, val userTz: String, val trips: List<RevTrip>) {
    /** Prochain vol encore pertinent (non terminé) — bascule automatique sur le suivant. */
    fun nextFlight(now: Instant = Instant.now()): Pair<RevTrip, RevStep>? =
        trips.flatMap { t ->
            // Sans heure de fin, un vol est considéré terminé 3 h après son départ.
            t.steps.filter { it.flight != null && it.startsAt != null &&
                !(it.endsAt ?: it.startsAt.plusSeconds(3*3600)).isBefore(now) }
                .map { Pair(t, it) }
        }.minByOrNull { it.second.startsAt!! }

    /** Prochaine étape encore pertinente (non faite et non terminée). */
    fun nextStep(now: Instant = Instant.now()): Pair<RevTrip, RevStep>? =
        trips.flatMap { t ->
            t.steps.filter { !it.done && it.startsAt != null && !(it.endsAt ?: it.startsAt).isBefore(now) }
                .map { Pair(t, it) }
        }.minByOrNull { it.second.startsAt!! }

    /**
     * A malformed or unknown zone id falls back to the device zone instead of throwing; null uses
     * userTz.
     */
    fun zone(tz: String?): ZoneId =
        try { ZoneId.of(tz ?: userTz) } catch (e: Exception) { ZoneId.systemDefault() }
}
