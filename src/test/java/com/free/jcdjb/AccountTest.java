/*
 * Robolectric tests for the account flows: MainActivity's tab choice and locale, Register's checks
 * and sign-up, AgreementDetail, Login, and the user tab's logout and unregister. Each test drives
 * real activities through AppTestBase and reads the outcome from the next started intent, the
 * latest toast or dialog, the app's login flag, the SDK's current user, or the LeanCloudStub's
 * stored rows. The private helpers clear the started-activity queue before a click, so the intent
 * they check is the one that click caused. Server failure paths run inside whileServerFails, which
 * makes every call answer with HTTP 503.
 */
package com.free.jcdjb;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVUser;

import com.free.jcdjb.ui.app.AgreementDetail;
import com.free.jcdjb.ui.app.Login;
import com.free.jcdjb.ui.app.Register;
import com.free.jcdjb.ui.first.LogIndex;
import com.free.jcdjb.ui.second.AllianceIndex;
import com.free.jcdjb.ui.third.UserAlliance;
import com.free.jcdjb.ui.third.UserIndex;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {
    private MainActivity main(String flag) {
        // A null flag sends an Intent with no "fragment_flag" extra at all, which the first test
        // expects to land on the user tab.
        return launch(MainActivity.class, flag == null ? new Intent() : new Intent().putExtra("fragment_flag", flag));
    }

    /**
     * Reads the first child of the NavHost fragment's child manager, which is the destination
     * currently shown; get(0) throws if navigation has placed nothing yet.
     */
    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments().get(0);
    }

    private String text(int id) {
        return app.getString(id);
    }

    /** Asserts the next started activity is of the type and returns its intent. */
    private Intent started(Class<?> type) {
        // next() pops the oldest queued start, so anything launched earlier must already be
        // cleared or consumed for this check to be meaningful.
        Intent intent = next();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the view and asserts that it starts the type; returns the intent. */
    private Intent opens(Activity activity, int id, Class<?> type) {
        // Clearing first drops starts made while the activity launched, so only what the click
        // itself starts is seen.
        shadowOf(app).clearNextStartedActivities();
        click(activity, id);
        return started(type);
    }

    /** Clicks the view, which shows an AlertDialog, and presses the dialog's button. */
    private void answer(Activity activity, int id, int button) {
        shadowOf(app).clearNextStartedActivities();
        click(activity, id);
        // getLatestAlertDialog returns null if the click showed no dialog, which makes this line
        // throw rather than press a button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    // Job 3: MainActivity

    @Test
    public void fragmentFlagPicksTheTab() {
        assertEquals(AllianceIndex.class, shown(main("index")).getClass());
        assertEquals(LogIndex.class, shown(main("log")).getClass());
        assertEquals(UserIndex.class, shown(main("user")).getClass());
        MainActivity a = main(null);
        // Without any flag the tab is the same as for "user".
        assertEquals(UserIndex.class, shown(a).getClass());
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // The bottom menu holds exactly three items, in first, second, third tab order.
        assertEquals(3, menu.size());
        assertEquals(R.id.first_tab, menu.getItem(0).getItemId());
        assertEquals(R.id.second_tab, menu.getItem(1).getItemId());
        assertEquals(R.id.third_tab, menu.getItem(2).getItemId());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void taiwanDeviceGetsTheTaiwanLocale() {
        // The zh-rTW qualifier gives the device a TW country; the screen's configuration must end
        // up with Locale.TAIWAN.
        assertEquals(Locale.TAIWAN, main("user").getResources().getConfiguration().locale);
    }

    @Test
    public void otherDevicesGetTheChineseLocale() {
        // With the default qualifiers the configuration is expected to be Locale.CHINESE.
        assertEquals(Locale.CHINESE, main("user").getResources().getConfiguration().locale);
    }

    // Job 4: Register

    private Register register(String account, String password, String repeat) {
        Register r = launch(Register.class);
        type(r, R.id.register_account, account);
        type(r, R.id.register_password, password);
        type(r, R.id.register_password_repeat, repeat);
        click(r, R.id.register_save_bt);
        return r;
    }

    @Test
    public void validInputSignsUpAndOpensLogin() throws InterruptedException {
        // The nanoTime suffix keeps the name new on the shared stub, which keeps every user added
        // by earlier tests.
        String name = "reg" + System.nanoTime();
        Register r = register(name, "password1", "password1");
        awaitToast(R.string.register_success);
        started(Login.class);
        assertTrue(r.isFinishing());
        // Logging out first makes logIn perform a fresh server login, so success proves the
        // sign-up stored the user.
        AVUser.logOut();
        assertEquals(name, logIn(name).getUsername()); // the server now has the user
    }

    @Test
    public void invalidInputShowsItsTip() {
        // Boundary cases: an empty and a 31-char account, a 7-char and a 16-char password, and a
        // mismatched repeat; each must raise its own tip, while 9-char "password1" passes.
        assertTip("", "password1", "password1", R.string.register_account_invalid);
        assertTip("a".repeat(31), "password1", "password1", R.string.register_account_invalid);
        assertTip(newUser(), "passwor", "passwor", R.string.register_password_invalid);
        assertTip(newUser(), "p".repeat(16), "p".repeat(16), R.string.register_password_invalid);
        assertTip(newUser(), "password1", "password2", R.string.register_repassword_invalid);
    }

    private void assertTip(String account, String password, String repeat, int message) {
        // Without the reset, a tip left by an earlier case would satisfy the checks even if this
        // case showed none.
        ShadowAlertDialog.reset();
        register(account, password, repeat);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no tip for " + account + "/" + password, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.tip), shadowOf(dialog).getTitle().toString());
        assertEquals(text(message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void takenUsernameToastsServiceException() throws InterruptedException {
        // newUser already stored this name, so the sign-up is refused by the server and must toast
        // service_exception, start nothing and keep the screen open.
        Register r = register(newUser(), "password1", "password1");
        awaitToast(R.string.service_exception);
        assertNull(next());
        assertFalse(r.isFinishing());
    }

    @Test
    public void registerLinks() {
        opens(launch(Register.class), R.id.has_account_link, Login.class);
        opens(launch(Register.class), R.id.agreement_detail_bt, AgreementDetail.class);
        opens(launch(Register.class), R.id.back_bt, Login.class);
    }

    // Job 5: AgreementDetail

    @Test
    public void agreementIsScrollableAndBackGoesToTheHomeTab() {
        AgreementDetail d = launch(AgreementDetail.class);
        TextView content = d.findViewById(R.id.content);
        assertEquals(text(R.string.agreement_content), content.getText().toString());
        assertTrue(content.getMovementMethod() instanceof ScrollingMovementMethod);
        // The back intent is relaunched below to prove that its "index" flag really opens
        // AllianceIndex.
        Intent home = opens(d, R.id.back_bt, MainActivity.class);
        assertEquals("index", home.getStringExtra("fragment_flag"));
        assertEquals(AllianceIndex.class, shown(launch(MainActivity.class, home)).getClass());
    }

    // Job 6: Login

    private Login login(String account, String password) {
        Login l = launch(Login.class);
        type(l, R.id.account, account);
        type(l, R.id.password, password);
        // Cleared after launch so that a start caused by launching is not mistaken for the login's
        // result.
        shadowOf(app).clearNextStartedActivities();
        click(l, R.id.login_bt);
        return l;
    }

    @Test
    public void goodCredentialsLogInAndOpenTheUserTab() throws InterruptedException {
        String name = newUser();
        login(name, "password1");
        awaitToast(R.string.login_success);
        assertEquals((int) Constant.LOGIN, app.getNum());
        assertEquals(name, AVUser.getCurrentUser().getUsername());
        assertEquals("user", started(MainActivity.class).getStringExtra("fragment_flag"));
    }

    @Test
    public void failedLoginsToastTheirReason() throws Exception {
        // An empty password is refused without a server call, so the toast is read at once instead
        // of awaited.
        login(newUser(), "");
        assertEquals(text(R.string.login_cannot_empty), toast());
        // An unknown name and a wrong password for an existing name each get their own toast.
        login("nobody" + System.nanoTime(), "password1");
        awaitToast(R.string.login_account_notexist);
        login(newUser(), "password2");
        awaitToast(R.string.login_password_invalid);
        whileServerFails(() -> {
            login("anyone", "password1");
            awaitToast(R.string.service_exception);
        });
        // After all four failures nothing was started, the flag stays NOT_LOGIN and the SDK holds
        // no session.
        assertNull(next());
        assertEquals((int) Constant.NOT_LOGIN, app.getNum());
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void loginLinks() {
        opens(launch(Login.class), R.id.register_bt, Register.class);
        opens(launch(Login.class), R.id.back_bt, MainActivity.class);
    }

    // Job 7: UserIndex

    private static void assertButtons(MainActivity a, int loggedOutPair, int loggedInPair) {
        // Login and register share one visibility, logout and unregister the other, so each call
        // checks both pairs.
        assertEquals(loggedOutPair, a.findViewById(R.id.user_login_bt).getVisibility());
        assertEquals(loggedOutPair, a.findViewById(R.id.user_register_bt).getVisibility());
        assertEquals(loggedInPair, a.findViewById(R.id.user_logout_bt).getVisibility());
        assertEquals(loggedInPair, a.findViewById(R.id.user_cancel_bt).getVisibility());
    }

    @Test
    public void userTabButtonsFollowTheLoginState() throws InterruptedException {
        // Logged out the login pair shows and the logout pair is gone; after logIn the two swap.
        assertButtons(main("user"), View.VISIBLE, View.GONE);
        logIn(newUser());
        assertButtons(main("user"), View.GONE, View.VISIBLE);
    }

    @Test
    public void userTabLinks() {
        opens(main("user"), R.id.user_alliance_bt, UserAlliance.class);
        // The log button reopens MainActivity on the "log" tab rather than a separate screen.
        assertEquals("log", opens(main("user"), R.id.user_log_bt, MainActivity.class).getStringExtra("fragment_flag"));
    }

    @Test
    public void logoutAsksThenLogsOutAndRestarts() throws InterruptedException {
        logIn(newUser());
        MainActivity a = main("user");
        // The negative button only toasts logout_cancel; the session stays and nothing is started.
        answer(a, R.id.user_logout_bt, BUTTON_NEGATIVE);
        assertEquals(text(R.string.logout_cancel), toast());
        assertNotNull(AVUser.getCurrentUser());
        assertNull(next());
        // The positive button clears the flag and the session, restarts MainActivity and finishes
        // the current one.
        answer(a, R.id.user_logout_bt, BUTTON_POSITIVE);
        assertEquals((int) Constant.NOT_LOGIN, app.getNum());
        assertNull(AVUser.getCurrentUser());
        started(MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void unregisterAsksThenDeletesTheUserAndOpensLogin() throws InterruptedException {
        String id = logIn(newUser()).getObjectId();
        MainActivity a = main("user");
        answer(a, R.id.user_cancel_bt, BUTTON_NEGATIVE);
        assertEquals(text(R.string.unregister_cancel), toast());
        // The user row is still on the stub after the negative answer.
        assertNotNull(stub.get("_User", id));
        assertNull(next());
        answer(a, R.id.user_cancel_bt, BUTTON_POSITIVE);
        awaitToast(R.string.unregister_success);
        started(Login.class);
        assertTrue(a.isFinishing());
        // stub.get returning null shows the server row was deleted, not only the local session
        // cleared.
        assertNull(stub.get("_User", id));
        assertNull(AVUser.getCurrentUser());
        assertEquals((int) Constant.NOT_LOGIN, app.getNum());
    }

    @Test
    public void failedUnregisterKeepsTheAccountLoggedIn() throws Exception {
        logIn(newUser());
        MainActivity a = main("user");
        // With the server failing, the confirmed unregister must toast service_exception and leave
        // the user, session and flag untouched.
        whileServerFails(() -> {
            answer(a, R.id.user_cancel_bt, BUTTON_POSITIVE);
            awaitToast(R.string.service_exception);
        });
        assertNull(next());
        assertFalse(a.isFinishing());
        assertNotNull(AVUser.getCurrentUser());
        assertEquals((int) Constant.LOGIN, app.getNum());
    }
}
