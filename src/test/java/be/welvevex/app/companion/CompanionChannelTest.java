/*
 * Tests the companion channel, which stores a published snapshot and its images in
 * CompanionStore's directory, together with RevSnapshot.load, which reads them back for the
 * widgets. Each test calls the channel through Start.send and then inspects the files in that
 * directory.
 */
package be.welvevex.app.companion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EngineMessenger;
import unnamed.Start;

@RunWith(RobolectricTestRunner.class)
public class CompanionChannelTest {
    private static final String CHANNEL = "be.welvevex.app/companion";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes a solid-colour PNG of the given size; WidgetsTest also uses it for its cover image.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(31, 58, 92));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String[] files() {
        return CompanionStore.INSTANCE.dir(context).list();
    }

    @Test
    public void publishStoresTheSnapshotAndClearEmptiesTheStore() throws Exception {
        EngineMessenger messenger = Start.launch();
        String snapshot = WidgetsTest.snapshot("en");
        Object reply = Start.send(messenger, CHANNEL, "publish", Map.of("snapshot", snapshot, "images", Map.of("cover-1.jpg", png(1200, 800))));

        assertEquals(true, reply);
        File dir = CompanionStore.INSTANCE.dir(context);
        assertEquals(snapshot, new String(Files.readAllBytes(new File(dir, "snapshot.json").toPath()), "UTF-8"));
        Bitmap cover = BitmapFactory.decodeFile(new File(dir, "cover-1.jpg").getPath());
        // The 1200 by 800 image is stored at 600 by 400, so publish scales images down, here by
        // half with the 3:2 ratio kept.
        assertEquals(600, cover.getWidth());
        assertEquals(400, cover.getHeight());
        // load sees the new snapshot with no invalidate call, while brokenSnapshotLoadsAsNull,
        // which writes the file itself, calls invalidate first.
        assertEquals("Tokyo in spring", RevSnapshot.INSTANCE.load(context).getTrips().get(0).getTitle());

        assertEquals(true, Start.send(messenger, CHANNEL, "clear", Map.of()));
        // After clear the directory still exists and lists nothing, and load gives null.
        assertArrayEquals(new String[0], files());
        assertNull(RevSnapshot.INSTANCE.load(context));
    }

    @Test
    public void publishSkipsUnsafeImageNames() throws Exception {
        // The ../ name would resolve into the store's parent directory; publish skips it, still
        // stores ok.jpg and replies true.
        Map<String, byte[]> images = Map.of("../escape.jpg", png(10, 10), "ok.jpg", png(10, 10));
        assertEquals(true, Start.send(Start.launch(), CHANNEL, "publish", Map.of("snapshot", "{}", "images", images)));
        assertArrayEquals(new String[] {"ok.jpg", "snapshot.json"}, Arrays.stream(files()).sorted().toArray());
        assertFalse(new File(CompanionStore.INSTANCE.dir(context).getParentFile(), "escape.jpg").exists());
    }

    @Test
    public void publishWithoutSnapshotRepliesFalseAndTouchesNothing() throws Exception {
        assertEquals(false, Start.send(Start.launch(), CHANNEL, "publish", Map.of("images", Map.of("ok.jpg", png(10, 10)))));
        // The image is not written either, so the snapshot is checked before anything is stored.
        assertArrayEquals(new String[0], files());
    }

    @Test
    public void brokenSnapshotLoadsAsNull() throws Exception {
        // A number sits where a trip object belongs, and load must give null for it rather than
        // throw.
        Files.write(new File(CompanionStore.INSTANCE.dir(context), "snapshot.json").toPath(), "{\"trips\": [1]}".getBytes("UTF-8"));
        // Drops what load cached, so the file written above is what gets read.
        RevSnapshot.INSTANCE.invalidate();
        assertNull(RevSnapshot.INSTANCE.load(context));
    }
}
