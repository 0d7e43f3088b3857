/*
 * Issues the news and notice calls of NewsApi through a static instance that the constructor
 * registers. Each method resolves a path against the shared host, adds variables to an HttpHelper
 * builder and has it GET and map the reply. Two methods adjust their arguments first: one replaces
 * small page sizes, and the other leaves out negative arguments.
 */
package com.valteza.api.impl;

import com.valteza.api.NewsApi;
import com.valteza.api.bean.news.NoticeDetailResult;
import com.valteza.api.bean.news.NoticeListResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;
import com.valteza.comm.net.HttpHelper;

public abstract class AbstractNewsApi extends AbstractApi implements NewsApi {

	private static NewsApi clientApi = null;

	protected AbstractNewsApi() {
		clientApi = this;
	}

	/**
	 * Returns the new object directly; its constructor has also stored it, so later calls get that
	 * same instance.
	 */
	public static NewsApi getInstance() {
		if (clientApi == null) {
			return new _NewsApi();
		}
		return clientApi;
	}

	/**
	 * Description: 实现类
	 */

	public static class _NewsApi extends AbstractNewsApi {

		public static final String URL_GETNEWSDOCUMENT = "/xmu/mobile/student/news/getNewsList.do";
		public static final String URL_PAGESIZE = "pageSize";
		public static final String URL_GETNEWSDOCUMENT_ID = "categoryId";
		public static final String URL_CURRENTPAGE = "currentPage";
		public static final String URL_TOKEN = "token";
		public static final String URL_USERID = "userId";

		public static final String URL_GETNEWSTREE = "/xmu/mobile/student/news/getNewsGroup.do";

		public static final int DEFAULT_PAGESIZE = 10;

		/**
		 * 根据新闻id获取新闻
		 *
		 * @param id
		 */

		@Override
		public NoticeDetailResult getNoticeDetail(int id, String token) {
			// Sends the id under the variable newsId, plus the token.
			return HttpHelper.getInstance().build(getFullUrl(URL_GET_NOTICE_DETAIL))
					.addVariable(URL_GET_NOTICE_DETAIL_ID, id)
					.addVariable(URL_TOKEN, token)
					.get(NoticeDetailResult.class);
		}

		/**
		 * Same path as URL_GETNEWSDOCUMENT; getNoticeList builds its request from these constants.
		 */
		public static final String URL_GET_NOTICE = "/xmu/mobile/student/news/getNewsList.do";
		public static final String URL_GET_NOTICE_ID = "categoryId";
		public static final String URL_GET_NOTICE_DETAIL = "/xmu/mobile/student/news/getNews.do";
		public static final String URL_GET_NOTICE_DETAIL_ID = "newsId";

		@Override
		public TitleBarResult getNewsTree(int parentId, String token) {
			return HttpHelper.getInstance().build(getFullUrl(URL_GETNEWSTREE))
					.addVariable(URL_TOKEN, token)
					.get(TitleBarResult.class);
		}

		@Override
		public TitleBarItemListResult getNewsDocumentById(int parentId, int currentPage, int pageSize, String token) {
			// A pageSize of 1 or less becomes 10, so 0 or 1 both request 10 items while 20 stays
			// 20.
			pageSize = (pageSize <= 1) ? DEFAULT_PAGESIZE : pageSize;
			return HttpHelper.getInstance().build(getFullUrl(URL_GETNEWSDOCUMENT))
					.addVariable(URL_GETNEWSDOCUMENT_ID, parentId)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_TOKEN, token)
					.get(TitleBarItemListResult.class);
		}
		
		/**
		 * 获取某一个分类的通知列表，小于0的参数不发送
		 *
		 * @param token
		 */
		
		@Override
		public NoticeListResult getNoticeList(int categoryId, int currentPage, int pageSize, String token) {
			HttpHelper.Builder builder = HttpHelper.getInstance().build(getFullUrl(URL_GET_NOTICE));
			// Each check uses > -1, so 0 is still sent; e.g. categoryId -1, currentPage 2,
			// pageSize 10 sends currentPage, pageSize and token only.
			if (categoryId > -1) {
				builder.addVariable(URL_GET_NOTICE_ID, categoryId);			
			}
			if (pageSize > -1) {
				builder.addVariable(URL_PAGESIZE, pageSize);
			}

			if (currentPage > -1) {
				builder.addVariable(URL_CURRENTPAGE, currentPage);
			}
			// The token is added whatever the other arguments are.
			builder.addVariable(URL_TOKEN, token);
			return builder.get(NoticeListResult.class);
		}

	}
}
