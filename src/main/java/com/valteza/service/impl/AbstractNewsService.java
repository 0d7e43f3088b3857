/*
 * Forwards news and notice queries to the news API singleton, attaching the current user's token
 * taken from the inherited user service. Each method passes its arguments through unchanged, and
 * instances come only from newInstance, which returns the package-private _NewsService.
 */
package com.valteza.service.impl;

import android.content.Context;

import com.valteza.api.bean.news.NoticeDetailResult;
import com.valteza.api.bean.news.NoticeListResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;
import com.valteza.api.impl.AbstractNewsApi;
import com.valteza.service.NewsService;

public abstract class AbstractNewsService extends AbstractUserService._UserService implements NewsService {


    public AbstractNewsService(Context context) {
        super(context);
    }

    public static AbstractNewsService newInstance(Context context) {
        return new _NewsService(context);
    }

    static class _NewsService extends AbstractNewsService {


        public _NewsService(Context context) {
            super(context);
        }

        @Override
        public TitleBarResult getNewsTree(int parentId) {
            return AbstractNewsApi.getInstance().getNewsTree(parentId, getToken());
        }

        @Override
        public TitleBarItemListResult getNewsDocumentById(int titleBarId, int pageNo, int pageSize) {
            // pageNo and pageSize are passed on as given. Unlike the exam and user services, no
            // default page size is put in place of zero or negative values here.
            return AbstractNewsApi.getInstance().getNewsDocumentById(titleBarId, pageNo, pageSize, getToken());
        }

        @Override
        public NoticeListResult getNoticeList(int noticeType, int pageNo, int pageSize) {
            return AbstractNewsApi.getInstance().getNoticeList(noticeType, pageNo, pageSize, getToken());
        }

        @Override
        public NoticeDetailResult getNoticeDetail(int noticeResourceId) {
            return AbstractNewsApi.getInstance().getNoticeDetail(noticeResourceId, getToken());
        }


    }

}
