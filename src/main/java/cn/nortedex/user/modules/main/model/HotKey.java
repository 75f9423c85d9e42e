/*
 * Caches hot search keywords in the app's private shared preferences as one comma-joined string
 * plus a save timestamp. The list constructor stores a given list with the current time and
 * commits at once. The no-arg constructor loads the stored string back into a list and loads the
 * stored time. isOutOfDate then compares the current time with the loaded timestamp.
 */
package cn.nortedex.user.modules.main.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.nortedex.user.UserApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门搜索key
 */
public class HotKey {
    private List<String> keys;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private long time;
    /**
     * Thirty minutes in milliseconds.
     */
    private static final long OUT_OF_DATE_TIME = 30 * 60 * 1000;

    public HotKey() {
        sharedPreferences = UserApplication.getInstance()
                .getAppContext()
                .getSharedPreferences("nortedex.share",
                        Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        init();
    }

    public HotKey(List<String> keys) {
        sharedPreferences = UserApplication.getInstance()
                .getAppContext()
                .getSharedPreferences("nortedex.share",
                        Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        this.keys = keys;
        // Committed immediately, so a HotKey built later with the no-arg constructor reads this
        // list back.
        editor.putString("hotKey", getKeyString());
        editor.putLong("keyTime", System.currentTimeMillis());
        editor.commit();
    }

    private void init() {
        keys = getKeyList();
        time = sharedPreferences.getLong("keyTime", 0);
    }

    private String getKeyString() {
        String result = "";
        for (String key : keys) {
            result = result + "," + key;
        }
        // Each key is prefixed with a comma, so dropping the first character turns ",a,b" into
        // "a,b"; an empty list stays an empty string.
        return result.isEmpty() ? "" : result.substring(1);
    }

    private List<String> getKeyList() {
        String keyString = sharedPreferences.getString("hotKey", "");
        List<String> result = new ArrayList<>();
        // Guards the empty case because splitting an empty string yields one empty key instead of
        // none.
        if (!keyString.isEmpty()) {
            String[] keys = keyString.split(",");
            for (String key : keys) {
                result.add(key);
            }
        }
        return result;
    }

    public boolean isOutOfDate() {
        return System.currentTimeMillis() - time > OUT_OF_DATE_TIME;
    }

    public List<String> getKeys() {
        return keys;
    }
}
