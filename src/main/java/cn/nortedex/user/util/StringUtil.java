package cn.nortedex.user.util;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.modules.main.model.Show;

import java.math.BigDecimal;

/**
 * ClassName: StringUtil
 * Description: 字符串工具类
 */
public class StringUtil {

    /**
     * True for null, "" and blank text.
     */
    public static boolean isNull(String str) {
        // trim removes only characters up to U+0020, so a full-width space counts as text.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 分转元: cents as yuan without trailing zeros, e.g. 12800 gives "128", 12850 "128.5" and 5
     * "0.05".
     */
    public static String getPriceString(long price) {
        // The long is read with a scale of 2. toPlainString keeps 10000 from showing as "1E+2"
        // after stripping; it gives "100".
        return BigDecimal.valueOf(price, 2).stripTrailingZeros().toPlainString();
    }

    /**
     * "" for a missing value, so a row never shows "null".
     */
    public static String getFormatString(String str) {
        return isNull(str) ? "" : str;
    }

    /**
     * Two digits at least, e.g. 5 gives "05".
     */
    public static String getFillTenString(long time) {
        // Only values below 10 are padded.
        return time >= 10 ? "" + time : "0" + time;
    }

    /**
     * Hides digits 4 to 7 of an 11-digit phone, e.g. 13812345678 gives 138****5678.
     */
    public static String getHidPhone(String phone) {
        if (phone != null && phone.length() == 11) {
            // Keeps the first three and last four digits.
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        // Other lengths come back unmasked.
        return phone == null ? "" : phone;
    }

    /**
     * 淘票 price line: the lowest posted price in the theme colour, then the struck-through face
     * value; "暂无现票" when no ticket is posted.
     */
    public static CharSequence getSpannableStringOfDiscovery(Show show) {
        // Only a negative price means nothing is posted; 0 still shows "￥0起".
        if (show.minPostingPrice < 0) {
            return "暂无现票";
        }
        Resources resources = UserApplication.getInstance().getResources();
        SpannableStringBuilder builder = new SpannableStringBuilder("￥" + getPriceString(show.minPostingPrice) + "起");
        builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.theme_color)), 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The face value is added only when it is positive.
        if (show.minPrice > 0) {
            int start = builder.length();
            builder.append("  票面￥").append(getPriceString(show.minPrice));
            builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.gray)), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The +2 skips the two spaces, so the strike covers only "票面￥…".
            builder.setSpan(new StrikethroughSpan(), start + 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
