/*
 * Response body for a phone change request, whose data entity carries a verification code string.
 */
package cn.nortedex.user.modules.mine.response;

import cn.nortedex.common.http.BaseResponse;

public class ChangePhoneResponse extends BaseResponse {

   public DataEntity data;

   public static class DataEntity {
      public String verificationCode;
   }
}
