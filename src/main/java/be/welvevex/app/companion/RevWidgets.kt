/*
 * Renders the contents of the two home-screen widgets with Glance, and holds the helpers they
 * share. EmptyState, FlightContent and StepContent read LocalContext and LocalSize. They pick font
 * sizes, line limits and optional rows from width and height thresholds, and make the whole card
 * tappable with an intent from RevWidgets.open. Every icon is a bitmap that RevWidgets.glyph draws
 * at runtime from a bundled icon font, which is loaded on first use and then cached.
 * RevWidgets.updateAll refreshes both widgets right away, and schedule enqueues one unique
 * 15-minute periodic job that runs RevWidgetWorker.
 */
package be.welvevex.app.companion

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.LinearProgressIndicator
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import be.welvevex.app.MainActivity
import be.welvevex.app.R
import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit
import unnamed.WidgetUpdates

/**
 * The shared empty state: the app mark, a title, an "open the app" hint,
 * and a tap target that opens the app.
 */
@Composable
internal fun EmptyState(title: String, lang: String) {
    // The context is needed both to build the tap intent and to load the icon font that draws the
    // mark.
    val context = LocalContext.current
    Column(
        modifier =
            GlanceModifier.fillMaxSize()
                .padding(16.dp)
                .clickable(actionStartActivity(RevWidgets.open(context, "welvevex://open/home"))),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Passing an empty type to RevWidgets.icon selects the app mark instead of a step glyph.
        Image(
            provider = ImageProvider(RevWidgets.icon(context, "")),
            contentDescription = null,
            modifier = GlanceModifier.size(28.dp),
        )
        Spacer(GlanceModifier.height(10.dp))
        Text(
            text = title,
            style =
                TextStyle(
                    color = RevColors.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                ),
            maxLines = 2,
        )
        Spacer(GlanceModifier.height(4.dp))
        Text(
            text = RevText.of(lang, "openApp"),
            style = TextStyle(color = RevColors.secondary, fontSize = 12.sp),
            maxLines = 3,
        )
    }
}

/**
 * A flight: origin to destination, the elapsed-progress bar, and the
 * boarding / seat / terminal / gate details. The whole card opens the flight.
 */
@Composable
internal fun FlightContent(
    data: RevSnapshotData,
    trip: RevTrip,
    step: RevStep,
    plane: Bitmap,
) {
    val context = LocalContext.current
    // Widths of 220dp or more switch to larger airport codes, city names beside the times, a
    // progress bar even before take-off, and the terminal/gate/duration row.
    val large = LocalSize.current.width >= 220.dp
    val lang = data.lang
    // The caller must pass a step that has both flight details and a start time; otherwise these
    // non-null assertions throw while the widget is being composed.
    val flight = step.flight!!
    val start = step.startsAt!!
    val end = step.endsAt
    // Each airport's zone comes from the flight's own zone when it is set, falling back to the
    // step's zone for the origin and the step's tzTo for the destination.
    val fromZone = data.zone(flight.tzFrom ?: step.tz)
    val toZone = data.zone(flight.tzTo ?: step.tzTo)
    val now = Instant.now()
    // The interval is closed at start and open at end. For start 10:00, end 12:00 and now 12:00,
    // this is false, so the status reads "landed".
    val airborne = end != null && !now.isBefore(start) && now.isBefore(end)
    // Before departure, the "in" template gets the time left until start. While airborne,
    // "landsIn" gets the time left until end. In every other case the status is "landed",
    // including once start has passed with no end known.
    val status =
        when {
            now.isBefore(start) -> RevText.of(lang, "in").format(RevText.span(Duration.between(now, start), lang))
            airborne -> RevText.of(lang, "landsIn").format(RevText.span(Duration.between(now, end), lang))
            else -> RevText.of(lang, "landed")
        }
    // Airport codes
    val codeStyle =
        TextStyle(
            color = RevColors.text,
            fontSize = if (large) 24.sp else 19.sp,
            fontWeight = FontWeight.Bold,
        )
    // Shared by all the small grey secondary lines below.
    val smallStyle = TextStyle(color = RevColors.secondary, fontSize = 11.sp)
    // The whole card opens the flight screen for this trip and step.
    Column(
        modifier =
            GlanceModifier.fillMaxSize()
                .padding(14.dp)
                .clickable(
                    actionStartActivity(
                        RevWidgets.open(
                            context,
                            "welvevex://open/flight/${trip.id}/${step.id}",
                        ),
                    ),
                ),
    ) {
        Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Image(
                provider = ImageProvider(plane),
                contentDescription = null,
                modifier = GlanceModifier.size(22.dp),
            )
            Spacer(GlanceModifier.width(7.dp))
            // The weight lets the label take the free width, which pushes the flight number to the
            // right edge.
            Text(
                text = RevText.of(lang, "nextFlight"),
                modifier = GlanceModifier.defaultWeight(),
                maxLines = 1,
                style =
                    TextStyle(
                        color = RevColors.secondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                    ),
            )
            // The flight number is left out when it is blank, so the label fills the row.
            if (flight.number.isNotBlank()) {
                Text(
                    text = flight.number,
                    style =
                        TextStyle(
                            color = RevColors.accent,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    maxLines = 1,
                )
            }
        }
        // The date/trip line and the boarding/seat line appear only when the widget is at least
        // 160dp tall.
        if (LocalSize.current.height >= 160.dp) {
            Spacer(GlanceModifier.height(10.dp))
            Text(
                text = "${RevText.day(start, fromZone, lang)} · ${trip.title}",
                style =
                    TextStyle(
                        color = RevColors.text,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                maxLines = 1,
            )
            // listOfNotNull drops a missing boarding time or seat. With both missing the string is
            // empty and the Text below is skipped.
            val line =
                listOfNotNull(
                    flight.boardingAt?.let { "${RevText.of(lang, "boarding")} ${RevText.hm(it, fromZone)}" },
                    flight.seat?.let { "${RevText.of(lang, "seat")} $it" },
                ).joinToString(" · ")
            if (line.isNotEmpty()) {
                Text(
                    text = line,
                    style = smallStyle,
                    maxLines = 1,
                )
            }
        }
        // This weighted spacer takes all the leftover height, so the airports, the bar and the
        // status sit at the bottom of the card.
        Spacer(GlanceModifier.defaultWeight())
        Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text(text = flight.from, style = codeStyle)
                // The departure time is shown in the origin's zone. The city is appended only on
                // large widgets.
                Text(
                    text = RevText.hm(start, fromZone) + (if (large) " · " + flight.fromCity else ""),
                    style = smallStyle,
                    maxLines = 1,
                )
            }
            // This spacer and the one after the glyph split the free width equally, which centres
            // the glyph. The glyph uses the same codepoint as the "flight" entry of typeGlyphs and
            // the same colour as icon().
            Spacer(GlanceModifier.defaultWeight())
            // Plane glyph between the two airports
            Image(
                provider = ImageProvider(RevWidgets.glyph(context, 0xF072, 0xFFF09D6B.toInt())),
                contentDescription = null,
                modifier = GlanceModifier.size(18.dp),
            )
            Spacer(GlanceModifier.defaultWeight())
            Column(horizontalAlignment = Alignment.End) {
                Text(text = flight.to, style = codeStyle)
                Text(
                    text =
                        buildString {
                            if (large) append(flight.toCity).append(" · ")
                            // The arrival time is shown in the destination's zone, with "--:--"
                            // when no end time is known.
                            append(end?.let { RevText.hm(it, toZone) } ?: "--:--")
                        },
                    style = smallStyle,
                    maxLines = 1,
                )
            }
        }
        Spacer(GlanceModifier.height(8.dp))
        // The bar needs an end time. It is drawn while airborne on any size, and on large widgets
        // also before departure and after landing.
        if (end != null && (airborne || large)) {
            // total is at least 1 second, so a zero or negative duration cannot divide by zero.
            val total = maxOf(1L, Duration.between(start, end).seconds)
            // Clamping keeps progress within 0..1. For start 10:00 and end 12:00, total is 7200;
            // at 10:30, elapsed is 1800 and done is 0.25; before start, elapsed clamps to 0.
            val elapsed = Duration.between(start, now).seconds.coerceIn(0L, total)
            val done = elapsed.toFloat() / total
            LinearProgressIndicator(
                progress = done,
                modifier = GlanceModifier.fillMaxWidth().height(4.dp),
                color = RevColors.accent,
                backgroundColor = RevColors.track,
            )
            Spacer(GlanceModifier.height(6.dp))
        }
        Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = status,
                modifier = GlanceModifier.defaultWeight(),
                style =
                    TextStyle(
                        color = RevColors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                maxLines = 1,
            )
            if (large) {
                // The extras are the terminal, the gate and the scheduled flight length, in that
                // order. When all three are absent the Text is still drawn, but it is empty.
                val extras =
                    buildList {
                        if (flight.terminal != null) add("${RevText.of(lang, "terminal")} ${flight.terminal}")
                        if (flight.gate != null) add("${RevText.of(lang, "gate")} ${flight.gate}")
                        if (end != null) add(RevText.span(Duration.between(start, end), lang))
                    }
                Text(
                    text = extras.joinToString(" · "),
                    style = smallStyle,
                    maxLines = 1,
                )
            }
        }
    }
}

/** The next step, drawn over its photo when there is one. */
@Composable
internal fun StepContent(
    data: RevSnapshotData,
    trip: RevTrip,
    step: RevStep,
    photo: Bitmap?,
    kind: Bitmap,
) {
    val context = LocalContext.current
    val size = LocalSize.current
    // The width threshold matches FlightContent's 220dp. The 200dp height threshold only raises
    // the title from two lines to three.
    val wide = size.width >= 220.dp
    val tall = size.height >= 200.dp
    val lang = data.lang
    // The step must have a start time; the assertion throws otherwise.
    val when_ = step.startsAt!!
    val zone = data.zone(step.tz)
    // A step that carries flight details opens the flight screen. Any other step opens its own
    // page inside the trip.
    val link =
        if (step.flight != null) {
            "welvevex://open/flight/${trip.id}/${step.id}"
        } else {
            "welvevex://open/voyages/${trip.id}/etapes/${step.id}"
        }
    Box(
        modifier =
            GlanceModifier.fillMaxSize()
                .clickable(actionStartActivity(RevWidgets.open(context, link))),
    ) {
        // Without a photo, neither the photo nor the scrim is drawn, and the text sits directly on
        // the widget background.
        if (photo != null) {
            Image(
                provider = ImageProvider(photo),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = GlanceModifier.fillMaxSize(),
            )
            // Overlay drawable laid over the photo
            Image(
                provider = ImageProvider(R.drawable.photo_scrim),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = GlanceModifier.fillMaxSize(),
            )
        }
        // Bottom alignment stacks the text from the lower edge, so it sits on the darker part of
        // the photo overlay.
        Column(
            modifier = GlanceModifier.fillMaxSize().padding(14.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    provider = ImageProvider(kind),
                    contentDescription = null,
                    modifier = GlanceModifier.size(if (wide) 28.dp else 24.dp),
                )
                Spacer(GlanceModifier.width(8.dp))
                // Wide widgets name the trip. Narrow ones show a generic "next step" label
                // instead.
                Text(
                    text = if (wide) trip.title else RevText.of(lang, "nextStep"),
                    style =
                        TextStyle(
                            color = RevColors.secondary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                    maxLines = 1,
                )
            }
            Spacer(GlanceModifier.height(6.dp))
            Text(
                text = step.title,
                style =
                    TextStyle(
                        color = RevColors.text,
                        fontSize = if (wide) 17.sp else 15.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                maxLines = if (tall) 3 else 2,
            )
            // Blank ends are dropped before joining. For example, "Lyon" and "" gives "Lyon", and
            // two blanks give an empty string, so the row is skipped. The row also needs either
            // width or at least 150dp of height.
            val place = listOf(step.place, step.placeTo).filter { it.isNotBlank() }.joinToString(" → ")
            if (place.isNotBlank() && (wide || size.height >= 150.dp)) {
                Text(
                    text = place,
                    style = TextStyle(color = RevColors.secondary, fontSize = 12.sp),
                    maxLines = 1,
                )
            }
            Spacer(GlanceModifier.height(6.dp))
            // The time and its zone label are both given in the step's zone.
            val time = "${RevText.hm(when_, zone)} ${RevText.zoneLabel(when_, zone)}"
            val day = RevText.day(when_, zone, lang)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = if (wide) "$day · $time" else time,
                    style =
                        TextStyle(
                            color = RevColors.text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                    maxLines = 1,
                )
            }
            // The hint is built from the step's zone and the user's own zone, and is shown only on
            // wide widgets when userHint returns one.
            val hint = RevText.userHint(when_, zone, data.zone(data.userTz), lang)
            if (hint != null && wide) {
                Text(
                    text = hint,
                    style = TextStyle(color = RevColors.secondary, fontSize = 11.sp),
                    maxLines = 1,
                )
            }
            Spacer(GlanceModifier.height(6.dp))
            // The rounded chip holds the countdown. It is computed from the start and the optional
            // end, so a step with no end still gets a value.
            Box(
                modifier =
                    GlanceModifier.background(RevColors.chip)
                        .cornerRadius(10.dp)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                Text(
                    text = RevText.countdown(when_, step.endsAt, lang),
                    style =
                        TextStyle(
                            color = RevColors.accent,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    maxLines = 1,
                )
            }
        }
    }
}

/** Refreshes, schedules and opens the two widgets, and draws their icons. */
object RevWidgets {
    /**
     * Each icon is a square bitmap of this many pixels per side. The text size is 80% of it,
     * 76.8px.
     */
    private const val ICON_SIZE = 96

    /** Font Awesome codepoints of the step types; other types get the map marker. */
    private val typeGlyphs = mapOf(
        "flight" to 0xF072, "train" to 0xF238, "bus" to 0xF207, "car" to 0xF1B9,
        "boat" to 0xF21A, "hotel" to 0xF236, "restaurant" to 0xF0F5, "activity" to 0xF005,
    )

    @Volatile private var iconFont: Typeface? = null

    /** Refreshes both widgets from the store as it is now; runs on the caller's thread. */
    fun updateAll(context: Context) {
        // The widgets are refreshed one after the other, the step widget first.
        WidgetUpdates.updateAll(NextStepWidget(), context)
        WidgetUpdates.updateAll(NextFlightWidget(), context)
    }

    /** One periodic refresh for both widgets, kept when already enqueued. */
    fun schedule(context: Context) {
        // The unique name together with KEEP means repeated calls leave an existing schedule and
        // its timing untouched. 15 minutes is the shortest period WorkManager allows for periodic
        // work.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "rev_widgets",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(RevWidgetWorker::class.java, 15, TimeUnit.MINUTES).build(),
        )
    }

    /** Opens [uri] in MainActivity. */
    fun open(context: Context, uri: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri), context, MainActivity::class.java)

    /** The glyph of a step [type]; "" gives the app mark, a compass. */
    fun icon(context: Context, type: String): Bitmap =
        glyph(context, if (type.isEmpty()) 0xF14E else typeGlyphs[type] ?: 0xF041, 0xFFF09D6B.toInt())

    /** [codepoint] of the bundled icon font, drawn in [color]. */
    fun glyph(context: Context, codepoint: Int, color: Int): Bitmap {
        // The font asset is loaded only when nothing is cached, and is then reused for every later
        // glyph.
        val font = iconFont ?: Typeface.createFromAsset(context.assets, "fonts/fontawesome.ttf").also { iconFont = it }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = font
            this.color = color
            textSize = ICON_SIZE * 0.8f
            textAlign = Paint.Align.CENTER
        }
        val bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888)
        // Ascent is negative and descent positive, so this puts the middle of the glyph's box at
        // the bitmap's centre. With ascent -70 and descent 18, the baseline is (96+70-18)/2 = 74,
        // and the box spans 4..92, centred on 48.
        val baseline = (ICON_SIZE - paint.ascent() - paint.descent()) / 2
        // Character.toChars also covers codepoints above the 16-bit range. CENTER alignment makes
        // the x of 48 the glyph's horizontal middle.
        Canvas(bitmap).drawText(String(Character.toChars(codepoint)), ICON_SIZE / 2f, baseline, paint)
        return bitmap
    }
}
