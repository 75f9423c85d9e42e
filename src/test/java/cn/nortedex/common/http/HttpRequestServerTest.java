/*
 * Runs HttpRequest against the server end to end: a login over http whose session cookie must then
 * serve https calls, and then a call made after that cookie is cleared. Each call records one
 * outcome, ok, the failure code or invalid, and waits for it.
 */
package cn.nortedex.common.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.nortedex.user.UserApplication;
import cn.nortedex.user.modules.login.activity.LoginActivity;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestServerTest {

	private final UserApplication app = (UserApplication) RuntimeEnvironment.getApplication();
	private final List<String> results = new ArrayList<String>();

	/**
	 * Parameters come in name-value pairs; an odd count would throw on params[i + 1].
	 */
	private void call(String url, String... params) throws Exception {
		int before = results.size();
		HttpRequest request = new HttpRequest(app, url) {
			@Override
			protected void onSuccess(String result) {
				results.add("ok");
			}

			@Override
			protected void onFailed(BaseResponse resultObj) {
				results.add(resultObj.code);
			}

			@Override
			protected void onInvalid() {
				results.add("invalid");
				// Calling super keeps the class's own handling, which the last assertion checks
				// through the activity that gets started.
				super.onInvalid();
			}
		};
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.post();
		// Waiting until the result list grows makes each call finish before the next one starts.
		await(() -> results.size() > before);
	}

	@Test
	public void logInOverHttpKeepsTheSessionForHttpsCalls() throws Exception {
		String phone = "13900000007";
		call("http://user.shows.example/user-api/user/getLoginVerificationCode", "cellphone", phone);
		// The wrong code must fail with code 4000, the second entry. The real code is then read
		// from the server's test path.
		call("http://user.shows.example/user-api/user/login", "cellphone", phone, "verificationCode", "000000", "imei", "x");
		String code = serverTest("code?cellphone=" + phone).getString("verificationCode");
		call("http://user.shows.example/user-api/user/login", "cellphone", phone, "verificationCode", code, "imei", "x");
		assertTrue(new Cookie(app).getCookie().startsWith("sid="));

		call("https://user.ticketapp.example/user-api/deliveryAddress/list");
		// With the stored cookie cleared, the next call must end as invalid and start
		// LoginActivity.
		new Cookie(app).clear();
		call("https://user.ticketapp.example/user-api/deliveryAddress/list");

		assertEquals("[ok, 4000, ok, ok, invalid]", results.toString());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
