/*
 * Runs as plain JUnit with no Robolectric runner. Every time-dependent call takes the fixed NOW,
 * 10:00 UTC, instead of the clock, so the expected values are exact.
 */
package be.welvevex.app.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import org.json.JSONException;
import org.junit.Test;

/** The rules the widgets rest on: parsing the snapshot, picking what comes next, and the texts. */
public class RevRulesTest {
    private static final Instant NOW = Instant.parse("2030-06-17T10:00:00Z");

    /**
     * Builds one step's JSON: endsAt is left out when it is null, and a flight step gets a flight
     * from BRU with an empty gate, which parse turns into null.
     */
    private static String step(int id, String startsAt, String endsAt, boolean done, boolean flight) {
        return "{\"id\": " + id + ", \"startsAt\": \"" + startsAt + "\"" + (endsAt == null ? "" : ", \"endsAt\": \"" + endsAt + "\"")
                + ", \"done\": " + done + (flight ? ", \"flight\": {\"from\": \"BRU\", \"gate\": \"\"}" : "") + "}";
    }

    @Test
    public void parseFillsDefaultsAndRejectsNonObjectEntries() throws Exception {
        RevSnapshotData data = RevSnapshot.INSTANCE.parse("{\"trips\": [{\"steps\": [" + step(1, "2030-06-17T12:00:00Z", null, false, true) + "]}]}");
        assertEquals("fr", data.getLang());
        assertEquals("Europe/Brussels", data.getUserTz());
        RevTrip trip = data.getTrips().get(0);
        assertNull(trip.getCover());
        assertNull(trip.getStartsAt());
        RevStep step = trip.getSteps().get(0);
        assertEquals("Europe/Brussels", step.getTz());
        assertNull(step.getEndsAt());
        assertNull(step.getFlight().getGate());
        assertNull(step.getFlight().getTzFrom());
        // A step without tzTo takes its own tz, here Asia/Tokyo.
        assertEquals("Asia/Tokyo", RevSnapshot.INSTANCE.parse("{\"trips\": [{\"steps\": [{\"tz\": \"Asia/Tokyo\"}]}]}")
                .getTrips().get(0).getSteps().get(0).getTzTo());
        assertThrows(JSONException.class, () -> RevSnapshot.INSTANCE.parse("{\"trips\": [{\"steps\": [3]}]}"));
    }

    @Test
    public void nextStepAndFlightSkipDoneAndEndedAndTakeTheEarliest() throws Exception {
        RevSnapshotData data = RevSnapshot.INSTANCE.parse("{\"trips\": [{\"id\": 1, \"steps\": ["
                + step(1, "2030-06-17T09:00:00Z", null, false, false) + ","      // started, no end: over
                + step(2, "2030-06-17T11:00:00Z", null, true, false) + ","       // done
                + step(3, "2030-06-17T06:00:00Z", null, false, true) + ","       // flight, no end: over after 3 h
                + step(4, "2030-06-18T09:00:00Z", null, false, false) + "]}, {\"id\": 2, \"steps\": ["
                + step(5, "2030-06-17T07:30:00Z", null, false, true) + ","       // flight, no end, 2.5 h ago: still on
                + step(6, "2030-06-17T08:00:00Z", "2030-06-17T12:00:00Z", false, false) + "]}]}");
        // At 10:00, steps 1 and 3 started earlier and have no end, step 2 is done, and step 6 runs
        // until 12:00. Step 6 wins over the later step 4, and also over flight 5, which started
        // earlier and still counts for nextFlight.
        assertEquals(6, data.nextStep(NOW).getSecond().getId());
        // Flight 3 counts three hours from 06:00, so it ended at 09:00; flight 5 lasts until
        // 10:30.
        assertEquals(5, data.nextFlight(NOW).getSecond().getId());
        assertNull(data.nextFlight(NOW.plus(Duration.ofHours(1))));
    }

    @Test
    public void textsSpanCountdownHintAndZoneLabel() {
        RevText text = RevText.INSTANCE;
        // 3000 minutes (two days two hours) shows only days, while 1500 minutes (one day one hour)
        // keeps both. 65 minutes pads the minutes to 05, a whole hour drops them, and a negative
        // span reads 0 min.
        assertEquals("2 j", text.span(Duration.ofMinutes(3000), "fr"));
        assertEquals("1 d 1 h", text.span(Duration.ofMinutes(1500), "en"));
        assertEquals("1 h 05", text.span(Duration.ofMinutes(65), "fr"));
        assertEquals("1 h", text.span(Duration.ofMinutes(60), "fr"));
        assertEquals("0 min", text.span(Duration.ofMinutes(-5), "nl"));

        Instant start = NOW.plus(Duration.ofMinutes(90));
        // Before the start, the text counts down to it. After the start, it counts down to endsAt,
        // or reads En cours when there is no end; de gets that French text too.
        assertEquals("dans 1 h 30", text.countdown(start, null, "fr", NOW));
        assertEquals("einde over 1 h", text.countdown(NOW.minusSeconds(60), NOW.plusSeconds(3600), "nl", NOW));
        assertEquals("En cours", text.countdown(NOW.minusSeconds(60), null, "de", NOW));

        ZoneId brussels = ZoneId.of("Europe/Brussels");
        // 21:30 UTC is 23:30 in Brussels and 06:30 the next day in Tokyo. The time is given in the
        // third zone, with +1 for its later date; the Chicago case gives -1.
        assertEquals("06:30 chez vous (+1)", text.userHint(Instant.parse("2030-06-17T21:30:00Z"), brussels, ZoneId.of("Asia/Tokyo"), "fr"));
        assertEquals("22:30 your time (-1)", text.userHint(Instant.parse("2030-06-17T03:30:00Z"), ZoneId.of("Asia/Tokyo"), ZoneId.of("America/Chicago"), "en"));
        // Brussels and Paris show the same clock time at NOW, so there is no hint.
        assertNull(text.userHint(NOW, brussels, ZoneId.of("Europe/Paris"), "fr"));

        assertEquals("CEST", text.zoneLabel(NOW, brussels));
        assertEquals("CET", text.zoneLabel(Instant.parse("2030-01-17T10:00:00Z"), brussels));
        // St_Johns and UTC get a numeric offset, with the hours unpadded and the minutes shown
        // only when they are not zero.
        assertEquals("UTC-2:30", text.zoneLabel(NOW, ZoneId.of("America/St_Johns")));
        assertEquals("UTC+0", text.zoneLabel(NOW, ZoneId.of("UTC")));
        assertEquals("unknownKey", text.of("fr", "unknownKey"));
    }
}
