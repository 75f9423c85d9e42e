/*
 * A base adapter for list widgets that holds a caller-owned list and one row layout id. getView
 * inflates a row only when no recycled view is offered, then hands the row, its item and its
 * position to the subclass's setItem. refresh swaps in a list and asks the widget to redraw.
 */
package cn.nortedex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需实现 setItem 绑定每一行
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> list;
	protected int mLayoutRes;

	public ListAdapter(Context context, List<T> list, int layoutRes) {
		this.mContext = context;
		this.list = list;
		this.mLayoutRes = layoutRes;
	}

	/**
	 * Keeps the given list itself (callers often pass the list the adapter already holds) and redraws.
	 */
	public void refresh(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows until data arrives; getItem has
		// no such guard.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against the parent for its layout params but not attached
			// (false), because the list widget adds the returned row itself. A recycled view skips
			// this step, and setItem must overwrite its old content.
			convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
		}
		setItem(convertView, getItem(position), position);
		return convertView;
	}

	protected abstract void setItem(View convertView, T data, int position);
}
