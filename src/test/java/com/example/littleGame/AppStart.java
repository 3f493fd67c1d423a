/*
 * A Robolectric test used as a scripted runner for the whole app. run starts a local game server,
 * points the game.api.base property at it and opens the launcher activity. Each script line then
 * goes to step, after which follow drains the main looper, tracks activities that start or finish,
 * and prints the screen. A stack of activity controllers models the back stack, with current() as
 * its top, and dialog() only accepts dialogs owned by that activity. The server is stopped in
 * finally, even when a step throws.
 */
package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import com.tencent.smtt.sdk.WebView;

import gameserver.GameServer;
import wendu.dsbridge.DWebView;

/**
 * The start command (README): starts the game server stand-in, launches the LAUNCHER activity
 * under Robolectric and carries out the script given by -Dscript (click id, back, allow, deny,
 * call ns.m json, wait ms).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * The top of the stack is the activity on screen: open pushes onto it, and follow pops
     * finished activities and resumes the one below.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int toasts;

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(new File(AppStart.class.getResource("/server").toURI()));
        server.start();
        System.setProperty("game.api.base", server.getBaseUrl());
        DWebView.pageListener = (v, m) -> System.out.println("  page< " + m);
        try {
            Application app = RuntimeEnvironment.getApplication();
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            String script = System.getProperty("script");
            // With no script property the loop has nothing to do, and the run ends once the launch
            // screen has been printed.
            for (String line : script == null ? new String[0] : Files.readAllLines(new File(script).toPath()).toArray(new String[0])) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped, and once every activity has
                // left, the remaining lines are ignored.
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (stack.isEmpty()) break;
                System.out.println("> " + line);
                step(line);
                follow();
            }
        } finally {
            server.stop();
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void step(String line) throws Exception {
        // The limit of 3 keeps JSON with spaces whole: "call ns.m {"a": 1}" gives ns.m as p[1] and
        // the full JSON as p[2].
        String[] p = line.split("\\s+", 3);
        Dialog dialog = dialog();
        if (p[0].equals("click")) {
            int id = current().getResources().getIdentifier(p[1], "id", current().getPackageName());
            // A showing dialog of this screen is searched first, so its views win over the
            // activity's views with the same id.
            View v = dialog != null ? dialog.findViewById(id) : null;
            if (v == null) v = current().findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view " + p[1]);
            v.performClick();
        } else if (p[0].equals("back")) {
            // Back is sent as a down event and then an up event, to the dialog if one is showing,
            // otherwise to the activity.
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) dialog.dispatchKeyEvent(e); else current().dispatchKeyEvent(e);
            }
        } else if (p[0].equals("call")) {
            DWebView web = find(current().getWindow().getDecorView(), DWebView.class);
            if (web == null) throw new IllegalStateException("no DWebView on this screen");
            try {
                System.out.println("  = " + web.callFromPage(p[1], p.length > 2 ? p[2] : null));
            } catch (Exception e) {
                System.out.println("  ! " + e);
            }
        } else if (p[0].equals("allow") || p[0].equals("deny")) {
            ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
            if (request == null) throw new IllegalStateException("no permission asked on this screen");
            int[] results = new int[request.requestedPermissions.length];
            // Every permission in the last request gets the same answer, and the app-level grant
            // or deny is set before the callback, so checks made inside the callback see the new
            // state.
            Arrays.fill(results, p[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (p[0].equals("allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (p[0].equals("wait")) {
            // The real sleep lets background threads run, and idleFor then moves the main looper's
            // clock forward by the same time, so delayed posts fire.
            Thread.sleep(Long.parseLong(p[1]));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(p[1])));
        } else {
            throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Lets queued work run, follows started and finished activities, prints the screen. */
    private void follow() throws Exception {
        while (true) {
            // Ten rounds of idling with short sleeps give worker threads time to post their
            // results back to the main thread.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            Intent next = shadowOf(current()).getNextStartedActivity();
            // Activities started through the application context are recorded on the application's
            // shadow, not the activity's.
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Implicit intents are resolved against the app's own activities; one that resolves to
            // none is printed and dropped, and the loop idles again.
            if (next != null && next.getComponent() == null) {
                next.setComponent(next.resolveActivity(current().getPackageManager()));
            }
            if (next != null && next.getComponent() == null) {
                System.out.println("  (asks the system: " + next.getAction() + ")");
                continue;
            }
            if (next != null) {
                open(next);
                return;
            }
            // The loop stops when the top activity is still running; otherwise it pops and
            // destroys that activity and brings the one below back through restart, start and
            // resume.
            if (!current().isFinishing()) break;
            System.out.println("  (" + current().getClass().getSimpleName() + " finished)");
            stack.pop().pause().stop().destroy();
            if (stack.isEmpty()) {
                System.out.println("== the app has left");
                return;
            }
            stack.peek().restart().start().resume();
        }
        print();
    }

    private void open(Intent intent) throws Exception {
        // An activity that is already finishing is destroyed rather than kept under the new one;
        // any other activity is only paused and stopped.
        if (!stack.isEmpty() && current().isFinishing()) stack.pop().pause().stop().destroy();
        else if (!stack.isEmpty()) stack.peek().pause().stop();
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(c, intent).setup());
        follow();
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (c instanceof ContextWrapper && c != current()) c = ((ContextWrapper) c).getBaseContext();
        return c == current() ? d : null;
    }

    private void print() {
        System.out.println("== " + current().getClass().getName());
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        show(current().getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("  dialog " + d.getClass().getSimpleName() + ":");
            show(d.getWindow().getDecorView(), "    ");
        }
    }

    private void show(View v, String indent) {
        if (!v.isShown()) return;
        // Only ids whose top byte is 0x7f, the app package's resource ids, get their entry name
        // printed; framework ids and generated ids show no tag.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? "[" + v.getResources().getResourceEntryName(v.getId()) + "] " : "";
        if (v instanceof TextView) {
            String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " (ticked)" : " (unticked)") : "";
            System.out.println(indent + id + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"" + state);
        } else if (v instanceof WebView) {
            System.out.println(indent + id + v.getClass().getSimpleName() + " " + ((WebView) v).getUrl());
            // A web view is shown with its URL, and its children are not walked.
            return;
        } else if (!id.isEmpty() && (v.isClickable() || v.hasOnClickListeners())) {
            System.out.println(indent + id + v.getClass().getSimpleName());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) show(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }
}
