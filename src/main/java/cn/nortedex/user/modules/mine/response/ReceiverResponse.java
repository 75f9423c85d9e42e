/*
 * Response whose data is a list of Address models, one entry per receiver record.
 */
package cn.nortedex.user.modules.mine.response;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.user.modules.main.model.Address;

import java.util.List;

public class ReceiverResponse extends BaseResponse {

	public List<Address> data;


}
