/*
 * Plain data holder pairing a review tag with star bounds.
 */
package cn.nortedex.user.modules.main.model;

/**
 * 评论标签实体类
 */
public class CommentTag {
    public String sid;
    public String tag;
    public int minStars;
    public int maxStars;
}
