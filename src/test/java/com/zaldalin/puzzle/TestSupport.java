/*
 * Robolectric helpers shared by the tests: starting the app as the launcher would, recording
 * listener calls as strings in a shared list, and waiting on or searching those records. Each
 * recorded call is the method name, followed by its arguments as "[a, b]" when there are any, so
 * find and count match on prefixes. The list must be a synchronized list, because find and count
 * lock it while recorders add to it from other threads.
 */
package com.zaldalin.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the hosts do for the plug-in under Robolectric, and waiting for its answers. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Does Android's part: installs the startup provider (Robolectric installs none), then starts
     * the launcher activity that the manifest names.
     */
    public static ActivityController<Activity> startApp() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Registered under the package's ".androidx-startup" authority, the one androidx startup
        // uses, so the startup initializers run before the activity exists.
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
        // Without a launcher activity in the manifest the intent is null and getComponent throws;
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(activity, launch);
        // setup() runs create, start, postCreate, resume and visible, so the activity is resumed
        // when this returns.
        return controller.setup();
    }

    /** Runs the main looper until the condition holds: answers come from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 10-second limit. The condition is checked before each drain, so one that already holds
        // returns without touching the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs tasks posted to the main looper; the 5 ms sleep gives other threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for a call of the named method (or, with "name[first args", of that call) and gives it. */
    public static String awaitEvent(List<String> events, String name) throws InterruptedException {
        // find runs once more to return the match; since the helpers only add entries, it gives
        // the same first match the wait saw.
        await(() -> find(events, name) != null);
        return find(events, name);
    }

    public static String find(List<String> events, String name) {
        synchronized (events) {
            for (String event : events) {
                // Example: OnVideoLoaded matches "OnVideoLoaded" and "OnVideoLoaded[...]" but not
                // a longer name such as "OnVideoLoadedAgain". A name with a bracket, such as
                // "OnPaidEvent[0.005", matches any entry starting so. && binds tighter than ||.
                if (event.equals(name) || event.startsWith(name + "[") || name.contains("[") && event.startsWith(name)) {
                    return event;
                }
            }
        }
        return null;
    }

    /** How many calls start so: a method's name, or "name[first args". */
    public static long count(List<String> events, String start) {
        synchronized (events) {
            // A plain prefix test: unlike find, a name also counts any longer name that starts
            // with it.
            return events.stream().filter(event -> event.startsWith(start)).count();
        }
    }

    public static List<String> events() {
        // Synchronized, as the locks in find and count and the recorders on other threads require.
        return Collections.synchronizedList(new ArrayList<>());
    }

    /** A listener of the given interface that adds each call, as name[args], to the events. */
    public static <T> T recorder(Class<T> type, List<String> events) {
        // equals, hashCode and toString are answered directly, so the proxy can be compared,
        // hashed or printed without recording an event.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName();
                default:
                    // Arrays.toString gives "[a, b]": a call OnPaidEvent(0.005, "ironsource", ...)
                    // is recorded as "OnPaidEvent[0.005, ironsource, ...]". Returning null suits
                    // void or object returns; a primitive return type would throw
                    // NullPointerException.
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
            }
        }));
    }

    /** Sets a static field that the plug-in keeps private, such as a process-wide singleton. */
    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField searches only this class, not its superclasses, and set with a null
        // target needs a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
