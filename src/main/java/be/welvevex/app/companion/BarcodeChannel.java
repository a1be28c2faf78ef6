/*
 * Decodes image bytes sent over a platform channel, scans them for barcodes and replies with the
 * codes found. handleCall queues each "detect" call on a single worker thread, so scans submitted
 * there run one at a time. On that thread, detect decodes the bytes and scans them, retrying once
 * on a downscaled copy, and detectAndReply posts the result back. The scanner is built on first
 * use and reused by every later scan.
 */
package be.welvevex.app.companion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import unnamed.BarcodeDetector;
import unnamed.CallReply;
import unnamed.ChannelCall;
import unnamed.CodeScanner;
import unnamed.ComponentRegistry;
import unnamed.MlBarcodeScanner;
import unnamed.PendingTask;
import unnamed.PlatformChannel;
import unnamed.PlatformMessenger;
import unnamed.ResultMapper;
import unnamed.ScanImage;
import unnamed.ScanOptions;
import unnamed.ScannedCode;
import unnamed.ScannerComponents;
import unnamed.ScannerEnvironment;
import unnamed.ScannerLogger;
import unnamed.ScannerLoggers;
import unnamed.TaskAwaiter;

/**
 * Serves the "be.welvevex.app/barcode" channel. Image bytes are scanned on one background
 * thread and the reply is always posted back on the main looper as a list of value and format
 * maps.
 */
public final class BarcodeChannel {
    public static final int $stable = 0;
    public static final BarcodeChannel INSTANCE = new BarcodeChannel();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Built once, on the first getScanner call; LazyKt.lazy defaults to synchronized
     * initialization.
     */
    private static final Lazy<CodeScanner> scanner = LazyKt.lazy(BarcodeChannel::createScanner);

    private BarcodeChannel() {}

    /**
     * Any throwable from decoding or scanning becomes an empty list, so the caller gets a success
     * reply and never an error.
     */
    public static void detectAndReply(byte[] bytes, CallReply result) {
        List codes;
        try {
            codes = INSTANCE.detect(bytes);
        } catch (Throwable unused) {
            codes = CollectionsKt.emptyList();
        }
        final List list = codes;
        main.post(() -> replySuccess(result, list));
    }

    public static void replySuccess(CallReply result, List list) {
        result.success(list);
    }

    /**
     * Takes a detector for ScanOptions(0) from the registered components' pool, along with their
     * task executor; the logger name depends on ScannerEnvironment.isBundled().
     */
    public static CodeScanner createScanner() {
        ScanOptions options = new ScanOptions(0);
        ScannerComponents components = (ScannerComponents) ComponentRegistry.instance().get(ScannerComponents.class);
        BarcodeDetector detector = (BarcodeDetector) components.detectorPool.obtain(options);
        Executor taskExecutor = components.executorSource.provider.get();
        ScannerLogger logger = ScannerLoggers.forLibrary(!ScannerEnvironment.isBundled() ? "play-services-mlkit-barcode-scanning" : "barcode-scanning");
        return new MlBarcodeScanner(options, detector, taskExecutor, logger);
    }

    public static void handleCall(ChannelCall call, CallReply reply) {
        call.getClass();
        reply.getClass();
        if (!call.method.equals("detect")) {
            reply.notImplemented();
            return;
        }
        byte[] bytes = (byte[]) call.argument("image");
        // A missing "image" argument is answered at once on the calling thread with an empty list;
        // an argument that is not a byte array throws ClassCastException at the cast.
        if (bytes == null) {
            reply.success(CollectionsKt.emptyList());
        } else {
            executor.execute(() -> detectAndReply(bytes, reply));
        }
    }

    private final CodeScanner getScanner() {
        return scanner.getValue();
    }

    /**
     * Maps single-bit format flags to names, for example 1 to "code128" and 4096 to "aztec"; any
     * other value gives null, including sums such as 3 and the -1 set by scan.
     */
    public final String formatName(int i) {
        if (i == 1) {
            return "code128";
        }
        if (i == 2) {
            return "code39";
        }
        if (i == 4) {
            return "code93";
        }
        if (i == 8) {
            return "codabar";
        }
        if (i == 16) {
            return "datamatrix";
        }
        if (i == 32) {
            return "ean13";
        }
        if (i == 64) {
            return "ean8";
        }
        if (i == 128) {
            return "itf";
        }
        if (i == 256) {
            return "qr";
        }
        if (i == 512) {
            return "upca";
        }
        if (i == 1024) {
            return "upce";
        }
        if (i == 2048) {
            return "pdf417";
        }
        if (i == 4096) {
            return "aztec";
        }
        return null;
    }

    private final List<Map<String, String>> scan(Bitmap bitmap) {
        CodeScanner scanner = getScanner();
        ScanImage image = ScanImage.fromBitmap(bitmap, 0);
        MlBarcodeScanner barcodeScanner = (MlBarcodeScanner) scanner;
        PendingTask task = barcodeScanner.process(image);
        // Blocks the worker until the scanner's task, mapped through ResultMapper with the image
        // size, completes; an exception thrown here ends up in the catch of detectAndReply.
        List<ScannedCode> list = (List) TaskAwaiter.await(task.continueWith(new ResultMapper(barcodeScanner, image.width, image.height)));
        list.getClass();
        ArrayList arrayList = new ArrayList();
        for (ScannedCode code : list) {
            String value = code.barcode.rawValue();
            Map map = null;
            if (value != null) {
                int format = code.barcode.getFormat();
                // Unknown or unsupported formats map to no name
                if (format > 4096 || format == 0) {
                    format = -1;
                }
                String name = formatName(format);
                // A code is dropped when its format has no name or its raw value is null or blank.
                // For example, a QR code (256) reading "ABC" becomes {value=ABC, format=qr}.
                if (name != null && !StringsKt.isBlank(value)) {
                    map = MapsKt.mapOf(new Pair("value", value), new Pair("format", name));
                }
            }
            if (map != null) {
                arrayList.add(map);
            }
        }
        return arrayList;
    }

    public final List<Map<String, String>> detect(byte[] bytes) {
        bytes.getClass();
        // decodeByteArray returns null for bytes it cannot decode, which gives an empty list
        // without scanning.
        Bitmap bitmapDecodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmapDecodeByteArray == null) {
            return CollectionsKt.emptyList();
        }
        // Maps compare by content, so the set keeps a value/format pair only once and keeps
        // first-seen order.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        linkedHashSet.addAll(scan(bitmapDecodeByteArray));
        int iMax = Math.max(bitmapDecodeByteArray.getWidth(), bitmapDecodeByteArray.getHeight());
        // Retry on a downscaled copy when a large image yields nothing
        if (linkedHashSet.isEmpty() && iMax > 1800) {
            // Scales the longer side to about 1600: a 4000x3000 image gives f=0.4 and a 1600x1200
            // copy. Images whose longer side is 1800 or less get no retry.
            float f = 1600.0f / iMax;
            Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmapDecodeByteArray, (int) (bitmapDecodeByteArray.getWidth() * f), (int) (bitmapDecodeByteArray.getHeight() * f), true);
            bitmapCreateScaledBitmap.getClass();
            linkedHashSet.addAll(scan(bitmapCreateScaledBitmap));
            bitmapCreateScaledBitmap.recycle();
        }
        // Both bitmaps are recycled before returning, so only the plain maps leave detect.
        bitmapDecodeByteArray.recycle();
        return CollectionsKt.toList(linkedHashSet);
    }

    public final void register(PlatformMessenger messenger) {
        messenger.getClass();
        new PlatformChannel(messenger, "be.welvevex.app/barcode").setHandler(BarcodeChannel::handleCall);
    }
}
