/*
 * Stores a single cookie string under the key PFHttpCookie in the private shared preferences file
 * nortedex.share. A read returns an empty string when nothing is stored, and clear writes that
 * empty string back.
 */
package cn.nortedex.common.http;

import android.content.Context;

public class Cookie {
	
	private Context context;
	
	public Cookie(Context context) {
		this.context = context;
	}
	
	public String getCookie() {
		return context.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE).getString("PFHttpCookie", "");
	}
	
	public void setCookie(String value) {
		// commit writes synchronously before returning.
		context.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE).edit().putString("PFHttpCookie", value).commit();
	}
	
	public void clear() {
		context.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE).edit().putString("PFHttpCookie", "").commit();
	}

}
