/*
 * Drives the app under Robolectric as an interactive device. A JUnit test entry, run, which main
 * reaches through JUnitCore, starts the app and then reads one command a line from standard input.
 * Each command becomes a view click, a text entry, a touch sequence or a back press. Every action
 * ends in step or waitFor: these run the paused main looper, then settle plays the activity
 * manager over a stack of Launched controllers, and print writes the top screen only when it
 * changed. Lookups by id name or text go through windows, so a pop-up window is searched before a
 * dialog and a dialog before the activity.
 */
package com.fendatix.evpop.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import apiserver.ApiServer;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;

import com.fendatix.base.data.MainService;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.SPUtils;
import com.fendatix.common.api.ManagerFactory;

/**
 * The app's host: Robolectric plays the device. It starts the API replacement server, points the
 * app at it, creates App, launches the manifest's launcher activity and then does what Android's
 * activity manager would: it launches the activities the app starts, finishes them, hands results
 * back and answers permission requests. After each step it prints the screen on top (its class,
 * the texts it shows, the page a web view loaded, an open dialog or pop-up window, what its map
 * holds and the latest toast).
 *
 * Commands, one a line on standard input: {@code tap <id name or text>}, {@code type <id name>
 * <text>}, {@code scroll <id name>}, {@code swipe <id name>}, {@code rate <id name> <stars>},
 * {@code tapmap <lat> <lng>}, {@code drag <dx> <dy>}, {@code pick <file>}, {@code back},
 * {@code wait <seconds>}, {@code deny <permission>}, {@code quit}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h800dp") // a phone's screen: the home panel's rows fit
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {
    /**
     * Static so that login can read SMS codes from it and startServer can stop the previous
     * class's instance; it lives as long as the JVM.
     */
    public static ApiServer server;
    /**
     * Captured once, so host output keeps going to the console stream that was current when the
     * class loaded.
     */
    private static final PrintStream out = System.out;

    /**
     * The activity stack with its top at the head: push and peek work on the top, and iteration
     * runs from top to bottom, which start and bringToFront rely on.
     */
    private final Deque<Launched> stack = new ArrayDeque<>();
    /**
     * Permissions that are answered with a denial, both at launch and on later requests; the deny
     * command adds to it while running.
     */
    private final List<String> denied = new ArrayList<>();
    /** Intents for other apps of the device (installer, dialer, map apps): shown, not run. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Compared by identity, because Robolectric keeps returning the same latest request until a
     * new one comes; this way each request is answered once.
     */
    private Object lastPermissionRequest;
    /**
     * A 1×1 bitmap reused for every frame: only the draw pass matters, not its pixels.
     */
    private Bitmap frame;
    private String lastToast;
    /**
     * Starts empty and screen never returns an empty string, so the first screen always prints.
     */
    private String lastScreen = "";
    /**
     * Suppresses toast and screen output but still updates lastToast and lastScreen, so nothing
     * seen while quiet prints later as if it were a change.
     */
    public boolean quiet;

    /**
     * One started activity. Its controller drives the lifecycle, its intent goes back to the
     * caller along with the result, and a negative requestCode (-1 here) means no caller waits for
     * a result.
     */
    private static final class Launched {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Launched(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Starts the replacement server with its seed data (a fresh one for each test class) and
     * points the app's base URL setting at it, before the application is created.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The static field still holds the previous test class's server; it is stopped before a
        // fresh one with fresh seed data replaces it.
        if (server != null) {
            server.stop();
        }
        // The seed file can be chosen with the apiserver.seed property; the default path is
        // relative to the working directory.
        server = new ApiServer(Path.of(System.getProperty("apiserver.seed",
                "stubs/api-server/seed.json")));
        // Whatever start returns becomes evpop.baseUrl, which run also prints at the start of a
        // session.
        System.setProperty("evpop.baseUrl", server.start());
        // A location given on the command line wins. Only when none is set do the location and its
        // city both get defaults, set together so that they match.
        if (System.getProperty("amap.location") == null) {
            System.setProperty("amap.location", "32.0603,118.7969");
            System.setProperty("amap.city", "南京市");
        }
    }

    /**
     * Signs a user in the way the login screen does (SMS code, then login, through the app's own
     * MainService) and stores the token, as a user who logged in earlier would have it.
     */
    public static String login(String mobile) {
        // Goes through the app's own service and base URL, so the server must already be running
        // and the application created.
        MainService service = ManagerFactory.getFactory().getManager(MainService.class);
        // The SMS request makes the server produce a code for this number; toBlocking().first()
        // waits for the reply on this thread.
        service.getSmsCode(URLHelper.sendLoginSms("{\"username\":\"" + mobile + "\"}"))
                .toBlocking().first();
        // The code is read back from the server with lastSmsCode, and data.token of the login
        // reply is taken as it is.
        String token = service.loginBySmsCode(URLHelper.login("{\"mobile\":\"" + mobile
                + "\",\"smsCode\":\"" + server.lastSmsCode(mobile) + "\"}")).toBlocking().first()
                .data.token;
        // Stored under "token" in the app's preferences, so a launch after this starts as a
        // signed-in user; call it before launch.
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", token);
        return token;
    }

    /** Grants the manifest's permissions but those denied, and launches the launcher activity. */
    public AppHost launch(String... deniedPermissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denials add up across calls and stay in force for requests that answerPermissions
        // handles later.
        for (String p : deniedPermissions) {
            denied.add(p);
        }
        // Every permission the manifest requests is granted up front unless it is denied, so the
        // app finds it already given.
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String p : requested) {
            if (!denied.contains(p)) {
                shadowOf(app).grantPermissions(p);
            }
        }
        // The same query a home screen makes; the first matching activity becomes the component of
        // the intent.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Intent launcher = app.getPackageManager().queryIntentActivities(main, 0).isEmpty()
                ? null : main.setComponent(new ComponentName(app.getPackageName(),
                app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name));
        // -1 because the launcher expects no result; step then runs the start-up work that is
        // already due.
        start(launcher, -1);
        step();
        return this;
    }

    /**
     * Starts the app quietly, for the user already logged in earlier (none if null), and waits
     * through Splash and Ad to the home map, the promo pop-up closed.
     */
    public void openHome(String mobile) throws Exception {
        // Quiet stays on afterwards, so the screens of later actions are not printed either.
        quiet = true;
        if (mobile != null) {
            login(mobile);
        }
        launch();
        // Nine seconds of app time, which is 90 looper slices, get through the timers of the
        // splash and ad screens to the home map.
        waitFor(9);
        // The promo pop-up does not always appear; tapping only when it is found keeps tap from
        // throwing.
        if (find("id_img_close_ad") != null) {
            tap("id_img_close_ad");
        }
    }

    /** The home map, then the avatar: the user centre. */
    public void openUserCentre(String mobile) throws Exception {
        openHome(mobile);
        // The avatar on the home toolbar opens the user centre; one second lets that screen start
        // and load.
        tap("id_toolbar_left");
        waitFor(1);
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        // peek reads the head of the deque, where start pushes each new activity.
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs the app for the given time: the main looper's clock and the real one for I/O. */
    public void waitFor(double seconds) {
        // Ten slices a second, at least one: waitFor(1.5) runs 15 slices, and waitFor(0.02) rounds
        // to 0 but still runs one. Each slice moves the looper clock by 100 ms and then sleeps 30
        // ms of real time, so network calls to the server on other threads can finish and post
        // back.
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Every slice settles and prints, so screens passed on the way also show.
            settle();
            print();
        }
    }

    /** Taps the view with this id name or text, in an open pop-up window or dialog first. */
    public void tap(String target) {
        // find searches the pop-up window, then the dialog, then the activity, and returns the
        // first visible match.
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        // The finger lands at the view's centre, on the uppermost view there. A view that takes no
        // clicks (a picture in a banner, a text in a list row) hands the touch to the view around
        // it that does, and a row of a list does the list's item click.
        View clicked = view.isClickable() ? view : viewAt(view, centre(view));
        // When the climb reaches a list before any clickable view, the row's position comes from
        // getPositionForView and the item id from the adapter, as a real tap on the row would give
        // them.
        while (!clicked.isClickable() && clicked.getParent() instanceof View) {
            if (clicked.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) clicked.getParent();
                int position = list.getPositionForView(clicked);
                list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
                step();
                return;
            }
            clicked = (View) clicked.getParent();
        }
        (clicked.isClickable() ? clicked : view).performClick();
        step();
    }

    private static Point centre(View view) {
        // Only the part shown on screen counts, in window coordinates, so a view that is partly
        // scrolled off is tapped at the centre of what remains visible.
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        return new Point(shown.centerX(), shown.centerY());
    }

    /** The uppermost view drawn at this point of the window within this one. */
    private static View viewAt(View view, Point at) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect shown = new Rect();
            // Children are scanned last to first because later children draw over earlier ones.
            // The first visible child under the point is searched further, and a view with no such
            // child is itself the answer.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(shown)
                        && shown.contains(at.x, at.y)) {
                    return viewAt(child, at);
                }
            }
        }
        return view;
    }

    /** Gives the rating bar with this id name that many stars, as a finger on the last of them. */
    public void rate(String target, float stars) {
        View view = find(target);
        // A missing view is null, so it fails this test too.
        if (!(view instanceof RatingBar)) {
            throw new IllegalArgumentException("no rating bar: " + target);
        }
        ((RatingBar) view).setRating(stars);
        step();
    }

    /** Scrolls the list with this id name to its end, as a fling to the bottom would. */
    public void scroll(String target) {
        View view = find(target);
        // Only a RecyclerView that has an adapter can be scrolled this way.
        if (!(view instanceof RecyclerView) || ((RecyclerView) view).getAdapter() == null) {
            throw new IllegalArgumentException("no list: " + target);
        }
        RecyclerView list = (RecyclerView) view;
        // The last position; for an empty adapter, max keeps it at 0. waitFor(1) then gives the
        // smooth scroll ten looper slices to run.
        list.smoothScrollToPosition(Math.max(0, list.getAdapter().getItemCount() - 1));
        waitFor(1);
    }

    /** A finger tap on the map of the screen on top, just above this place (on a marker's icon there). */
    public void tapMap(double latitude, double longitude) {
        MapView map = map();
        // The projection turns the place into pixels of the map view, so the map's current centre
        // and zoom decide where the touch lands.
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move in between, read as a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        // Two seconds for the app's reaction, which may include a call to the server.
        waitFor(2);
    }

    /**
     * A finger drags the map of the screen on top from its centre by (dx, dy) pixels in half a
     * second (Home tells a drag from a tap by the wall clock): the map moves the other way.
     */
    public void dragMap(float dx, float dy) {
        MapView map = map();
        // The drag starts at the map's centre: drag 100 0 moves the finger from there 100 px to
        // the right.
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        try {
            // Real time passes between the move and the lift, because Home measures the gesture
            // with the wall clock rather than the event times.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        waitFor(1.5);
    }

    /** The map of the screen on top. */
    public MapView map() {
        // Only the activity's own window is searched, not a dialog or pop-up window.
        MapView map = top() == null ? null : mapIn(top().getWindow().getDecorView());
        if (map == null) {
            throw new IllegalStateException("no map on this screen");
        }
        return map;
    }

    private static MapView mapIn(View view) {
        // An invisible view hides its whole subtree. Among visible ones, the first map in
        // depth-first child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = mapIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags the view with this id name by its top edge up to the top of the screen, as a finger would. */
    public void swipeUp(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to swipe: " + target);
        }
        int[] at = new int[2];
        // Window coordinates, because the events are dispatched to the root view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        // The finger lands 10 px below the view's top edge, inside the view.
        float y = at[1] + 10;
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int move = 1; move <= 10; move++) {
            // Ten moves 20 ms apart bring the finger in even steps from y to 5: with y = 410, the
            // first move reaches 369.5 and the tenth exactly 5, where the finger lifts at 220 ms.
            float to = y - (y - 5) * move / 10;
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * move, MotionEvent.ACTION_MOVE, x, to, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, 5, 0));
        // Half a second for the panel to finish moving after the finger lifts.
        waitFor(0.5);
    }

    /** Answers the latest request to another app, a gallery pick, with this picture file. */
    public void pick(String path) {
        if (external.isEmpty()) {
            throw new IllegalStateException("no request to another app");
        }
        // The result goes to the top activity as the answer to the latest external intent.
        // external is never emptied, so a second pick answers the same intent again.
        shadowOf(top()).receiveResult(external.get(external.size() - 1), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path))));
        step();
    }

    /** Types text into the field with this id name. */
    public void type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no field: " + target);
        }
        ((EditText) view).setText(text);
        step();
    }

    /** The back key: it closes a focused pop-up window or a dialog first, else goes to the screen. */
    public void back() {
        PopupWindow popup = popup();
        Dialog dialog = dialog();
        Activity activity = top();
        // A pop-up window that is not focusable does not get the back key, so the dialog or the
        // activity takes it instead.
        if (popup != null && popup.isFocusable()) {
            popup.dismiss();
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (activity != null) {
            activity.onBackPressed();
        }
        step();
    }

    /** Lets the app do what is due now, then prints the screen. */
    public void step() {
        // idle runs everything due at the current looper time without moving the clock; delayed
        // work waits for waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        print();
    }

    /** Draws the window on top, as the device does each frame: a ViewPager's scroll moves on then. */
    private void drawFrame() {
        Activity activity = top();
        if (activity != null) {
            if (frame == null) {
                frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            // Drawing calls computeScroll through the tree. That is where a ViewPager advances its
            // scroller, so without a draw its page scrolls would never move.
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    private void settle() {
        drawFrame();
        // Rounds repeat until one changes nothing, with at most 20. A chain such as start, finish,
        // result, start then settles in one call, and an app that keeps starting screens cannot
        // loop forever.
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            // Drains every queued start before looking at permissions and finishing.
            while (nextStarted()) {
                changed = true;
            }
            Activity activity = top();
            if (activity != null) {
                changed |= answerPermissions(activity);
                // An activity that called finish leaves the stack here; the one now on top is
                // checked in the next round.
                if (activity.isFinishing()) {
                    finishTop();
                    changed = true;
                }
            }
            // Idling after each round lets callbacks of what just changed, such as onResume or
            // onActivityResult, run before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (!changed) {
                return;
            }
        }
    }

    private boolean nextStarted() {
        Activity activity = top();
        // With no activity on the stack, starts are queued on the application, for example the
        // first one after the stack emptied.
        if (activity == null) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                start(started, -1);
            }
            return started != null;
        }
        // Carries the requestCode, so the result can later be delivered to this activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            // The same start stands in the plain queue too: take it off there.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            start(started.intent, started.requestCode);
        }
        return started != null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        // A permission request arrives as an intent too, but it is handled through
        // getLastRequestedPermission instead.
        if (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission dialog: answered by answerPermissions
        }
        // An intent without a component is kept in external, where pick can answer it; it is
        // reported, not run.
        if (intent == null || intent.getComponent() == null) {
            out.println("[host] for another app: " + intent);
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            // A class that is not on the classpath is reported and skipped.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            out.println("[host] not launched: " + intent);
            return;
        }
        if (bringToFront(intent, type)) {
            return;
        }
        Launched below = stack.peek();
        // Both are taken before the push shifts the stack; ArrayDeque iterates from the head, so
        // index 1 is the activity under the top.
        Launched belowCaller = stack.size() > 1 ? new ArrayList<>(stack).get(1) : null;
        // Paused before the new activity is created, in the order Android uses. An activity that
        // is already finishing skips this, because it is torn down below.
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(new Launched(controller, intent, requestCode));
        // Robolectric's setup runs create, start, post-create and resume, and makes the activity
        // visible.
        controller.setup();
        // An activity that finished while starting this one, such as a screen handing over to the
        // next, is destroyed now. Its result goes to the activity beneath it, not to the new top.
        if (below != null && below.controller.get().isFinishing()) {
            stack.remove(below);
            below.controller.pause().stop().destroy();
            deliverResult(below, belowCaller);
        } else if (below != null) {
            // Otherwise the covered activity is only stopped and stays on the stack.
            below.controller.stop();
        }
    }

    /**
     * A singleTask activity that already runs comes to the front instead of starting again: the
     * activities above it finish and it receives the intent through onNewIntent.
     */
    private boolean bringToFront(Intent intent, Class<? extends Activity> type) {
        int launchMode;
        try {
            launchMode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component starts the usual way.
            return false;
        }
        Launched running = null;
        // Iterating from the top finds the uppermost running instance; one that is finishing does
        // not count.
        for (Launched launched : stack) {
            if (launched.controller.get().getClass() == type && !launched.controller.get().isFinishing()) {
                running = launched;
                break;
            }
        }
        if (launchMode != ActivityInfo.LAUNCH_SINGLE_TASK || running == null) {
            return false;
        }
        if (stack.peek() == running) {
            // Already on top: onNewIntent comes between pause and resume.
            running.controller.pause().newIntent(intent).resume();
            return true;
        }
        // A device closes the activities above after the transition: work they started just before
        // (a request already under way) goes out meanwhile.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Only the first popped activity is resumed; those below it were stopped when they were
        // covered, so they are only destroyed. Each popped activity's result goes to the one under
        // it at that moment.
        boolean resumed = true;
        while (stack.peek() != running) {
            Launched done = stack.pop();
            if (resumed && !done.controller.get().isFinishing()) {
                done.controller.pause();
            }
            if (resumed) {
                done.controller.stop();
            }
            done.controller.destroy();
            resumed = false;
            deliverResult(done, stack.peek());
        }
        // The running activity was stopped when it was covered, so after onNewIntent it goes
        // through restart, start and resume.
        running.controller.newIntent(intent).restart().start().resume();
        return true;
    }

    private void finishTop() {
        Launched done = stack.pop();
        done.controller.pause().stop().destroy();
        // The result is delivered before the activity beneath resumes, so it sees onActivityResult
        // first, as on a device.
        deliverResult(done, stack.peek());
        Launched now = stack.peek();
        // An activity beneath that is finishing too is not brought back; settle's next round
        // finishes it.
        if (now != null && !now.controller.get().isFinishing()) {
            now.controller.restart().start().resume();
        }
    }

    private void deliverResult(Launched done, Launched caller) {
        // Only starts made for a result, with a caller left on the stack, get one; the code and
        // data are what the finished activity set, taken from its shadow.
        if (done.requestCode >= 0 && caller != null) {
            ShadowActivity shadow = shadowOf(done.controller.get());
            shadowOf(caller.controller.get()).receiveResult(done.intent, shadow.getResultCode(),
                    shadow.getResultIntent());
        }
    }

    private boolean answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == lastPermissionRequest) {
            return false;
        }
        lastPermissionRequest = request;
        // Each result sits at the same index as its permission in requestedPermissions.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String p = request.requestedPermissions[i];
            boolean allow = !denied.contains(p);
            out.println("[host] permission " + p + (allow ? " allowed" : " denied"));
            if (allow) {
                // Granted on the application, so later permission checks agree with the answer
                // just given.
                shadowOf(activity.getApplication()).grantPermissions(p);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The callback is called directly with the answers, as the system's permission screen
        // would return them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                results);
        return true;
    }

    /** The dialog that the activity on top shows, if any. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Shown dialogs are in the order they were shown; scanning backwards returns the newest
        // one still showing whose owner is the top activity, so dialogs of covered activities are
        // ignored.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The pop-up window that the activity on top shows, if any. */
    public PopupWindow popup() {
        // Only the latest pop-up window is checked; an older one still open beneath it is not
        // found.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && top() != null
                && owner(popup.getContentView().getContext()) == top() ? popup : null;
    }

    private static Context owner(Context context) {
        // Unwraps wrapper contexts, such as a themed one, down to the activity, which callers
        // compare with top by identity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** The windows of the screen on top, the uppermost first: a pop-up window, a dialog, the activity. */
    private List<View> windows() {
        // The order decides which window find searches first and where a view's name or text is
        // looked up.
        List<View> windows = new ArrayList<>();
        PopupWindow popup = popup();
        if (popup != null) {
            windows.add(popup.getContentView().getRootView());
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            windows.add(top().getWindow().getDecorView());
        }
        return windows;
    }

    /**
     * Searches the windows in order and returns the first match; null when nothing visible
     * matches.
     */
    public View find(String target) {
        for (View window : windows()) {
            View found = find(window, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A field never matches by its text, so typed content is not mistaken for a label; fields
        // are found by id name.
        if (target.equals(idName(view)) || (view instanceof TextView && !(view instanceof EditText)
                && target.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order: of two views with the same text, the one reached first
            // wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        // Views without an id, and ids whose name cannot be resolved, get an empty name; callers
        // then print no name prefix.
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The texts that show on the screen on top and in its dialog, one "id: text" a line. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Activity activity = top();
        if (activity == null) {
            return "[app closed]\n";
        }
        text.append("== ").append(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), text);
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        PopupWindow popup = popup();
        if (popup != null) {
            text.append("-- pop-up\n");
            texts(popup.getContentView().getRootView(), text);
        }
        // The map is searched only in the activity window, as in map().
        MapView map = mapIn(activity.getWindow().getDecorView());
        if (map != null) {
            text.append("-- map\n");
            mapTexts(map.getMap(), text);
        }
        return text.toString();
    }

    /**
     * What the map shows: each marker by its place and title, and each area by its centre; a row
     * of untitled markers with one icon (a walk route's dots) is one line.
     */
    private static void mapTexts(AMap map, StringBuilder text) {
        List<Marker> shown = new ArrayList<>();
        // AMap keeps its markers in a private field, read by reflection; the list is in the order
        // the markers were added.
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        // Going from the newest marker lets covered compare each marker with the ones drawn over
        // it; add(0) puts the kept markers back in the order they were added.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isRemoved() && marker.isVisible() && marker.getPosition() != null
                    && !covered(marker, shown)) {
                shown.add(0, marker);
            }
        }
        List<Marker> row = new ArrayList<>();
        for (Marker marker : shown) {
            BitmapDescriptor icon = marker.getOptions().getIcon();
            // The icons are compared by identity. A titled marker or a different icon closes the
            // current row: untitled A and B with one icon, then titled C, print "2 dots from A to
            // B" and then C with its title.
            if (!row.isEmpty() && (marker.getTitle() != null || row.get(0).getOptions().getIcon() != icon)) {
                markerRow(row, text);
            }
            if (marker.getTitle() != null) {
                text.append("  marker ").append(place(marker.getPosition())).append(": ")
                        .append(marker.getTitle()).append('\n');
            } else {
                row.add(marker);
            }
        }
        // Flushes the row that the loop left open.
        markerRow(row, text);
        for (Polygon area : ReflectionHelpers.<List<Polygon>>getField(map, "polygons")) {
            double lat = 0;
            double lng = 0;
            // The centre is the mean of the corners: (0,0), (0,2), (2,2) and (2,0) give (1,1).
            for (LatLng corner : area.getPoints()) {
                lat += corner.latitude / area.getPoints().size();
                lng += corner.longitude / area.getPoints().size();
            }
            text.append("  area around ").append(place(new LatLng(lat, lng))).append('\n');
        }
    }

    /** A marker under one added later at the same place, with an icon as large or larger, does not show. */
    private static boolean covered(Marker marker, List<Marker> above) {
        BitmapDescriptor icon = marker.getOptions().getIcon();
        for (Marker upper : above) {
            BitmapDescriptor cover = upper.getOptions().getIcon();
            // The same place means equal at six decimals. A lower marker without an icon is
            // covered by any marker there; otherwise the upper one needs an icon at least as wide
            // and as tall.
            if (place(upper.getPosition()).equals(place(marker.getPosition())) && (icon == null
                    || cover != null && cover.getWidth() >= icon.getWidth() && cover.getHeight() >= icon.getHeight())) {
                return true;
            }
        }
        return false;
    }

    private static void markerRow(List<Marker> row, StringBuilder text) {
        // An empty row prints nothing but is still cleared.
        if (row.size() == 1) {
            text.append("  marker ").append(place(row.get(0).getPosition())).append('\n');
        } else if (row.size() > 1) {
            text.append("  ").append(row.size()).append(" dots from ").append(place(row.get(0).getPosition()))
                    .append(" to ").append(place(row.get(row.size() - 1).getPosition())).append('\n');
        }
        row.clear();
    }

    private static String place(LatLng point) {
        // Locale.ROOT keeps a dot as the decimal separator on any machine, so output and place
        // comparisons stay the same.
        return String.format(Locale.ROOT, "%.6f %.6f", point.latitude, point.longitude);
    }

    private static void texts(View view, StringBuilder text) {
        // A web view draws nothing here (it has no size): its page is what it loaded.
        if (view instanceof WebView && view.isShown() && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            String name = idName(view);
            text.append("  ").append(name.isEmpty() ? "" : name + ": ").append("[page] ")
                    .append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        // A view that is scrolled off or clipped away has no visible rect, and neither it nor its
        // children print.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof RatingBar) {
            String name = idName(view);
            text.append("  ").append(name.isEmpty() ? "" : name + ": ").append(((RatingBar) view).getRating())
                    .append(" of ").append(((RatingBar) view).getNumStars()).append(" stars\n");
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // An empty field shows its hint in parentheses, to tell it from typed text; a field
            // with neither prints nothing.
            if (shown.length() == 0 && view instanceof EditText) {
                shown = ((EditText) view).getHint() == null ? "" : "(" + ((EditText) view).getHint() + ")";
            }
            if (shown.length() > 0) {
                String name = idName(view);
                text.append("  ").append(name.isEmpty() ? "" : name + ": ")
                        .append(shown.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text);
            }
        }
    }

    private void print() {
        String toast = ShadowToast.getTextOfLatestToast();
        // Only a new text prints: the same text toasted twice in a row prints once.
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            if (!quiet) {
                out.println("[toast] " + toast);
            }
        }
        // The whole screen is compared as text, so a change in any line, the map or a dialog
        // prints the screen again.
        String now = screen();
        if (!now.equals(lastScreen)) {
            lastScreen = now;
            if (!quiet) {
                out.print(now);
            }
        }
    }

    /** The start command: runs the app and then the user's commands from standard input. */
    @Test
    public void run() throws Exception {
        out.println("[host] API replacement server at " + System.getProperty("evpop.baseUrl"));
        // host.deny takes permission names separated by commas; unset or empty means none are
        // denied.
        launch(System.getProperty("host.deny", "").isEmpty() ? new String[0]
                : System.getProperty("host.deny").split(","));
        // host.wait, 5 seconds by default, runs the app before the first command is read.
        waitFor(Double.parseDouble(System.getProperty("host.wait", "5")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // Reading stops at the end of input or as soon as the app has closed.
        while ((line = in.readLine()) != null && top() != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            // At most three words, so the last one keeps its spaces: "type id_name hello world"
            // types "hello world". tap and pick take the rest of the line after the command word
            // instead.
            String[] word = line.split("\\s+", 3);
            try {
                switch (word[0]) {
                    case "tap": tap(line.substring(4).trim()); break;
                    case "type": type(word[1], word.length > 2 ? word[2] : ""); break;
                    case "scroll": scroll(word[1]); break;
                    case "swipe": swipeUp(word[1]); break;
                    case "rate": rate(word[1], Float.parseFloat(word[2])); break;
                    case "tapmap": tapMap(Double.parseDouble(word[1]), Double.parseDouble(word[2])); break;
                    case "drag": dragMap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
                    case "pick": pick(line.substring(5).trim()); break;
                    case "back": back(); break;
                    case "wait": waitFor(Double.parseDouble(word[1])); break;
                    case "deny": denied.add(word[1]); break;
                    case "quit": return;
                    default: out.println("[host] unknown command");
                }
            } catch (RuntimeException e) {
                out.println("[host] " + e);
            }
            // One second after every command, including unknown ones.
            waitFor(1);
        }
        if (top() == null) {
            out.println("[app closed]");
        }
    }

    public static void main(String[] args) {
        // Running the class through JUnit lets the Robolectric runner set up the environment; the
        // exit code is 0 only when run succeeds.
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
