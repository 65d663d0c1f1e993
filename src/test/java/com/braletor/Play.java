/*
 * Drives the app under Robolectric from a line script, acting as both the Unity game and the
 * Android host. play splits each line with words, runs it through run, then calls host, which
 * turns the activities the app started into real ones, tears down finished ones and returns their
 * results. host calls report to print each new request the app made of the system. Commands that
 * run does not know reach UnityCallImpl by reflection through call, rank and convert. start, host
 * and top share the live list and the controller, parent and request-code maps, and run launches
 * the app before any command except set or realname.
 */
package com.braletor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

import com.braletor.engine_common.utils.SdkConfig;
import com.braletor.unityCall.UnityCallImpl;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.service.RealNameServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app under Robolectric and plays the Unity game's part from a script (a file, or
 * standard input for "-"): one command a line, # for comments, "quoted words" for arguments
 * with spaces, a backslash before a quote, space or backslash that stands for itself.
 * <pre>
 * set KEY VALUE        a setting, before the start
 * realname UID AGE     the real-name stand-in knows UID's age (it runs from the start)
 * start                launches XiaomiSplashActivity (the first other line does it too); again
 *                      later, a new launch that keeps what the app stored
 * wait SECONDS         advances the main looper
 * pick PATH            answers the pending picker with that file
 * click TEXT           clicks the view showing TEXT in the topmost window that has one
 * png FILE             writes a PNG of the top window
 * grant / deny         answers the last permission request
 * location LAT LON     a GPS fix
 * sensor TYPE X Y Z    values of the gravity or gyroscope sensor
 * milogin CODE         the Xiaomi login stand-in answers the next login with CODE
 * METHOD ARG...        calls UnityCallImpl's public METHOD with that many arguments; of several
 *                      such methods, the one whose parameters, from the left, take the first
 *                      number word as a number (then true or false as a boolean)
 * </pre>
 * Every message the game receives is printed as "game <- object.method message", what the app
 * asks of Android as "android <- ...", and each stand-in's own log line as "TAG <- ...".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Log tags echoed as "TAG <- message"; log lines with any other tag are dropped.
     */
    private static final List<String> STAND_INS = Arrays.asList("Initialization", "MiCommplatform",
            "MiMoStandIn", "O7Events", "LimitUtils", "AdEvent", "JkPrivacyAgreementSDK");
    /**
     * Activities in launch order, newest last; an entry stays until host sees it finishing and
     * destroys it, which is why top skips finishing entries.
     */
    private final List<Activity> live = new ArrayList<>();
    /**
     * controllers, parents and requestCodes are filled together by start and emptied together by
     * host; a request code of -1 means no result goes back to the parent.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Map<Activity, Activity> parents = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * The most recently started activity, kept even after it finishes so top has an answer when
     * every listed one is finishing; null until the first launch.
     */
    private Activity newest;
    /**
     * The pending system picker and the activity that opened it; pick sends the result to
     * pickerOwner, and a newer picker replaces an older one.
     */
    private Activity pickerOwner;
    private Intent picker;
    /**
     * Set by the first command other than set or realname; it also limits the sensor setup to one
     * run.
     */
    private boolean started;
    private RealNameServer realName;
    /**
     * notificationCount, vibration, permissionRequest, toastCount and locationRequests record what
     * report printed last, so it prints only changes; locationRequests starts as "none" to match a
     * manager with no requests.
     */
    private int notificationCount;
    private long vibration;
    private ShadowActivity.PermissionsRequest permissionRequest;
    private int toastCount;
    private String locationRequests = "none";

    public static void main(String[] args) {
        // The script path reaches the test through a system property because JUnit builds the Play
        // instance itself; with no argument the script is standard input.
        System.setProperty("play.script", args.length > 0 ? args[0] : "-");
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * A failing command does not fail the test: its exception is printed and the next line runs;
     * only an error outside that handling, such as an unreadable script file, fails it.
     */
    @Test
    public void play() throws Exception {
        // The stand-ins' own log lines ("L/TAG: msg"), those of the Application's start first.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            standIn(item.tag, item.msg);
        }
        // Later log lines arrive here one println at a time; a line counts when its slash is at
        // index 1 and ": " comes after the tag, so "D/AdEvent: shown" gives tag AdEvent and
        // message "shown". Other print calls go to the null stream.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                int colon = line.indexOf(": ");
                if (line.indexOf('/') == 1 && colon > 2) {
                    standIn(line.substring(2, colon), line.substring(colon + 2));
                }
            }
        };
        String script = System.getProperty("play.script", "-");
        BufferedReader in = new BufferedReader("-".equals(script)
                ? new InputStreamReader(System.in) : new FileReader(script));
        String line;
        while ((line = in.readLine()) != null) {
            List<String> words = words(line.trim());
            // Only a first word starting with # makes the line a comment; a # later in the line is
            // an ordinary argument.
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                run(words.get(0), words.subList(1, words.size()));
            } catch (Throwable e) {
                // Reflective calls wrap the app's exception in InvocationTargetException, so the
                // cause is printed instead whenever there is one.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // Runs after every line, failed ones too, so activities a command started or finished
            // are settled before the next line.
            host();
        }
        // The real-name server exists only if some command started it.
        if (realName != null) {
            realName.stop();
        }
    }

    private static void standIn(String tag, String msg) {
        if (STAND_INS.contains(tag)) {
            System.out.println(tag + " <- " + msg);
        }
    }

    private void run(String command, List<String> args) throws Exception {
        // set and realname are handled before the launch check, so they can prepare settings and
        // ages without starting the app.
        if (command.equals("set")) {
            SdkTest.set(args.get(0), args.size() > 1 ? args.get(1) : "");
            return;
        }
        if (command.equals("realname")) {
            realName().setAge(args.get(0), Integer.parseInt(args.get(1)));
            return;
        }
        if (!started || command.equals("start")) {
            // The gravity and gyroscope sensors are added only on the first launch, so a later
            // start does not add them twice; the sensor command finds them through
            // getDefaultSensor.
            if (!started) {
                SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
            }
            started = true;
            // The real-name server is started, and its URL stored as real_name_verify_url, before
            // the splash activity is built.
            realName();
            // A new launch: what still runs is closed first.
            for (Activity activity : live) {
                activity.finish();
            }
            // This pass destroys everything just finished, so the new launch begins with an empty
            // live list.
            host();
            // Request code -1: the splash returns no result to anyone.
            start(new Intent(RuntimeEnvironment.getApplication(),
                    com.braletor.channel.ad.splash.XiaomiSplashActivity.class), -1);
            // A second pass builds whatever the splash started during its setup.
            host();
            // On the very first line any other command runs right after this launch, so a script
            // need not begin with start.
            if (command.equals("start")) {
                return;
            }
        }
        switch (command) {
            case "wait":
                // Steps of 100 ms while i < SECONDS*10, with host after each: "wait 1.5" gives 15
                // steps, and "wait 0.05" still gives one, because 0 < 0.5.
                for (int i = 0; i < Double.parseDouble(args.get(0)) * 10; i++) {
                    SdkTest.idle(100);
                    host();
                }
                break;
            case "pick":
                if (picker == null) {
                    System.out.println("! no picker is open");
                    break;
                }
                Intent data = new Intent().setData(Uri.fromFile(new File(args.get(0)).getAbsoluteFile()));
                Intent request = picker;
                // The pending picker is cleared before the result is sent, so a picker that the
                // result handler opens becomes the new pending one.
                picker = null;
                shadowOf(pickerOwner).receiveResult(request, Activity.RESULT_OK, data);
                break;
            case "click":
                View view = find(args.get(0));
                // Prints performClick's return, which is true when a click listener was called.
                System.out.println(view == null ? "! no view shows " + args.get(0) : "clicked " + view.performClick());
                break;
            case "png":
                png(args.get(0));
                break;
            case "grant":
            case "deny":
                // Answers the top activity's last request with one value for every permission
                // asked; with no request yet the lookup is null, and play prints the exception as
                // a "!" line.
                String[] asked = shadowOf(top()).getLastRequestedPermission().requestedPermissions;
                int[] answers = new int[asked.length];
                java.util.Arrays.fill(answers, command.equals("grant") ? PackageManager.PERMISSION_GRANTED
                        : PackageManager.PERMISSION_DENIED);
                // Granting also records the permissions with the application, so the app's later
                // permission checks find them held.
                if (command.equals("grant")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                }
                top().onRequestPermissionsResult(shadowOf(top()).getLastRequestedPermission().requestCode, asked, answers);
                break;
            case "location":
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(args.get(0)));
                fix.setLongitude(Double.parseDouble(args.get(1)));
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
                break;
            case "sensor":
                SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
                // Only the word gyroscope selects the gyroscope; any other word, such as gravity,
                // selects the gravity sensor.
                Sensor sensor = sensors.getDefaultSensor(args.get(0).equals("gyroscope") ? Sensor.TYPE_GYROSCOPE : Sensor.TYPE_GRAVITY);
                float[] values = new float[3];
                for (int i = 0; i < 3; i++) {
                    values[i] = Float.parseFloat(args.get(i + 1));
                }
                // The three words after the type become x, y and z: "sensor gravity 0 9.8 0" sends
                // x=0, y=9.8, z=0 to the listeners of that sensor.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
                break;
            case "milogin":
                MiCommplatform.setNextLoginCode(Integer.parseInt(args.get(0)));
                break;
            default:
                // Any other first word is taken as a public UnityCallImpl method name.
                call(command, args);
        }
    }

    /**
     * Plays the host system: builds the activities the app starts, keeps the picker and other
     * system screens pending, and returns finished activities' results to their starters.
     */
    private void host() {
        SdkTest.idle(0);
        // Printed once per host call, before the loop, so requests made during this loop's own
        // starts show on the next call.
        report();
        boolean progressed = true;
        // Repeats while a pass started or destroyed anything, since a new activity may start
        // another and a delivered result may lead its parent to start or finish more.
        while (progressed) {
            progressed = false;
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                progressed = true;
                int code = -1;
                // The request code is used only when the top activity's next for-result entry is
                // this very Intent object; otherwise the start counts as a plain one with code -1.
                ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent) {
                    shadowOf(top()).getNextStartedActivityForResult();
                    code = forResult.requestCode;
                }
                start(intent, code);
            }
            // Iterates over a copy because finished entries are removed from live inside the loop.
            for (Activity activity : new ArrayList<>(live)) {
                if (activity.isFinishing()) {
                    progressed = true;
                    live.remove(activity);
                    // Takes the finished activity through pause, stop and destroy, dropping its
                    // controller.
                    controllers.remove(activity).pause().stop().destroy();
                    Activity parent = parents.remove(activity);
                    Integer code = requestCodes.remove(activity);
                    // A result goes back only for a for-result start (code 0 or more) whose
                    // starter is still running; plain starts carry -1 and send nothing.
                    if (parent != null && code != null && code >= 0 && !parent.isFinishing()) {
                        Intent request = new Intent(activity.getIntent());
                        shadowOf(parent).receiveResult(request, shadowOf(activity).getResultCode(),
                                shadowOf(activity).getResultIntent());
                    }
                }
            }
            SdkTest.idle(0);
        }
    }

    /**
     * Prints what the app asked of Android since the last look (notifications, vibration,
     * permission and location requests, toasts).
     */
    private void report() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last call are printed; their text is read from the shadow's
        // private text field by reflection.
        for (Toast toast : toasts.subList(toastCount, toasts.size())) {
            try {
                java.lang.reflect.Field text = Shadow.extract(toast).getClass().getDeclaredField("text");
                text.setAccessible(true);
                System.out.println("android <- toast " + text.get(Shadow.extract(toast)));
            } catch (ReflectiveOperationException e) {
                System.out.println("! " + e);
            }
        }
        toastCount = toasts.size();
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        StringJoiner requests = new StringJoiner(", ");
        for (String provider : location.getAllProviders()) {
            for (android.location.LocationRequest request : shadowOf(location).getLocationRequests(provider)) {
                requests.add(provider + " every " + request.getIntervalMillis() + " ms");
            }
        }
        // Printed only when the summary differs from the last one, such as "gps every 1000 ms",
        // and as "none" once all requests are removed.
        String now = requests.length() == 0 ? "none" : requests.toString();
        if (!now.equals(locationRequests)) {
            locationRequests = now;
            System.out.println("android <- location updates " + now);
        }
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // A change in count prints every current notification, not just the new ones; a change
        // that leaves the count the same prints nothing.
        if (shown.size() != notificationCount) {
            notificationCount = shown.size();
            for (Notification n : shown) {
                System.out.println("android <- notification " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        // Printed only while vibrating and when the duration differs from the last one printed, so
        // two equal vibrations in a row show once.
        if (shadowOf(vibrator).isVibrating() && shadowOf(vibrator).getMilliseconds() != vibration) {
            vibration = shadowOf(vibrator).getMilliseconds();
            System.out.println("android <- vibrate " + vibration + " ms");
        }
        // Guarded because top returns null before the first launch.
        if (!live.isEmpty()) {
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            // Compared by identity, so each new request prints once, even when it asks for the
            // same permissions as the last.
            if (request != null && request != permissionRequest) {
                permissionRequest = request;
                System.out.println("android <- request permissions " + java.util.Arrays.toString(request.requestedPermissions)
                        + " (answer with grant or deny)");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int code) {
        // The starter is taken before the new activity joins live, so it becomes the parent that
        // receives any result.
        Activity from = top();
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        // Intents with no component, or naming a class outside the app's package, are only printed
        // and never built.
        if (name == null || !name.startsWith("com.braletor")) {
            System.out.println("android <- " + intent + (intent.getData() != null ? " data=" + intent.getData() : "")
                    + extras(intent.getExtras()));
            // Open-document, get-content and pick intents become the pending picker, answered
            // later by the pick command.
            if (Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())
                    || Intent.ACTION_PICK.equals(intent.getAction())) {
                pickerOwner = from;
                picker = intent;
            }
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // setup takes the activity through create, start and resume, so it is visible before
            // the next command.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            System.out.println("started " + type.getSimpleName());
            parents.put(activity, from);
            requestCodes.put(activity, code);
            live.add(activity);
            newest = activity;
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + name);
        }
    }

    /**
     * The extras in full, an intent among them with its own.
     */
    private static String extras(Bundle extras) {
        if (extras == null) {
            return "";
        }
        StringJoiner out = new StringJoiner(", ", " extras={", "}");
        // Keys are sorted so output is stable; arrays print their elements, and an Intent value is
        // followed by its own extras, recursively. A null bundle gives "", an empty one "
        // extras={}".
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            out.add(key + "=" + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
                    + (value instanceof Intent ? extras(((Intent) value).getExtras()) : ""));
        }
        return out.toString();
    }

    /**
     * The newest activity still running, else the newest one there was.
     */
    private Activity top() {
        // Walks back from the newest entry, skipping activities already finishing.
        for (int i = live.size() - 1; i >= 0; i--) {
            if (!live.get(i).isFinishing()) {
                return live.get(i);
            }
        }
        return newest;
    }

    private static List<View> windows() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    private static View find(String text) {
        List<View> roots = windows();
        // Windows are searched from the last, topmost, down; a match that is not shown is passed
        // over in favour of a lower window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = SdkTest.find(roots.get(i), text);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    private static void png(String path) throws Exception {
        List<View> roots = windows();
        // Draws the last window, the top one; with no window at all the lookup throws, and play
        // prints the exception.
        View root = roots.get(roots.size() - 1);
        // Each side is at least 1 because a bitmap cannot be created with a zero side, as for a
        // window not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * The real-name stand-in, started on first use; real_name_verify_url points at it.
     */
    private RealNameServer realName() throws Exception {
        // Started once, by realname or by the first launch, whichever comes first; SdkConfig is
        // initialised with the application before the secret is read from it.
        if (realName == null) {
            SdkConfig.init(RuntimeEnvironment.getApplication());
            realName = RealNameServer.start(SdkConfig.getInstance().getKey("xiaomi_app_secret"));
            SdkTest.set("real_name_verify_url", realName.url());
        }
        return realName;
    }

    /**
     * Calls UnityCallImpl's public method of that name and arity whose parameters the words
     * convert to, and prints what it returns.
     */
    private void call(String name, List<String> args) throws Exception {
        // The instance is fetched with the current top activity on every call.
        UnityCallImpl unityCall = UnityCallImpl.getInstance(top());
        Method best = null;
        // getMethods includes inherited public methods in no set order, and only a strictly lower
        // rank replaces best, so among overloads of equal rank the first one found wins.
        for (Method method : UnityCallImpl.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()
                    && convert(method.getParameterTypes(), args) != null
                    && (best == null || rank(method).compareTo(rank(best)) < 0)) {
                best = method;
            }
        }
        if (best == null) {
            System.out.println("! no UnityCallImpl." + name + " takes " + args);
            return;
        }
        // The words are converted again for the chosen method; an exception inside it reaches play
        // wrapped in InvocationTargetException.
        Object result = best.invoke(unityCall, convert(best.getParameterTypes(), args));
        // Non-void results are printed, a null one as "-> null".
        if (best.getReturnType() != void.class) {
            System.out.println("-> " + result);
        }
    }

    /**
     * Orders overloads: from the left, a number parameter before a boolean before a text.
     */
    private static String rank(Method method) {
        // Each parameter adds one digit, 1 for boolean, 0 for any other primitive and 2 for the
        // rest, and the equal-length strings compare left to right: for the words "5 x", (int,
        // String) ranks "02" and beats (String, String) at "22".
        StringBuilder rank = new StringBuilder();
        for (Class<?> type : method.getParameterTypes()) {
            rank.append(type == boolean.class ? 1 : type.isPrimitive() ? 0 : 2);
        }
        return rank.toString();
    }

    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                String arg = args.get(i);
                Class<?> type = types[i];
                // Each word must parse as its parameter's type; a NumberFormatException, or a
                // boolean word other than true or false, means the method does not fit, and null
                // is returned, so "12.5" fails an int slot.
                if (type == int.class) {
                    values[i] = Integer.parseInt(arg);
                } else if (type == long.class) {
                    values[i] = Long.parseLong(arg);
                } else if (type == double.class) {
                    values[i] = Double.parseDouble(arg);
                } else if (type == boolean.class) {
                    if (!arg.equals("true") && !arg.equals("false")) {
                        return null;
                    }
                    values[i] = Boolean.parseBoolean(arg);
                } else {
                    // Every other parameter type receives the word itself, and the word null
                    // passes a null.
                    values[i] = arg.equals("null") ? null : arg;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        // word stays null between words, so repeated spaces make no empty words, while a quote
        // pair creates one, so "" is an empty argument.
        StringBuilder word = null;
        boolean quoted = false;
        boolean escaped = false;
        for (char c : line.toCharArray()) {
            // A backslash makes the next character literal, whatever it is; a backslash at the
            // very end is dropped.
            if (!escaped && c == '\\') {
                escaped = true;
            } else if (!escaped && c == '"') {
                // Quotes toggle and are not kept, so a"b c" yields the single word "ab c".
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (!escaped && c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
                escaped = false;
            }
        }
        // The last word has no trailing space, so it is added here; an unclosed quote simply runs
        // to the end of the line.
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
