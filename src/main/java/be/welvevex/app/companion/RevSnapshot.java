/*
 * Reads snapshot.json from CompanionStore's folder into a RevSnapshotData of trips, each with
 * steps that may carry flight details. load reuses its last result while the file's modification
 * time is unchanged. That result sits in a volatile pair, may be null from a failed parse, and is
 * cleared by CompanionStore through invalidate after each write. parse fills in defaults for
 * missing fields: empty text, id 0, false flags, and null for optional text and times.
 */
package be.welvevex.app.companion;

import android.content.Context;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class RevSnapshot {
    public static final int $stable = 0;
    public static final RevSnapshot INSTANCE = new RevSnapshot();
    // Last parsed snapshot, keyed by the file's modification time
    private static volatile Pair cached;

    private RevSnapshot() {}

    /**
     * Null or empty input and any text Instant.parse rejects all give null; a full instant ending
     * in Z parses, but a bare date does not.
     */
    private final Instant instant(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return Instant.parse(str);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Gives null when the key is absent, JSON null or an empty string, so "" and a missing value
     * are treated alike; a number is turned into its text, so 12 gives "12".
     */
    private final String str(JSONObject jSONObject, String str) {
        String strOptString;
        if (!jSONObject.has(str) || jSONObject.isNull(str) || (strOptString = jSONObject.optString(str)) == null || strOptString.length() <= 0) {
            strOptString = null;
        }
        return strOptString;
    }

    public final void invalidate() {
        cached = null;
    }

    /**
     * Gives null when the file does not exist or cannot be parsed; a missing file is not cached,
     * so the next call checks again.
     */
    public final RevSnapshotData load(Context context) {
        context.getClass();
        File file = new File(CompanionStore.INSTANCE.dir(context), "snapshot.json");
        if (!file.exists()) {
            return null;
        }
        long jLastModified = file.lastModified();
        Pair entry = cached;
        // A hit needs the cached time to equal the current lastModified exactly; store writes also
        // call invalidate, so a rewritten file is reread either way.
        if (entry != null && ((Number) entry.getFirst()).longValue() == jLastModified) {
            return (RevSnapshotData) entry.getSecond();
        }
        RevSnapshotData revSnapshotDataParse = null;
        try {
            revSnapshotDataParse = parse(FilesKt.readText(file, Charsets.UTF_8));
        } catch (Exception unused) {
        }
        // Read and parse errors are cached as null, so a broken file is not parsed again until its
        // time changes or invalidate runs.
        cached = new Pair(Long.valueOf(jLastModified), revSnapshotDataParse);
        return revSnapshotDataParse;
    }

    /**
     * Throws JSONException when the text is not a JSON object, or when an element of "trips" or
     * "steps" is not an object; a missing array just gives an empty list.
     */
    public final RevSnapshotData parse(String str) throws JSONException {
        RevFlight revFlight;
        str.getClass();
        JSONObject jSONObject = new JSONObject(str);
        ArrayList arrayList = new ArrayList();
        JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("trips");
        int length = jSONArrayOptJSONArray != null ? jSONArrayOptJSONArray.length() : 0;
        for (int i = 0; i < length; i++) {
            jSONArrayOptJSONArray.getClass();
            JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.getJSONObject(i);
            ArrayList arrayList2 = new ArrayList();
            JSONArray jSONArrayOptJSONArray2 = jSONObjectOptJSONObject.optJSONArray("steps");
            int length2 = jSONArrayOptJSONArray2 != null ? jSONArrayOptJSONArray2.length() : 0;
            for (int i2 = 0; i2 < length2; i2++) {
                jSONArrayOptJSONArray2.getClass();
                JSONObject jSONObjectOptJSONObject2 = jSONArrayOptJSONArray2.getJSONObject(i2);
                JSONObject jSONObjectOptJSONObject3 = jSONObjectOptJSONObject2.optJSONObject("flight");
                int iOptInt = jSONObjectOptJSONObject2.optInt("id");
                String strOptString = jSONObjectOptJSONObject2.optString("type");
                strOptString.getClass();
                String strOptString2 = jSONObjectOptJSONObject2.optString("title");
                strOptString2.getClass();
                String strOptString3 = jSONObjectOptJSONObject2.optString("place");
                strOptString3.getClass();
                String strOptString4 = jSONObjectOptJSONObject2.optString("placeTo");
                strOptString4.getClass();
                Instant instantInstant = instant(str(jSONObjectOptJSONObject2, "startsAt"));
                Instant instantInstant2 = instant(str(jSONObjectOptJSONObject2, "endsAt"));
                boolean zOptBoolean = jSONObjectOptJSONObject2.optBoolean("estimatedEnd");
                // tz defaults to "Europe/Brussels", and tzTo falls back to the step's tz:
                // {"tz":"Asia/Tokyo"} without tzTo gives tzTo "Asia/Tokyo".
                String strOptString5 = jSONObjectOptJSONObject2.optString("tz", "Europe/Brussels");
                strOptString5.getClass();
                String strOptString6 = jSONObjectOptJSONObject2.optString("tzTo", jSONObjectOptJSONObject2.optString("tz", "Europe/Brussels"));
                strOptString6.getClass();
                boolean zOptBoolean2 = jSONObjectOptJSONObject2.optBoolean("done");
                // Without a "flight" object the step's flight is null. Within a flight, from, to,
                // the cities and the number become "" when absent, while gate, terminal, seat,
                // boardingAt and the timezones stay null.
                if (jSONObjectOptJSONObject3 != null) {
                    String string = jSONObjectOptJSONObject3.optString("from");
                    string.getClass();
                    String string2 = jSONObjectOptJSONObject3.optString("to");
                    string2.getClass();
                    String string3 = jSONObjectOptJSONObject3.optString("fromCity");
                    string3.getClass();
                    String string4 = jSONObjectOptJSONObject3.optString("toCity");
                    string4.getClass();
                    String string5 = jSONObjectOptJSONObject3.optString("number");
                    string5.getClass();
                    revFlight = new RevFlight(string, string2, string3, string4, string5, str(jSONObjectOptJSONObject3, "gate"), str(jSONObjectOptJSONObject3, "terminal"), str(jSONObjectOptJSONObject3, "seat"), instant(str(jSONObjectOptJSONObject3, "boardingAt")), str(jSONObjectOptJSONObject3, "tzFrom"), str(jSONObjectOptJSONObject3, "tzTo"));
                } else {
                    revFlight = null;
                }
                arrayList2.add(new RevStep(iOptInt, strOptString, strOptString2, strOptString3, strOptString4, instantInstant, instantInstant2, zOptBoolean, strOptString5, strOptString6, zOptBoolean2, revFlight));
            }
            int iOptInt2 = jSONObjectOptJSONObject.optInt("id");
            String strOptString7 = jSONObjectOptJSONObject.optString("title");
            strOptString7.getClass();
            String strOptString8 = jSONObjectOptJSONObject.optString("destination");
            strOptString8.getClass();
            arrayList.add(new RevTrip(iOptInt2, strOptString7, strOptString8, instant(str(jSONObjectOptJSONObject, "startsAt")), instant(str(jSONObjectOptJSONObject, "endsAt")), str(jSONObjectOptJSONObject, "cover"), arrayList2));
        }
        // When these keys are absent, the language defaults to "fr" and the user timezone to
        // "Europe/Brussels".
        String strOptString9 = jSONObject.optString("lang", "fr");
        strOptString9.getClass();
        String strOptString10 = jSONObject.optString("userTz", "Europe/Brussels");
        strOptString10.getClass();
        return new RevSnapshotData(strOptString9, strOptString10, arrayList);
    }
}
