package com.calmeto.library.helpandfeedback.bean;

import java.util.List;

/**
 * Reply of document/list: the documents of one type.
 */
public class DocAdvisoryListBean {
    /**
     * Filled by Gson; field names must match the reply's JSON keys.
     */
    public int err;
    public String desc;
    public List<DocChildBean> dat;
}
