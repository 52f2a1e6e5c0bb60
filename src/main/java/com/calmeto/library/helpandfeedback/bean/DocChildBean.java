package com.calmeto.library.helpandfeedback.bean;

/**
 * A document of one type (document/list): its title and the address of its page.
 */
public class DocChildBean {
    public String title;
    /**
     * Address of the document's own page, as document/list sends it.
     */
    public String url;
}
