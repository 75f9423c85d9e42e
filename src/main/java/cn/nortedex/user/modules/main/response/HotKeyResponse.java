/*
 * Response body carrying its payload in data as a list of plain strings.
 */
package cn.nortedex.user.modules.main.response;

import cn.nortedex.common.http.BaseResponse;

import java.util.List;

/**
 * Hot search keywords.
 */
public class HotKeyResponse extends BaseResponse {

    public List<String> data;
}
