/*
 * Plain mutable bean for one grid cell; CustomGridView hands each one to the host's IGridItem to
 * bind into a cell view.
 */
package cn.nortedex.user.ui.advertisement.model;

/**
 * 网格中的一个单元格：文字、图片地址和序号
 */
public class SingleItem {

    private int id;

    private String text;

    private String imgUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
