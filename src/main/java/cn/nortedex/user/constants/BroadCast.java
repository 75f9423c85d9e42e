/*
 * Holds three string constants: one dotted receiver name and two lowercase message names.
 */
package cn.nortedex.user.constants;

public class BroadCast {

    public static final String PUSH_RECEIVER = "cn.nortedex.user.notification";
    public static final String MOVE_TO_ORDER = "move_to_order";
    public static final String WE_CHAT_PAY_SUCCESS = "we_chat_pay_success";
}
