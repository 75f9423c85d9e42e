package cn.nortedex.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.nortedex.common.http.Cookie;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.login.response.LoginResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Test helpers: wait for the app's asynchronous requests, and call the replacement server's test-only paths.
 */
public class ServerTestUtil {

	/** Runs the main looper until the condition holds (the app's HTTP callbacks arrive there). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Each pass runs the queued main-thread work and checks the condition. The short sleep
		// lets the request threads progress, and the test fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for the server's answer");
	}

	/** GET on a test-only path of the server (what SMS, payment or a seller would do), e.g. "code?cellphone=1". */
	public static JSONObject serverTest(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://user.shows.example/test/" + pathAndQuery).openStream()) {
			// Only the envelope's "data" object is returned.
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	/**
	 * Logs the phone in on the server as LoginActivity does (its own test drives that screen): the session
	 * cookie and the user are stored for the app's next requests.
	 */
	public static void logIn(String phone) throws Exception {
		post("user/getLoginVerificationCode", "cellphone=" + phone);
		String code = serverTest("code?cellphone=" + phone).getString("verificationCode");
		// The body is sent as it is, without URL encoding, which plain digits do not need.
		HttpURLConnection connection = post("user/login", "cellphone=" + phone + "&verificationCode=" + code + "&imei=test");
		try (InputStream in = connection.getInputStream()) {
			LoginResponse response = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), LoginResponse.class);
			// The raw Set-Cookie header is stored as the app's cookie.
			new Cookie(RuntimeEnvironment.getApplication()).setCookie(connection.getHeaderField("Set-Cookie"));
			// Built only so that it stores the user.
			new UserInfo(RuntimeEnvironment.getApplication(), response);
		}
	}

	/** POST to a server path as the app does, with the session the app holds; answers the reply's envelope. */
	public static JSONObject api(String path, String body) throws Exception {
		try (InputStream in = post(path, body).getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The view and every view below it. */
	public static List<View> all(View view) {
		// Depth-first, with each parent before its children.
		List<View> views = new ArrayList<View>();
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views.addAll(all(((ViewGroup) view).getChildAt(i)));
			}
		}
		return views;
	}

	private static HttpURLConnection post(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://user.shows.example/user-api/" + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Sends the app's current cookie, so these calls share its session.
		connection.setRequestProperty("Cookie", new Cookie(RuntimeEnvironment.getApplication()).getCookie());
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Forces the request to be sent and the status to be read here. A status of 400 or above
		// makes getInputStream throw later.
		connection.getResponseCode();
		return connection;
	}
}
