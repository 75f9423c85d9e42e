/*
 * Logs a user in with a phone number and an SMS verification code. doCheck enables the code button
 * only for a valid phone number. It enables the login button only when a code has been entered and
 * the agreement box is ticked. doSendCode posts the phone number and, on success, starts the
 * countdown and unlocks the code field. doLogin posts the phone, code and IMEI, then builds
 * UserInfo from the response, marks the application as bound and finishes with RESULT_OK.
 */
package cn.nortedex.user.modules.login.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.TimeCountButton;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.login.response.LoginResponse;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.util.VerifyUtils;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class LoginActivity extends UserBaseActivity {
	/**
	 * Whether the agreement box is ticked. It starts ticked and is flipped by tapping the box or
	 * its label.
	 */
	private boolean isCheck = true;
	/**
	 * Blocks a second code request while one is in flight. Each overridden callback of that
	 * request clears it again.
	 */
	private boolean codeLock = false;
	private UserEditText phoneEt;
	private UserEditText codeEt;
	private ImageView checkIv;
	private TimeCountButton identifyBtn;
	private Button loginBtn;
	private LoadingDialog mlDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mlDialog = new LoadingDialog(this);
		initView();
		setListener();
		// The phone field gets focus before showKeybord is called, so typing starts there.
		phoneEt.requestEditorFocus();
		showKeybord(250);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
	}

	@Override
	protected void initView() {
		initTitle(TitleStyle.LEFT, R.string.title_login);
		titleLeftImage.setImageResource(R.mipmap.home_choose_city_cancel_normal);
		TextView checkTv = (TextView) findViewById(R.id.tv_check);
		identifyBtn = (TimeCountButton) findViewById(R.id.btn_identify);
		loginBtn = (Button) findViewById(R.id.btn_login);
		phoneEt = (UserEditText) findViewById(R.id.edit_phone);
		codeEt = (UserEditText) findViewById(R.id.edit_identify);
		checkIv = (ImageView)findViewById(R.id.iv_check);
		// The code field stays disabled until a code has been sent successfully.
		codeEt.setEnable(false);
		SpannableString ss = new SpannableString("《软件许可及服务协议》");
		UnderlineSpan underlineSpan = new UnderlineSpan();
		// All three spans cover characters 0 to 11, the whole 11-character title with its
		// brackets, making it an underlined, theme-coloured link.
		ss.setSpan(underlineSpan, 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		URLSpan urlSpan = new URLSpan("PFUSER://www.shows.example/app/user/aggrement.html?软件许可及服务协议");
		ss.setSpan(urlSpan, 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		checkTv.setText(ss);
		// Without LinkMovementMethod, taps on the URLSpan are not handled.
		checkTv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void setListener() {
		titleLeftLayout.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		identifyBtn.setOnClickListener(this);
		codeEt.addTextChangedListener(mWatcher);
		codeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard action on the code field logs in only when login is currently
				// allowed. Returning false leaves the default handling in place.
				if (loginBtn.isEnabled()) {
					onClick(loginBtn);
				}
				return false;
			}
		});
		phoneEt.addTextChangedListener(mWatcher);
		phoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard action on the phone field asks for a code when the number is valid.
				// Returning true consumes the action either way.
				if (VerifyUtils.verifyPhoneNumber(phoneEt.getText().toString().trim())) {
					onClick(identifyBtn);
				}
				return true;
			}
		});
		findViewById(R.id.iv_check).setOnClickListener(this);
		findViewById(R.id.tv_check_pre).setOnClickListener(this);
	}

	@Override
	protected void doCheck() {
		super.doCheck();
		if (VerifyUtils.verifyPhoneNumber(phoneEt.getText().toString().trim())) {
			identifyBtn.setEnabled(true);
			// Login needs all three: a valid phone, a non-blank code and a ticked agreement. A
			// valid number with code "1234" but the box unticked stays disabled.
			loginBtn.setEnabled((codeEt.getText().toString().trim().isEmpty() || !isCheck) ? false : true);
		} else {
			identifyBtn.setEnabled(false);
			loginBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_identify:
				doSendCode();
				break;
			case R.id.layout_title_left:
				// The title's left button sets result code 2. super.onClick runs after the switch
				// for every click.
				setResult(2);
				break;
			case R.id.btn_login:
				// The loading dialog is shown before the request, and every overridden doLogin
				// callback dismisses it if it is still showing.
				mlDialog.show();
				doLogin();
				break;
			case R.id.iv_check:
			case R.id.tv_check_pre:
				// Toggles the agreement flag and its icon, then reruns doCheck so the login button
				// follows the new state.
				if (isCheck) {
					isCheck = false;
					checkIv.setImageResource(R.mipmap.login_checkbox_normal);
				} else {
					isCheck = true;
					checkIv.setImageResource(R.mipmap.login_checkbox_selected);
				}
				doCheck();
				break;
			default:
				break;
		}
		super.onClick(v);
	}

	@Override
	public void finish() {
		super.finish();
		// Swaps in the stand and bottom_out animations when the screen closes.
		overridePendingTransition(R.anim.stand, R.anim.bottom_out);
	}

	private void doSendCode() {
		// A tap while a request is pending does nothing.
		if (!codeLock) {
			codeLock = true;
			new HttpRequest(this, "https://user.shows.example/user-api/user/getLoginVerificationCode") {
				@Override
				protected void onSuccess(String s) {
					codeLock = false;
					// On success the resend countdown starts and the code field is enabled and
					// focused.
					identifyBtn.startCount();
					codeEt.setEnable(true);
					codeEt.requestEditorFocus();
				}

				@Override
				protected void onFailed(BaseResponse baseResponse) {
					super.onFailed(baseResponse);
					codeLock = false;
				}

				@Override
				protected void onError(HttpException e) {
					super.onError(e);
					codeLock = false;
				}

				@Override
				protected void onNetworkDown() {
					super.onNetworkDown();
					codeLock = false;
				}

				@Override
				protected void onFrozen(BaseResponse baseResponse) {
					super.onFrozen(baseResponse);
					codeLock = false;
				}

				@Override
				protected void onInvalid() {
					super.onInvalid();
					codeLock = false;
				}
			}.addParameter("cellphone", phoneEt.getText().toString().trim()).post();
		}
	}


	private void doLogin() {
		new HttpRequest(this, "https://user.shows.example/user-api/user/login", true) {
			@Override
			protected void onSuccess(String s) {
				if (mlDialog != null && mlDialog.isShowing()) {
					mlDialog.dismiss();
				}
				// After the dialog closes, the body is parsed into LoginResponse. Its data.userSid
				// is reported to the analytics SDK, UserInfo is built from the response, and
				// isBind is set. Only then does RESULT_OK with finish close the screen.
				final LoginResponse result = JSON.parseObject(s, LoginResponse.class);
				TalkingDataAppCpa.onLogin(result.data.userSid);
				new UserInfo(mContext, result);
				getUserApplication().isBind = true;
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected void onFailed(BaseResponse baseResponse) {
				super.onFailed(baseResponse);
				if (mlDialog != null && mlDialog.isShowing()) {
					mlDialog.dismiss();
				}
				ToastUtil.showToast(getApplicationContext(), "登录失败");
			}

			@Override
			protected void onNetworkDown() {
				super.onNetworkDown();
				if (mlDialog != null && mlDialog.isShowing()) {
					mlDialog.dismiss();
				}
				ToastUtil.showToast(getApplicationContext(), "请检查网络");
			}

			@Override
			protected void onError(HttpException e) {
				super.onError(e);
				if (mlDialog != null && mlDialog.isShowing()) {
					mlDialog.dismiss();
				}
				ToastUtil.showToast(getApplicationContext(), "登录失败");
			}
		}.addParameter("cellphone", phoneEt.getText().toString().trim())
				.addParameter("verificationCode", codeEt.getText().toString().trim())
				.addParameter("imei", getUserApplication().getIMEI())
				.post();
	}



}
