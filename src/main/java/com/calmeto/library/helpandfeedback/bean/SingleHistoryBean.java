package com.calmeto.library.helpandfeedback.bean;

import java.util.List;

/**
 * Reply of question/detail: the question and its thread.
 */
public class SingleHistoryBean {
    public int err;
    public String desc;
    public DatBean dat;

    public static class DatBean {
        public FeedBackBean question;
        /**
         * The thread's messages, beside the question itself.
         */
        public List<ReplyListBean> replyList;
    }
}
