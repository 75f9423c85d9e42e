/*
 * Keeps up to five recent local search keywords in the shared preferences file that HotKey also
 * uses, under its own entry, as a comma-joined string. The constructor loads the list. addKey
 * skips null, empty and already stored keys, drops the oldest entry when five are held, appends
 * the new key and commits. clearKeys overwrites the stored entry with an empty string.
 */
package cn.nortedex.user.modules.main.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.nortedex.common.PFApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索记录
 */
public class LocalKey {
    private List<String> keys;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private final static int MAX = 5;

    public LocalKey() {
        sharedPreferences = PFApplication.getInstance()
                .getAppContext()
                .getSharedPreferences("nortedex.share",
                        Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        init();
    }

    private void init() {
        keys = getKeyList();
    }

    private List<String> getKeyList() {
        String keyString = sharedPreferences.getString("localKey", "");
        List<String> result = new ArrayList<>();
        if (!keyString.isEmpty()) {
            String[] keys = keyString.split(",");
            for (String key : keys) {
                result.add(key);
            }
        }
        return result;
    }

    private String getKeyString() {
        String result = "";
        for (String key : keys) {
            result = result + "," + key;
        }
        return result.isEmpty() ? "" : result.substring(1);
    }

    private boolean isContained(String key) {
        // Null or empty keys count as contained so addIfNotContain never stores them.
        if (key == null || key.isEmpty()) return true;
        // Reloads from preferences first, so both the duplicate check and the append that follows
        // work on the stored list.
        keys = getKeyList();
        for (String containedKey : keys) {
            if (containedKey.equals(key)) return true;
        }
        return false;
    }

    private void addIfNotContain(String key) {
        if (!isContained(key)) {
            // Index 0 is the oldest key: with a, b, c, d, e held, adding f stores b, c, d, e, f.
            if (keys.size() == MAX) keys.remove(0);
            keys.add(key);
            editor.putString("localKey", getKeyString());
            editor.commit();
        }
    }

    public List<String> getKeys() {
        return keys;
    }

    public void addKey(String key) {
        addIfNotContain(key);
    }

    public void clearKeys() {
        editor.putString("localKey", "");
        editor.commit();
    }
}
