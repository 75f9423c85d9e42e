/*
 * Provides the application object that the rest of the app reaches through a static reference set
 * in onCreate, along with a shared "nortedex.share" preferences store and a single lazily built
 * LiteHttp client. onCreate must run before the version and meta-data helpers, because they read
 * mContext. saveObject and loadObject keep lists as JSON strings under a key in the preferences.
 * The HTTP client sends the dot-free version name and the channel name read from manifest
 * meta-data as common headers, plus a user agent built from the version name and the Android
 * release. Subclasses must implement onInvalid.
 */
package cn.nortedex.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.param.HttpMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建自定义的application
 *
 */
public abstract class PFApplication extends Application {
	/**
	 * Computed once per instance at construction; the trailing slash lets callers append a file
	 * name directly.
	 */
	public final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/nortedex/";
	// 共享首选项
	private SharedPreferences sharedPreferences;

	public final char MULTIPLE_SIGN = '×';
	
	// 当前Application对象
	protected static PFApplication mContext;
	
	/**
	 * 渠道名
	 */
	protected String channelName;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance, getAppContext and the package lookups that go through mContext
		// work from here on; before onCreate they see null.
		mContext = this;
		// Null when the manifest has no such meta-data entry; the value is later sent as the
		// channel header.
		channelName = getAppMetaData(this, "UMENG_CHANNEL");

		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("nortedex.share",
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * 获取首选项
	 * 
	 * @return
	 */
	public SharedPreferences getSharePreferences() {
		// Falls back to a fresh lookup of the same file when called before onCreate has filled the
		// field.
		return sharedPreferences != null ? sharedPreferences
				: getSharedPreferences("nortedex.share", Context.MODE_PRIVATE);
	}

	/**
	 * 将对象转换成字符串存储
	 * 
	 * @param sharedKey
	 * @param list
	 */
	public void saveObject(String sharedKey, List list) {
		// A null list is stored as "[]", so a later loadObject yields an empty list for that key.
		String json = list == null ? "[]" : JSON.toJSONString(list);
		getSharePreferences()
				.edit()
				.putString(sharedKey, json).commit();
	}

	/**
	 * 通过key获取JSON字符串, 用到了fastjson包
	 * 
	 * @param key
	 * @param clazz
	 *            泛型.class
	 * @return
	 */
	public <T> List<T> loadObject(String key, Class<T> clazz) {
		// A missing key also defaults to "[]", giving an empty list; clazz decides the element
		// type of each parsed entry.
		String json = getSharePreferences().getString(key, "[]");
		return JSON.parseArray(json, clazz);
	}
	
	public static  PFApplication getInstance() {
        // Returns null until onCreate has run.
        return mContext;
    }

	/**
	 * 获取LiteHttp实例，未初始化时先进行初始化
	 * 
	 * @return return LiteHttp instance.
	 */
	public LiteHttp getHttpClient() {
		// liteHttp is static, so the first call builds the client and every later caller shares
		// that same instance and its global settings.
		if (liteHttp == null) 
			initLiteHttp();
			
		return liteHttp;
	}
	protected static LiteHttp liteHttp;
	/**
	 * 初始化LiteHttp(litehttp)，ApacheHttpClient实现
	 * <p>
	 * NOTE: 参数会影响全局的网络请求，因此设置后除非无用，不要随意再修改
	 */
	
	private void initLiteHttp() {
		if (liteHttp == null) {
			// Headers added to every request; for version "1.2.3" the version header is "123".
			List<NameValuePair> commonHeaders = new ArrayList<NameValuePair>();
			commonHeaders.add(new NameValuePair("PF-App-Version",
					getVersionNameWithoutPoints()));
			commonHeaders.add(new NameValuePair("PF-Channel-Name",
					getChannelName()));
			// Every request defaults to POST, and both timeout values are 10000 ms.
			HttpConfig config = new HttpConfig(this)
			// 是否调试
					.setDebugged(true)
					// 是否检查网络
					.setDetectNetwork(true)
					// 是否采集统计信息
					.setDoStatistics(true)
					// User-Agent
					.setUserAgent(getUserAgentString())
					// 全局的请求 Header 定义。
					.setCommonHeaders(commonHeaders)
					// 全局默认Http请求方式
					.setDefaultHttpMethod(HttpMethods.Post)
					// 链接超时
					.setTimeOut(10000, 10000);
			// 新建LiteHttp实例
			liteHttp = LiteHttp.newApacheHttpClient(config);
		}
	}
	
	public String getLocalVersionName() {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo;
		// Stays "" when the package lookup throws, so callers get an empty string in that case.
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getVersionNameWithoutPoints() {
		String version = getLocalVersionName();
		if (version.contains(".")) {
			// The dot is escaped because replaceAll takes a regex; "2.10.1" becomes "2101".
			version = version.replaceAll("\\.", "");
		}
		return version;
	}

	/**
	 * 获取当前机型Android版本号
	 * 
	 * @return
	 */
	private String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取User-Agent字符串
	 * 
	 * @return
	 */
	public String getUserAgentString() {
		// For version "1.2.3" on Android 6.0 this gives "NorteDex/1.2.3(android; android 6.0;
		// Scale/2.00)".
		final String pattern = "NorteDex/%s(android; android %s; Scale/2.00)";
		// Reads the version name and the release on each call rather than caching them.
		String userAgent = String.format(pattern, getLocalVersionName(),
				getSystemVersion());
		return userAgent;
	}

	public Context getAppContext() {
		return mContext;
	}

    abstract public void onInvalid();

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public int getLocalVersionCode() {
		// Stays 1 when the package lookup fails.
		int version = 1;
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取渠道名
	 * 
	 * @return
	 */
	public String getChannelName() {
		return channelName;
	}

	/**
	 * 获取当前定位城市 code
	 * @return
	 */
	public String getChosenCityCode(){
		// Returns an empty string here; subclasses can override it to supply a city code.
		return "";
	}
	
	/**
	 * 获取AndroidManifest.xml中配置的meta-data信息
	 * 
	 * @param ctx
	 * @param key
	 * @return meta-data中key对应的值
	 */
	public String getAppMetaData(Context ctx, String key) {
		String channelName = null;
		// Returns null when ctx is null, when key is empty, when there is no meta-data bundle,
		// when the key is absent, or when the lookup throws.
		if (ctx != null && !TextUtils.isEmpty(key)) {
			try {
				PackageManager packageManager = ctx.getPackageManager();
				if (null != packageManager) {
					ApplicationInfo applicationInfo = packageManager
							.getApplicationInfo(ctx.getPackageName(),
									PackageManager.GET_META_DATA);
					if (applicationInfo != null) {
						if (applicationInfo.metaData != null) {
							channelName = applicationInfo.metaData
									.getString(key);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return channelName;
	}
	
}
