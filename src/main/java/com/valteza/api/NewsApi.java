package com.valteza.api;

import com.valteza.api.bean.news.NoticeDetailResult;
import com.valteza.api.bean.news.NoticeListResult;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarResult;

/**
 * getNewsDocumentById takes the id of a title picked from the getNewsTree result. getNoticeList's
 * newsType is limited to the listed codes.
 */
public interface NewsApi {
	/**
	 * 获取新闻搜索类型结果
	 * @param token
	 * @return
	 */
	public TitleBarResult getNewsTree(int parentId, String token);
	
	/**
	 * 根据搜索类型返回相应的文章
	 * @param typeId 被点击的title的id
	 * @param currentPage 页码
	 * @param pageSize
	 * @param token
	 * @return
	 */
	public TitleBarItemListResult getNewsDocumentById(int typeId,int currentPage,int pageSize,String token);
	
	/**
	 * 获取全校通知列表
	 * @param newsType 新闻类型 1 2 3 9 11 14 129
	 * @param currentPage
	 * @param pageSize
	 * @param token
	 * @return
	 */
	public NoticeListResult getNoticeList(int newsType, int currentPage, int pageSize,String token);
	
	/**
	 * 获取全校通知详情
	 * @param newsId
	 * @param token
	 * @return
	 */
	public NoticeDetailResult getNoticeDetail(int newsId,String token);
	
}
