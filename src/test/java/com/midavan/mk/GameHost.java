/*
 * Drives the game's MainActivity under Robolectric from the outside, as the Android host and a
 * player would, against the MkServerStandIn server. launch resets the server and hands over to
 * relaunch, which clears the SDK's static singletons and the recorded Unity messages and then
 * builds a fresh MainActivity; the server object is kept across relaunches. init and logIn chain
 * game calls, main-looper idling, permission answers and polling on the messages in
 * UnityPlayer.sentMessages(). They must run in that order on the host that relaunch returned. The
 * static helpers find views by resource id name, type and tap, open the activity the app last
 * started, call JS bridge methods by reflection and draw views to PNG files.
 */
package com.midavan.mk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mike.fusionsdk.FusionSDK;
import com.mk.sdk.MkSDK;
import com.mk.sdk.db.MkSdkDBHelper;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.fragment.LoginAccountFragment;
import com.mk.sdk.ui.views.GameSDKFloatView;
import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.HeatTrackingUtil;
import com.mk.sdk.utils.SdkInitHandler;
import com.mk.sdk.utils.SdkPayment;
import com.mk.sdk.utils.SdkPermissionHandler;
import com.mk.sdk.utils.UsLocalSaveHelper;
import com.mk.sdk.utils.onekey.OneKeyLoginHelper;
import com.mk.sdk.utils.ui.MkActivityCollector;
import com.mk.server.MkServerStandIn;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's and the game's part around MainActivity under Robolectric: starts the MK server
 * stand-in, launches the game activity as Android does, answers permission requests as a player
 * does and reads the messages that reach the game. Used by the start program and the tests.
 */
public class GameHost {

    /**
     * Shared by every host that relaunch derives from this one, so request records and users
     * persist across relaunches.
     */
    public final MkServerStandIn server;
    /**
     * Null only in the short-lived host that launch builds before relaunch replaces it.
     */
    public final MainActivity game;

    private GameHost(MkServerStandIn server, MainActivity game) {
        this.server = server;
        this.game = game;
    }

    /** A fresh server state and a freshly launched game activity. */
    public static GameHost launch() {
        MkServerStandIn server = MkServerStandIn.start();
        // Called on every launch, so the server state is fresh before any activity exists.
        server.reset();
        // relaunch reads only the server of this interim host and returns a new one, so callers
        // never see its null game.
        return new GameHost(server, null).relaunch();
    }

    /** A later start of the game in a new process: SDK state and messages gone; server, prefs and databases kept. */
    public GameHost relaunch() {
        // Runs before the activity is built, so its onCreate finds none of the previous launch's
        // singletons.
        forgetSdkState();
        // message returns the last match in the whole list, so a stale InitResult or
        // LoginResultSuccess would let waitFor return at once.
        UnityPlayer.sentMessages().clear();
        // setup takes the activity through create, start and resume. The returned host is a new
        // object, and a caller that keeps the old one still holds the old activity in game, though
        // the server is the same.
        return new GameHost(server, Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The SDK keeps singletons across tests in one class loader: each launch starts from none. */
    private static void forgetSdkState() {
        // Finishes the previous launch's activities while the singletons they may use still exist.
        MkActivityCollector.finishAll();
        Class<?>[] singletons = {MkSDK.class, MkSdkJob.class, MkSdkDBHelper.class, UsLocalSaveHelper.class,
                GameSDKFloatView.class, LoadingProgressDialog.class, HeatTrackingUtil.class, SdkInitHandler.class,
                SdkPayment.class, SdkPermissionHandler.class, OneKeyLoginHelper.class,
                com.chuanglan.shanyan_sdk.OneKeyLoginManager.class};
        try {
            for (Class<?> c : singletons) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only a static field whose type is the class itself is cleared, which is an
                    // instance reference held by that class. Static finals are skipped because
                    // Field.set throws IllegalAccessException on them even after setAccessible,
                    // and static fields of other types keep their values.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
                        f.setAccessible(true);
                        // The receiver is null because the field is static.
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Wrapped as unchecked so launch and relaunch need no throws clause.
            throw new IllegalStateException(e);
        }
        // FusionSDK's instance is kept, and only its field named listener is cleared, so no
        // listener set during the previous launch stays attached.
        ReflectionHelpers.setField(FusionSDK.getInstance(), "listener", null);
    }

    /** The game's start-up: SdkLoaderStart, storage allowed when asked, until InitResult. */
    public GameHost init() {
        // The permission request is made in work that the call posts, so idle must run before
        // allowPermissions can find it; InitResult is then awaited because init answers come over
        // HTTP from other threads.
        game.SdkLoaderStart();
        idle();
        allowPermissions(game);
        waitFor("InitResult");
        return this;
    }

    /** The player's account login through the SDK's screens, until LoginResultSuccess; its argument (the user id). */
    public String logIn(String account, String password) {
        // The idle lets the SDK record its start of the login screen, which loginScreen then takes
        // from the queue.
        game.SdkLogin(0);
        idle();
        // Returns the argument of the last LoginResultSuccess; callers that log in twice in one
        // launch must clear the messages first, or the earlier argument comes back at once.
        view(loginScreen(account, password), "mk_login_now_ly").performClick();
        return waitFor("LoginResultSuccess");
    }

    /** The login screen the game asked for, on its account tab: account and password typed, the agreement ticked. */
    public static MkLoginSelectActivity loginScreen(String account, String password) {
        // Throws AssertionError unless the next recorded start is MkLoginSelectActivity, and
        // consumes that start.
        MkLoginSelectActivity screen = openNext(MkLoginSelectActivity.class);
        view(screen, "mk_login_account_tab_ly").performClick();
        // The idle lets the account fragment be shown before its fields are looked up; view
        // searches the whole window, so fragment views are found by id.
        idle();
        ((EditText) view(screen, "mk_login_account_et")).setText(account);
        ((EditText) view(screen, "mk_pwd_edit")).setText(password);
        // The click toggles the agreement box, so this assumes it starts unticked; a ticked box
        // would end up unticked.
        view(screen, "mk_login_state_im").performClick();
        return screen;
    }

    /** The app's resource id of that id name, or 0. */
    public static int id(String name) {
        // getIdentifier returns 0 for an unknown name, and the lookup is in the app's own package.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The activity's view of that id name, or null. */
    public static <T extends View> T view(Activity activity, String name) {
        // T is inferred from the caller's assignment, so a view of another type fails there with
        // ClassCastException.
        return activity.findViewById(id(name));
    }

    /** The view of that id name under root, or null. */
    public static <T extends View> T view(View root, String name) {
        return root.findViewById(id(name));
    }

    /** The text that the view of that id name shows. */
    public static String text(View root, String name) {
        // The view must exist and be a TextView; a missing one fails with NullPointerException.
        return ((TextView) view(root, name)).getText().toString();
    }

    public static String text(Activity activity, String name) {
        // Searches from the decor view, so views inside fragments of the window are found too.
        return text(activity.getWindow().getDecorView(), name);
    }

    public static String text(Dialog dialog, String name) {
        // Same lookup for a dialog's window.
        return text(dialog.getWindow().getDecorView(), name);
    }

    /** Types the text into the view of that id name, as a player does. */
    public static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
        // Idles so that work posted by text watchers runs; typing the SMS code in LoginTest logs
        // in without any tap.
        idle();
    }

    public static void type(Activity activity, String name, String text) {
        type(activity.getWindow().getDecorView(), name, text);
    }

    public static void type(Dialog dialog, String name, String text) {
        type(dialog.getWindow().getDecorView(), name, text);
    }

    /** The login screen's account page, once its tab is tapped. */
    public static View accountPage(MkLoginSelectActivity login) {
        // The tap also makes the account fragment current if the screen already shows it, so the
        // method works on either tab.
        view(login, "mk_login_account_tab_ly").performClick();
        idle();
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginAccountFragment) {
                // Returns that fragment's root view, which the account-page lookups start from.
                return f.getView();
            }
        }
        // Reached only when the fragment manager holds no LoginAccountFragment.
        throw new AssertionError("no account page");
    }

    /** Answers the activity's last permission request as a player who allows it. */
    public static void allowPermissions(Activity activity) {
        // Only the last request is answered; earlier ones get no result. An activity that never
        // asked gets nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // Grants go into the shadow application first, so permission checks made inside the
        // callback see the permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // One GRANTED entry per requested permission, in the same order, under the request's own
        // requestCode.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    public static void idle() {
        // Runs the tasks due at the current looper clock; delayed tasks, such as the heartbeat's,
        // need idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The limit is 10000 ms of real time, not looper time, because the awaited answers come
        // from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so answers posted to the main thread are delivered first,
            // and polls every 15 ms.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested after the condition, so a condition that holds on the last
            // round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // Wrapped as unchecked so callers and lambdas need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Each message that reached the game, as "Method arg". */
    public static List<String> messages() {
        List<String> list = new ArrayList<>();
        // Reads under the list's own monitor, since other threads may add messages while it is
        // read.
        synchronized (UnityPlayer.sentMessages()) {
            for (String[] m : UnityPlayer.sentMessages()) {
                // Each entry holds the method name at index 1 and the argument at index 2; {x,
                // "LoginResultSuccess", "10001"} becomes "LoginResultSuccess 10001".
                list.add(m[1] + " " + m[2]);
            }
        }
        return list;
    }

    /** The argument of the last message of that name, or null. */
    public static String message(String method) {
        String arg = null;
        synchronized (UnityPlayer.sentMessages()) {
            // Scans to the end and keeps the last match: after LoginResultFail with "密码错误" and
            // then with "网络异常", the result is "网络异常".
            for (String[] m : UnityPlayer.sentMessages()) {
                if (m[1].equals(method)) {
                    arg = m[2];
                }
            }
        }
        return arg;
    }

    /**
     * Waits for any message of that name, so one still recorded from earlier satisfies it at once;
     * the argument is read again afterwards, so it is the last one even if newer messages arrived.
     */
    public static String waitFor(String method) {
        idleUntil(method, () -> message(method) != null);
        return message(method);
    }

    /** Opens the screen the app last asked Android to start, as Android would. */
    public static <T extends Activity> T openNext(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // opened at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // The activity is built with the app's own intent, so it sees the extras the app put
        // there.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls a page's JS bridge object as the page's script would. */
    public static void callBridge(Object bridge, String name, String... args) throws Exception {
        // Every parameter is a String and getMethod finds only public methods of exactly that
        // arity.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // Needed when the public method is declared in a non-public class, which reflection
        // otherwise refuses to invoke.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
        // Idles so the UI work that the bridge method posts has run when this returns.
        idle();
    }

    /** Writes what the view shows to a PNG file. */
    public static File png(View view, String path) throws Exception {
        // Uses the current layout size, and createBitmap rejects a width or height of 0, so the
        // view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
