/*
 * Robolectric tests that call MainActivity's methods the way the Unity game does. They check the
 * session getters, the messages sent to Unity, the requests the fake server records, the exit
 * dialogs and process kill, saved album images, error reports and the extension calls. Helpers
 * wait for a number of role reports and pick them by event, find the exit dialog, press Back, seed
 * the media store and answer the album picker.
 */
package com.midavan.mk;

import static com.midavan.mk.UserCentreTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.activity.users.MkPrivacyInfoActivity;
import com.mk.sdk.ui.activity.users.MkRegisterActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The game's calls into MainActivity, made as the Unity game makes them. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    @Test
    public void loginThroughTheScreensFillsTheSessionGetters() {
        GameHost host = GameHost.launch().init();
        String userId = host.server.createUser("player01", "secret1", null);
        host.logIn("player01", "secret1");

        assertEquals(userId, host.game.SdkUid());
        assertEquals(userId, host.game.SdkchannelUid());
        assertEquals("player01", host.game.SdkNickName());
        assertFalse(host.game.SdkTokenId().isEmpty());
        // The extra info is a query fragment whose productId is empty for this channel.
        assertEquals("&channel=mk&channelUid=" + userId + "&productId=", host.game.SdkExtraInfo());
        assertEquals("MK-" + userId, host.game.SdkbiUid());
        assertEquals("MK", host.game.SdkbiChannnel());
        assertEquals("mk", host.game.SdkpfChannel());
        // After a finished login the SDK is no longer paused.
        assertEquals(0, host.game.IsSdkPause());
    }

    @Test
    public void aFailedLoginTellsTheGameAndEndsThePause() {
        GameHost host = GameHost.launch().init();
        host.server.createUser("player01", "secret1", null);
        // Opening the login screen pauses the game (1), and a failed login must end the pause
        // again (0).
        host.game.SdkLogin(0);
        GameHost.idle();
        assertEquals(1, host.game.IsSdkPause());
        GameHost.view(GameHost.loginScreen("player01", "wrong12"), "mk_login_now_ly").performClick();

        GameHost.waitFor("LoginResultFail");
        assertEquals(0, host.game.IsSdkPause());
        assertEquals("", host.game.SdkUid());
    }

    @Test
    public void logoutEndsTheSession() {
        GameHost host = loggedIn();

        host.game.SdkLoginOut();
        // Logging out sends SessionInvalid with an empty payload and empties every session getter.
        assertEquals("", GameHost.waitFor("SessionInvalid"));
        assertEquals("", host.game.SdkUid());
        assertEquals("", host.game.SdkchannelUid());
        assertEquals("", host.game.SdkTokenId());
        assertEquals("", host.game.SdkNickName());
        assertEquals("", host.game.SdkExtraInfo());
        assertEquals(0, host.game.IsSdkPause());
    }

    @Test
    public void switchAccountEndsTheSessionAndALogoutWithoutOneOpensTheLogin() {
        GameHost host = loggedIn();

        host.game.SdkSwitchAccount();
        GameHost.waitFor("SessionInvalid");

        // With no session left, a second logout sends no second SessionInvalid (the count stays 1)
        // and opens the login chooser instead.
        host.game.SdkLoginOut();
        GameHost.idle();
        assertEquals(1, GameHost.messages().stream().filter(m -> m.startsWith("SessionInvalid")).count());
        GameHost.openNext(MkLoginSelectActivity.class);
    }

    @Test
    public void roleReportsOfEachKindReachTheServer() throws Exception {
        GameHost host = loggedIn();

        host.game.SdkUpExternData("3", "S3", "10", "500", "2", "f", "Hero", "r1");
        host.game.SdkUpExternDataCreateRole("3", "S3", "1", "0", "0", "f", "Hero", "r1");
        host.game.SdkUpExternDataLevelup("3", "S3", "11", "500", "2", "f", "Hero", "r1");
        host.game.SdkUpExternDataInfo("enterServer", "p", "c", "3", "S3", "11", "500", "2", "f", "Hero", "r1");
        host.game.SdkSendBIData("guide", "{\"step\":1}");
        // The five calls must produce five reportRole requests. Each request has an "event" field
        // and a "roleInfo" JSON string, which the role helper parses.
        List<Map<String, String>> reports = reports(host, 5);

        JSONObject created = role(reports, "createRole");
        assertEquals("r1", created.getString("roleID"));
        assertEquals("Hero", created.getString("roleName"));
        assertEquals(3, created.getInt("serverID"));
        assertTrue(created.getLong("createRoleTime") > 0);
        assertTrue(role(reports, "levelUp").getLong("LevelUpTime") > 0);
        // SdkUpExternData reports as startGame, with the level it was given (10). The enterServer
        // call reports level 11.
        assertEquals(10, role(reports, "startGame").getInt("roleLevel"));
        assertEquals(11, role(reports, "enterServer").getInt("roleLevel"));
        // A BI event's JSON is passed on as roleInfo unchanged.
        assertEquals("{\"step\":1}", find(reports, "guide").get("roleInfo"));
    }

    @Test
    public void noRoleReportBeforeLoginOrWithoutARoleIdAndNullNumbersAreZero() throws Exception {
        GameHost host = GameHost.launch().init();
        host.server.createUser("player01", "secret1", null);
        // Made before login, this report is never sent.
        host.game.SdkUpExternData("3", "S3", "10", "500", "2", "f", "Hero", "r1");
        GameHost.idle();
        host.logIn("player01", "secret1");

        // A null role ID and the literal text "null" are both skipped.
        host.game.SdkUpExternDataCreateRole("3", "S3", "1", "0", "0", "f", "Hero", null);
        host.game.SdkUpExternDataLevelup("3", "S3", "1", "0", "0", "f", "Hero", "null");
        // A coin count of 3000000000 is larger than Integer.MAX_VALUE (2147483647). This call also
        // sends nothing: the one report that arrives has serverID 0, which only the last call can
        // produce.
        host.game.SdkUpExternDataLevelup("3", "S3", "1", "3000000000", "0", "f", "Hero", "r1");
        // Number fields given as "null" or null arrive as 0 in the report.
        host.game.SdkUpExternData("null", "S3", "null", "null", null, "f", "Hero", "r1");
        JSONObject role = new JSONObject(reports(host, 1).get(0).get("roleInfo"));
        // Idling once more, then checking the count, shows that no late report follows.
        GameHost.idle();

        assertEquals(1, host.server.requests("reportRole").size());
        assertEquals(0, role.getInt("serverID"));
        assertEquals(0, role.getInt("roleLevel"));
        assertEquals(0, role.getInt("coinNum"));
        assertEquals(0, role.getInt("vipLevel"));
    }

    @Test
    public void exitDialogCancelKeepsTheGameAndTheBackKeyShowsItOnlyOnce() {
        GameHost host = GameHost.launch();
        host.game.SdkQuit();
        GameHost.idle();
        AlertDialog dialog = exitDialog();
        // Cancel closes the dialog and leaves the game running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.idle();
        assertFalse(dialog.isShowing());
        assertFalse(host.game.isFinishing());

        backKey(host.game);
        AlertDialog again = exitDialog();
        host.game.SdkQuit();
        GameHost.idle();
        // SdkQuit while the Back-key dialog is showing must not open a second one, so the latest
        // dialog is still the same object.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void exitDialogFromShowExitConfirmEndsTheGame() {
        GameHost host = GameHost.launch();
        host.game.ShowExit();
        GameHost.idle();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();

        assertTrue(host.game.isFinishing());
        // Confirming the exit finishes the activity and also kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void productInfoAnswersEmpty() {
        GameHost host = GameHost.launch();
        host.game.GetProductInfo();
        // GetProductInfoSuccess comes back with an empty payload.
        assertEquals("", GameHost.waitFor("GetProductInfoSuccess"));
    }

    @Test
    public void albumPickIsSavedAndItsNameSentThenSamePicture() throws Exception {
        GameHost host = GameHost.launch();
        Uri image = insertImage(host.game, "holiday.jpg");

        pick(host, image);
        String name = GameHost.waitFor("GetImagePathFromAlbum");
        // The saved name keeps the picked file's base name and extension, with something possibly
        // added in between.
        assertTrue(name, name.startsWith("holiday") && name.endsWith(".jpg"));
        File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.midavan.mk/files/" + name);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // Bytes 1 to 3 of a PNG file spell "PNG", so the picture is saved as PNG even though its
        // name ends in .jpg.
        assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));

        pick(host, image);
        // Picking the same picture again answers "SamePicture!" instead of saving it again.
        assertEquals("SamePicture!", GameHost.message("GetImagePathFromAlbum"));
    }

    @Test
    public void albumPickWithoutAFilePathIsSavedUnderTheUrisLastSegment() throws Exception {
        GameHost host = GameHost.launch();
        Uri image = Uri.parse("content://com.example.photos/images/42");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The Uri has no file path behind it; the resolver serves a 4x4 PNG for it, and the saved
        // name falls back to the Uri's last segment, "42".
        shadowOf(host.game.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));

        pick(host, image);
        assertEquals("42", GameHost.waitFor("GetImagePathFromAlbum"));
    }

    @Test
    public void reportErrorKeepsTheReport() throws Exception {
        GameHost host = GameHost.launch();
        host.game.ReportError("NullReferenceException at Battle.Start");
        // The report text must be written to error_reports.txt in the app's files directory.
        File reports = new File(host.game.getFilesDir(), "error_reports.txt");
        assertTrue(new String(Files.readAllBytes(reports.toPath()), "UTF-8")
                .contains("NullReferenceException at Battle.Start"));
    }

    @Test
    public void extMethodsOpenPrivacyAndRegisterAndAnswerAnUnknownOne() {
        GameHost host = GameHost.launch().init();
        host.game.doSdkprivacy();
        GameHost.openNext(MkPrivacyInfoActivity.class);
        host.game.doSdkregister();
        GameHost.openNext(MkRegisterActivity.class);

        // Draining the started-activity queue means the next check sees only what the unknown
        // method starts, which must be nothing.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        host.game.doSdkSvenenExtMethod();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The unknown extension method is answered only with a log line under MainActivity.TAG.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .anyMatch(l -> l.msg.equals("onCallExtMethodResultgetMallStatus")));
    }

    @Test
    public void thePrivacyPageOpensBeforeTheSdkStarts() {
        GameHost host = GameHost.launch();
        // The privacy page opens even before init has been called.
        host.game.doSdkprivacy();
        GameHost.openNext(MkPrivacyInfoActivity.class);
    }

    @Test
    public void storageRefusedAtStartQuitsTheGame() {
        GameHost host = GameHost.launch();
        host.game.SdkLoaderStart();
        GameHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(host.game).getLastRequestedPermission();
        // Both storage permissions are refused.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        host.game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        GameHost.idle();

        assertTrue(host.game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Refusing storage finishes the game and kills the process before InitResult is ever sent.
        assertNull(GameHost.message("InitResult"));
    }

    private static List<Map<String, String>> reports(GameHost host, int n) {
        // The helper waits for at least n reportRole requests and returns the whole list, which
        // may hold more.
        GameHost.idleUntil(n + " role reports", () -> host.server.requests("reportRole").size() >= n);
        return host.server.requests("reportRole");
    }

    private static Map<String, String> find(List<Map<String, String>> reports, String event) {
        // get() throws NoSuchElementException when no report has the event, which fails the test.
        return reports.stream().filter(r -> event.equals(r.get("event"))).findFirst().get();
    }

    private static JSONObject role(List<Map<String, String>> reports, String event) throws Exception {
        return new JSONObject(find(reports, event).get("roleInfo"));
    }

    private static AlertDialog exitDialog() {
        // The latest alert dialog must be showing and must carry the exit question.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void backKey(Activity activity) {
        // A full press is a down followed by an up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHost.idle();
    }

    /** An image in the device's media store, as the camera app leaves it. */
    private static Uri insertImage(Activity activity, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Answers the game's album request as the picker does: the content Uri of the picked image. */
    private static void pick(GameHost host, Uri image) {
        // The game has to ask for ACTION_PICK; the picked Uri is then delivered through
        // onActivityResult with RESULT_OK.
        host.game.SdkSelectImageFromAlbum();
        ShadowActivity.IntentForResult request = shadowOf(host.game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(host.game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        GameHost.idle();
    }
}
