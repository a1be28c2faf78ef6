/*
 * Supplies the next-step widget to its receiver base: getGlanceAppWidget always returns the same
 * NextStepWidget held by this receiver, and onEnabled runs the base handler before calling
 * RevWidgets.schedule.
 */
package be.welvevex.app.companion;

import android.content.Context;

import unnamed.ComposeWidget;
import unnamed.WidgetReceiverBase;

public final class NextStepReceiver extends WidgetReceiverBase {
    public static final int $stable = WidgetReceiverBase.$stable | ComposeWidget.$stable;
    private final ComposeWidget glanceAppWidget = new NextStepWidget();

    @Override
    public ComposeWidget getGlanceAppWidget() {
        return this.glanceAppWidget;
    }

    @Override
    public void onEnabled(Context context) {
        context.getClass();
        super.onEnabled(context);
        RevWidgets.INSTANCE.schedule(context);
    }
}
