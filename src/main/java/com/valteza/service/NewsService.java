/*
 * Declares news reads: a title-bar tree under a parent id, paged documents per title bar, paged
 * notices by type, and one notice's detail.
 */
package com.valteza.service;

import com.valteza.api.bean.news.NoticeDetailResult;
import com.valteza.api.bean.news.NoticeListResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;

public interface NewsService {

    public TitleBarResult getNewsTree(int parentId);

    public TitleBarItemListResult getNewsDocumentById(int titleBarId, int pageNo, int pageSize);

    public NoticeListResult getNoticeList(int noticeType, int pageNo, int pageSize);

    public NoticeDetailResult getNoticeDetail(int noticeId);

}
