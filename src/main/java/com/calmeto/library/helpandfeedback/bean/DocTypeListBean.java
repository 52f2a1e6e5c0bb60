package com.calmeto.library.helpandfeedback.bean;

import java.util.List;

/**
 * Reply of documentType/listpage: one page of document types and their number in all.
 */
public class DocTypeListBean {
    public int err;
    public String desc;
    public DatBean dat;

    public static class DatBean {
        /**
         * Count of types across all pages; list holds only this page.
         */
        public int totalElements;
        public List<QuestionTypeBean> list;
    }
}
