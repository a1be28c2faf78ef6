// Stand-in for ML Kit barcode scanning, under the names its caller uses: the detector finds every
// code in a bitmap's pixels with ZXing and reports ML Kit's format flags.
package unnamed

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.function.Supplier

interface CodeScanner

/** [formats] is a mask of ML Kit's format flags; 0 takes every format. */
class ScanOptions(@JvmField val formats: Int)

object ComponentRegistry {
    @JvmStatic fun instance() = this

    fun get(type: Class<*>): Any? = if (type == ScannerComponents::class.java) ScannerComponents else null
}

object ScannerComponents {
    @JvmField val detectorPool = DetectorPool()
    @JvmField val executorSource = ExecutorSource()

    class DetectorPool {
        fun obtain(options: ScanOptions): Any = BarcodeDetector(options.formats)
    }

    class ExecutorSource {
        private val executor: Executor by lazy {
            Executors.newSingleThreadExecutor { Thread(it, "barcode-detector").apply { isDaemon = true } }
        }
        @JvmField val provider = Supplier { executor }
    }
}

class ScannerLogger(val library: String)

object ScannerLoggers {
    @JvmStatic fun forLibrary(library: String) = ScannerLogger(library)
}

object ScannerEnvironment {
    /** The detector ships with the app. */
    @JvmStatic fun isBundled() = true
}

class ScanImage(@JvmField val bitmap: Bitmap) {
    @JvmField val width = bitmap.width
    @JvmField val height = bitmap.height

    companion object {
        /** Only upright images (rotation 0) are read. */
        @JvmStatic fun fromBitmap(bitmap: Bitmap, rotation: Int) = ScanImage(bitmap)
    }
}

class BarcodeDetector(private val formats: Int) {
    fun detect(image: ScanImage): List<DetectedBarcode> {
        val pixels = IntArray(image.width * image.height)
        image.bitmap.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))
        val results =
            try {
                GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(bitmap, mapOf(DecodeHintType.TRY_HARDER to true))
            } catch (e: NotFoundException) {
                emptyArray()
            }
        return results.map { DetectedBarcode(it.text, flags[it.barcodeFormat] ?: 0) }
            .filter { formats == 0 || it.format and formats != 0 }
    }

    private companion object {
        val flags = mapOf(
            BarcodeFormat.CODE_128 to 1, BarcodeFormat.CODE_39 to 2, BarcodeFormat.CODE_93 to 4,
            BarcodeFormat.CODABAR to 8, BarcodeFormat.DATA_MATRIX to 16, BarcodeFormat.EAN_13 to 32,
            BarcodeFormat.EAN_8 to 64, BarcodeFormat.ITF to 128, BarcodeFormat.QR_CODE to 256,
            BarcodeFormat.UPC_A to 512, BarcodeFormat.UPC_E to 1024, BarcodeFormat.PDF_417 to 2048,
            BarcodeFormat.AZTEC to 4096,
        )
    }
}

class DetectedBarcode(private val value: String?, val format: Int) {
    fun rawValue() = value
}

class ScannedCode(@JvmField val barcode: DetectedBarcode)

class MlBarcodeScanner(
    private val options: ScanOptions,
    private val detector: BarcodeDetector,
    private val executor: Executor,
    private val logger: ScannerLogger,
) : CodeScanner {
    fun process(image: ScanImage) = PendingTask(CompletableFuture.supplyAsync({ detector.detect(image) }, executor))
}

class PendingTask(private val future: CompletableFuture<*>) {
    fun continueWith(mapper: ResultMapper) = PendingTask(future.thenApply { mapper.map(it as List<*>) })

    internal fun get(): Any? = future.get()
}

/** Turns the detector's findings for an image of that size into the scanner's results. */
class ResultMapper(private val scanner: MlBarcodeScanner, private val width: Int, private val height: Int) {
    fun map(found: List<*>) = found.map { ScannedCode(it as DetectedBarcode) }
}

object TaskAwaiter {
    @JvmStatic fun await(task: PendingTask): Any? =
        try {
            task.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
}
