/*
 * Turns each CourseApi call (courses, courseware, comments, offline work, thesis steps) into a
 * request to a server path and returns a typed result bean. One shared instance lives in a static
 * field that the constructor fills, and getInstance creates the nested _CourseApi the first time
 * to populate it. Most methods chain HttpHelper's builder: the path passed through getFullUrl,
 * then named variables, then get with the result class. Methods that upload files instead build a
 * UTF-8 multipart POST, run it on a fresh DefaultHttpClient and parse a 200 reply with Gson. Those
 * methods return null on any other status or on a caught I/O error.
 */
package com.valteza.api.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.valteza.api.CourseApi;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.course.ApplyDefenseResult;
import com.valteza.api.bean.course.ApplyPreDefenseResult;
import com.valteza.api.bean.course.CancleApplyDefenseResult;
import com.valteza.api.bean.course.CommentListResult;
import com.valteza.api.bean.course.CommentResult;
import com.valteza.api.bean.course.CommitDraftResult;
import com.valteza.api.bean.course.ConfirmFinalResult;
import com.valteza.api.bean.course.CourseDetailResult;
import com.valteza.api.bean.course.CourseListResult;
import com.valteza.api.bean.course.CoursewareListResult;
import com.valteza.api.bean.course.DefenseApplyInfoResult;
import com.valteza.api.bean.course.DefenseCancelInfoResult;
import com.valteza.api.bean.course.DefenseInfoResult;
import com.valteza.api.bean.course.DownHistoryListResult;
import com.valteza.api.bean.course.InfoConfirmResult;
import com.valteza.api.bean.course.OfflineWorkListResult;
import com.valteza.api.bean.course.OfflineWorkResult;
import com.valteza.api.bean.course.PostListResult;
import com.valteza.api.bean.course.StudyProgressResult;
import com.valteza.api.bean.course.SubmitOfflineWorkResult;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.api.bean.course.ThesisDraftInfoResult;
import com.valteza.api.bean.exam.ReviewListResult;
import com.valteza.comm.net.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Concrete behaviour lives in the nested _CourseApi. This class only holds the shared instance and
 * the way to reach it.
 */
public abstract class AbstractCourseApi extends AbstractApi implements CourseApi {

	/**
	 * Shared instance handed out by getInstance. The constructor writes it, so each construction
	 * of any subclass replaces the value held here.
	 */
	private static CourseApi clientApi = null;

	protected AbstractCourseApi() {
		// The constructor itself registers the instance, which is why getInstance can discard the
		// result of its own new expression.
		clientApi = this;
	}

	/**
	 * Lazily creates the implementation on first use and returns the stored instance on every
	 * later call. The null check and the constructor's assignment are not synchronized, so two
	 * threads calling at the same moment can each construct one, and the last write wins.
	 */
	public static CourseApi getInstance() {
		if (null == clientApi) {
			// The new object is not kept here: the inherited constructor has already stored it in
			// clientApi, and the next line reads that field.
			new _CourseApi();
		}
		return clientApi;
	}

	/**
	 * Implementation of every CourseApi method. Constants below hold the server paths and the
	 * request variable names shared by several methods.
	 */
	static class _CourseApi extends AbstractCourseApi {
		/**
		 * Server paths, each passed through getFullUrl before use. The thesis and offline-work
		 * paths are written inline in their methods instead.
		 */
		public final static String URL_GETCOURSELIST = "/xmu/mobile/student/course/getCourses.do";

		public final static String URL_GETCOURSEDETAIL = "/xmu/mobile/student/course/getCourseDetails.do";

		public final static String URL_GETCOURSEWARELIST = "/nec/mobile/student/course/getCoursewares";

		public final static String URL_GETCOMMENTLIST = "/xmu/mobile/student/course/getComments.do";

		public final static String URL_SUBMITCOMMENT = "/xmu/mobile/student/course/comment.do";

		public final static String URL_RECORDCOUSEWAREPLAY = "/nec/mobile/student/course/recordPlay";

		public final static String URL_RECORDCOUSEWAREDOWN = "/nec/mobile/student/course/recordDown";

		public final static String URL_GETDOWNLOADHISTORY = "/nec/mobile/student/person/getCoursewareDownHistory";

		public final static String URL_GETPLAYHISTORY = "/nec/mobile/student/person/getCoursewarePlayHistory";
		
		public final static String URL_GETSTUDYPROGRESS = "/xmu/mobile/student/person/getStuLearningScore.do";

		/**
		 * Variable names reused across the simple requests. Changing one changes every request
		 * that sends it.
		 */
		public final static String URL_USERID = "userId";

		public final static String URL_TOKEN = "token";

		public final static String URL_CURRENTPAGE = "currentPage";

		public final static String URL_PAGESIZE = "pageSize";

		public final static String URL_COURSEID = "courseId";

		public final static String URL_COURSEWAREID = "coursewareId";

		/**
		 * Play and download records and comment submission use the dotted variable names below
		 * rather than the plain userId and courseId names.
		 */
		public final static String URL_RECORDCOUSEWAREPLAY_USERID = "coursewarePlayRecord.user.id";

		public final static String URL_RECORDCOUSEWAREPLAY_COURSEWAREID = "coursewarePlayRecord.courseware.id";

		public final static String URL_RECORDCOUSEWAREPLAY_START = "coursewarePlayRecord.startTime";

		public final static String URL_RECORDCOUSEWAREPLAY_END = "coursewarePlayRecord.endTime";

		public final static String URL_RECORDCOUSEWAREDOWN_USERID = "coursewareDownloadRecord.user.id";

		public final static String URL_RECORDCOUSEWAREDOWN_COURSEWAREID = "coursewareDownloadRecord.courseware.id";

		public final static String URL_SUBMITCOMMENT_USERID = "courseEvaluate.evaluatorId";

		public final static String URL_SUBMITCOMMENT_COURSEWAREID = "courseEvaluate.courseId";

		public final static String URL_SUBMITCOMMENT_CONTENT = "courseEvaluate.content";

		public final static String URL_SUBMITCOMMENT_STAR = "courseEvaluate.score";

		@Override
		public CourseListResult getCourseListResult(int userId, String token,
				int currentPage, int pageSize) {
			// Pages through the user's courses. currentPage and pageSize are forwarded unchanged,
			// so the paging range and base are whatever the server expects.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETCOURSELIST))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.get(CourseListResult.class);
		}

		@Override
		public StudyProgressResult getStudyProgress(int userId, String token){
			// Sends only the user and token; no course is chosen, so the result covers the user's
			// progress as the server reports it.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETSTUDYPROGRESS))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(StudyProgressResult.class);
		}
		
		@Override
		public CourseDetailResult getCourseDetailResult(int userId,
				String token, int courseId) {
			// Same pattern as the course list, with the single courseId added to pick one course.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETCOURSEDETAIL))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_COURSEID, courseId)
					.get(CourseDetailResult.class);
		}

		@Override
		public CoursewareListResult getCoursewareListResult(int courseId,
				String token, int currentPage, int pageSize) {
			// Keyed by course rather than user: the user id is not sent, only the token.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETCOURSEWARELIST))
					.addVariable(URL_COURSEID, courseId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.get(CoursewareListResult.class);
		}

		@Override
		public CommentListResult getCommentListResult(int userId,
				String token, int currentPage, int pageSize, int courseId) {
			// Comments are paged per course. This request sends both the user id and the course id
			// alongside paging.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETCOMMENTLIST))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_COURSEID, courseId)
					.get(CommentListResult.class);
		}

		@Override
		public CommentResult submitComment(int userId, String token,
				int courseId, String content, int rating) {

			// Starts from the raw text so that, if encoding fails, the unencoded content is still
			// sent instead of null.
			String con = content;
			try {
				// Encodes the comment text before it reaches the builder, so for example "a b&c"
				// is sent as "a+b%26c". Java always supports UTF-8, so the catch branch is not
				// expected to run.
				con = URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The course id goes under the courseEvaluate.courseId name held in
			// URL_SUBMITCOMMENT_COURSEWAREID, and rating under the score name. The value range of
			// rating is not checked here.
			return HttpHelper.getInstance().build(getFullUrl(URL_SUBMITCOMMENT))
					.addVariable(URL_SUBMITCOMMENT_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_SUBMITCOMMENT_COURSEWAREID, courseId)
					.addVariable(URL_SUBMITCOMMENT_CONTENT, con)
					.addVariable(URL_SUBMITCOMMENT_STAR, rating)
					.get(CommentResult.class);
		}

		@Override
		public CommentResult recordCoursewarePlay(int userId, String token,
				int coursewareId, String starttime, String endtime) {
			// Start and end times are passed as the caller's strings with no format check. This is
			// the only request in the class that passes false to UseCache and cache before get.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_RECORDCOUSEWAREPLAY))
					.addVariable(URL_RECORDCOUSEWAREPLAY_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_RECORDCOUSEWAREPLAY_COURSEWAREID,
							coursewareId)
					.addVariable(URL_RECORDCOUSEWAREPLAY_START, starttime)
					.addVariable(URL_RECORDCOUSEWAREPLAY_END, endtime)
					.UseCache(false).cache(false).get(CommentResult.class);
		}

		@Override
		public CommentResult recordCoursewareDownload(int userId, String token,
				int coursewareId) {
			// Records one download of a courseware item. Only the user, token and courseware id
			// are sent, with no timestamps.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_RECORDCOUSEWAREDOWN))
					.addVariable(URL_RECORDCOUSEWAREDOWN_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_RECORDCOUSEWAREDOWN_COURSEWAREID,
							coursewareId).get(CommentResult.class);
		}

		@Override
		public DownHistoryListResult getHistoryList(int userId, String token,
				int currentPage, int pageSize) {
			// Reads the download history through URL_GETDOWNLOADHISTORY. It shares the result type
			// DownHistoryListResult with the play history below; only the path differs.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETDOWNLOADHISTORY))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.get(DownHistoryListResult.class);
		}

		@Override
		public DownHistoryListResult getCoursewarePlayHistory(int userId,
				String token, int currentPage, int pageSize) {
			// Same paging variables and result class as the download history, but sent to the
			// play-history path.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETPLAYHISTORY))
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.get(DownHistoryListResult.class);
		}

		@Override
		public ReviewListResult getReviews(int courseId, int currentPage,
				int pageSize, int userId, String token) {
			// Review questions for one course, paged. The argument order here (course, paging,
			// user, token) differs from the course list methods, so callers must match it.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/student/reviewQuestion/getReviewQuestion.do"))
					.addVariable(URL_COURSEID, courseId)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(ReviewListResult.class);
		}

		@Override
		public OfflineWorkListResult getOfflineWorks(int courseId,
				int currentPage, int pageSize, int userId, String token) {
			// Lists offline assignments for a course with the same variables and order as
			// getReviews.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/student/offlineWork/findOfflineWorkList.do"))
					.addVariable(URL_COURSEID, courseId)
					.addVariable(URL_CURRENTPAGE, currentPage)
					.addVariable(URL_PAGESIZE, pageSize)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(OfflineWorkListResult.class);
		}

		@Override
		public OfflineWorkResult getOfflineWork(int offlineWorkId, int userId,
				String token) {
			// Fetches a single assignment by its id, sent under the literal name offlineWorkId.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/student/offlineWork/getOfflineWork.do"))
					.addVariable("offlineWorkId", offlineWorkId)
					.addVariable(URL_USERID, userId)
					.addVariable(URL_TOKEN, token)
					.get(OfflineWorkResult.class);
		}

		@Override
		public SubmitOfflineWorkResult submitOfflineWork(int offlineWorkId,
				String[] file, int userId, String token) {

			// Stays null unless a 200 reply is parsed, so a null return covers non-200 replies,
			// protocol errors and I/O errors alike.
			SubmitOfflineWorkResult sowr = null;
			try {
				// UTF-8 is given to the entity so that part headers such as file names are written
				// in that charset. With a null boundary, httpmime generates one itself.
				Charset charset = Charset.forName("UTF-8");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);

				// A null array or an empty one uploads no files. Each path adds another part under
				// the same name studentFile, so three paths give three studentFile parts in array
				// order.
				if (file != null) {
					for (String str : file) {
						// FileBody reads the file only when the request is written, so a missing
						// or unreadable path surfaces as an IOException from execute and ends in a
						// null result.
						entity.addPart("studentFile",
								new FileBody(new File(str)));
					}
				}

				// The id, user and token parts use StringBody without an explicit charset, unlike
				// the text parts in the thesis methods.
				entity.addPart("offlineWorkId",
						new StringBody(String.valueOf(offlineWorkId)));

				entity.addPart(URL_USERID, new StringBody(
						String.valueOf(userId)));

				entity.addPart(URL_TOKEN, new StringBody(
						token));

				HttpPost httpPost = new HttpPost(
						getFullUrl("/xmu/mobile/student/offlineWork/submitOfflineWork.do"));
				httpPost.setEntity(entity);
				// A new client is created per call and execute blocks the calling thread until the
				// reply arrives, so callers must not run this where blocking is not allowed.
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				// Only status 200 is parsed; any other code, redirects included, is logged with
				// its body and leaves the result null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultStr = EntityUtils.toString(response
							.getEntity());
					Log.d("submitOfflineWork", "result=" + resultStr);
					// A body that is not valid JSON for this class makes Gson throw its unchecked
					// JsonSyntaxException, which none of the catch blocks below handle, so it
					// reaches the caller.
					sowr = new Gson().fromJson(resultStr,
							SubmitOfflineWorkResult.class);
				} else {
					Log.d("submitOfflineWork",
							"httpResponse.getStatusLine().getStatusCode()="
									+ response.getStatusLine().getStatusCode());
					// Reading the body here consumes the entity. It is only for the log and is not
					// returned.
					Log.d("submitOfflineWork",
							"EntityUtils.toString(httpResponse.getEntity())="
									+ EntityUtils.toString(response.getEntity()));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null signals failure to the caller; there is no error object or status code.
			return sowr;
		}

		// 论文选题---------->

		@Override
		public ThesisAllInfoResult findThesisAllInfo(final String username,
				final String token) {

			// Thesis requests identify the student by username string rather than the numeric
			// userId used by the course methods.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/findThesisAllInfo.do"))
					.addVariable("username", username)
					.addVariable(URL_TOKEN, token)
					.get(ThesisAllInfoResult.class);
		}

		@Override
		public ThesisDraftInfoResult findThesisDraftInfo(final String username,
				final String courseBatchName, final String token) {

			// Draft info is scoped by courseBatchName in addition to the username. Every thesis
			// request after this one sends that same pair plus the token.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/findThesisDraftInfo.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(ThesisDraftInfoResult.class);
		}

		@Override
		public InfoConfirmResult infoConfirm(final String username,
				final String courseBatchName, final String token) {

			// Same username, batch and token variables as the draft info request, sent to the
			// confirmation path.
			return HttpHelper.getInstance().build(getFullUrl("/xmu/mobile/thesis/infoConfirm.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(InfoConfirmResult.class);
		}

		@Override
		public ApplyPreDefenseResult applyPreDefense(final String username,
				final String courseBatchName, final int preApply,
				final String token) {

			// preApply is forwarded as an int without validation; what its values mean is up to
			// the server.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/applyPreDefense.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName)
					.addVariable("preApply", preApply)
					.addVariable(URL_TOKEN, token)
					.get(ApplyPreDefenseResult.class);
		}

		@Override
		public CommitDraftResult commitDraft(final String username,
				final String courseBatchName, final String version, final String title,
				final int oriOutlineId, final String outline,
				final int oriDraftId, final String draft,final String summary, final String token) {

			// Like submitOfflineWork, stays null unless a 200 reply is parsed with Gson.
			CommitDraftResult result = null;

			try {
				Charset charset = Charset.forName("UTF-8");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);

				// Username, batch, version and title always go as UTF-8 text parts, so a null in
				// any of them fails while building the entity, before any request is sent.
				entity.addPart("username", new StringBody(
						username, charset));
				entity.addPart("courseBatchName",
						new StringBody(courseBatchName, charset));

				entity.addPart("version", new StringBody(version,
						charset));

				entity.addPart("title", new StringBody(title,
						charset));
						
				// -1 means no original outline/draft id is sent
				if (-1 != oriOutlineId) {
					// Only ids other than -1 are sent, so an id of 0 is still included as "0".
					entity.addPart("oriOutlineId",
							new StringBody(String.valueOf(oriOutlineId)));
				}

				if (-1 != oriDraftId) {
					entity.addPart("oriDraftId", new StringBody(
							String.valueOf(oriDraftId)));
				}
				
				// A null summary omits the part entirely, while an empty string sends an empty
				// part.
				if (null != summary) {
					entity.addPart("summary",
							new StringBody(summary, charset));
				}

				entity.addPart(URL_TOKEN, new StringBody(token));

				// Outline and draft are file paths. Each is attached only when non-null, so the
				// request can carry neither, one or both files.
				if (null != outline) {
					entity.addPart("outline",
							new FileBody(new File(outline)));
				}

				if (null != draft) {
					entity.addPart("draft", new FileBody(
							new File(draft)));
				}

				// Posted as multipart rather than through HttpHelper because it carries file
				// parts.
				HttpPost httpPost = new HttpPost(getFullUrl("/xmu/mobile/thesis/commitDraft.do"));
				httpPost.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				// Only a 200 reply is decoded. Other statuses log the code and body and return
				// null, the same as in the other upload methods.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultStr = EntityUtils.toString(response
							.getEntity());
					Log.d("AbstractCourseApi", "result=" + resultStr);
					result = new Gson().fromJson(resultStr,
							CommitDraftResult.class);
				} else {
					Log.d("AbstractCourseApi",
							"httpResponse.getStatusLine().getStatusCode()="
									+ response.getStatusLine().getStatusCode());
					Log.d("AbstractCourseApi",
							"EntityUtils.toString(httpResponse.getEntity())="
									+ EntityUtils.toString(response.getEntity()));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public DefenseApplyInfoResult getDefenseApplyInfo(
				final String username, final String courseBatchName,
				final String token) {

			// Fetches the defence application info with the shared username, batch and token
			// variables.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/getDefenseApplyInfo.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(DefenseApplyInfoResult.class);
		}

		@Override
		public ApplyDefenseResult applyDefense(final String username,
				final String courseBatchName, final String draft,
				final String repetitionReport, final String repetitionRate,
				final String token) {

			// Null unless the server answers 200 with a body Gson can map to ApplyDefenseResult.
			ApplyDefenseResult result = null;

			try {
				Charset charset = Charset.forName("UTF-8");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);

				entity.addPart("username", new StringBody(
						username, charset));
				entity.addPart("courseBatchName",
						new StringBody(courseBatchName, charset));

				// The draft and the repetition report are independent optional files; a null path
				// omits only that part.
				if (null != draft) {
					entity.addPart("draft", new FileBody(
							new File(draft)));
				}

				if (null != repetitionReport) {
					entity.addPart("repetitionReport",
							new FileBody(new File(repetitionReport)));
				}

				// repetitionRate is sent as text in every case, so it must not be null even when
				// no report file is attached.
				entity.addPart("repetitionRate",
						new StringBody(repetitionRate, charset));

				// The token part is added last, after the file parts, using the platform default
				// charset.
				entity.addPart(URL_TOKEN, new StringBody(token));

				// Posts to the defence application path and decodes only a 200 reply.
				HttpPost httpPost = new HttpPost(getFullUrl("/xmu/mobile/thesis/applyDefense.do"));
				httpPost.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultStr = EntityUtils.toString(response
							.getEntity());
					Log.d("AbstractCourseApi", "result=" + resultStr);
					result = new Gson().fromJson(resultStr,
							ApplyDefenseResult.class);
				} else {
					Log.d("AbstractCourseApi",
							"httpResponse.getStatusLine().getStatusCode()="
									+ response.getStatusLine().getStatusCode());
					Log.d("AbstractCourseApi",
							"EntityUtils.toString(httpResponse.getEntity())="
									+ EntityUtils.toString(response.getEntity()));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public DefenseCancelInfoResult getDefenseCancelInfo(
				final String username, final String courseBatchName,
				final String token) {

			// Reads what the server reports about cancelling a defence application for this batch,
			// using the same three variables.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/getDefenseCancelInfo.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(DefenseCancelInfoResult.class);
		}

		@Override
		public CancleApplyDefenseResult cancleApplyDefense(
				final String username, final String courseBatchName,
				final String token) {

			// Sends the cancel request with the same three variables as getDefenseCancelInfo; it
			// carries no reason or id of its own.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/cancleApplyDefense.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(CancleApplyDefenseResult.class);
		}

		@Override
		public DefenseInfoResult getDefenseInfo(final String username,
				final String courseBatchName, final String token) {

			// Fetches defence details for the user and batch with the shared three variables.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/getDefenseInfo.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(DefenseInfoResult.class);
		}

		@Override
		public ConfirmFinalResult confirmFinal(final String username,
				final String courseBatchName, final String token) {

			// Confirms the final thesis step for the user and batch with the same three variables;
			// no file or text is attached.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/confirmFinal.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(ConfirmFinalResult.class);
		}

		@Override
		public PostListResult findThesisPostInfo(final String username,
				final String courseBatchName, final String token) {

			// Lists thesis discussion posts for the user and batch, decoded into a PostListResult.
			return HttpHelper.getInstance()
					.build(getFullUrl("/xmu/mobile/thesis/findThesisPostInfo.do"))
					.addVariable("username", username)
					.addVariable("courseBatchName",
							courseBatchName).addVariable(URL_TOKEN, token)
					.get(PostListResult.class);
		}

		@Override
		public Result submitThesisPost(final String username,
				final String courseBatchName, final String content,
				final String draft, final String token) {

			// Decoded into the base Result type, since posting returns no specific payload class
			// here.
			Result result = null;

			try {
				Charset charset = Charset.forName("UTF-8");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);

				entity.addPart("username", new StringBody(
						username, charset));
				entity.addPart("courseBatchName",
						new StringBody(courseBatchName, charset));

				// content is always sent, unlike draft, so a null content fails while building the
				// part.
				entity.addPart("content",
						new StringBody(content, charset));

				// An optional attachment, using the same draft part name that commitDraft and
				// applyDefense use.
				if (null != draft) {
					entity.addPart("draft", new FileBody(
							new File(draft)));
				}

				entity.addPart(URL_TOKEN, new StringBody(token));

				// Posts to the thesis post path and decodes only a 200 reply.
				HttpPost httpPost = new HttpPost(
						getFullUrl("/xmu/mobile/thesis/submitThesisPost.do"));
				httpPost.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultStr = EntityUtils.toString(response
							.getEntity());
					Log.d("AbstractCourseApi", "result=" + resultStr);
					result = new Gson().fromJson(resultStr, Result.class);
				} else {
					Log.d("AbstractCourseApi",
							"httpResponse.getStatusLine().getStatusCode()="
									+ response.getStatusLine().getStatusCode());
					Log.d("AbstractCourseApi",
							"EntityUtils.toString(httpResponse.getEntity())="
									+ EntityUtils.toString(response.getEntity()));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public Result replayThesisPost(final String username,
				final String courseBatchName, final String content,
				final String draft, final int parentId, final String token) {

			// Mirrors submitThesisPost. The difference is the parentId part that ties this reply
			// to an existing post.
			Result result = null;

			try {
				Charset charset = Charset.forName("UTF-8");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);

				entity.addPart("username", new StringBody(
						username, charset));

				entity.addPart("courseBatchName",
						new StringBody(courseBatchName, charset));

				// parentId is sent with every reply with no sentinel check, unlike the -1 ids in
				// commitDraft, so every value including 0 and -1 reaches the server.
				entity.addPart("parentId", new StringBody(
						String.valueOf(parentId), charset));

				entity.addPart("content", new StringBody(
						content, charset));

				if (null != draft) {
					entity.addPart("draft", new FileBody(
							new File(draft)));
				}

				entity.addPart(URL_TOKEN, new StringBody(token));

				// The path spells replay, matching the method name, and the server path must keep
				// that exact spelling.
				HttpPost httpPost = new HttpPost(
						getFullUrl("/xmu/mobile/thesis/replayThesisPost.do"));
				httpPost.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				// Only a 200 reply is decoded; any other status logs the code and body and returns
				// null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultStr = EntityUtils.toString(response
							.getEntity());
					Log.d("AbstractCourseApi", "result=" + resultStr);
					result = new Gson().fromJson(resultStr, Result.class);
				} else {
					Log.d("AbstractCourseApi",
							"httpResponse.getStatusLine().getStatusCode()="
									+ response.getStatusLine().getStatusCode());
					Log.d("AbstractCourseApi",
							"EntityUtils.toString(httpResponse.getEntity())="
									+ EntityUtils.toString(response.getEntity()));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
