// Stand-in for Jetpack Glance (a renderer): composables run as plain calls, and a render keeps
// what a widget shows as text, in order, and where its tap leads. unnamed.WidgetUpdates hands that
// on to AppWidgetManager.
package androidx.glance

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.unit.DpSize
import androidx.glance.action.Action
import unnamed.ColorSource

/** A value set for the content while it renders. */
class Local<T> internal constructor() {
    internal val value = ThreadLocal<T>()
    val current: T get() = value.get()
}

val LocalContext = Local<Context>()
val LocalSize = Local<DpSize>()

open class GlanceModifier internal constructor(internal val onClick: Action?) {
    companion object : GlanceModifier(null)
}

/**
 * Drops the colour, which Glance paints.
 */
fun GlanceModifier.background(color: ColorSource) = this

class ImageProvider private constructor(internal val bitmap: Bitmap?, internal val resId: Int) {
    constructor(bitmap: Bitmap) : this(bitmap, 0)
    constructor(resId: Int) : this(null, resId)
}

/** An image of a resource id loads that resource. */
fun Image(provider: ImageProvider, contentDescription: String?, modifier: GlanceModifier = GlanceModifier, contentScale: Any? = null) {
    if (provider.resId != 0) checkNotNull(LocalContext.current.getDrawable(provider.resId))
    place(modifier)
}

internal class Frame {
    val texts = ArrayList<String>()
    var tap: Intent? = null
}

private val frame = ThreadLocal<Frame>()

internal fun render(context: Context, size: DpSize, content: () -> Unit): Frame {
    val rendered = Frame()
    LocalContext.value.set(context)
    LocalSize.value.set(size)
    frame.set(rendered)
    content()
    return rendered
}

internal fun show(text: String) {
    frame.get().texts += text
}

/** The first clickable met, the outermost one, is the widget's tap. */
internal fun place(modifier: GlanceModifier) {
    val rendered = frame.get()
    // In Glance every clickable keeps its own action; here inner ones are lost.
    if (rendered.tap == null) rendered.tap = modifier.onClick?.intent
}
