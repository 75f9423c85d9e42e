/*
 * Holds the content and styling values for one settings row: background colour, an icon, a title,
 * a subtitle, right-side content, an arrow icon, a View reference and two free strings. Everything
 * except the three default colours has a plain getter and setter, so callers fill an instance
 * field by field and read it back later. The three text sizes start at 14, and the colour state
 * lists start as null. The default colours are separate ints that start as Color.GRAY.
 */
package cn.nortedex.common.model;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

public class SettingModel {
    //背景
    private int backgroundColor;

    //图标样式
    private int itemIcon;

    //标题相关
    private String title;
    /**
     * Starts at 14, as subTitleSize and contentSize do; no unit is applied or checked here, so the
     * reader decides how to interpret it.
     */
    private int titleSize = 14;
    /**
     * Null until setTitleColor is called; the int defaultTitleColor is kept apart from it and is
     * never changed by this setter.
     */
    private ColorStateList titleColor;
    private int titleNumber;
    private int titlePoint;
    private int arrowIcon;

    /**
     * There is no setter for this or for the other two default colours, so each stays Color.GRAY
     * for the life of the object.
     */
    private int defaultTitleColor = Color.GRAY;

    //副标题
    private String subTitle;
    private int subTitleSize = 14;
    private ColorStateList subTitleColor;

    private int defaultSubtitleColor = Color.GRAY;

    //右侧标题
    private String content;
    private int contentSize = 14;
    private ColorStateList contentColor;
    private int contentPoint;
    private int contentNumber;

    private int defaultContentColor = Color.GRAY;

    /**
     * Unlike the other fields, which hold values or resource ids, this keeps a reference to a live
     * View object.
     */
    private View slider;

    /**
     * Stored exactly as given; nothing in this class parses or checks action or data.
     */
    private String action;
    private String data;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public ColorStateList getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(ColorStateList titleColor) {
        this.titleColor = titleColor;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getSubTitleSize() {
        return subTitleSize;
    }

    public void setSubTitleSize(int subTitleSize) {
        this.subTitleSize = subTitleSize;
    }

    public ColorStateList getSubTitleColor() {
        return subTitleColor;
    }

    public void setSubTitleColor(ColorStateList subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    public int getTitlePoint() {
        return titlePoint;
    }

    public void setTitlePoint(int titlePoint) {
        this.titlePoint = titlePoint;
    }

    public int getTitleNumber() {
        return titleNumber;
    }

    public void setTitleNumber(int titleNumber) {
        this.titleNumber = titleNumber;
    }

    public int getArrowIcon() {
        return arrowIcon;
    }

    public void setArrowIcon(int arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ColorStateList getContentColor() {
        return contentColor;
    }

    public void setContentColor(ColorStateList contentColor) {
        this.contentColor = contentColor;
    }

    public int getContentPoint() {
        return contentPoint;
    }

    public void setContentPoint(int contentPoint) {
        this.contentPoint = contentPoint;
    }

    public int getContentNumber() {
        return contentNumber;
    }

    public void setContentNumber(int contentNumber) {
        this.contentNumber = contentNumber;
    }

    public View getSlider() {
        return slider;
    }

    public void setSlider(View slider) {
        this.slider = slider;
    }

    public int getDefaultTitleColor() {
        return defaultTitleColor;
    }

    public int getDefaultSubtitleColor() {
        return defaultSubtitleColor;
    }

    public int getDefaultContentColor() {
        return defaultContentColor;
    }

    public int getContentSize() {
        return contentSize;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
