/*
 * Draws the step widget the same way as the flight widget, but it uses nextStep instead. It also
 * passes the trip's cover bitmap, which CompanionStore reads from the file name in the snapshot,
 * and an icon chosen by the step's type.
 */
package be.welvevex.app.companion

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import unnamed.ComposeWidget

/** The next step of the stored trips over its trip's cover photo, or "noStep". */
class NextStepWidget : ComposeWidget() {
    @Composable
    override fun Content() {
        val context = LocalContext.current
        val data = RevSnapshot.INSTANCE.load(context)
        val next = data?.nextStep()
        Box(modifier = GlanceModifier.fillMaxSize().background(RevColors.surface)) {
            if (data != null && next != null) {
                val (trip, step) = next
                StepContent(data, trip, step, CompanionStore.INSTANCE.cover(context, trip.cover), RevWidgets.icon(context, step.type))
            } else {
                // A missing snapshot gives French empty-state text, while a snapshot with no step
                // left keeps its own language.
                val lang = data?.lang ?: "fr"
                EmptyState(RevText.of(lang, "noStep"), lang)
            }
        }
    }
}
