// Stand-in for Glance's text (see androidx/glance/Glance.kt): a render keeps each text shown.
package androidx.glance.text

import androidx.compose.ui.unit.TextUnit
import androidx.glance.GlanceModifier
import androidx.glance.place
import androidx.glance.show
import unnamed.ColorSource

enum class FontWeight { Medium, Bold }

class TextStyle(val color: ColorSource? = null, val fontSize: TextUnit? = null, val fontWeight: FontWeight? = null)

/**
 * Ignores style and maxLines, which Glance applies.
 */
fun Text(text: String, modifier: GlanceModifier = GlanceModifier, style: TextStyle? = null, maxLines: Int = Int.MAX_VALUE) {
    place(modifier)
    show(text)
}
