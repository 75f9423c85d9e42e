/*
 * Lets the user view, add, edit and delete saved delivery addresses, and optionally pick one to
 * hand back to the caller as an "address" extra. When an Order is present, addresses come from a
 * list request, show in a swipe-to-delete list inside a pull-to-refresh list, and a tapped row is
 * returned at once. The isReadyReturn flag is shared by onCreate, onClick, the row edit button,
 * onActivityResult and finish. It decides whether an editor result is passed straight through and
 * the screen closed, or the list is reloaded. finish() fills in a default result when nothing was
 * chosen explicitly.
 */
package cn.nortedex.user.modules.mine.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.main.model.Address;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.mine.response.ReceiverResponse;
import cn.nortedex.user.modules.mine.ui.SwipeMenuListViewInZrcListView;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class ManagerAddressActivity extends UserBaseActivity {

	private static final int REQUEST_MODIFY_RECEIVER = 101;
	private static final int REQUEST_NEW_RECEIVER = 100;
	private ListAdapter zrcAdapter;
	private ZrcListView listViewManager;
	private List<Address> list;
	private LinearLayout addAddressLL;
	private LoadingDialog loadingDialog;
	private List<ApplicationInfo> mAppList;

	private AddressAdapter mAdapter;

	private Order order;

	/**
	 * True when the next editor result or tap should close this screen and return an address
	 * directly; false when the screen stays open and finish() picks the returned address from the
	 * list.
	 */
	private boolean isReadyReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manager_address);
		// With an order that has no delivery address yet, the list is skipped and the editor opens
		// directly. In that case list, the views and loadingDialog stay unset, and the editor's
		// result is passed straight back.
		if (order!=null&&order.expressAddress==null) {
			isReadyReturn = true;
			Intent intent = new Intent(this, ModifyReceiverActivity.class);
			startActivityForResult(intent, REQUEST_NEW_RECEIVER);
		} else {
			list = new ArrayList<>();
			initView();
			setListener();
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			// The dialog shown here is dismissed by whichever callback of doGetReceivers fires.
			refresh();

		}
	}

	@Override
	protected void initView() {

		initTitle(TitleStyle.LEFT, "我的收货地址");
		View headView = LayoutInflater.from(ManagerAddressActivity.this).inflate(R.layout.layout_address_manager_view, null);

		mAppList = getPackageManager().getInstalledApplications(0);


		listViewManager = (ZrcListView) findViewById(R.id.listview_of_address_manager);
		initZrc(listViewManager);
		addAddressLL = (LinearLayout) findViewById(R.id.add_address_view);
		addAddressLL.setOnClickListener(this);


		// The address list lives inside the header view, so it scrolls with the outer
		// pull-to-refresh list.
		SwipeMenuListViewInZrcListView mListView = (SwipeMenuListViewInZrcListView) headView.findViewById(R.id.listView);

		listViewManager.addHeaderView(headView);
		// zrcAdapter is bound to an empty list, so the outer list shows only the header view plus
		// its refresh header and footer.
		listViewManager.setAdapter(zrcAdapter);

		mAdapter = new AddressAdapter(list);
		mListView.setAdapter(mAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				menu.getViewType();
					// Each row gets a single swipe item, the delete button, which arrives as index
					// 0 in the click listener below.
					SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
					// set item background
					deleteItem.setBackground(R.drawable.selector_theme_color);
					// set item width
					deleteItem.setWidth(DisplayUtil.dip2px(mContext, 60));
					deleteItem.setTitle("删除");
					deleteItem.setTitleColor(Color.WHITE);
					deleteItem.setTitleSize(16);
					// add to menu
					menu.addMenuItem(deleteItem);




			}
		};

		// set creator
		mListView.setMenuCreator(creator);

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
						// position indexes the shared list, which is the same list the row adapter
						// displays.
						doDeleteAddress(list.get(position));
                        break;
                    case 1:
                        Toast.makeText(ManagerAddressActivity.this, "2", Toast.LENGTH_SHORT).show();
                        break;
                }
                return false;
            }

        });

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are only selectable when the screen was opened for an order; otherwise a
				// tap does nothing.
				if (order != null) {
					final Address address = list.get(position);
					returnAddress(address);
				}
			}
		});
		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
	}

	private void initZrc(ZrcListView zrcListview) {
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		SimpleHeader header = new SimpleHeader(mContext);
		header.setTextColor(0xff666666);
		header.setCircleColor(0xffe04e44);
		zrcListview.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(mContext);
		footer.setCircleColor(0xffe04e44);
		zrcListview.setFootable(footer);

		// 下拉刷新事件回调（可选）
		zrcListview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// Pulling down triggers a full reload of the addresses.
				refresh();

			}
		});

		List<Object> list = new ArrayList<Object>();
		// The layout and setItem are never used to draw rows, because the backing list is never
		// filled.
		zrcAdapter = new ListAdapter<Object>(this,list,R.layout.item_area) {
			@Override
			protected void setItem(View convertView, Object data, int position) {}
		};

	}

	private void refresh(){
		// The refresh indicator is closed immediately, before the request completes, so it does
		// not wait on the network.
		listViewManager.setRefreshSuccess("");
		doGetReceivers();
	}

	@Override
	protected void setListener() {
		titleLeftLayout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_address_view:
				// An order with no saved addresses means the first new address should be returned
				// straight away; otherwise the list reloads after saving.
				if (order != null&&list.size()==0) {
					isReadyReturn = true;
				}else{
					isReadyReturn = false;
				}
				Intent intent = new Intent(this, ModifyReceiverActivity.class);
				startActivityForResult(intent, REQUEST_NEW_RECEIVER);
				break;
		}
		super.onClick(v);
	}



	@Override
	public void initData(Bundle savedBundle) {
		// Reads the optional Order from the saved bundle; a null result means plain address
		// management without selection.
		order= (Order) savedBundle.getSerializable("order");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_NEW_RECEIVER:
					if(order != null){
						// A new address becomes the order's current one before falling through to
						// the shared handling.
						order.setCurrentAddress((Address) data.getSerializableExtra("address"));
					}
					// fall through
				case REQUEST_MODIFY_RECEIVER:
					// When returning directly, the editor's own result Intent, including its
					// "address" extra, is forwarded unchanged.
					if (isReadyReturn) {
						setResult(RESULT_OK, data);
						finish();
					}else{
						if(order != null){
							order.setCurrentAddress((Address) data.getSerializableExtra("address"));
						}
						// Reloading redraws the rows, so the highlight moves to the updated
						// current address.
						doGetReceivers();
					}
					break;

			}
		}else{
			// A cancelled editor on the direct-return path closes this screen too, since no list
			// was loaded (or it is empty); over listed addresses the list stays and returns as usual.
			if (isReadyReturn && (list == null || list.isEmpty())) {
				finish();
			} else {
				isReadyReturn = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doGetReceivers() {

		new HttpRequest(this,"https://user.ticketapp.example/user-api/deliveryAddress/list") {
			@Override
			protected void onSuccess(String res) {
				loadingDialog.dismiss();
				// The shared list is cleared and refilled in place, because AddressAdapter holds a
				// reference to this same list object.
				list.clear();

				listViewManager.setRefreshSuccess("");
				ReceiverResponse result = JSON.parseObject(res, ReceiverResponse.class);

				list.addAll(result.data);

				mAdapter.notifyDataSetChanged();
				// At most three addresses may be added: with 3 or more returned the add row is
				// hidden, with 2 it shows.
				if (list.size() >= 3) {
					addAddressLL.setVisibility(View.GONE);
				}else{
					addAddressLL.setVisibility(View.VISIBLE);
				}


			}

			@Override
			protected void onFailed(BaseResponse response) {
				super.onFailed(response);
				loadingDialog.dismiss();
			}

			@Override
			protected void onError(HttpException e) {
				super.onError(e);
				loadingDialog.dismiss();
			}

			@Override
			protected void onNetworkDown() {
				super.onNetworkDown();
				loadingDialog.dismiss();
			}

			@Override
			protected void onFrozen(BaseResponse response) {
				super.onFrozen(response);
				loadingDialog.dismiss();
			}
		}
				.post();
	}

	/**
	 * The local loadingDialog shadows the field, so each delete shows and dismisses its own
	 * dialog.
	 */
	private void doDeleteAddress(final Address model) {

		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		new HttpRequest(this, "https://user.ticketapp.example/user-api/deliveryAddress/delete") {
			@Override
			protected void onSuccess(String res) {
				loadingDialog.dismiss();
				// After a successful delete the list is fetched again rather than removing the row
				// locally.
				doGetReceivers();
			}

			@Override
			protected void onFailed(BaseResponse response) {
				super.onFailed(response);
				loadingDialog.dismiss();
			}

			@Override
			protected void onError(HttpException e) {
				super.onError(e);
				loadingDialog.dismiss();
			}

			@Override
			protected void onNetworkDown() {
				super.onNetworkDown();
				loadingDialog.dismiss();
			}
		}
				.addParameter("deliveryAddressSid",model.sid)
				.post();
	}

	/**
	 * Reads the activity's address list by reference, so any change to that list shows after
	 * notifyDataSetChanged.
	 */
	class AddressAdapter extends BaseAdapter {
		private List<Address> list;

		public AddressAdapter(List<Address> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Address getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.manager_address_item_view, null);
				holder = new ViewHolder(convertView);
			}

			// The holder is taken from the view's tag, which the ViewHolder constructor sets for
			// freshly inflated rows.
			holder = (ViewHolder) convertView.getTag();

			Address item = getItem(position);

			// The row matching the order's current address, compared by sid, gets a light tinted
			// background; all others are white.
			if (order != null&&order.getCurrentAddress()!=null&&item.sid.equals(order.getCurrentAddress().sid)) {
				convertView.setBackgroundColor(Color.rgb(0xfc,0xf4,0xf2));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}


			holder.tv_name.setText(item.receiver
					+ "  " + item.title);
			holder.tv_phone.setText(item.receiverCellphone);
			holder.tv_address.setText(item.getTotalAddress());

			holder.layout_edit_address.setTag(item);
			holder.layout_edit_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Editing the only address of an order returns the edited result directly,
					// since there is nothing else to choose from.
					if (order != null&&list.size()==1) {
						isReadyReturn = true;
					}else{
						isReadyReturn = false;
					}

				Address item = (Address) view.getTag();
				Intent intent = new Intent(mContext, ModifyReceiverActivity.class);
				// The editor expects an Order carrying the address to edit. A new Order is built
				// with the real order's sid, or an empty string when there is none.
				Order fakeOrder = new Order();
				fakeOrder.sid = order == null ? "" : order.sid;
				fakeOrder.expressAddress = item;
				fakeOrder.setIsFaceType(false);
				intent.putExtra("order", fakeOrder);
				startActivityForResult(intent, REQUEST_MODIFY_RECEIVER);
				}
			});

			convertView.setTag(R.layout.manager_address_item_view, item);

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Applies the same three-address limit as the list response, so the add row tracks
			// each adapter refresh.
			if (list.size() >= 3) {
				addAddressLL.setVisibility(View.GONE);
			}else{
				addAddressLL.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}

		class ViewHolder {

			TextView tv_name, tv_phone, tv_address;
			ImageView iv_edit_address;
			View layout_edit_address;

			public ViewHolder(View view) {
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_phone = (TextView) view.findViewById(R.id.tv_phone);
				tv_address = (TextView) view.findViewById(R.id.tv_address);
				iv_edit_address = (ImageView) view
						.findViewById(R.id.iv_edit_address);
				layout_edit_address =  view.findViewById(R.id.layout_edit_address);
				// Storing the holder as the view's untagged tag is what lets getView recover it
				// for recycled views.
				view.setTag(this);
			}
		}
	}

	private void returnAddress(Address addressModel) {
		// Setting the flag stops finish() from replacing this explicit result.
		isReadyReturn = true;
		Intent resultIntent = new Intent();
		resultIntent.putExtra("address", addressModel);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void finish() {
		// Without an explicit choice, the result defaults from the list. Each match overwrites the
		// previous result, so the last match wins. With no order or no current address every row
		// matches, so for addresses A, B, C the result is C. Otherwise only the row whose sid
		// equals the current address is returned.
		if (!isReadyReturn) {
			for (Address address : list) {
				if (order == null || order.getCurrentAddress() == null || address.sid.equals(order.getCurrentAddress().sid)) {
					Intent intent = new Intent();
					intent.putExtra("address", address);
					setResult(RESULT_OK, intent);
				}
			}
		}
		super.finish();
	}
}
