/*
 * Defines the tags that label user actions: string tags grouped by screen area (home, books,
 * courseware, evaluation, news, community, personal center), and three int codes for app lifecycle
 * events. Each string value equals its constant name, except COMMUNITY_at_ME, whose value is
 * COMMUNITY_@_ME.
 */
package com.valteza.dao.bean.user;

/**
 * Every member is a static final constant, so the class is used only through its fields.
 */
public class BehaverConstans {
	/**
	 * Home screen tags, one for each top-level section.
	 */
	public static final String MAIN_BOOKS = "MAIN_BOOKS";// 首页选择图书
	public static final String MAIN_COURSEWARE = "MAIN_COURSEWARE";// 首页选择课件
	public static final String MAIN_EVALUATING = "MAIN_EVALUATING";// 首页选择测评
	public static final String MAIN_COMMUNITY = "MAIN_COMMUNITY";// 首页选择社区
	public static final String MAIN_NEWS = "MAIN_NEWS";// 首页选择资讯
	
	/**
	 * Book tags cover the choice and category pages first, then the actions taken on a single
	 * book.
	 */
	public static final String BOOKS_CHOICE = "BOOKS_CHOICE";// 图书精选
	public static final String BOOKS_CLASSIFY = "BOOKS_CLASSIFY";// 图书分类

	public static final String BOOKS_DETAILS = "BOOKS_DETAILS";//图书详情
	public static final String BOOKS_SEARCH = "BOOKS_SEARCH";// 图书搜索
	public static final String BOOKS_COLLECT = "BOOKS_COLLECT";// 图书收藏
	public static final String BOOKS_DOWNLOAD = "BOOKS_DOWNLOAD";// 图书下载
	public static final String BOOKS_READ = "BOOKS_READ";// 图书阅读
	public static final String BOOKS_I_WANT_TO_EVALUATE = "BOOKS_I_WANT_TO_EVALUATE";// 图书我要评价
	public static final String BOOKS_INTRODUCE = "BOOKS_INTRODUCE";// 图书简介
	public static final String BOOKS_USER_EVALUATION = "BOOKS_USER_EVALUATION";// 图书用户评价
	public static final String BOOKS_DIGG = "BOOKS_DIGG";// 图书点赞

	/**
	 * Courseware tags mostly mirror the book tags, with watching in place of reading.
	 */
	public static final String COURSEWARE_CHOICE = "COURSEWARE_CHOICE";// 课件精选
	public static final String COURSEWARE_CLASSIFY = "COURSEWARE_CLASSIFY";// 课件分类
	public static final String COURSEWARE_WATCH = "COURSEWARE_WATCH";// 课件观看
	public static final String COURSEWARE_COLLECT = "COURSEWARE_COLLECT";// 课件收藏
	public static final String COURSEWARE_I_WANT_TO_EVALUATE = "COURSEWARE_I_WANT_TO_EVALUATE";// 课件我要评价
	public static final String COURSEWARE_SEE_DESCRIBE = "COURSEWARE_SEE_DESCRIBE";// 查看课件简介
	/**
	 * Unlike its neighbours, this tag repeats the COURSEWARE prefix in both its name and its
	 * value, so any code matching on the string must use it exactly.
	 */
	public static final String COURSEWARE_COURSEWARE_SEE_USER_EVALUATION = "COURSEWARE_COURSEWARE_SEE_USER_EVALUATION";
	public static final String COURSEWARE_DIGG = "COURSEWARE_DIGG";// 课件点赞
	public static final String COURSEWARE_DOWNLOAD = "COURSEWARE_DOWNLOAD";// 课件下载
	
	/**
	 * Evaluation tags follow the path through a test: pick a category, open a paper, collect it,
	 * submit the answer sheet, view the analysis.
	 */
	public static final String EVALUATING_CLICK_CLASSIFY = "EVALUATING_CLICK_CLASSIFY";// 评测点击分类
	public static final String EVALUATING_CLICK_TEST_PAPER = "EVALUATING_CLICK_TEST_PAPER";// 评测点击测试卷
	public static final String EVALUATING_COLLECTING_PAPERS = "EVALUATING_COLLECTING_PAPERS";// 评测卷收藏
	public static final String EVALUATING_ANSWER_SHEETS = "EVALUATING_ANSWER_SHEETS";// 评测提交答题卡
	public static final String EVALUATING_VIEV_ANALYSIS = "EVALUATING_VIEV_ANALYSIS";// 评测查看解析
	
	public static final String NEWS_LOOK_OVER = "NEWS_LOOK_OVER";// 资讯查看
	
	/**
	 * Community tags cover the forum entry, posting, the two zones, and the personal lists.
	 */
	public static final String COMMUNITY_FORUM = "COMMUNITY_FORUM";// 社区访问
	public static final String COMMUNITY_POSTED = "COMMUNITY_POSTED";// 社区发帖
	public static final String COMMUNITY_SHARING_ZONE = "COMMUNITY_SHARING_ZONE";// 社区分享专区
	public static final String COMMUNITY_ASK_ZONE = "COMMUNITY_ASK_ZONE";// 社区提问专区
	/**
	 * The value has an @ where the name has "at", making this the one tag whose string differs
	 * from its identifier.
	 */
	public static final String COMMUNITY_at_ME = "COMMUNITY_@_ME";// 社区@ME
	public static final String COMMUNITY_MY_CARD = "COMMUNITY_MY_CARD";// 社区我的帖子
	public static final String COMMUNITY_MY_REPLY = "COMMUNITY_MY_REPLY";// 社区我的回复
	public static final String COMMUNITY_MY_COLLECT = "COMMUNITY_MY_COLLECT";// 社区我的收藏
	public static final String COMMUNITY_MY_FOCUS = "COMMUNITY_MY_FOCUS";// 社区我的关注
	
	/**
	 * Personal center tags cover the user's saved items, account actions and settings.
	 */
	public static final String UHOME_MY_BOOKS = "UHOME_MY_BOOKS";// 个人中心图书书柜
	public static final String UHOME_MY_COURSEWARE = "UHOME_MY_COURSEWARE";// 个人中心课件收藏
	public static final String UHOME_MY_EVALUATING = "UHOME_MY_EVALUATING";// 个人中心评测收藏
	public static final String UHOME_RECOMMENDED_AWARD = "UHOME_RECOMMENDED_AWARD";// 个人中心推荐有奖
	public static final String UHOME_FEEDBACK = "UHOME_FEEDBACK";// 个人中心意见反馈
	public static final String UHOME_LOOK_PUSH_MESSAGR = "UHOME_LOOK_PUSH_MESSAGR";// 个人中心查看推送消息
	public static final String UHOME_SETTING = "UHOME_SETTING";// 个人中心设置
	public static final String UHOME_USER_REGISTER = "UHOME_USER_REGISTER";// 个人中心用户注册
	public static final String UHOME_USER_LOGIN = "UHOME_USER_LOGIN";// 个人中心用户登录
	public static final String UHOME_GIFT_CONVERT = "UHOME_GIFT_CONVERT";// 个人中心积分兑换
	public static final String UHOME_LOG_OFF = "UHOME_LOG_OFF";// 个人中心退出登录
		/**
		 * Lifecycle codes are ints 0 to 2, a separate set from the string tags above.
		 */
		public static final int UPDATEAPP = 0;// 升级应用
		public static final int LUCHARAPP = 1;// 应用启动
		public static final int EXITAPP = 2;// 应用退出
		
}
