package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import be.welvevex.app.MainActivity;
import be.welvevex.app.companion.NextFlightReceiver;
import be.welvevex.app.companion.NextStepReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, a stand-in for the Android host and the Dart side: launches MainActivity under
 * Robolectric, sends the channel calls listed in a JSON file and prints each reply, then places one
 * of each widget as a launcher does and prints what each shows and where its tap leads.
 *
 * <p>The file is an array of {"channel", "method", "arguments"}. An "image" argument names a file
 * sent as its bytes, "images" maps names to such files, and an object argument is sent as its JSON
 * text. Paths are relative to the calls file.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.calls", args[0]);
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File calls = new File(System.getProperty("start.calls"));
        EngineMessenger messenger = launch();
        JSONArray list = new JSONArray(new String(Files.readAllBytes(calls.toPath()), "UTF-8"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject call = list.getJSONObject(i);
            Map<String, Object> arguments = arguments(call.optJSONObject("arguments"), calls.getParentFile());
            System.out.println(call.getString("channel") + " " + call.getString("method") + " -> "
                    + send(messenger, call.getString("channel"), call.getString("method"), arguments));
        }
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        System.out.println(place(app, manager, new NextStepReceiver(), 1));
        System.out.println(place(app, manager, new NextFlightReceiver(), 2));
    }

    /** The Dart side's messenger of a freshly launched MainActivity. */
    public static EngineMessenger launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.getEngine().dartExecutor.messenger;
    }

    /** The Dart side's call: waits on the main looper for the reply. */
    public static Object send(EngineMessenger messenger, String channel, String method, Map<String, Object> arguments)
            throws InterruptedException {
        Object[] reply = new Object[1];
        boolean[] replied = new boolean[1];
        messenger.send(channel, method, arguments, new CallReply() {
            @Override
            public void success(Object result) {
                reply[0] = result;
                replied[0] = true;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
                replied[0] = true;
            }
        });
        // Gives up after about 30 seconds of 10 ms steps and then returns null, whereas a Dart
        // call through a method channel keeps waiting for its reply with no time limit.
        for (int waited = 0; !replied[0] && waited < 30000; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply[0];
    }

    private static Map<String, Object> arguments(JSONObject json, File dir) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        if (json == null) {
            return arguments;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (key.equals("image")) {
                value = Files.readAllBytes(new File(dir, (String) value).toPath());
            } else if (key.equals("images")) {
                Map<String, Object> images = new HashMap<>();
                JSONObject files = (JSONObject) value;
                for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                    String name = names.next();
                    images.put(name, Files.readAllBytes(new File(dir, files.getString(name)).toPath()));
                }
                value = images;
            } else if (value instanceof JSONObject) {
                value = value.toString();
            }
            arguments.put(key, value);
        }
        return arguments;
    }

    /** Binds a 250 x 180 dp widget, enables its kind and updates it; then tells what it shows. */
    public static String place(Application app, AppWidgetManager manager, AppWidgetProvider receiver, int id) {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
        manager.bindAppWidgetIdIfAllowed(id, new ComponentName(app, receiver.getClass()), size);
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return receiver.getClass().getSimpleName() + " shows:\n  " + show(app, manager, id).replace("\n", "\n  ");
    }

    /** The texts widget id shows, a line each, then where a tap on it leads; null if it has none. */
    public static String show(Application app, AppWidgetManager manager, int id) {
        // The cast holds only because WidgetUpdates in this program always renders into a single
        // text view, which a real Glance layout need not be.
        TextView view = (TextView) shadowOf(manager).getViewFor(id);
        if (view == null) {
            return null;
        }
        view.performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        return view.getText() + "\ntap -> " + (tap == null ? "nothing" : tap.getComponent().getShortClassName() + " " + tap.getDataString());
    }
}
