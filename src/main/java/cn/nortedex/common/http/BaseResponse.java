/*
 * Common JSON reply envelope; a code of "2000" counts as success, and HttpRequest handles the
 * other codes.
 */
package cn.nortedex.common.http;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	
	public String	code;
	public String	message;

    public String	responseStr;
	
	public boolean isSuccess() {
		return "2000".equals(this.code);
	}

}
