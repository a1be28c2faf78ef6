/*
 * Draws the flight widget from the snapshot that the companion channel stores. RevSnapshot.load
 * reads it through the widget's context, and nextFlight picks a trip and one of its steps.
 * FlightContent then lays them out on the surface colour with a glyph from RevWidgets.
 */
package be.welvevex.app.companion

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import unnamed.ComposeWidget

/** The next flight of the stored trips, or "noFlight". */
class NextFlightWidget : ComposeWidget() {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val data = RevSnapshot.INSTANCE.load(context)
        val next = data?.nextFlight()
        Box(modifier = GlanceModifier.fillMaxSize().background(RevColors.surface)) {
            if (data != null && next != null) {
                val (trip, step) = next
                FlightContent(data, trip, step, RevWidgets.glyph(context, 0xF072, 0xFFF09D6B.toInt()))
            } else {
                // With no snapshot at all, the empty state falls back to French.
                val lang = data?.lang ?: "fr"
                EmptyState(RevText.of(lang, "noFlight"), lang)
            }
        }
    }
}
