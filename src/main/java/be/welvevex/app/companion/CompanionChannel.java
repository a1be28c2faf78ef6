/*
 * Routes "publish" and "clear" calls to CompanionStore and refreshes the widgets after either one.
 * Work is queued on one worker thread, so store writes happen in the order calls arrive, and
 * replies are posted back to the main looper. publish answers false when the snapshot argument is
 * missing or the save throws.
 */
package be.welvevex.app.companion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.MapsKt;

import unnamed.CallReply;
import unnamed.ChannelCall;
import unnamed.PlatformChannel;
import unnamed.PlatformMessenger;

/**
 * Serves the "be.welvevex.app/companion" channel. "publish" stores a snapshot with its images
 * and "clear" wipes the store. Both run off the main thread and reply on the main looper.
 */
public final class CompanionChannel {
    public static final int $stable = 0;
    public static final CompanionChannel INSTANCE = new CompanionChannel();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private CompanionChannel() {}

    public static void replyBoolean(CallReply result, boolean ok) {
        result.success(Boolean.valueOf(ok));
    }

    public static void replyTrue(CallReply result) {
        result.success(Boolean.TRUE);
    }

    /**
     * Widgets are refreshed after the wipe, so they render from the emptied store; the reply is
     * always true.
     */
    public static void clearStore(Context context, CallReply result) {
        CompanionStore.INSTANCE.clear(context);
        RevWidgets.INSTANCE.updateAll(context);
        main.post(() -> replyTrue(result));
    }

    /**
     * A failed save still refreshes the widgets, which then read whatever files the store holds,
     * and it replies false rather than an error.
     */
    public static void saveSnapshot(Context context, String snapshot, Map images, CallReply result) {
        boolean saved;
        try {
            CompanionStore.INSTANCE.save(context, snapshot, images);
            saved = true;
        } catch (Throwable unused) {
            saved = false;
        }
        RevWidgets.INSTANCE.updateAll(context);
        final boolean ok = saved;
        main.post(() -> replyBoolean(result, ok));
    }

    public static void handleCall(Context context, ChannelCall call, CallReply reply) {
        call.getClass();
        reply.getClass();
        String method = call.method;
        if (method.equals("publish")) {
            String snapshot = (String) call.argument("snapshot");
            Map map = (Map) call.argument("images");
            // A missing "images" argument becomes an empty map, so a snapshot alone is still
            // saved. A missing snapshot answers false at once, before any image is written.
            if (map == null) {
                map = MapsKt.emptyMap();
            }
            if (snapshot == null) {
                reply.success(Boolean.FALSE);
                return;
            } else {
                final Map images = map;
                executor.execute(() -> saveSnapshot(context, snapshot, images, reply));
                return;
            }
        }
        if (method.equals("clear")) {
            executor.execute(() -> clearStore(context, reply));
        } else {
            reply.notImplemented();
        }
    }

    /**
     * The context is captured by the handler and used for every later call; MainActivity passes
     * the application context.
     */
    public final void register(Context context, PlatformMessenger messenger) {
        context.getClass();
        messenger.getClass();
        new PlatformChannel(messenger, "be.welvevex.app/companion").setHandler((call, reply) -> handleCall(context, call, reply));
    }
}
