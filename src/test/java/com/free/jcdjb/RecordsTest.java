/*
 * Robolectric tests for the record screens: the log and index tabs, the detail screen, the user's
 * own list, the two add forms, the logged-out redirects and the headed grid list. Rows are seeded
 * straight into the LeanCloudStub with record(), and screens are read by binding each adapter
 * position through row(). Saved results are found with an SDK query for the user and then read raw
 * from the stub, which exposes stored fields such as the owner pointer. Expected lists are ordered
 * newest date first, and other users' rows or rows of other types must not appear.
 */
package com.free.jcdjb;

import static java.util.Arrays.asList;
import static java.util.Calendar.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;

import com.free.jcdjb.recycle.RecycleViewWithHead;
import com.free.jcdjb.ui.app.Login;
import com.free.jcdjb.ui.first.LogAdd;
import com.free.jcdjb.ui.second.AllianceDetail;
import com.free.jcdjb.ui.third.UserAlliance;
import com.free.jcdjb.ui.third.UserStrategyAdd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecordsTest extends AppTestBase {
    /** The view of the tab MainActivity shows for the fragment_flag. */
    private View tab(String flag) {
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("fragment_flag", flag));
        // The primary navigation fragment is the destination shown for the flag; requireView
        // throws if it has no view yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Awaits the list's answer, then the tags its rows show, in order. */
    private static List<String> tags(RecyclerView list, int tagId) throws InterruptedException {
        // Waits only for a non-empty adapter, so a call where the expected list is empty would
        // time out.
        await(() -> list.getAdapter().getItemCount() > 0);
        return IntStream.range(0, list.getAdapter().getItemCount()).mapToObj(i -> text(row(list, i), tagId))
                .collect(toList());
    }

    private static List<String> only(String prefix, List<String> tags) {
        return tags.stream().filter(t -> t.startsWith(prefix)).collect(toList());
    }

    /** The user's "alliance" rows as the server holds them. */
    private static List<Map<String, Object>> saved(String user) throws InterruptedException {
        List<Map<String, Object>> rows = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        // The query only supplies object ids; stub.get then returns the full stored map for each.
        new AVQuery<AVObject>("alliance").whereEqualTo("username", user).findInBackground().subscribe(found -> {
            found.forEach(o -> rows.add(stub.get("alliance", o.getObjectId())));
            done.set(true);
        });
        await(done::get);
        return rows;
    }

    private Intent awaitNext() throws InterruptedException {
        Intent[] started = new Intent[1];
        // next() consumes the intent, so the assignment inside the condition keeps the one that
        // ended the wait.
        await(() -> (started[0] = next()) != null);
        return started[0];
    }

    private static Intent assertStarts(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<String> strings(Integer... ids) {
        return asList(ids).stream().map(app::getString).collect(toList());
    }

    private static int drawn(View parent, int id) {
        // The background's source resource id tells the focused tab button (shape_focus) from the
        // others (shape).
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** An empty and a 17-char tag get the tip dialog and nothing is saved. */
    private void assertTagsRefused(Activity form, int saveId, String user) throws InterruptedException {
        // "" is empty and "seventeen-chars!!" is 17 chars; 16 is the longest accepted, as the
        // LogAdd test shows.
        for (String tag : asList("", "seventeen-chars!!")) {
            type(form, R.id.input_tag, tag);
            click(form, saveId);
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(tip.isShowing());
            assertEquals(app.getString(R.string.tip_for_tag), shadowOf(tip).getMessage());
            tip.dismiss();
            // The progress bar must be hidden again after each refusal.
            assertEquals(View.GONE, form.findViewById(R.id.m_progress).getVisibility());
        }
        // Refusals leave no row on the server and start no screen.
        assertTrue(saved(user).isEmpty());
        assertNull(next());
    }

    @Test
    public void logTabListsTheUsersLogsNewestFirst() throws InterruptedException {
        String me = newUser();
        // Only dataType "4" rows of this user belong on the log tab: "type1" has another type and
        // "others" another owner.
        record(me, "4", null, "2020/01/05", "older");
        String newer = record(me, "4", null, "2020/02/01", "newer");
        record(me, "1", null, "2020/03/01", "type1");
        record(newUser(), "4", null, "2020/04/01", "others");
        logIn(me);
        View log = tab("log");
        RecyclerView list = log.findViewById(R.id.log_index2_item_list);
        // February's "newer" comes before January's "older".
        assertEquals(asList("newer", "older"), tags(list, R.id.alliance_index2_relative_tag));
        View row = row(list, 0);
        assertEquals("2020/02/01", text(row, R.id.alliance_index2_relative_date));
        row.findViewById(R.id.alliance_index2_relative_bt).performClick();
        // The row's button passes the record id to AllianceDetail as "objectId".
        assertEquals(newer, assertStarts(AllianceDetail.class, next()).getStringExtra("objectId"));
        log.findViewById(R.id.foot_bt).performClick();
        assertStarts(LogAdd.class, next());
    }

    @Test
    public void addFormsRefuseBadTagsAndBackLeaves() throws InterruptedException {
        String me = newUser();
        logIn(me);
        LogAdd log = launch(LogAdd.class);
        assertTagsRefused(log, R.id.log_add_save_bt, me);
        click(log, R.id.back_bt);
        assertEquals("log", assertStarts(MainActivity.class, next()).getStringExtra("fragment_flag"));
        UserStrategyAdd strategy = launch(UserStrategyAdd.class, new Intent().putExtra("src", "1"));
        assertTagsRefused(strategy, R.id.user_strategy_add_save_bt, me);
        click(strategy, R.id.back_bt);
        assertStarts(UserAlliance.class, next());
    }

    @Test
    public void logAddSavesALogWithThePickedDate() throws InterruptedException {
        String me = newUser();
        String userId = logIn(me).getObjectId();
        LogAdd add = launch(LogAdd.class);
        click(add, R.id.data_picker_bt);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) add.getSupportFragmentManager()
                .findFragmentByTag("CustomDatePickerDialogFragment")).getDialog();
        Calendar day = Calendar.getInstance();
        // Three days back from today; the picker starts on a given date and this moves it.
        day.add(DAY_OF_MONTH, -3);
        picker.updateDate(day.get(YEAR), day.get(MONTH), day.get(DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // MONTH is zero-based and no zero padding is expected, so for example day 5 of January
        // 2021 must show as "2021/1/5".
        String date = day.get(YEAR) + "/" + (day.get(MONTH) + 1) + "/" + day.get(DAY_OF_MONTH);
        assertEquals(date, text(add, R.id.input_date));
        type(add, R.id.input_tag, "sixteen-chars-ok");
        ((Spinner) add.findViewById(R.id.input_type)).setSelection(2);
        click(add, R.id.log_add_save_bt);
        assertEquals("log", assertStarts(MainActivity.class, awaitNext()).getStringExtra("fragment_flag"));
        assertEquals(app.getString(R.string.add_success), toast());
        Map<String, Object> log = saved(me).get(0);
        // The log form always stores dataType "4", along with the typed tag, chosen type and shown
        // date.
        assertEquals(asList("4", "sixteen-chars-ok", app.getString(R.string.type3), date),
                asList(log.get("dataType"), log.get("tag"), log.get("type"), log.get("date")));
        // The owner field is a pointer map whose objectId must be the logged-in user's.
        assertEquals(userId, ((Map<?, ?>) log.get("owner")).get("objectId"));
    }

    @Test
    public void logAddToastsServiceExceptionWhenTheServerFails() throws Exception {
        logIn(newUser());
        LogAdd add = launch(LogAdd.class);
        type(add, R.id.input_tag, "offline");
        whileServerFails(() -> {
            click(add, R.id.log_add_save_bt);
            awaitToast(R.string.service_exception);
        });
        // On failure the form only toasts; no screen is started.
        assertNull(next());
    }

    @Test
    public void indexListsSharedRecordsPerTabNewestFirst() throws InterruptedException {
        String owner = newUser();
        // On the first tab rows with shared unset or "2" appear and the one with "1" does not; the
        // dataType "2" row belongs to the second tab.
        record(owner, "1", null, "2020/02/01", "ai-miss");
        record(owner, "1", "2", "2020/03/01", "ai-two");
        record(owner, "1", "1", "2020/04/01", "ai-one");
        String guide = record(owner, "2", null, "2020/05/01", "ai-type2");
        View index = tab("index");
        RecyclerView list = index.findViewById(R.id.alliance_index2_item_list);
        // The filter to "ai-" ignores rows that earlier tests left on the shared stub.
        assertEquals(asList("ai-two", "ai-miss"), only("ai-", tags(list, R.id.alliance_index2_relative_tag)));
        index.findViewById(R.id.alliance_bt2).performClick();
        List<String> tags = tags(list, R.id.alliance_index2_relative_tag);
        assertEquals(asList("ai-type2"), only("ai-", tags));
        // After switching, only the second button draws shape_focus.
        assertEquals(asList(R.drawable.shape, R.drawable.shape_focus, R.drawable.shape), asList(
                drawn(index, R.id.alliance_bt1), drawn(index, R.id.alliance_bt2), drawn(index, R.id.alliance_bt3)));
        row(list, tags.indexOf("ai-type2")).findViewById(R.id.alliance_index2_relative_bt).performClick();
        assertEquals(guide, assertStarts(AllianceDetail.class, next()).getStringExtra("objectId"));
        index.findViewById(R.id.foot_bt).performClick();
        assertStarts(UserAlliance.class, next());
    }

    @Test
    public void detailShowsTheRecordAndBackClosesIt() throws InterruptedException {
        // The date is shown as stored, unpadded "2020/6/7" included.
        String id = record(newUser(), "1", null, "2020/6/7", "Detail tag");
        AllianceDetail detail = launch(AllianceDetail.class, new Intent().putExtra("objectId", id));
        await(() -> "Detail tag".equals(text(detail, R.id.alliance_detail_tag)));
        assertEquals(asList("t", "2020/6/7", "c"), asList(text(detail, R.id.alliance_detail_type),
                text(detail, R.id.alliance_detail_date), text(detail, R.id.alliance_detail_content)));
        click(detail, R.id.back_bt);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void userAllianceListsOwnRecordsPerTab() throws InterruptedException {
        String me = newUser();
        record(me, "1", "1", "2020/01/01", "old");
        String newest = record(me, "1", "1", "2020/02/01", "new");
        record(me, "2", "1", "2020/03/01", "guide");
        record(newUser(), "1", "1", "2020/04/01", "others");
        logIn(me);
        UserAlliance mine = launch(UserAlliance.class);
        RecyclerView list = mine.findViewById(R.id.user_alliance_linear1_item_list);
        // The own list shows this user's dataType "1" rows newest first, whatever their shared
        // value.
        assertEquals(asList("new", "old"), tags(list, R.id.user_alliance_relative_tag));
        row(list, 0).findViewById(R.id.user_alliance_relative_bt1).performClick();
        assertEquals(newest, assertStarts(AllianceDetail.class, next()).getStringExtra("objectId"));
        click(mine, R.id.user_alliance_bt2);
        assertEquals(asList("guide"), tags(list, R.id.user_alliance_relative_tag));
        // On the second tab the foot button changes label and passes "src" "2" to the strategy
        // form.
        assertEquals(app.getString(R.string.add_alliance_2), text(mine, R.id.foot_bt));
        click(mine, R.id.foot_bt);
        assertEquals("2", assertStarts(UserStrategyAdd.class, next()).getStringExtra("src"));
        click(mine, R.id.back_bt);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void sharingAsksFirstThenTheRecordShowsOnTheIndex() throws Exception {
        String me = newUser();
        String id = record(me, "1", "1", "2020/05/05", "shared-1");
        logIn(me);
        UserAlliance mine = launch(UserAlliance.class);
        RecyclerView list = mine.findViewById(R.id.user_alliance_linear1_item_list);
        // Called only to wait for the list to load before taking its first row.
        tags(list, R.id.user_alliance_relative_tag);
        View share = row(list, 0).findViewById(R.id.user_alliance_relative_bt2);
        share.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.share_cancel), toast());
        // The negative answer leaves shared at "1"; the positive answer below sets it to "2".
        assertEquals("1", stub.get("alliance", id).get("shared"));
        share.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.share_success);
        assertEquals("2", stub.get("alliance", id).get("shared"));
        RecyclerView index = tab("index").findViewById(R.id.alliance_index2_item_list);
        // Once shared is "2" the record appears on the index tab's list.
        assertTrue(tags(index, R.id.alliance_index2_relative_tag).contains("shared-1"));
        // A share attempt against the failing server must toast service_exception.
        whileServerFails(() -> {
            share.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitToast(R.string.service_exception);
        });
    }

    @Test
    public void strategyAddStoresTheSrcAsDataTypeWithItsTypes() throws InterruptedException {
        List<String> five = strings(R.string.type1, R.string.type2, R.string.type3, R.string.type4, R.string.type5);
        // Each case holds src, expected dataType and the spinner's items: src "2" gives four
        // types6 to 9, src "3" and any other value give the five types1 to 5, with dataType "1"
        // for the latter.
        Object[][] cases = {{"2", "2", strings(R.string.type6, R.string.type7, R.string.type8, R.string.type9)},
            {"3", "3", five}, {"other", "1", five}};
        for (Object[] c : cases) {
            String me = newUser();
            logIn(me);
            UserStrategyAdd add = launch(UserStrategyAdd.class, new Intent().putExtra("src", (String) c[0]));
            Spinner types = add.findViewById(R.id.input_type);
            assertEquals(c[2], IntStream.range(0, types.getCount()).mapToObj(types::getItemAtPosition)
                    .collect(toList()));
            // Choosing the last item checks that the stored type follows the selection, and every
            // new row is stored with shared "1".
            types.setSelection(types.getCount() - 1);
            type(add, R.id.input_tag, "t");
            click(add, R.id.user_strategy_add_save_bt);
            assertStarts(UserAlliance.class, awaitNext());
            assertEquals(app.getString(R.string.add_success), toast());
            Map<String, Object> row = saved(me).get(0);
            assertEquals(asList(c[1], "1", "t", types.getSelectedItem()),
                    asList(row.get("dataType"), row.get("shared"), row.get("tag"), row.get("type")));
        }
    }

    @Test
    public void loggedOutScreensOpenLogin() {
        // Set explicitly, since these redirects are tested against the app's flag rather than the
        // SDK session.
        app.setNum(Constant.NOT_LOGIN);
        tab("log");
        assertStarts(Login.class, next());
        for (Class<? extends Activity> type : asList(UserAlliance.class, LogAdd.class, UserStrategyAdd.class)) {
            // The "src" extra is passed to every screen; UserStrategyAdd is the one shown
            // elsewhere to read it.
            Activity screen = launch(type, new Intent().putExtra("src", "1"));
            assertStarts(Login.class, next());
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void recycleViewHeadSpansBothColumnsAndIconsToastTheirIndex() {
        RecyclerView rcv = launch(RecycleViewWithHead.class).findViewById(R.id.rcv);
        GridLayoutManager grid = (GridLayoutManager) rcv.getLayoutManager();
        // 21 positions, the head at position 0 included.
        assertEquals(21, rcv.getAdapter().getItemCount());
        View head = grid.findViewByPosition(0);
        assertEquals(app.getString(R.string.head_title), ((TextView) head).getText().toString());
        int width = rcv.getWidth();
        // The head takes the full width and positions 1 and 2 half each, so the grid has two
        // columns with a spanning head.
        assertEquals(asList(width, width / 2, width / 2), asList(head.getWidth(),
                grid.findViewByPosition(1).getWidth(), grid.findViewByPosition(2).getWidth()));
        row(rcv, 3).findViewById(R.id.iv_item_icon).performClick();
        // Position 3 toasts "2": the index counted without the head row.
        assertEquals("2", toast());
    }
}
