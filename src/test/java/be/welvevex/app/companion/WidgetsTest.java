/*
 * Renders both widgets after publishing a snapshot through the companion channel. Start.place and
 * Start.show give the text a widget shows, with its tap target, and assertShows looks for the
 * expected parts in it. Times are set from the clock, so the hotel and the flight always lie ahead
 * of the run.
 */
package be.welvevex.app.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.Start;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private static final Instant HOTEL = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.MINUTES);
    private static final Instant FLIGHT = HOTEL.plus(1, ChronoUnit.DAYS);

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** A trip with a hotel check-in tomorrow and a flight the day after. */
    static String snapshot(String lang) {
        // The flight is listed first but starts a day after the hotel, so list order does not
        // decide the next step; only the hotel sets its own tz.
        return "{\"lang\": \"" + lang + "\", \"trips\": [{\"id\": 1, \"title\": \"Tokyo in spring\", \"cover\": \"cover-1.jpg\", \"steps\": ["
                + "{\"id\": 10, \"type\": \"flight\", \"title\": \"Brussels to Tokyo\", \"startsAt\": \"" + FLIGHT + "\", \"endsAt\": \"" + FLIGHT.plus(14, ChronoUnit.HOURS) + "\", \"tzTo\": \"Asia/Tokyo\", \"flight\": {\"from\": \"BRU\", \"to\": \"NRT\"}},"
                + "{\"id\": 11, \"type\": \"hotel\", \"title\": \"Check-in Park Hotel\", \"place\": \"Shiodome\", \"startsAt\": \"" + HOTEL
                + "\", \"tz\": \"Asia/Tokyo\"}]}]}";
    }

    private void publish(String snapshot) throws Exception {
        Map<String, Object> arguments = Map.of("snapshot", snapshot, "images", Map.of("cover-1.jpg", CompanionChannelTest.png(900, 600)));
        assertEquals(true, Start.send(Start.launch(), "be.welvevex.app/companion", "publish", arguments));
        // Lets bindAppWidgetIdIfAllowed succeed on Robolectric's AppWidgetManager, which the
        // worker test needs.
        Shadows.shadowOf(manager).setAllowedToBindAppWidgets(true);
    }

    private static void assertShows(String shown, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
    }

    @Test
    public void widgetsShowTheNextStepAndFlightAndOpenThem() throws Exception {
        publish(snapshot("en"));
        assertShows(Start.place(app, manager, new NextStepReceiver(), 1),
                "Check-in Park Hotel", "Shiodome", RevText.INSTANCE.hm(HOTEL, ZoneId.of("Asia/Tokyo")) + " JST",
                "tap -> .MainActivity welvevex://open/voyages/1/etapes/11");
        assertShows(Start.place(app, manager, new NextFlightReceiver(), 2),
                "Next flight", "BRU", "NRT", RevText.INSTANCE.hm(FLIGHT, ZoneId.of("Europe/Brussels")),
                "tap -> .MainActivity welvevex://open/flight/1/10");
    }

    @Test
    public void widgetsShowTheEmptyStateInTheSnapshotsLanguage() throws Exception {
        // A snapshot with only lang has no trips, so both widgets show their Dutch empty states
        // and the step widget's tap opens home.
        publish("{\"lang\": \"nl\"}");
        assertShows(Start.place(app, manager, new NextStepReceiver(), 1), "Geen komende etappes", "tap -> .MainActivity welvevex://open/home");
        assertShows(Start.place(app, manager, new NextFlightReceiver(), 2), "Geen komende vlucht");
    }

    @Test
    public void enablingAWidgetRunsTheWorkerThatUpdatesBoth() throws Exception {
        publish(snapshot("en"));
        manager.bindAppWidgetIdIfAllowed(1, new ComponentName(app, NextStepReceiver.class));
        manager.bindAppWidgetIdIfAllowed(2, new ComponentName(app, NextFlightReceiver.class));
        // Only the step receiver is told; the flight widget still showing BRU proves that one
        // worker updates both widgets.
        new NextStepReceiver().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Polls for up to ten seconds, every 20 ms, because the worker runs on its own thread.
        for (int waited = 0; waited < 10000 && Start.show(app, manager, 2) == null; waited += 20) {
            Thread.sleep(20);
        }
        assertShows(Start.show(app, manager, 1), "Check-in Park Hotel");
        assertShows(Start.show(app, manager, 2), "BRU", "NRT");
    }
}
