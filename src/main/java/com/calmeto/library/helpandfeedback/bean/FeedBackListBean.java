package com.calmeto.library.helpandfeedback.bean;

import java.util.List;

/**
 * Reply of question/list: the user's questions, newest first.
 */
public class FeedBackListBean {
    public int err;
    public String desc;
    /**
     * The questions themselves, with no total across pages as the document replies have.
     */
    public List<FeedBackBean> dat;
}
