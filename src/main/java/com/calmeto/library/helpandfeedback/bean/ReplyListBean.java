package com.calmeto.library.helpandfeedback.bean;

/**
 * One message of a question's thread: replyType 0 from the staff handling it, 1 from the user.
 */
public class ReplyListBean {
    /**
     * 0 means the staff handling the question wrote it, 1 the user.
     */
    public int replyType;
    public String usr;
    public String content;
    public String createTime;
}
