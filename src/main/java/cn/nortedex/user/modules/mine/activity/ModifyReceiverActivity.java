/*
 * Lets the user create or edit an order's receiver, then posts it to a save or update endpoint.
 * The receiver has a name, a phone and a title chosen by gender, and, unless the order is face
 * type, a province, city, area and street address. initView picks create or edit mode from whether
 * the order already carries a current address, and fills the fields in edit mode. The area popup
 * writes province, city and area into shared fields that checkEditors validates and
 * doCreateOrModifyReceiver sends. On success the edited values are copied into the order's address
 * and returned as the activity result.
 */
package cn.nortedex.user.modules.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.RegularUtils;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Address;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.mine.response.CreateReceiverResponse;
import cn.nortedex.user.modules.mine.ui.AddressPopupWindow;
import cn.nortedex.user.thirdparty.address.activity.BaseAddressActivity;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

/**
 * Desc:修改收货人信息
 */
public class ModifyReceiverActivity extends BaseAddressActivity implements CustomRadioGroup.IOnCheckChangedListener{

    /**
     * Order being edited. It comes from the "order" entry in initData, and initView replaces it
     * with a blank one when it is absent or lacks a sid.
     */
    private Order order;
    private TextView areaTv;
    private UserEditText nameEt;
    private UserEditText phoneEt;
    private UserEditText addressEt;
    private CustomRadioGroup radioGroup;//性别选择
    private CustomRadioButton manRadioButton;//男选项
    private CustomRadioButton womanRadioButton;//女选项
    private AddressPopupWindow addressPopupWindow;
    private LoadingDialog loadingDialog;
    /**
     * True when the order had no current address on entry. It selects the save endpoint, the title
     * text and an empty deliveryAddressSid.
     */
    private boolean isNew=false;//是否是新建
    /**
     * Gender choice, kept in step with the radio group by onCheckedChanged and sent as the title
     * parameter.
     */
    private boolean isMan=true;
    /**
     * Area parts come either from the existing address or from the popup; all three are required
     * for non-face-type orders.
     */
    private String province;
    private String city;
    private String area;
    /**
     * Receives the popup's choice, stores it in the shared area fields and refreshes the area
     * label.
     */
    private AddressPopupWindow.AreaSelectListener areaSelectListener = new AddressPopupWindow.AreaSelectListener() {
        @Override
        public void onAreaSelected(String province, String city, String area) {
            ModifyReceiverActivity.this.province = province;
            ModifyReceiverActivity.this.city = city;
            ModifyReceiverActivity.this.area = area;
            insertArea2View();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_receiver);

        // initView must run before setListener, because setListener reads isMan and radioGroup,
        // which are both set in initView.
        initView();
        setListener();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initView() {
        // An order with a null sid is also replaced, so any address it held is dropped and the
        // screen opens in create mode. Its sid becomes empty, so it is posted as an empty
        // orderSid.
        if(order==null||order.sid==null){
            order = new Order();
            order.setIsFaceType(false);
            order.sid="";
        }
        int strId;
        String right;
        if (order.getCurrentAddress() == null) {
            //新建收货人信息
            strId = R.string.title_new_receiver;
            right="保存";
            isNew=true;
            isMan=true;//默认选中男
            // A blank Address is attached so that later code can dereference getCurrentAddress
            // without null checks.
            order.setCurrentAddress(new Address());
        } else {
            //修改收货人信息
            strId = R.string.title_modify_receiver;
            right="更新";
            isNew=false;
            isMan=order.getCurrentAddress().isMan();
        }
        initTitle(TitleStyle.BOTH, strId, null, right);
        findViewById(R.id.layout_address).setVisibility(order.isFaceType() ? View.GONE : View.VISIBLE);

        areaTv = (TextView) findViewById(R.id.tv_address_area);
        nameEt = (UserEditText) findViewById(R.id.edit_receiver_name);
        phoneEt = (UserEditText) findViewById(R.id.edit_receiver_phone);
        addressEt = (UserEditText) findViewById(R.id.edit_receiver_address);
        radioGroup = (CustomRadioGroup) findViewById(R.id.radiogroup);
        manRadioButton = (CustomRadioButton) findViewById(R.id.radioButtonOne);
        womanRadioButton = (CustomRadioButton) findViewById(R.id.radioButtonTwo);

        if (!isNew) {//修改，设置值
            nameEt.setText(order.getCurrentAddress().receiver);
            // Places the cursor after the name; this assumes an existing address always has a
            // non-null receiver.
            nameEt.setSelection(order.getCurrentAddress().receiver.length());
            phoneEt.setText(order.getCurrentAddress().receiverCellphone);
            // Face-type orders hide the address section, so only non-face-type orders load its
            // area and street.
            if(!order.isFaceType()) {
                province = order.getCurrentAddress().province;
                city = order.getCurrentAddress().city;
                area = order.getCurrentAddress().area;
                insertArea2View();
                addressEt.setText(order.getCurrentAddress().address);
            }
        }
        addressPopupWindow = new AddressPopupWindow(this);
        addressPopupWindow.setAreaSelectListener(areaSelectListener);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        if(isMan){
            manRadioButton.setChecked(true);
        }else{
            womanRadioButton.setChecked(true);
        }
        findViewById(R.id.layout_address_area).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_address_area:
                // initView already creates the popup, so this branch only rebuilds it if the field
                // is null.
                if (addressPopupWindow == null) {
                    addressPopupWindow = new AddressPopupWindow(this);
                    addressPopupWindow.setAreaSelectListener(areaSelectListener);
                }
                addressPopupWindow.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.layout_title_right:
                // Saving goes ahead only when validation passes. This case then falls into
                // default, so super.onClick still runs for every click.
                if(checkEditors())
                    doCreateOrModifyReceiver();

            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Shows a loading dialog and posts the form. All four callbacks dismiss the dialog, but only
     * onSuccess updates the order and closes the screen.
     */
    private void doCreateOrModifyReceiver(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        String requestUrl;
        if(isNew){//新建人员
            requestUrl="https://api.ticketshop.example/user-api/deliveryAddress/save";
        }else {
            requestUrl="https://api.ticketshop.example/user-api/deliveryAddress/update";
        }
        HttpRequest client = new HttpRequest(this, requestUrl) {
            @Override
            protected void onSuccess(String res) {
                loadingDialog.dismiss();
                CreateReceiverResponse result = JSON.parseObject(res, CreateReceiverResponse.class);
                ToastUtil.showToast(ModifyReceiverActivity.this.mContext, result.message);
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                // The order's address is changed only after the server accepts the request, using
                // the same trimmed view values and area fields that were posted.
                order.getCurrentAddress().receiver = nameEt.getText().toString().trim();
                order.getCurrentAddress().receiverCellphone = phoneEt.getText().toString().trim();
                order.getCurrentAddress().address = addressEt.getText().toString().trim();
                order.getCurrentAddress().province = province;
                order.getCurrentAddress().city = city;
                order.getCurrentAddress().area = area;
                order.getCurrentAddress().setIsMan(isMan);
                // The server sid is recorded only when it is present and not blank. Otherwise the
                // address keeps the sid it already had.
                if (result.data != null && !StringUtil.isNull(result.data.sid)) {
                    bundle.putString("receiverAddressSid",result.data.sid);
                    order.getCurrentAddress().sid = result.data.sid;
                }

                // The caller reads the result under "address" and, when the server returned one,
                // under "receiverAddressSid".
                bundle.putSerializable("address", order.getCurrentAddress());
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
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
        };
        // A null order sid is sent as an empty string, and in create mode deliveryAddressSid is
        // also empty.
        client.addParameter("orderSid",order.sid==null?"":order.sid)
            .addParameter("username", nameEt.getText().toString().trim())
            .addParameter("userCellphone", phoneEt.getText().toString().trim())
            .addParameter("title",isMan?"先生":"女士")
            .addParameter("tradeType",order.tradeType)
            .addParameter("deliveryAddressSid",isNew?"":order.getCurrentAddress().sid);
        // Address fields are sent only for non-face-type orders, matching the visible layout and
        // the checks in checkEditors.
        if (!order.isFaceType()) {
            client.addParameter("province", province)
                    .addParameter("city", city)
                    .addParameter("area", area)
                    .addParameter("userAddress", addressEt.getText().toString().trim());

        }
        client.post();
    }

    @Override
    public void initData(Bundle savedBundle) {
        // Assumes savedBundle is non-null. A missing "order" entry leaves order null, which
        // initView then replaces.
        order = (Order) savedBundle.getSerializable("order");
    }
    private void insertArea2View() {
        // For example, province A, city B and area C show as "A B C"; a null part is printed as
        // the text null.
        areaTv.setText(province + " " + city + " " + area);
    }


    /**
     * Checks run in this order: name, phone, then, for non-face-type orders, province, city, area
     * and street. Only the first failure is shown as a toast, and the method returns false.
     */
    private boolean checkEditors() {
        boolean success = false;
        if (nameEt.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast(getApplicationContext(), "请填写收货人姓名");
        } else if (!RegularUtils.checkPhoneNumber(phoneEt.getText().toString().trim())) {
            ToastUtil.showToast(getApplicationContext(), "请填写有效的手机号");
        } else {
            success = true;
            if (!order.isFaceType()) {//纸质票 填写地址
                if (StringUtil.isNull(province)) {
                    ToastUtil.showToast(getApplicationContext(), "请填写省份");
                    return false;
                }
                if (StringUtil.isNull(city)) {
                    ToastUtil.showToast(getApplicationContext(), "请填写城市");
                    return false;
                }
                if (StringUtil.isNull(area)) {
                    ToastUtil.showToast(getApplicationContext(), "请填写区域");
                    return false;
                }
                if (addressEt.getText().toString().trim().isEmpty()) {
                    ToastUtil.showToast(getApplicationContext(), "请填写收货人地址");
                    return false;
                }

            }
        }
        return success;
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.radioButtonOne:
                isMan=true;
                break;
            case R.id.radioButtonTwo:
                isMan=false;
                break;
            default:
                break;
        }
    }
}
