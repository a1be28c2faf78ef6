/*
 * Stores companion data as files in a "companion" folder under the no-backup files directory:
 * cover images re-encoded as JPEG, plus a snapshot.json text. Each file is written to a ".tmp"
 * sibling and then renamed into place. Every save or clear calls RevSnapshot.invalidate, so the
 * next load rereads the file. cover reads images back using the same name rule that save applies.
 */
package be.welvevex.app.companion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;

public final class CompanionStore {
    public static final int $stable = 0;
    public static final CompanionStore INSTANCE = new CompanionStore();
    /**
     * Accepted names are 1 to 64 characters of letters, digits, '.', '_' and '-'. Other names,
     * such as "a/b" or an empty one, are skipped by save and give null from cover.
     */
    private static final Regex safeName = new Regex("^[A-Za-z0-9._-]{1,64}$");

    private CompanionStore() {}

    /**
     * Deletes only the folder's direct entries; if listFiles returns null, nothing is deleted but
     * the cached snapshot is still dropped.
     */
    public final void clear(Context context) {
        context.getClass();
        File[] fileArrListFiles = dir(context).listFiles();
        if (fileArrListFiles != null) {
            for (File file : fileArrListFiles) {
                file.delete();
            }
        }
        RevSnapshot.INSTANCE.invalidate();
    }

    public final File dir(Context context) {
        context.getClass();
        File file = new File(context.getNoBackupFilesDir(), "companion");
        // mkdirs runs on every lookup, so callers can write into the folder without checking that
        // it exists; its result is ignored.
        file.mkdirs();
        return file;
    }

    /**
     * Gives null for a null, rejected or absent name; otherwise gives what decodeFile returns,
     * which is null for a file it cannot decode.
     */
    public final Bitmap cover(Context context, String name) {
        context.getClass();
        if (name != null) {
            if (safeName.matches(name)) {
                File file = new File(dir(context), name);
                if (file.exists()) {
                    return BitmapFactory.decodeFile(file.getPath());
                }
            }
        }
        return null;
    }

    /**
     * Entries with a rejected name or undecodable bytes are skipped silently; a null byte array
     * throws NullPointerException at bytes.length.
     */
    public final void save(Context context, String snapshot, Map<String, byte[]> images) throws IOException {
        context.getClass();
        snapshot.getClass();
        images.getClass();
        File fileDir = dir(context);
        for (Map.Entry<String, byte[]> entry : images.entrySet()) {
            String name = entry.getKey();
            byte[] bytes = entry.getValue();
            name.getClass();
            if (safeName.matches(name)) {
                Bitmap bitmapDecodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmapDecodeByteArray != null) {
                    int iMax = Math.max(bitmapDecodeByteArray.getWidth(), bitmapDecodeByteArray.getHeight());
                    Bitmap scaled;
                    // Keep stored covers at most 600 px on the longer side
                    if (iMax > 600) {
                        // A 1200x800 image gives f=0.5 and a 600x400 copy. The clamps turn a thin
                        // 3000x2 image into 600x1 rather than a zero height, which
                        // createScaledBitmap rejects.
                        float f = 600.0f / iMax;
                        int width = (int) (bitmapDecodeByteArray.getWidth() * f);
                        if (width < 1) {
                            width = 1;
                        }
                        int height = (int) (bitmapDecodeByteArray.getHeight() * f);
                        if (height < 1) {
                            height = 1;
                        }
                        scaled = Bitmap.createScaledBitmap(bitmapDecodeByteArray, width, height, true);
                    } else {
                        scaled = bitmapDecodeByteArray;
                    }
                    scaled.getClass();
                    File file = new File(fileDir, name + ".tmp");
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // Always encodes as JPEG at quality 82, whatever the source format, so any
                        // transparency is lost.
                        scaled.compress(Bitmap.CompressFormat.JPEG, 82, fileOutputStream);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            // If compress throws, the stream is closed with the error attached and
                            // the exception propagates, which ends save before snapshot.json is
                            // written.
                            CloseableKt.closeFinally(fileOutputStream, th);
                        }
                    }
                    fileOutputStream.close();
                    // The rename happens only after close, so the final name never points at a
                    // half-written file; the result of renameTo is ignored.
                    file.renameTo(new File(fileDir, name));
                    if (scaled != bitmapDecodeByteArray) {
                        scaled.recycle();
                    }
                    bitmapDecodeByteArray.recycle();
                }
            }
        }
        File file2 = new File(fileDir, "snapshot.json.tmp");
        FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
        try {
            fileOutputStream2.write(snapshot.getBytes(Charsets.UTF_8));
        } catch (Throwable th2) {
            try {
                throw th2;
            } finally {
                CloseableKt.closeFinally(fileOutputStream2, th2);
            }
        }
        fileOutputStream2.close();
        file2.renameTo(new File(fileDir, "snapshot.json"));
        // Dropped after the new snapshot.json is in place, so load reparses even if the
        // modification time did not change.
        RevSnapshot.INSTANCE.invalidate();
    }
}
