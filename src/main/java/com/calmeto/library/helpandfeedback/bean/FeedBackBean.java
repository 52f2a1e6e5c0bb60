package com.calmeto.library.helpandfeedback.bean;

/**
 * A question the user sent: its short and full text, type (1-6, as the product types), time,
 * up to three pictures and a video.
 */
public class FeedBackBean {
    public int id;
    /**
     * Type code from 1 to 6, matching the product types.
     */
    public int questionType;
    public String simpleDesc;
    public String content;
    public String createTime;
    public String picUrl1;
    public String picUrl2;
    public String picUrl3;
    public String vedioUrl;
}
