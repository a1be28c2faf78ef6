/*
 * Checks the barcode channel's detect method from pixels to reply: real ZXing codes are drawn into
 * a bitmap and sent as PNG bytes. The reply must list each value with its format name, in the
 * order shown.
 */
package be.welvevex.app.companion;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.EngineMessenger;
import unnamed.Start;

@RunWith(RobolectricTestRunner.class)
public class BarcodeChannelTest {
    private static final String CHANNEL = "be.welvevex.app/barcode";

    /**
     * Copies each dark module onto the bitmap at the given offset; MultiFormatWriter has already
     * scaled the matrix to the size asked for, so one cell is one pixel.
     */
    private static void draw(Bitmap bitmap, BitMatrix code, int left, int top) {
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    bitmap.setPixel(left + x, top + y, Color.BLACK);
                }
            }
        }
    }

    @Test
    public void detectRepliesEveryCodeWithItsFormat() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The QR covers x 20 to 259 and y 30 to 269, and the Code 128 covers x 320 to 659 and y 90
        // to 209, so they never overlap and both fit the 700 by 300 white bitmap.
        draw(bitmap, new MultiFormatWriter().encode("TICKET-42", BarcodeFormat.QR_CODE, 240, 240), 20, 30);
        draw(bitmap, new MultiFormatWriter().encode("BRU2030NRT", BarcodeFormat.CODE_128, 340, 120), 320, 90);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        EngineMessenger messenger = Start.launch();
        List<?> codes = (List<?>) Start.send(messenger, CHANNEL, "detect", Map.of("image", png.toByteArray()));
        assertEquals(List.of(Map.of("value", "TICKET-42", "format", "qr"), Map.of("value", "BRU2030NRT", "format", "code128")), codes);
    }

    @Test
    public void detectRepliesNothingForMissingOrUndecodableImages() throws Exception {
        EngineMessenger messenger = Start.launch();
        // A missing image argument, or bytes that decode to no image, gives an empty list rather
        // than a failure.
        assertEquals(List.of(), Start.send(messenger, CHANNEL, "detect", Map.of()));
        assertEquals(List.of(), Start.send(messenger, CHANNEL, "detect", Map.of("image", new byte[] {1, 2, 3})));
    }
}
