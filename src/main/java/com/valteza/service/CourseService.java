package com.valteza.service;

import android.util.SparseArray;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.course.ApplyDefenseResult;
import com.valteza.api.bean.course.ApplyPreDefenseResult;
import com.valteza.api.bean.course.CancleApplyDefenseResult;
import com.valteza.api.bean.course.CommentListResult2;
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
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.service.synctask.paramBean.ResourceDownloadParamBean;

import java.util.List;

/**
 * Course operations, each returning a result bean: course lists, comments, courseware, offline
 * work, downloads, and the thesis and defense steps.
 */
public interface CourseService {

    /**
     * The list calls take a type and a page number for paging.
     */
    public CourseListResult getCourseListResult(int type, int pageNumber);

    public CommentListResult2 getCommentListResult(int courseId, int type, int pageNumber);

    public CoursewareListResult getCoursewareListResult(int courseId, int type, int pageNumber);

    public CourseDetailResult getCourseDetailResult(int courseId);

    public StudyProgressResult getStudyProgress();

    public DownHistoryListResult getHistoryList(int type, int pageNumber);

    public ReviewListResult getReviews(int review_review_homePage, int courseId, int studyProcess);

    public DownHistoryListResult getCoursewarePlayHistory(int noProblem, int courseId);

    public OfflineWorkListResult getOfflineWorks(int pageSize, int pageSize2, int courseId);

    /**
     * Returns nothing. The sync-task lookups below return task info by type.
     */
    public void download(int courseId, int id, String url, String videoName, String savePath);

    public CommentResult submitComment(int courseId, String content, int score);

    public SubmitOfflineWorkResult submitOfflineWork(int id, String[] fileUris);

    /**
     * start and end are long values, unlike the int ids used elsewhere.
     */
    public CommentResult recordCoursewarePlay(int courseId, long start, long end);

    public CommentResult recordCoursewareDownload(int courseId);

    /**
     * Varargs, so it accepts any number of task types, including none. The result is keyed by int.
     */
    public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... taskType);

    public List<SyncTaskInfo> getSyncTaskInfoByType(int taskType);

    /**
     * The thesis and defense calls take ids as strings, while the course calls above use int ids.
     */
    public ApplyPreDefenseResult applyPreDefense(final String courseId, final int applyPreDefense);

    public ApplyDefenseResult applyDefense(final String courseId, final String remark, final String title,
                                           final String keywords);

    public CancleApplyDefenseResult cancleApplyDefense(final String courseId);

    public ConfirmFinalResult confirmFinal(final String courseId);

    public DefenseApplyInfoResult getDefenseApplyInfo(String dissertationId);

    public DefenseInfoResult getDefenseInfo(String dissertationId);

    /**
     * Carries the whole draft in one call: text, score, keywords, draft type, remark and title.
     */
    public CommitDraftResult commitDraft(final String dissertationId, final String draft, final String content,
                                         final int score, final String keywords, final int draftType,
                                         final String remark, final String title);

    public InfoConfirmResult infoConfirm(final String dissertationId);

    public OfflineWorkResult getOfflineWork(int workId);

    /**
     * Builds download parameters from an existing sync task record.
     */
    public ResourceDownloadParamBean getResParamBean(SyncTaskInfo syncTaskInfo);

    public ThesisDraftInfoResult findThesisDraftInfo(String string);

    public PostListResult findThesisPostInfo(String thesisId);

    public ThesisAllInfoResult findThesisAllInfo();

    public Result submitThesisPost(String thesisId, String title, String content);

    /**
     * floor is passed as an int alongside the post id and the user name.
     */
    public Result replayThesisPost(String postId, String userName, String content, int floor);

    public DefenseCancelInfoResult getDefenseCancelInfo(String dissertationId);
}
