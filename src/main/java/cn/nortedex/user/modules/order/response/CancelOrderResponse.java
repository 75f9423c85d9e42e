/*
 * Reply to an order cancellation, carrying the updated Order in data.
 */
package cn.nortedex.user.modules.order.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Order;

public class CancelOrderResponse extends BaseResponse {
	public Order data;	
}
