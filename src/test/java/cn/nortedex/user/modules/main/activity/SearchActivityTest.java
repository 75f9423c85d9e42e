/*
 * Tests the show search screen: hot keys loaded from the server, a history of recent keys, and a
 * result list whose rows open the ticket screen. openSearch builds a new activity before each test
 * and keeps the text box and result list in fields. The helpers walk the view tree for hot-key
 * texts, count data rows past the headers, type one character at a time at the cursor, and read
 * the history list's adapter. Searches are answered asynchronously, so checks await the result
 * count.
 */
package cn.nortedex.user.modules.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.ui.UserEditText;

import static cn.nortedex.user.ServerTestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching shows by a hot, recent or typed key.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search;
    private EditText box;
    private ListView results;

    /**
     * Runs before each test, so no test sees another's history or results on the screen.
     */
    @Before
    public void openSearch() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        box = ((UserEditText) search.findViewById(R.id.edit_search_key)).getEditText();
        results = (ListView) search.findViewById(R.id.list_show);
    }

    /** The texts of the views with this id under the parent, in order. */
    private static List<TextView> texts(View parent, int id) {
        List<TextView> found = new ArrayList<>();
        if (parent.getId() == id) {
            found.add((TextView) parent);
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) parent).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Header rows are not results.
     */
    private int resultCount() {
        return results.getAdapter().getCount() - results.getHeaderViewsCount();
    }

    /**
     * Each character goes in at the current cursor, which then sits after it, so setSelection
     * between calls decides where later text lands.
     */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            box.getText().insert(box.getSelectionStart(), String.valueOf(c));
        }
    }

    @Test
    public void aHotKeySearchesShowsJoinsTheHistoryAndAResultOpensTheShow() throws Exception {
        final View hot = search.findViewById(R.id.layout_hot_keys);
        // The server offers four hot keys; they load after the screen opens.
        await(() -> texts(hot, R.id.tv_hot).size() == 4);
        TextView first = texts(hot, R.id.tv_hot).get(0);
        assertEquals("雷雨", first.getText().toString());
        // Tapping a hot key fills the box and searches; the key sections hide while results show.
        first.performClick();
        assertEquals("雷雨", box.getText().toString());
        await(() -> resultCount() == 1);
        assertEquals(View.GONE, search.findViewById(R.id.layout_keys).getVisibility());

        View row = results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
        assertEquals("[上海]话剧《雷雨》", ((TextView) row.findViewById(R.id.tv_event_title)).getText().toString());
        assertEquals("上海大剧院", ((TextView) row.findViewById(R.id.tv_event_place)).getText().toString());
        // The price and its tail are separate views, joined here into one text.
        assertEquals("180元起", ((TextView) row.findViewById(R.id.tv_start_price)).getText().toString()
                + ((TextView) row.findViewById(R.id.tv_start_price_tail)).getText());
        // The searched key is added to the history.
        assertEquals(Arrays.asList("雷雨"), history());

        // A row opens OrderTicketActivity for a result; when that returns RESULT_OK, the search
        // screen finishes with RESULT_OK too.
        row.performClick();
        Intent next = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(OrderTicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("话剧《雷雨》", ((Show) next.getSerializableExtra("show")).name);
        shadowOf(search).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void typedKeysSearchFromTheKeyboardAndAnEmptyBoxShowsTheKeysAgain() throws Exception {
        type("新年 演唱会");
        assertEquals("新年 演唱会", box.getText().toString());
        // Cursor at 2 puts 跨年 straight after 新年.
        box.setSelection(2);
        type("跨年");
        assertEquals("新年跨年 演唱会", box.getText().toString());
        box.setText("");
        type("演唱会");
        // The keyboard's search action starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> resultCount() == 1);
        assertEquals("[北京]新年演唱会", ((TextView) results.getAdapter().getView(results.getHeaderViewsCount(), null, results)
                .findViewById(R.id.tv_event_title)).getText().toString());

        box.setText("没有这个演出");
        // The title's right text also searches; a key with no match shows the no-data layout.
        search.findViewById(R.id.tv_title_right).performClick();
        await(() -> resultCount() == 0 && search.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);

        // Emptying the box shows the key sections again.
        box.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_keys).getVisibility());

        // the history keeps the five latest keys; its delete icon clears it
        for (String key : Arrays.asList("a", "b", "c", "d", "e")) {
            box.setText(key);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // Idling lets the queued history updates settle before the list is read.
        ShadowLooper.idleMainLooper();
        View latest = search.findViewById(R.id.layout_latest_keys);
        // The five keys are listed in the order searched.
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), history());
        // The delete icon clears the history and hides its section.
        latest.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.GONE, latest.getVisibility());
    }

    @Test
    public void aNewSearchWhileOneIsAnsweredReplacesIt() throws Exception {
        box.setText("雷雨");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("演唱会");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> resultCount() == 1 && ((Show) results.getAdapter().getItem(results.getHeaderViewsCount())).name.equals("新年演唱会"));
    }

    /** The keys the history section lists. */
    private List<String> history() {
        // The history list is taken as the section's second child, so reordering that layout
        // breaks this helper.
        ListView keys = (ListView) ((ViewGroup) search.findViewById(R.id.layout_latest_keys)).getChildAt(1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < keys.getAdapter().getCount(); i++) {
            texts.add((String) keys.getAdapter().getItem(i));
        }
        return texts;
    }
}
