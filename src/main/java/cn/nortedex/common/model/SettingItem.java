/*
 * Pairs a display name with an image resource id, both held in public mutable fields and set
 * together by the constructor.
 */
package cn.nortedex.common.model;

/**
 * 标题-图标实体
 */
public class SettingItem {
    public String name;
    public int imgResource;

    public SettingItem(String name,int imgResource){
        this.name = name;
        this.imgResource = imgResource;
    }
}
