package cn.nortedex.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Test helpers: wait for the app's asynchronous requests, and call the replacement server's test-only paths.
 */
public class ServerTestUtil {

	/** Runs the main looper until the condition holds (the app's HTTP callbacks arrive there). */
	public static void await(Callable<Boolean> condition) throws Exception {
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
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}
}
