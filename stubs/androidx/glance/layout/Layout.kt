// Stand-in for Glance's layouts (see androidx/glance/Glance.kt): children render in order; sizes,
// alignments and weights place nothing.
package androidx.glance.layout

import androidx.compose.ui.unit.Dp
import androidx.glance.GlanceModifier
import androidx.glance.place

enum class Alignment { CenterVertically, Bottom, End }

enum class ContentScale { Crop, FillBounds }

interface RowScope {
    fun GlanceModifier.defaultWeight() = this
}

interface ColumnScope {
    fun GlanceModifier.defaultWeight() = this
}

fun Box(modifier: GlanceModifier = GlanceModifier, content: () -> Unit) {
    place(modifier)
    content()
}

fun Column(
    modifier: GlanceModifier = GlanceModifier,
    verticalAlignment: Alignment? = null,
    horizontalAlignment: Alignment? = null,
    content: ColumnScope.() -> Unit,
) {
    place(modifier)
    object : ColumnScope {}.content()
}

fun Row(modifier: GlanceModifier = GlanceModifier, verticalAlignment: Alignment? = null, content: RowScope.() -> Unit) {
    place(modifier)
    object : RowScope {}.content()
}

/**
 * Spacer places no element here, unlike Glance, where a Spacer is laid out and takes up room.
 */
fun Spacer(modifier: GlanceModifier = GlanceModifier) {}

fun GlanceModifier.fillMaxSize() = this

fun GlanceModifier.fillMaxWidth() = this

fun GlanceModifier.height(height: Dp) = this

fun GlanceModifier.width(width: Dp) = this

fun GlanceModifier.size(size: Dp) = this

/**
 * Padding is dropped here, while Glance's padding modifier adds inner space around the content.
 */
fun GlanceModifier.padding(all: Dp? = null, horizontal: Dp? = all, vertical: Dp? = all) = this
