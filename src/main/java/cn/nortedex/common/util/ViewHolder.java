/*
 * Caches child-view lookups per list row, so repeated findViewById calls on recycled rows are
 * avoided.
 */
package cn.nortedex.common.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内控件缓存：缓存保存在 convertView 的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag holds the cache, so it must not hold anything else; a value of another
		// type there makes this cast throw.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			// The lookup result is stored even when it is null, but a stored null is looked up
			// again on the next call.
			holder.put(id, child);
		}
		return (T) child;
	}
}
