package com.valteza.api;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.CommentResult;
import com.valteza.api.bean.resource.CoursewareCommentResult;
import com.valteza.api.bean.resource.CoursewareWatchHistoryResult;
import com.valteza.api.bean.resource.DownRecordListResult;
import com.valteza.api.bean.resource.DownloadPathListResult;
import com.valteza.api.bean.resource.DownloadPathResult;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.api.bean.resource.ResourceResult;

/**
 * Resource calls take user_id as an int, while the course and exam calls take String user ids.
 * getCategorys returns parent categories for id 0 and the children of that category for an id
 * above 0. The sort parameter picks the order, with 1 as default and 5 as descending by visit
 * count. comment needs a user id, while anonymousComment sends none. CommentResult and
 * CommentListResult here are the resource bean classes, distinct from the course ones of the same
 * names, so imports must not be swapped.
 */
public interface ResourceApi {

	/***
	 * 获取分类列表
	 * @param id 0获取父分类，大于0获取子分类
	 * @param currentPage 页码
	 * @param pageSize
	 * @param type 排序类型:1默认,24时间逆序 ;5-访问数逆序
	 * @return
	 */
	public CategoryListResult getCategorys(int id, int currentPage, int pageSize, int type);
	
	/**
	 * 按分类id获取资料列表
	 * @param categoryId
	 * @param currentPage
	 * @param pageSize 
	 * @param sort_time 排序类型:1默认,24时间逆序 ;5-访问数逆序
	 * @return
	 */
	public ResourceListResult getResources(int categoryId, int currentPage, int pageSize, int sort_time);

	/**
	 * 按分类id获取排序后的资料列表
	 * @param categoryId
	 * @param currentPage
	 * @param pageSize
	 * @param sort_time 排序类型
	 * @return
	 */
	public ResourceListResult getSortResources(int categoryId, int currentPage, int pageSize, int sort_time);

	/**
	 * 获取热门分类列表
	 * @param currentPage
	 * @param pageSize
	 * @param sort_time1默认,2时间逆序 ;5-访问数逆序
	 * @return
	 */
	public CategoryListResult getHotCategorys(int currentPage, int pageSize, int sort_time);
	/**
	 * 获取精选资料
	 * @param currentPage 页码
	 * @param pageSize
	 * @param fine_flag 0否,1是  --精选
	 * @param sort_time 排序类型:1默认,24时间逆序 ;5-访问数逆序
	 * @return
	 */
	public ResourceListResult getChoiceResources(int currentPage, int pageSize, int fine_flag,int sort_time);


	/**
	 * 获取热门资料
	 * @param currentPage 页码
	 * @param pageSize
	 * @param sort_time  排序类型:1默认,2时间逆序 ;5-访问数逆序
	 * @return
	 */
	public ResourceListResult getHotResources(int currentPage, int pageSize, int sort_time);

	
	/**
	 * 获取被收藏文档列表
	 * @param currentPage
	 * @param pageSize
	 * @param fine_flag
	 * @param user_id - 用户ID
	 * @return
	 */
	public ResourceListResult getCollects(int currentPage, int pageSize, int fine_flag, int user_id);
	
	/**
	 * * 搜索资料
	 * @param currentPage
	 * @param key 关键字
	 * @param pageSize
	 * @param categoryId
	 * @param type 类型 0简单搜索 1二次搜索
	 * @param sort_time1默认,2时间逆序 ;5-访问数逆序
	 * @return
	 */
	public ResourceListResult search(int currentPage, String key, int pageSize, int categoryId, int type,int sort_time);
	
	/**
	 * 获取资料内容
	 * @param docId
	 * @param user_id - 用户ID
	 * @return
	 */
	public ResourceResult getResource(int docId, int user_id);
	
	/**
	 * 获取所有下载路径
	 * @param docId
	 * @return
	 */
	public DownloadPathListResult getDownloadPaths(int docId, int user_id);
	
	/**
	 * 获取下载路径
	 * @param docId
	 * @param path_id
	 * @return
	 */
	public DownloadPathResult getDownloadPath(int docId,int path_id);
	
	
	/**
	 * 收藏资料
	 * @param doc_id -  资料ID
	 * @param user_id - 用户ID
	 * @return
	 */
	public Result collect(int doc_id, int user_id);
	
	/**
	 * 取消收藏资料
	 * @param doc_id -  资料ID
	 * @param user_id - 用户ID
	 * @return
	 */
	public Result cancelCollect(int doc_id, int user_id);
	
	/**
	 * 载入资料
	 * @param doc_id -  资料ID
	 * @param user_id - 用户ID
	 * @return
	 */
	public Result recordDown(int doc_id, int user_id);
	

	/**
	 * 获取课件观看历史
	 * @param currentPage
	 * @param pageSize
	 * @param user_id  用户id
	 * @return
	 */
	public CoursewareWatchHistoryResult getWatchHistory(int currentPage, int pageSize, int user_id);
	
	/**
	 * 获取课件评论
	 * @param course_id 课件id
	 * @param currentPage
	 * @param pageSize
	 * @return
	 */
	public CoursewareCommentResult getCoursewareCommentResult(int course_id, int currentPage, int pageSize);

	/**
	 * 获取资料评论
	 * @param doc_id 资料id
	 * @param currentPage
	 * @param pageSize
	 * @returns data:result==0成功
	 */
	public CommentListResult getComments(int doc_id, int currentPage, int pageSize);
	
	/**
	 * 下载记录
	 * @param currentPage 页码
	 * @param pageSize 每页记录数
	 * @param fine_fla  是否精选取1，非精选为0
	 * @param user_id
	 * @return
	 */
	public DownRecordListResult getDownRecord(int currentPage, int pageSize,int fine_fla, int user_id);
	
	
	/**
	 * 给资料添加评论
	 * @param doc_id 资料id
	 * @param user_id 用户id
	 * @param comment 评论内容
	 * @param star
	 * @return
	 */
	public CommentResult comment(int doc_id, int user_id, String comment, int star);

	
	/**
	 * 给资料添加匿名评论
	 * @param doc_id 资料id
	 * @param comment 评论内容
	 * @param star
	 * @return
	 */
	public CommentResult anonymousComment(int doc_id, String comment,int star);
	
	
}
