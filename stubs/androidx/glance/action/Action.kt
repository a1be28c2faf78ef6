// Stand-in for Glance's actions (see androidx/glance/Glance.kt).
package androidx.glance.action

import android.content.Intent
import androidx.glance.GlanceModifier

class Action internal constructor(internal val intent: Intent)

fun GlanceModifier.clickable(onClick: Action) = GlanceModifier(onClick)
