/*
 * Response for creating a receiver record; its data entity returns the record's sid, the owning
 * user sid, the region fields, the address and the receiver's name and cellphone.
 */
package cn.nortedex.user.modules.mine.response;

import cn.nortedex.common.http.BaseResponse;

public class CreateReceiverResponse extends BaseResponse {

	public DataEntity data;

	public static class DataEntity {
		public String userSid;
		public String title;
		public String sid;
		public String area;
		public String city;
		public String type;
		public String address;
		public String receiver;
		public String province;
		public String receiverCellphone;

	}
}
