/*
 * Plain holder for a name and an integer type code.
 */
package cn.nortedex.user.modules.main.model;

public class PopupModel {
    public String name;
    public int type;
}
