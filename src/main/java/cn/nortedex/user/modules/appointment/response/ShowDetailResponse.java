/*
 * Response body carrying one Show as its data, plus an extra-data object that declares no fields.
 */
package cn.nortedex.user.modules.appointment.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Show;

public class ShowDetailResponse extends BaseResponse
{
	public Show data;
	public ExtraDataEntity extraData;

	public static class ExtraDataEntity
	{
	}
}
