/*
 * Robolectric checks of shared widgets, each test run against a freshly set-up plain activity.
 * They cover a confirm dialog's buttons and listeners, an adapter refreshed with the list it
 * already holds, a radio group keeping one choice under a click lock, a countdown button that
 * stays disabled while counting, and a helper that enables a button only while its field has text.
 */
package cn.nortedex.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.ui.TimeCountButton;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.EnableUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void dialogCallsSureAndCancelListenersAndCloses() {
		final List<String> calls = new ArrayList<String>();
		PFDialog dialog = new PFDialog(activity, "是否取消订单？", "", "确认");
		dialog.setSureListener(new PFDialog.SureListener() {
			@Override
			public void onSureClick(View v) {
				calls.add("sure");
			}
		});
		dialog.setCancelListener(new PFDialog.CancelListener() {
			@Override
			public void onCancelClick() {
				calls.add("cancel");
			}
		});
		// The sure button shows the fourth constructor argument, and clicking it closes the
		// dialog, so the dialog is shown again before the cancel click.
		dialog.show();
		assertEquals("确认", ((TextView) dialog.findViewById(R.id.btn_sure)).getText().toString());
		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.findViewById(R.id.btn_cancel).performClick();
		// The order shows that each button called only its own listener, and only once.
		assertEquals("[sure, cancel]", calls.toString());
	}

	@Test
	public void refreshWithTheHeldListShowsItsNewRows() {
		List<String> rows = new ArrayList<String>();
		rows.add("a");
		ListAdapter<String> adapter = new ListAdapter<String>(activity, rows, android.R.layout.simple_list_item_1) {
			@Override
			protected void setItem(View convertView, String data, int position) {
				((TextView) convertView).setText(data);
			}
		};
		// The row is added to the same list the adapter already holds, so refresh is tested with
		// an unchanged list reference.
		rows.add("b");
		adapter.refresh(rows);
		assertEquals(2, adapter.getCount());
		// A null convertView asks for a new row view instead of reusing one.
		View row = adapter.getView(1, null, new LinearLayout(activity));
		assertEquals("b", ((TextView) row).getText().toString());
	}

	@Test
	public void radioGroupKeepsOneCheckedAndReportsIt() {
		CustomRadioGroup group = new CustomRadioGroup(activity, Robolectric.buildAttributeSet().build());
		CustomRadioButton express = radio(1, "快递");
		CustomRadioButton face = radio(2, "当面交易");
		group.addView(express);
		group.addView(face);
		final List<Integer> checked = new ArrayList<Integer>();
		group.setOnCheckedChangeListener(new CustomRadioGroup.IOnCheckChangedListener() {
			@Override
			public void onCheckedChanged(CustomRadioGroup g, int checkedId) {
				checked.add(checkedId);
			}
		});
		// Checking express in code and then clicking face must report id 1 and then id 2, in that
		// order.
		express.setChecked(true);
		face.performClick();
		assertTrue(face.isChecked());
		assertFalse(express.isChecked());
		// With clicks disabled, clicking express must leave face checked and report nothing more,
		// which the two-entry list confirms.
		group.setClickEnable(false);
		express.performClick();
		assertEquals(face, group.getCurrentButton());
		assertEquals("[1, 2]", checked.toString());
	}

	private CustomRadioButton radio(int id, String text) {
		CustomRadioButton button = new CustomRadioButton(activity,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, text).build());
		button.setId(id);
		return button;
	}

	@Test
	public void codeButtonStaysDisabledUntilTheCountEnds() {
		TimeCountButton button = new TimeCountButton(activity, 3);
		activity.setContentView(button);
		// A setEnabled(true) call while counting must not enable the button. Idling the main
		// looper for 3 seconds ends the count that was started with 3 and brings back the label.
		button.startCount();
		button.setEnabled(true);
		assertFalse(button.isEnabled());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(button.isEnabled());
		assertEquals("发送验证码", button.getText().toString());
	}

	@Test
	public void buttonOffWhileItsFieldIsEmpty() {
		Button button = new Button(activity);
		EditText field = new EditText(activity);
		// The button starts disabled while the field is empty and turns on as soon as text is set.
		new EnableUtil(button).addEditText(field);
		assertFalse(button.isEnabled());
		field.setText("128");
		assertTrue(button.isEnabled());
	}
}
