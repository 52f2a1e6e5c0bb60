/*
 * Subclasses implement only the list overload. The parsed reply's dat field is passed to it, so
 * subclasses never see err or desc.
 */
package com.calmeto.library.helpandfeedback.net;

import com.calmeto.library.helpandfeedback.bean.DocAdvisoryListBean;
import com.calmeto.library.helpandfeedback.bean.DocChildBean;

import java.util.List;

/**
 * Reply of document/list, handed on as its list of documents.
 */
public abstract class DocListCallback extends ServerJsonGenericsCallback<DocAdvisoryListBean> {

    public abstract void onServerRspSuccess(List<DocChildBean> docList);

    @Override
    public void onServerRspSuccess(DocAdvisoryListBean rsp) {
        onServerRspSuccess(rsp.dat);
    }
}
