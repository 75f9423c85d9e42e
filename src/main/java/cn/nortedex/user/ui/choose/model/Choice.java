/*
 * Holds one selectable option: its id, its label, a selection flag and attached objects.
 */
package cn.nortedex.user.ui.choose.model;

public class Choice {

    public String  sid;

    public String  showText;

    public boolean isSelected;

    public Object  tag;

    public Object  subTag;

    // 便于作为参数传递的对象 引用对象
    public Object  object;

    public Choice(){

    }

}
