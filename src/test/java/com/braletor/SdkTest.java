package com.braletor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.activity.MainActivity;
import com.braletor.channel.ad.splash.XiaomiSplashActivity;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.SdkConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: a fresh SDK for each test, settings before the start, the launch, and what the
 * game heard.
 */
public final class SdkTest {
    private SdkTest() {
    }

    /**
     * Statics outlive a test in Robolectric. Every class of the main code and the stand-ins has
     * its static collections emptied, its static fields typed as itself (singletons), as an
     * interface (listeners) or as a WeakReference set to null and its static booleans cleared;
     * then the Application starts again.
     */
    public static void reset() throws Exception {
        File root = new File("target/classes");
        List<String> names = new ArrayList<>();
        collect(root, root, names);
        for (String name : names) {
            Class<?> c = Class.forName(name, false, SdkTest.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                if (Collection.class.isAssignableFrom(f.getType()) || Map.class.isAssignableFrom(f.getType())) {
                    Object v = f.get(null);
                    if (v instanceof Collection) ((Collection<?>) v).clear();
                    if (v instanceof Map) ((Map<?, ?>) v).clear();
                    if (!Modifier.isFinal(mod) && name.endsWith("SdkConfig")) f.set(null, null);
                } else if (Modifier.isFinal(mod)) {
                    continue;
                } else if (f.getType() == c || f.getType().isInterface() && !f.getType().getName().startsWith("java")
                        || f.getType() == java.lang.ref.WeakReference.class) {
                    f.set(null, null);
                } else if (f.getType() == boolean.class) {
                    f.set(null, false);
                }
            }
        }
        Field listeners = EventBus.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EventBus.getInstance())).clear();
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static void collect(File root, File dir, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(root, f, names);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")
                    && !f.getName().equals("R.class")) {
                String path = root.toURI().relativize(f.toURI()).getPath();
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
    }

    /**
     * A setting, as if the settings file said so; call it before start().
     */
    @SuppressWarnings("unchecked")
    public static void set(String key, String value) throws Exception {
        SdkConfig.init(RuntimeEnvironment.getApplication());
        Field f = SdkConfig.class.getDeclaredField("configMap");
        f.setAccessible(true);
        ((Map<Object, Object>) f.get(null)).put(key, value);
    }

    /**
     * Launches the splash and returns the MainActivity it starts.
     */
    public static MainActivity start() {
        Robolectric.buildActivity(XiaomiSplashActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
            idle(100);
        }
        throw new AssertionError("the splash never started MainActivity");
    }

    /**
     * Advances the main looper by ms, giving background threads a moment on each step.
     */
    public static void idle(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
        }
    }

    /**
     * Every "object.method message" the game received, in order.
     */
    public static List<String> game() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * The messages the game received for one method.
     */
    public static List<String> game(String method) {
        List<String> out = new ArrayList<>();
        String prefix = MainActivity.GAME_OBJECT + "." + method + " ";
        for (String line : game()) {
            if (line.startsWith(prefix)) out.add(line.substring(prefix.length()));
        }
        return out;
    }

    /**
     * The view under root that shows exactly text, or null.
     */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
