/*
 * Opens the area picker popup on the receiver screen, moves its province, city and district wheels
 * with synthetic touches, then confirms and reads the area row. Both touch helpers assume a wheel
 * shows five rows with the chosen row in the middle, so one item's height is a fifth of the
 * wheel's measured height. The second test checks that choosing another province resets the city
 * and district.
 */
package cn.nortedex.user.modules.mine;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.mine.activity.ModifyReceiverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receiver screen's area row, chosen on the province, city and district wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressPickerTest {

    private ModifyReceiverActivity activity;
    private PopupWindow popup;

    @Before
    public void openPicker() {
        activity = Robolectric.buildActivity(ModifyReceiverActivity.class).setup().get();
        activity.findViewById(R.id.layout_address_area).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Idling the main looper after opening runs queued work before any wheel is touched; the
        // helpers rely on the wheels' measured heights.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View wheel(int id) {
        return popup.getContentView().findViewById(id);
    }

    /**
     * Drags the wheel up by the given number of items (down when negative), as a finger would.
     */
    private void drag(View wheel, float items) {
        // For a wheel 500 pixels high, an item is 100 pixels; dragging 2 items from y 250 moves
        // through 200, 150, 100 and 50, and lifts at 50.
        float itemHeight = wheel.getMeasuredHeight() / 5f;
        float startY = wheel.getMeasuredHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, startY, 0));
        // Four moves 20 ms apart spread the distance evenly, and the finger lifts at 100 ms.
        for (int step = 1; step <= 4; step++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, 10,
                    startY - items * itemHeight * step / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10,
                startY - items * itemHeight, 0));
    }

    private void tap(View wheel, int rowsBelowCentre) {
        float itemHeight = wheel.getMeasuredHeight() / 5f;
        // Row 2 of the five is the centre, so rowsBelowCentre 1 taps the middle of row 3; with
        // 100-pixel items, y is 3 × 100 + 50 = 350.
        float y = (2 + rowsBelowCentre) * itemHeight + itemHeight / 2;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private String chosenArea() {
        // The sure button must close the popup and write the chosen names into the area row.
        popup.getContentView().findViewById(R.id.btn_sure).performClick();
        assertFalse(popup.isShowing());
        return ((TextView) activity.findViewById(R.id.tv_address_area)).getText().toString();
    }

    @Test
    public void provinceCityAndDistrictChosenOnTheWheelsFillTheAreaRow() {
        // Dragging up advances a wheel: two items on the province wheel, one on the city wheel,
        // then a tap one row below the district centre.
        drag(wheel(R.id.wheel_province), 2);
        drag(wheel(R.id.wheel_city), 1);
        tap(wheel(R.id.wheel_district), 1);
        assertEquals("广东省 深圳市 南山区", chosenArea());
    }

    @Test
    public void anotherProvinceStartsAgainAtItsFirstCityAndDistrict() {
        drag(wheel(R.id.wheel_province), 2);
        drag(wheel(R.id.wheel_city), 1);
        drag(wheel(R.id.wheel_district), 2);
        // The province is changed last, and the expected area shows that the earlier city and
        // district drags are not kept.
        drag(wheel(R.id.wheel_province), 1);
        assertEquals("浙江省 杭州市 上城区", chosenArea());
    }
}
