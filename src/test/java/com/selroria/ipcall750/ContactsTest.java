/*
 * Robolectric tests for the contact features. They cover T9 search and calling from the dial pad,
 * the grouped and filtered call log, the contacts tab and contact detail, the contact picker in
 * phone and SMS modes, and recommending the service by SMS. Before each test, FakePhoneProvider is
 * installed with five contacts, the DialActivity flags are set, an account is logged in and the
 * last sent SMS is cleared; the provider is shut down after each test. Helpers turn list rows,
 * highlight spans and the started-activity queue into short strings, so each assertion can compare
 * a single line.
 */
package com.selroria.ipcall750;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.selroria.ipcall750.activity.CallScreenActivity;
import com.selroria.ipcall750.activity.ContactDetailActivity;
import com.selroria.ipcall750.activity.ContactScreenActivity;
import com.selroria.ipcall750.activity.DialActivity;
import com.selroria.ipcall750.activity.MainActivity;
import com.selroria.ipcall750.activity.RecommendBookingActivity;
import com.selroria.ipcall750.vo.Sms;
import com.selroria.ipcall750.vo.SmsPeople;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;

public class ContactsTest extends AppTestBase {
    /**
     * Fake contacts and call-log provider that each test fills and reads back through count.
     */
    FakePhoneProvider phone;
    /**
     * Contact ids returned by contact(); tests expect them back as the cid or id extras.
     */
    long zhang;
    long li;

    @Before
    public void phoneBook() {
        phone = FakePhoneProvider.install();
        zhang = phone.contact("张三", "13800138000");
        // Two numbers, the second with dashes, so tapping this contact opens a number chooser.
        li = phone.contact("李四", "13912345678", "020-8888-6666");
        phone.contact("Alice", "15011112222");
        phone.contact("刘备", "18612345678");
        // A name starting with a digit, which the contacts tab sorts last under "#".
        phone.contact("123abc", "10010");
        // Static flags on DialActivity, set before any launch; the dial tab's contacts and call
        // log in these tests depend on them.
        DialActivity.isUpdateContact = true;
        DialActivity.isUpdateCallLog = true;
        loggedIn("13700000000");
        // Clears the SMS shadow so recommendRefusesMissingAndBadNumbers can assert that nothing
        // was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void closePhoneBook() {
        phone.shutdown();
    }

    // T9 over initials, full pinyin and numbers, with the hit ranges highlighted.
    @Test
    public void dialPadSearchesContactsByT9() {
        DialActivity dial = dial();
        // On the dial tab a tap on the tab hides the shown pad, the next tap shows it again.
        View tab = ((MainActivity) dial.getParent()).getTabHost().getTabWidget().getChildAt(0);
        // On the dial tab, the first tap on the tab hides the pad and the second shows it again.
        touch(tab, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, dial.findViewById(R.id.main_dial_pad_layout).getVisibility());
        touch(tab, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, dial.findViewById(R.id.main_dial_pad_layout).getVisibility());
        // Keys 9, 7, 3, then delete removes the 3 and leaves "97".
        press(dial, R.id.num_9, R.id.num_7, R.id.num_3);
        click(dial, R.id.num_delete);
        assertEquals("97", digits(dial));
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // The last tone is DTMF 3 from key 3, so delete plays no tone of its own.
        assertEquals(3, tones.get(tones.size() - 1).type());
        // "97" is z and s on the keypad, the initials of 张三 in pinyin; the whole name, chars 0 to
        // 2, is highlighted.
        assertEquals("张三[0,2] 13800138000", matches(dial));
        dial.findViewById(R.id.num_delete).performLongClick();
        // 5474 spells "lisi", the full pinyin of 李四.
        press(dial, R.id.num_5, R.id.num_4, R.id.num_7, R.id.num_4);
        assertEquals("李四[0,2] 13912345678", matches(dial));
        dial.findViewById(R.id.num_delete).performLongClick();
        // 0208 hits the second number with its dashes dropped (02088886666), highlighted from 0 to
        // 4.
        press(dial, R.id.num_0, R.id.num_2, R.id.num_0, R.id.num_8);
        assertEquals("李四 02088886666[0,4]", matches(dial));
    }

    // A tap on a match calls it (a chooser for two numbers), the call key and add-a-contact.
    @Test
    public void dialPadCallsMatchesAndTypedNumbers() {
        DialActivity dial = dial();
        press(dial, R.id.num_9, R.id.num_7);
        // Tapping the only match calls its single number, with name and contact id as extras.
        tapRow(list(dial, R.id.dialer_and_call_logs_contact_list), 0);
        assertCall(lastStarted(), "张三", "13800138000", zhang);
        dial.findViewById(R.id.num_delete).performLongClick();
        press(dial, R.id.num_0, R.id.num_2, R.id.num_0);
        // This match has two numbers, so a chooser opens; its row 1 is the dashed number, which is
        // called without dashes.
        tapRow(list(dial, R.id.dialer_and_call_logs_contact_list), 0);
        tapRow((ListView) added(), 1);
        assertCall(lastStarted(), "李四", "02088886666", li);
        dial.findViewById(R.id.num_delete).performLongClick();
        press(dial, R.id.num_1, R.id.num_2);
        // "12" alone starts nothing.
        click(dial, R.id.num_call);
        assertNull(lastStarted());
        press(dial, R.id.num_5);
        click(dial, R.id.num_call);
        // "125" is called with an empty name and contact id 0.
        assertCall(lastStarted(), "", "125", 0);
        // The add-contact key asks to insert or edit a contact, with the typed digits in the phone
        // extra.
        click(dial, R.id.num_contact);
        Intent add = lastStarted();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT + " vnd.android.cursor.item/contact 125",
                add.getAction() + " " + add.getType() + " " + add.getStringExtra("phone"));
    }

    // The call log grouped by number, its filters, deleting a group and one call.
    @Test
    public void callLogGroupsFiltersAndDeletes() {
        long now = System.currentTimeMillis();
        // The second argument is the CallLog type: 1 incoming, 3 missed, 2 outgoing. The three
        // calls are one second apart, newest first.
        phone.call("13800138000", 1, now - 1000);
        phone.call("13800138000", 3, now - 2000);
        phone.call("10086", 2, now - 3000);
        DialActivity dial = dial();
        ExpandableListView log = (ExpandableListView) dial.findViewById(R.id.dialer_call_logs_listView);
        // Calls are grouped by number, newest first, with "(2)" after a number that has two calls.
        assertEquals("13800138000(2) 10086", groups(log));
        filter(dial, R.id.call_log_type_miss);
        assertEquals("13800138000", groups(log));
        filter(dial, R.id.call_log_type_outcall);
        assertEquals("10086", groups(log));
        filter(dial, R.id.call_log_type_incall);
        // With the incoming filter on, long-pressing the group and confirming deletes only that
        // group's incoming call: two calls remain, one of them the missed call.
        groupView(log, 0).findViewById(R.id.call_log_right_layout).performLongClick();
        yes();
        assertEquals(2, phone.count("calls", null));
        assertEquals(1, phone.count("calls", "type = 3"));
        filter(dial, R.id.call_log_type_all);
        // The first child row of group 0, which is now the missed call.
        View row = ((ViewGroup) log.getExpandableListAdapter().getChildView(0, 0, true, null, log)
                .findViewById(R.id.children_layout)).getChildAt(0);
        // A down then an up on the child row is taken as a tap that offers to delete that one
        // call.
        touch(row, MotionEvent.ACTION_DOWN);
        touch(row, MotionEvent.ACTION_UP);
        yes();
        assertEquals(1, phone.count("calls", null));
        assertEquals("10086", groups(log));
    }

    // A call placed from the dial pad is in the dial tab's call log when the app comes back.
    @Test
    public void placedCallShowsInCallLogOnReturn() {
        phone.call("10086", 2, System.currentTimeMillis() - 1000);
        ActivityController<MainActivity> app = startApp();
        DialActivity dial = (DialActivity) app.get().getCurrentActivity();
        ExpandableListView log = (ExpandableListView) dial.findViewById(R.id.dialer_call_logs_listView);
        assertEquals("10086", groups(log));
        type(dial, R.id.dialer_and_call_logs_title, "01062223333");
        click(dial, R.id.num_call);
        launch(CallScreenActivity.class, lastStarted());
        // Pausing and resuming reloads the log, putting the new call first.
        app.pause().resume();
        idle();
        assertEquals("01062223333 10086", groups(log));
    }

    // The contacts tab in pinyin order under section letters; a tap opens the detail.
    @Test
    public void contactsTabListsAndOpensDetail() {
        MainActivity main = startMain();
        main.getTabHost().setCurrentTab(1);
        idle();
        ListView list = list(main.getCurrentActivity(), R.id.contact_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = (TextView) row.findViewById(R.id.contact_item_letter);
            // A section letter is shown only on the first row of its section; other rows add
            // nothing before the name.
            rows.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
                    .append(text(row, R.id.contact_item_name)).append(' ');
        }
        // Pinyin order puts 李四 (li) before 刘备 (liu), and the digit-led name goes last under "#".
        assertEquals("A:Alice L:李四 刘备 Z:张三 #:123abc ", rows.toString());
        // Drains starts made during launch so the next call sees only the tap's intent.
        lastStarted();
        tapRow(list, 1);
        Intent detail = lastStarted();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(li, detail.getLongExtra("id", 0));
        assertEquals("李四", detail.getStringExtra("name"));
        // The detail receives the numbers with dashes removed.
        assertEquals("[13912345678, 02088886666]", Arrays.toString(detail.getStringArrayExtra("numbers")));
    }

    // The detail calls a number, texts it, and recommends the ticked numbers.
    @Test
    public void contactDetailCallsTextsAndRecommends() {
        Intent intent = new Intent().putExtra("id", li).putExtra("name", "李四")
                .putExtra("numbers", new String[] { "13912345678", "020-8888-6666" });
        ContactDetailActivity detail = launch(ContactDetailActivity.class, intent);
        ListView numbers = list(detail, R.id.contact_detail_numbers_listView);
        // The left part of a number row calls that number.
        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.contact_detail_number_layout_left)
                .performClick();
        assertCall(lastStarted(), "李四", "13912345678", li);
        // The right part texts it, using the number exactly as given, dashes included.
        numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.contact_detail_number_layout_right)
                .performClick();
        Intent sms = lastStarted();
        assertEquals(Intent.ACTION_SENDTO + " smsto:020-8888-6666", sms.getAction() + " " + sms.getDataString());
        click(detail, R.id.contact_detail_recommend_button);
        // The recommend dialog holds one checkbox per number; the second is ticked before the
        // first.
        ViewGroup boxes = (ViewGroup) ((ViewGroup) added()).getChildAt(0);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        yes();
        // Recipients follow the order of ticking, not the list order.
        assertEquals("[李四 020-8888-6666, 李四 13912345678]", people(lastStarted()));
    }

    // The picker in phone mode returns the chosen number.
    @Test
    public void pickerInPhoneModeReturnsTheChosenNumber() {
        ContactScreenActivity picker = launch(ContactScreenActivity.class);
        // Row 1 is 李四, whose two numbers open a chooser; its row 1 is the dashed number.
        tapRow(list(picker, R.id.contactscreen_list), 1);
        tapRow((ListView) added(), 1);
        // The picker answers with result code 1 and the chosen number without dashes.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("02088886666", shadowOf(picker).getResultIntent().getStringExtra("number"));
        assertTrue(picker.isFinishing());
    }

    // The picker in SMS mode ticks several people (a chooser for two numbers) and returns them.
    @Test
    public void pickerInSmsModeReturnsTheTickedPeople() {
        Intent intent = new Intent().putExtra(ContactScreenActivity.INTENT_TYPE, ContactScreenActivity.INTENT_TYPE_SMS);
        ContactScreenActivity picker = launch(ContactScreenActivity.class, intent);
        ListView list = list(picker, R.id.contactscreen_list);
        // Rows 0, 3 and 1 are Alice, 张三 and 李四. 李四's chooser picks row 0, and the second tap on
        // row 0 unticks Alice, leaving two people.
        tapRow(list, 0);
        tapRow(list, 3);
        tapRow(list, 1);
        tapRow((ListView) added(), 0);
        tapRow(list, 0);
        assertEquals("确定(2)", text(picker.getWindow().getDecorView(), R.id.contactscreen_ok));
        click(picker, R.id.contactscreen_ok);
        assertEquals(1, shadowOf(picker).getResultCode());
        String got = people(shadowOf(picker).getResultIntent());
        // The order of the returned people is not fixed, so either order passes.
        assertTrue(got, got.equals("[张三 13800138000, 李四 13912345678]")
                || got.equals("[李四 13912345678, 张三 13800138000]"));
    }

    // Recipients from the picker (stored with spaces) and typed, sent by SMS, then reported.
    @Test
    public void recommendSendsSmsAndReportsNumbers() {
        // A sixth contact whose number contains spaces; it sorts to row 3 under W.
        phone.contact("王五", "138 1234 5678");
        ActivityController<RecommendBookingActivity> screen = controller(RecommendBookingActivity.class, new Intent());
        RecommendBookingActivity rec = screen.get();
        lastStarted();
        click(rec, R.id.recommend_send_select_contact);
        Intent pick = lastStarted();
        // The select button asks the picker with INTENT_TYPE 2.
        assertEquals(2, pick.getIntExtra("INTENT_TYPE", 0));
        ContactScreenActivity picker = launch(ContactScreenActivity.class, pick);
        tapRow(list(picker, R.id.contactscreen_list), 3);
        click(picker, R.id.contactscreen_ok);
        // Robolectric does not pass results between separately launched activities, so the
        // picker's result is handed to the recommend screen by hand.
        shadowOf(rec).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
        ((EditText) rec.findViewById(R.id.recommend_send_smspeople_edit)).append(" 15011112222");
        click(rec, R.id.recommend_send_ok);
        // Two recipients: the last SMS goes to the typed number, with the recommend text as body.
        assertEquals("15011112222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(rec.getString(R.string.recommend_content),
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // Each recipient is reported to the server, with the picked number's spaces removed.
        assertEquals("[13812345678, 15011112222]", server.recommends().stream().map(r -> r.get("num")).toList().toString());
        // Recreated (a rotation), the screen keeps the field and still sends to the picked contact.
        rec = screen.recreate().get();
        click(rec, R.id.recommend_send_ok);
        // Sending again after recreation reports two more numbers, the first of them the picked
        // contact.
        assertEquals(4, server.recommends().size());
        assertEquals("13812345678", server.recommends().get(2).get("num"));
    }

    // An empty recipient field and a bad typed number are refused before anything is sent.
    @Test
    public void recommendRefusesMissingAndBadNumbers() {
        RecommendBookingActivity rec = launch(RecommendBookingActivity.class);
        click(rec, R.id.recommend_send_ok);
        // An empty field is refused with a toast.
        assertEquals("没有号码", toast());
        type(rec, R.id.recommend_send_smspeople_edit, "13800138000 12345");
        click(rec, R.id.recommend_send_ok);
        // One bad number in the field refuses the whole send: no SMS goes out and the server gets
        // nothing.
        assertEquals("号码错误", toast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(0, server.recommends().size());
    }

    DialActivity dial() {
        MainActivity main = startMain();
        // Contact and call-log queries run on the looper of the "AsyncQueryWorker" thread that
        // Android's AsyncQueryHandler uses. Idling it runs those queries, and the main idle then
        // delivers their results to the dial tab.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if ("AsyncQueryWorker".equals(l.getThread().getName())) {
                shadowOf(l).idle();
            }
        }
        idle();
        DialActivity dial = (DialActivity) main.getCurrentActivity();
        // The framework makes MainActivity the tab's parent; Robolectric's shadow answers getParent() on its own.
        shadowOf(dial).setParent(main);
        return dial;
    }

    /**
     * Clicks each key in order, idling after each one so each key's effect lands before the next.
     */
    static void press(Activity a, int... keys) {
        for (int k : keys) {
            click(a, k);
        }
    }

    static String digits(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.dialer_and_call_logs_title);
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Renders every match row as name and phone with their highlight ranges, joining rows with " |
     * ".
     */
    static String matches(Activity a) {
        ListView list = list(a, R.id.dialer_and_call_logs_contact_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(i > 0 ? " | " : "").append(marked(row, R.id.matcher_item_name)).append(' ')
                    .append(marked(row, R.id.matcher_item_phone));
        }
        return sb.toString();
    }

    /**
     * Appends only the first ForegroundColorSpan's range, so "张三" with 0 to 2 highlighted gives
     * "张三[0,2]". Text without spans is returned unchanged.
     */
    static String marked(View row, int id) {
        CharSequence t = ((TextView) row.findViewById(id)).getText();
        ForegroundColorSpan[] spans = t instanceof Spanned
                ? ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class) : new ForegroundColorSpan[0];
        return spans.length == 0 ? t.toString()
                : t + "[" + ((Spanned) t).getSpanStart(spans[0]) + "," + ((Spanned) t).getSpanEnd(spans[0]) + "]";
    }

    static void tapRow(ListView list, int position) {
        // Builds a fresh row view and reports the tap with both position and id equal to the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * The view a dialog added last into its base content area, such as a chooser list or a
     * checkbox group.
     */
    static View added() {
        ViewGroup content = (ViewGroup) dialog().findViewById(R.id.dialog_content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    static void yes() {
        dialog().findViewById(R.id.base_dialog_yes).performClick();
        idle();
    }

    /**
     * Opens the call-type menu, then clicks the chosen item in the latest popup window.
     */
    static void filter(Activity dial, int id) {
        click(dial, R.id.call_log_menu_type_layout);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
                .performClick();
        idle();
    }

    static View groupView(ExpandableListView log, int i) {
        return log.getExpandableListAdapter().getGroupView(i, false, null, log);
    }

    /**
     * Joins each group's number and count text with spaces, so a two-call group reads
     * "13800138000(2)".
     */
    static String groups(ExpandableListView log) {
        ExpandableListAdapter adapter = log.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View g = groupView(log, i);
            sb.append(i > 0 ? " " : "").append(text(g, R.id.call_log_phone)).append(text(g, R.id.call_log_count));
        }
        return sb.toString();
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1) with no meta keys, whose down and event times are both
        // now.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        idle();
    }

    /**
     * Drains the queue of started activities and returns the newest, or null when nothing was
     * started.
     */
    static Intent lastStarted() {
        Intent last = null;
        for (Intent i = started(); i != null; i = started()) {
            last = i;
        }
        return last;
    }

    static void assertCall(Intent call, String name, String number, long cid) {
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        // The missing-extra default of -1 makes an absent cid fail even when 0 is expected.
        assertEquals(name + " " + number + " " + cid, call.getStringExtra("name") + " "
                + call.getStringExtra("number") + " " + call.getLongExtra("cid", -1));
    }

    static String people(Intent intent) {
        StringBuilder sb = new StringBuilder("[");
        // Lists each person carried by the Sms extra as "name number", in the order stored.
        for (SmsPeople p : ((Sms) intent.getSerializableExtra("INTENT_DATA_SMS")).getSmsPeople()) {
            sb.append(sb.length() > 1 ? ", " : "").append(p.getName()).append(' ').append(p.getNum());
        }
        return sb.append(']').toString();
    }
}
