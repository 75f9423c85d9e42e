/*
 * One label/value row of a card; OrderSingleView shows the name with a trailing colon.
 */
package cn.nortedex.user.modules.order.ui.detail.model;

public class OrderSingleModel {
    public String name;
    public String content;

    public OrderSingleModel(String name, String content) {
        this.name = name;
        this.content = content;
    }
}
