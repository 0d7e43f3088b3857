package com.valteza.service;

import com.valteza.api.bean.news.NoticeDetailResult;
import com.valteza.api.bean.news.NoticeListResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;

/**
 * News title tree, documents under a title bar, and notices.
 */
public interface NewsService {

    public TitleBarResult getNewsTree(int type);

    public TitleBarItemListResult getNewsDocumentById(int titleBarId, int index, int type);

    /**
     * Notices are paged by index and page size.
     */
    public NoticeListResult getNoticeList(int pageIndex, int type, int pageSize);

    public NoticeDetailResult getNoticeDetail(int pageIndex);

}
