/*
 * Data holder for a send-code reply: a status code, message and success flag plus a nested
 * verification code.
 */
package cn.nortedex.user.modules.login.model;

public class SendCodeModel {

    public String code;

    public DataEntity data;
    public String message;
    public boolean success;

    public static class DataEntity {

        public String verificationCode;
    }
}
