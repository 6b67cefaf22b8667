/*
 * Drives the launcher activity through Robolectric and checks its consent flow. The first start
 * shows a dialog that cannot be cancelled, whose buttons open the two policy pages, exit, or
 * accept. Accepting stores the first-open flag, asks for any lacking permissions after a delay,
 * and then starts AppActivity. Each test launches afresh through start(), which fills the activity
 * and dialog fields; started() pops the shadow's queue of started intents, so each call consumes
 * one.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.WindowManager;
import android.widget.Button;

import com.velrelia.cccandroid.fishdzz.huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the start-up part does, each through YhxyActivity as the manifest launches it. */
@RunWith(RobolectricTestRunner.class)
public class YhxyActivityTest {

    private static final String YHXY = "http://studio.example/yhxy.html";
    private static final String YSZC = "https://www.studio.example/yszc_hw.html";
    /**
     * assertArrayEquals compares element by element, so this order must match the requested array.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private YhxyActivity activity;
    private AlertDialog dialog;

    /**
     * getLatestAlertDialog returns the last dialog made in this test, so after a launch that shows
     * none, dialog still holds the earlier, dismissed one; tests therefore check isShowing rather
     * than null.
     */
    private void start() {
        activity = (YhxyActivity) Start.launch().setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertBrowser(String url) {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private void assertButtonOpensInTheBrowser(int button, String url) {
        start();
        dialog.findViewById(button).performClick();
        assertBrowser(url);
        // Opening a page leaves the dialog up; only start and exit close it.
        assertTrue(dialog.isShowing());
    }

    private void assertGameStarted() {
        assertEquals(AppActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private boolean underlined(int button) {
        return (((Button) dialog.findViewById(button)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0;
    }

    @Test
    public void firstStartShowsTheConsentDialogThatOnlyItsButtonsClose() {
        start();
        assertTrue(dialog.isShowing());
        // The dialog window spans the full width, and back is tried directly as well as through
        // the cancelable flag.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(underlined(R.id.btn_yhxy) && underlined(R.id.btn_yszc));
    }

    @Test
    public void userAgreementOpensInTheBrowser() {
        assertButtonOpensInTheBrowser(R.id.btn_yhxy, YHXY);
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        assertButtonOpensInTheBrowser(R.id.btn_yszc, YSZC);
    }

    @Test
    public void acceptRequestsTheLackingPermissionsThenStartsTheGameWhateverTheAnswer() {
        start();
        dialog.findViewById(R.id.btn_start).performClick();
        assertFalse(dialog.isShowing());
        // The flag is written at the tap, before any permission answer arrives.
        assertNotEquals("0", aabbcc.get_first_open_flag(activity));
        // The request falls due 100 ms after the tap: at 99 ms nothing has been asked, and one
        // more millisecond triggers it.
        shadowOf(getMainLooper()).idleFor(99, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Robolectric records the permission request as a started intent, which must be consumed
        // before the game's intent can be read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        // All three are denied, yet the game still starts.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
        assertGameStarted();
    }

    @Test
    public void acceptWithThePermissionsGrantedGoesStraightIntoTheGame() {
        // With every permission granted beforehand, no request is made at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        start();
        dialog.findViewById(R.id.btn_start).performClick();
        shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertGameStarted();
    }

    @Test
    public void exitFinishesAndTheNextStartAsksAgain() {
        start();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Exit starts nothing and leaves the flag unset, so the second launch shows the dialog
        // again.
        assertNull(started());
        start();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void laterStartOnceAcceptedGoesStraightIntoTheGame() {
        start();
        dialog.findViewById(R.id.btn_start).performClick();
        start();
        assertFalse(dialog.isShowing());
        assertGameStarted();
    }

    @Test
    public void startedAboveAnotherActivityFinishesAtOnce() {
        ActivityController<? extends Activity> controller = Start.launch();
        // Set before setup so that creation sees a task whose root is another activity; the
        // launcher then finishes without a dialog and starts nothing.
        shadowOf(controller.get()).setIsTaskRoot(false);
        activity = (YhxyActivity) controller.setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(started());
    }

    @Test
    public void scriptOpensBothPagesOnTheMainThread() throws InterruptedException {
        start();
        // The script hooks are called off the main thread and each posts its work to the main
        // looper, so nothing starts until the looper idles.
        Thread script = new Thread(() -> {
            activity.jni_open_yhxy();
            activity.jni_open_yszc();
        });
        script.start();
        script.join();
        assertNull(started());
        shadowOf(getMainLooper()).idle();
        assertBrowser(YSZC);    // the latest started first
        assertBrowser(YHXY);
    }

    @Test
    public void theGameActivityOpens() {
        // With the flag already set, the dialog is skipped and the launcher hands straight over to
        // the game.
        aabbcc.set_first_open_flag(RuntimeEnvironment.getApplication());
        start();
        Intent intent = started();
        // The game is built from the very intent the launcher sent, which shows that this intent
        // resolves to a class that runs.
        Activity game = Robolectric.buildActivity(Start.activityClass(intent), intent).setup().get();
        assertFalse(game.isFinishing());
    }
}
