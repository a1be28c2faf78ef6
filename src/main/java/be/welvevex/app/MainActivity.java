/*
 * Wires the native channels into the engine as it is configured. Plugins are registered unless a
 * host fragment exists whose delegate flags the engine as coming from the host. Then the barcode
 * and companion channels are attached to the engine's messenger, the companion one with the
 * application context.
 */
package be.welvevex.app;

import android.content.Context;

import be.welvevex.app.companion.BarcodeChannel;
import be.welvevex.app.companion.CompanionChannel;

import unnamed.EngineHandle;
import unnamed.EngineMessenger;
import unnamed.HostActivity;
import unnamed.HostFragment;
import unnamed.PluginRegistrant;

public final class MainActivity extends HostActivity {
    @Override
    public final void configureEngine(EngineHandle engine) {
        engine.getClass();
        HostFragment fragment = hostFragment;
        // When the field is null, the fragment is looked up by tag instead; if neither is found,
        // plugins are always registered.
        if (fragment == null) {
            fragment = (HostFragment) fragmentManager().findByTag("flutter_fragment");
        }
        if (fragment == null || !fragment.delegate.engineFromHost) {
            PluginRegistrant.registerAll(engine);
        }
        EngineMessenger messenger = engine.dartExecutor.messenger;
        messenger.getClass();
        BarcodeChannel.INSTANCE.register(messenger);
        Context applicationContext = getApplicationContext();
        applicationContext.getClass();
        CompanionChannel.INSTANCE.register(applicationContext, messenger);
    }
}
