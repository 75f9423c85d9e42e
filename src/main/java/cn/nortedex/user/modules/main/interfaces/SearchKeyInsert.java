/*
 * Callback through which a search keyword is handed to its implementer.
 */
package cn.nortedex.user.modules.main.interfaces;

/**
 * 添加搜索关键字
 */
public interface SearchKeyInsert {
    void onInsertKey(String key);
}
