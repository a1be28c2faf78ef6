// Stand-in for Glance's app-widget parts (see androidx/glance/Glance.kt): they show no text.
package androidx.glance.appwidget

import androidx.compose.ui.unit.Dp
import androidx.glance.GlanceModifier
import unnamed.ColorSource

fun GlanceModifier.cornerRadius(radius: Dp) = this

/**
 * Draws nothing, unlike Glance's progress bar.
 */
fun LinearProgressIndicator(progress: Float, modifier: GlanceModifier, color: ColorSource, backgroundColor: ColorSource) {}
