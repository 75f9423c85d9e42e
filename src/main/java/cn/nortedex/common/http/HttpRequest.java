/*
 * Builds and sends one form-encoded GET or POST through the application's shared LiteHttp client,
 * and routes the reply to overridable callbacks. The caller chains addParameter calls, then calls
 * get or post. call adds a city-code header and the stored cookie and sends the request
 * asynchronously. On a reply it saves any Set-Cookie value, parses the body into BaseResponse and
 * dispatches on the code. LiteHttp's exception handler sorts transport failures into network-down
 * or error callbacks. For a request built from an Activity, callbacks are skipped once that
 * activity is finishing. recycle clears parameters and references after every reply, delivered or
 * not.
 */
package cn.nortedex.common.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.nortedex.common.PFApplication;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * HttpClient to Request Data from Remote Server
 * @use LiteHttp
 */
public class HttpRequest {
	
	/**
	 * Taken from the PFApplication; it stays null when no application can be resolved, and then
	 * get and post send nothing.
	 */
	private LiteHttp liteHttp;
	private StringRequest request;
	
	private Application mApplication;
	private Activity mActivity;
	
	/**
	 * True only when built with an Activity; only then can disableListener suppress callbacks.
	 */
	private boolean isActivityMode;

	private String url;
	private List<NameValuePair> data;
	/**
	 * When true, no Cookie header is sent, but Set-Cookie values in replies are still saved.
	 */
	private boolean ignoreCookie;

	/**
	 * for context, it may be application or activity
	 */
	public HttpRequest(Context context, String url) {
		dealContext(context);
		this.url = url;
		this.data = new ArrayList<NameValuePair>();
		this.initLiteHttp();
	}
	
	public HttpRequest(Context context, String url, boolean ignoreCookie) {
		this(context, url);
		this.ignoreCookie = ignoreCookie;
	}
	
	public HttpRequest addParameter(List<NameValuePair> data) {
		this.data.addAll(data);
		
		return this;
	}
	
	public HttpRequest addParameter(NameValuePair data) {
		this.data.add(data);
		
		return this;
	}
	
	public HttpRequest addParameter(String key, String value) {
		this.data.add(new NameValuePair(key, value));
		return this;
	}
	
	/**
	 * Adds one pair per value, so the key repeats: key ids with values 1 and 2 sends ids=1 and
	 * ids=2.
	 */
	public HttpRequest addParameter(String key, List<String> values) {
		for(int i=0; i<values.size(); i++) {
			this.data.add(new NameValuePair(key, values.get(i)));
		}
		return this;
	}
	
	private void initLiteHttp() {
		
		// liteHttp is still null here, so getPFApplication resolves the app from the stored
		// Application or from the Activity's application.
		PFApplication app	=	this.getPFApplication();
		if(app != null) {
			this.liteHttp = app.getHttpClient();
		}

	}
	
	private void dealContext(Context context) {
		// A null context, or one that is neither an Activity nor an Application, leaves both
		// fields null, so liteHttp stays null.
		if (context != null) {
			if (context instanceof Activity) {
				mActivity = (Activity) context;
				isActivityMode	=	true;
			} else if (context instanceof Application) {
				mApplication = (Application) context;
			}
		}
	}
	
	private PFApplication getPFApplication() {
		// Once liteHttp is set, the app comes from its context; every branch casts to
		// PFApplication.
		return liteHttp == null ? (mApplication != null ? (PFApplication) mApplication :
			(mActivity != null ? (PFApplication) mActivity.getApplication() : null)) : (PFApplication) liteHttp.getAppContext();
	}
	
	public void get() {
		this.call(HttpMethods.Get);
	}
	
	public void post() {
		this.call(HttpMethods.Post);
	}
	
	private void call(HttpMethods method) {
		if(this.liteHttp != null) {
			this.request = new StringRequest(this.url);
			PFApplication app	=	this.getPFApplication();
			if(app != null) {
				String chosenCityCode = app.getChosenCityCode();
				// The city header is sent only for a non-null, non-empty code.
				if(chosenCityCode != null && !"".equals(chosenCityCode)) {
					this.request.addHeader("PF-City-Code", chosenCityCode);
				}

                // Both headers are added only inside the app != null branch.
                if (!ignoreCookie) {
                    String cookie = new Cookie(liteHttp.getAppContext()).getCookie();
                    if (cookie != null && !cookie.isEmpty()) {
                        this.request.addHeader("Cookie", cookie);
                    }
                }
			}

			this.request.setMethod(method);
			this.request.setHttpBody(new UrlEncodedFormBody(this.data));
			this.request.setHttpListener(new HttpListener<String>() {
			  
				@Override
				public void onSuccess(String resultString,  Response<String> res) {

                    // Cookie saving, parsing and dispatch all run only while callbacks are
                    // allowed; recycle runs either way.
                    if (!disableListener()) {
                        HttpRequest.this.saveCookieFromHeaders(res.getHeaders());

                        BaseResponse resultObj = null;

                        try {
                            // If parsing throws, resultObj stays null and onNullResult runs once below.
                            resultObj = JSON.parseObject(resultString, BaseResponse.class);
                        } catch (Exception e) {
                        }

                        if (resultObj == null) {
                            onNullResult();
                        } else if (resultObj.isSuccess()) {
                            HttpRequest.this.onSuccess(resultString);
                        } else {
                            // Code 5001 goes to onInvalid and 5002 to onFrozen; any other
                            // non-success code goes to onFailed with the raw response text
                            // attached.
                            if ("5001".equals(resultObj.code)) {
                                onInvalid();
                            } else if("5002".equals(resultObj.code)) {
                                onFrozen(resultObj);
                            } else {
                                resultObj.responseStr = res.resToString();
                                onFailed(resultObj);
                            }
                        }
                    }
					HttpRequest.this.recycle();
				}

				@Override
				public void onFailure(HttpException e, Response<String> r) {
					if (!disableListener()) {
						// Network exceptions map to onNetworkDown; client and server exceptions
						// both map to onError.
						HttpExceptionHandler handler = new HttpExceptionHandler() {
							@Override
							protected void onNetException(HttpNetException e, NetException nte) {
								onNetworkDown();
							}

							@Override
							protected void onClientException(HttpClientException e, ClientException cte) {
								onError(e);
							}

							@Override
							protected void onServerException(HttpServerException e, ServerException ste, HttpStatus status) {
								onError(e);
							}
						};
						handler.handleException(e);
					}
					HttpRequest.this.recycle();

				}
			});

			this.liteHttp.executeAsync(request);
		}
	}

    /**
     * 从后台返回的HttpHeader 中解析cookie 字段信息，将其存到本地文件中
     * @param httpResponseHeader  返回的HttpHeader数据
     */
    private void saveCookieFromHeaders(NameValuePair[] httpResponseHeader) {
        // Each non-empty Set-Cookie value replaces the stored one, so with several such headers
        // the last is kept; a value equal to the stored one skips the write.
        for (NameValuePair header : httpResponseHeader) {
            if ("Set-Cookie".equals(header.getName())) {
                if (header.getValue() == null || header.getValue().isEmpty()) {
                    continue;
                }

                //save cookie in local file
                Cookie cookie = new Cookie(liteHttp.getAppContext());
                String current = cookie.getCookie();
                if(!current.equals(header.getValue())){
                    cookie.setCookie(header.getValue());
                }
            }
        }
    }
	/**
	 * Check activity is finishing or not
	 * avoid updating UI after activity recycle.
	 */
	private boolean disableListener() {
		// Requests built from an Application always deliver their callbacks.
		return (this.isActivityMode
			&& (mActivity == null || mActivity.isFinishing()));
	}

	/**
	 * Empty by default; subclasses override it to read the raw JSON body.
	 */
	protected void onSuccess(String resultObj) {
	}

	protected void onFailed(BaseResponse resultObj) {
		// The default failure callbacks show a toast through the client's application context.
		ToastUtil.showToast(this.liteHttp.getAppContext(), resultObj.message);
	}

	protected void onError(HttpException e) {
		ToastUtil.showToast(this.liteHttp.getAppContext(), "服务器开小差去了，程序猿知道吗？");
	}

	protected void onFrozen(BaseResponse resultObj) {
		ToastUtil.showToast(this.liteHttp.getAppContext(), resultObj.message);
	}

	protected void onInvalid() {
		((PFApplication) this.liteHttp.getAppContext()).onInvalid();
	}
	
	protected void onNetworkDown() {
		ToastUtil.showToast(this.liteHttp.getAppContext(), "暂无网络");
	}
	
	protected void onNullResult() {
		ToastUtil.showToast(this.liteHttp.getAppContext(), "网络异常，请稍后再试");
	}
	
	protected void recycle() {
		// liteHttp and url are kept; data becomes null, so addParameter cannot be used after a
		// reply.
		this.mApplication = null;
		this.mActivity = null;
		this.data = null;
		this.request = null;
	}

}
