/*
 * Response body for an order request; its data carries only the new order's sid.
 */
package cn.nortedex.user.modules.appointment.response;

import cn.nortedex.common.http.BaseResponse;

public class OrderTicketResponse extends BaseResponse
{
	public DataEntity data;

	public static class DataEntity
	{
		public String orderSid;
	}
}
