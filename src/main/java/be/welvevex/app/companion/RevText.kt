/*
 * Builds the short localized strings the companion widgets show: countdowns, day and time labels,
 * time-zone abbreviations and fixed phrases. Every public function takes a locale code "fr", "nl"
 * or "en", and locale, of and span treat any other code as French. countdown joins a phrase
 * template from of with a duration rendered by span, and userHint reuses hm and of. The two
 * private maps are read-only lookup tables, and of returns the key itself when no phrase exists
 * for it.
 */
package be.welvevex.app.companion

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Countdown, formatage de dates et libellés localisés.
 * `locale` = "fr" | "nl" | "en".
 */
object RevText {
    /** "dans 2 j" / "En cours" */
    fun countdown(start: Instant, end: Instant?, locale: String, now: Instant = Instant.now()): String =
        when {
            // Before start, it counts down to start; e.g. now 10:00 and start 12:30 the same day
            // gives 150 minutes, so French shows "dans 2 h 30".
            now.isBefore(start) -> of(locale, "in").format(span(Duration.between(now, start), locale))
            // Between start and end, it counts down to end; with a null end, any time at or after
            // start falls through to the "now" phrase.
            end != null && now.isBefore(end) -> of(locale, "endsIn").format(span(Duration.between(now, end), locale))
            else -> of(locale, "now")
        }

    /** "mar 17 juin" */
    fun day(instant: Instant, tz: ZoneId, locale: String): String =
        DateTimeFormatter.ofPattern("EEE d MMM", locale(locale))
            .format(instant.atZone(tz)).replace(".", "")

    /** "13:20" */
    fun hm(instant: Instant, tz: ZoneId): String =
        DateTimeFormatter.ofPattern("HH:mm").format(instant.atZone(tz))

    /**
     * Maps the app's locale codes to a Locale for date formatting; anything other than "nl" or
     * "en" gives French (Belgium).
     */
    fun locale(l: String): Locale = when (l) {
        "nl" -> Locale("nl", "BE")
        "en" -> Locale.UK
        else -> Locale("fr", "BE")
    }

    /** "14:20 chez vous (+1)" — uniquement si le décalage des deux fuseaux diffère. */
    fun userHint(instant: Instant, user: ZoneId, dest: ZoneId, locale: String): String? {
        val u = instant.atZone(user)
        val d = instant.atZone(dest)
        // Compares offsets at this instant rather than zone ids, so two different zones that share
        // an offset give null.
        if (u.offset == d.offset) return null
        // Dest's calendar date minus the user's; e.g. 22:30Z is 23:30 at UTC+1 and 00:30 the next
        // day at UTC+2, giving 1.
        val dayDiff = Duration.between(u.toLocalDate().atStartOfDay(), d.toLocalDate().atStartOfDay()).toDays()
        // The printed time is the clock time in dest, followed by the yourTime phrase.
        val t = hm(instant, dest)
        val base = listOf(t, " ", of(locale, "yourTime")).joinToString("")
        // On the same calendar date there is no day suffix.
        if (dayDiff == 0L) return base
        // Negative differences already carry their minus sign, so only positive ones need "+";
        // e.g. -1 gives "(-1)".
        val sign = if (dayDiff > 0) "+" else ""
        return "$base ($sign$dayDiff)"
    }

    /** Abréviation du fuseau (HEC) : CET/CEST, EST/EDT, PST/PDT… */
    fun zoneLabel(instant: Instant, zone: ZoneId): String {
        val z = instant.atZone(zone)
        val pair = abbr[zone.id]
        // For zones in abbr, it picks the second name when the zone's rules report daylight saving
        // at this instant, and otherwise the first.
        if (pair != null) return if (zone.rules.isDaylightSavings(instant)) pair.second else pair.first
        // Other zones fall back to a UTC offset; e.g. +05:30 is 330 minutes, so h is 5 and m is
        // 30, giving "UTC+5:30", and a zero offset gives "UTC+0".
        val mins = z.offset.totalSeconds / 60
        val h = abs(mins) / 60
        // mins % 60 keeps the sign of mins, hence abs; e.g. -210 gives -30, then 30, so the result
        // is "UTC-3:30".
        val m = abs(mins % 60)
        return "UTC" + (if (mins >= 0) "+" else "-") + h + (if (m == 0) "" else String.format(":%02d", m))
    }

    /**
     * Keys must match ZoneId.id exactly; each pair is the standard name then the daylight name,
     * repeated for zones listed with a single name.
     */
    private val abbr: Map<String, Pair<String, String>> = mapOf(
        "Europe/Brussels" to ("CET" to "CEST"), "Europe/Paris" to ("CET" to "CEST"),
        "Europe/Amsterdam" to ("CET" to "CEST"), "Europe/Luxembourg" to ("CET" to "CEST"),
        "Europe/Berlin" to ("CET" to "CEST"), "Europe/Rome" to ("CET" to "CEST"),
        "Europe/Madrid" to ("CET" to "CEST"), "Europe/Vienna" to ("CET" to "CEST"),
        "Europe/Zurich" to ("CET" to "CEST"), "Europe/Prague" to ("CET" to "CEST"),
        "Europe/Copenhagen" to ("CET" to "CEST"), "Europe/Stockholm" to ("CET" to "CEST"),
        "Europe/Oslo" to ("CET" to "CEST"), "Europe/Warsaw" to ("CET" to "CEST"),
        "Europe/Budapest" to ("CET" to "CEST"), "Europe/Zagreb" to ("CET" to "CEST"),
        "Europe/Malta" to ("CET" to "CEST"), "Africa/Ceuta" to ("CET" to "CEST"),
        "Europe/Lisbon" to ("WET" to "WEST"), "Atlantic/Madeira" to ("WET" to "WEST"),
        "Atlantic/Canary" to ("WET" to "WEST"),
        "Europe/London" to ("GMT" to "BST"), "Europe/Dublin" to ("GMT" to "IST"),
        "Europe/Athens" to ("EET" to "EEST"), "Europe/Helsinki" to ("EET" to "EEST"),
        "Europe/Bucharest" to ("EET" to "EEST"), "Europe/Sofia" to ("EET" to "EEST"),
        "Africa/Cairo" to ("EET" to "EEST"),
        "America/New_York" to ("EST" to "EDT"), "America/Toronto" to ("EST" to "EDT"),
        "America/Montreal" to ("EST" to "EDT"), "America/Chicago" to ("CST" to "CDT"),
        "America/Denver" to ("MST" to "MDT"), "America/Phoenix" to ("MST" to "MST"),
        "America/Los_Angeles" to ("PST" to "PDT"), "America/Vancouver" to ("PST" to "PDT"),
        "Pacific/Honolulu" to ("HST" to "HST"),
        "Asia/Tokyo" to ("JST" to "JST"), "Asia/Seoul" to ("KST" to "KST"),
        "Asia/Shanghai" to ("CST" to "CST"), "Asia/Hong_Kong" to ("HKT" to "HKT"),
        "Asia/Kolkata" to ("IST" to "IST"), "Asia/Bangkok" to ("ICT" to "ICT"),
        "Asia/Ho_Chi_Minh" to ("ICT" to "ICT"), "Asia/Singapore" to ("SGT" to "SGT"),
        "Australia/Sydney" to ("AEST" to "AEDT"),
    )

    /** "d j h min" localisé, compact */
    fun span(d: Duration, locale: String): String {
        // Negative durations clamp to zero, so instants already past give "0 min", and leftover
        // seconds are truncated.
        val totalMin = maxOf(0, d.toMinutes())
        val days = totalMin / (60 * 24)
        val hours = (totalMin % (60 * 24)) / 60
        val minutes = totalMin % 60
        val day = when (locale) { "nl", "en" -> "d"; else -> "j" }
        return when {
            // Two days or more shows only whole days; e.g. 3450 minutes is 2 days with the
            // remainder dropped, giving "2 j".
            days >= 2 -> "$days $day"
            // Exactly one day also shows hours but drops minutes; e.g. 1500 minutes gives "1 j 1
            // h".
            days == 1L -> "1 $day ${hours} h"
            // Under a day, minutes are padded to two digits after the hours, e.g. 65 minutes gives
            // "1 h 05"; under an hour, only minutes are shown.
            hours > 0 -> if (minutes == 0L) "$hours h" else "$hours h ${"%02d".format(minutes)}"
            else -> "$minutes min"
        }
    }

    fun of(locale: String, key: String): String {
        // An unknown key is returned unchanged as its own label.
        val p = phrases[key] ?: return key
        // The list index order is fr, nl, en, and any other locale reads the French entry.
        return p[if (locale == "nl") 1 else if (locale == "en") 2 else 0]
    }

    /**
     * Each list must hold three entries in fr, nl, en order; entries containing "%s" are templates
     * that countdown fills with a span.
     */
    private val phrases: Map<String, List<String>> = mapOf(
        "in" to listOf("dans %s", "over %s", "in %s"),
        "now" to listOf("En cours", "Bezig", "Now"),
        "endsIn" to listOf("fin dans %s", "einde over %s", "ends in %s"),
        "landsIn" to listOf("arrivée dans %s", "landing over %s", "lands in %s"),
        "landed" to listOf("Arrivé", "Geland", "Landed"),
        "yourTime" to listOf("chez vous", "bij u", "your time"),
        "gate" to listOf("Porte", "Gate", "Gate"),
        "terminal" to listOf("Terminal", "Terminal", "Terminal"),
        "seat" to listOf("Siège", "Stoel", "Seat"),
        "boarding" to listOf("Embarquement", "Instappen", "Boarding"),
        "duration" to listOf("Durée", "Duur", "Duration"),
        "departure" to listOf("Départ", "Vertrek", "Departure"),
        "arrival" to listOf("Arrivée", "Aankomst", "Arrival"),
        "nextStep" to listOf("Prochaine étape", "Volgende etappe", "Next step"),
        "nextFlight" to listOf("Prochain vol", "Volgende vlucht", "Next flight"),
        "noStep" to listOf("Aucune étape à venir", "Geen komende etappes", "No upcoming step"),
        "noFlight" to listOf("Aucun vol à venir", "Geen komende vlucht", "No upcoming flight"),
        "openApp" to listOf(
            "Ouvre l'app pour synchroniser tes voyages",
            "Open de app om je reizen te synchroniseren",
            "Open the app to sync your trips"
        ),
        "stepDesc" to listOf(
            "Prochaine étape de ton voyage, avec l'heure du lieu et le compte à rebours",
            "Volgende etappe van je reis, met lokale tijd en aftelling",
            "Your trip's next step, with local time and countdown"
        ),
        "flightDesc" to listOf(
            "Ton prochain vol : aéroports, heures locales, porte et progression",
            "Je volgende vlucht: luchthavens, lokale tijden, gate en voortgang",
            "Your next flight: airports, local times, gate and progress"
        ),
    )
}
