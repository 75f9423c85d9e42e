package cn.nortedex.user;

/**
 * Robolectric uses this in place of UserApplication (Test + the app's class name): each test gets a new
 * application, so the HTTP client that PFApplication keeps in a static field is made again for it.
 */
public class TestUserApplication extends UserApplication {

	@Override
	public void onCreate() {
		// Cleared first, so super.onCreate sees no client left over from an earlier test's
		// application.
		liteHttp = null;
		super.onCreate();
	}
}
