package com.calmeto.library.helpandfeedback.bean;

import java.util.List;

/**
 * Reply of document/listpage: one page of the online manual and the number of its documents in all.
 */
public class DocOnlineListBean {
    public int err;
    public String desc;
    public DatBean dat;

    public static class DatBean {
        /**
         * Count of documents across all pages, not the size of list.
         */
        public int totalElements;
        public List<DocBean> list;
    }
}
