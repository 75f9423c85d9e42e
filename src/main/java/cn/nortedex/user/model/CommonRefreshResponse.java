/*
 * Extends BaseResponse with a public list named data, whose element type is the type parameter.
 */
package cn.nortedex.user.model;

import cn.nortedex.common.http.BaseResponse;

import java.util.List;

public class CommonRefreshResponse<T> extends BaseResponse {

    public List<T> data;
}
