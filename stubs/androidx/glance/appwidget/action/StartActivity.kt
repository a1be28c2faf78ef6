// Stand-in for Glance's start-activity action (see androidx/glance/Glance.kt).
package androidx.glance.appwidget.action

import android.content.Intent
import androidx.glance.action.Action

fun actionStartActivity(intent: Intent) = Action(intent)
