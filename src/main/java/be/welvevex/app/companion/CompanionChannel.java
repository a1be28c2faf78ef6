package be.welvevex.app.companion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CallReply;
import unnamed.CallResult;
import unnamed.ChannelCall;
import unnamed.CompanionCallHandler;
import unnamed.EmptyItemMap;
import unnamed.IndexedFlagTask;
import unnamed.IndexedFourArgTask;
import unnamed.IndexedResultTask;
import unnamed.IndexedTask;
import unnamed.PlatformChannel;
import unnamed.PlatformMessenger;

/**
 * Serves the "be.welvevex.app/companion" channel. "publish" stores a snapshot with its images
 * and "clear" wipes the store. Both run off the main thread and reply on the main looper.
 */
public final class CompanionChannel {
    public static final int $stable = 0;
    public static final CompanionChannel INSTANCE = new CompanionChannel();
    /**
     * One thread runs publish and clear in the order they arrive, so they never overlap on the
     * store's files.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private CompanionChannel() {}

    public static void replyBoolean(CallResult result, boolean z) {
        result.success(Boolean.valueOf(z));
    }

    public static void replyTrue(CallResult result) {
        result.success(Boolean.TRUE);
    }

    /**
     * Widgets are refreshed only after the files are deleted, so they read the emptied store.
     */
    public static void clearStore(Context context, CallResult result) {
        CompanionStore.INSTANCE.clear(context);
        RevWidgets.INSTANCE.updateAll(context);
        main.post(new IndexedResultTask(result, 0));
    }

    /**
     * A failed save replies false, but widgets are still refreshed because images written before
     * the failure stay on disk.
     */
    public static void saveSnapshot(Context context, String str, Map map, CallResult result) {
        boolean z;
        try {
            CompanionStore.INSTANCE.save(context, str, map);
            z = true;
        } catch (Throwable unused) {
            z = false;
        }
        RevWidgets.INSTANCE.updateAll(context);
        main.post(new IndexedFlagTask(result, z, 2));
    }

    public static void handleCall(Context context, ChannelCall call, CallReply reply) {
        call.getClass();
        reply.getClass();
        String str = call.method;
        if (str.equals("publish")) {
            String str2 = (String) call.argument("snapshot");
            Map map = (Map) call.argument("images");
            // Missing images default to an empty map. A missing snapshot replies false without
            // touching the store.
            if (map == null) {
                map = EmptyItemMap.INSTANCE;
            }
            if (str2 == null) {
                reply.success(Boolean.FALSE);
                return;
            } else {
                executor.execute(new IndexedFourArgTask(context, str2, map, reply, 2));
                return;
            }
        }
        if (str.equals("clear")) {
            executor.execute(new IndexedTask(16, context, reply));
        } else {
            reply.notImplemented();
        }
    }

    public final void register(Context context, PlatformMessenger messenger) {
        context.getClass();
        messenger.getClass();
        new PlatformChannel(messenger, "be.welvevex.app/companion").setHandler(new CompanionCallHandler(context));
    }
}
