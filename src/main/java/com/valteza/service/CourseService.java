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
     * The list calls take a page number and a page size for paging.
     */
    public CourseListResult getCourseListResult(int page, int pageSize);

    public CommentListResult2 getCommentListResult(int page, int pageSize, int courseId);

    public CoursewareListResult getCoursewareListResult(int courseId, int page, int pageSize);

    public CourseDetailResult getCourseDetailResult(int courseId);

    public StudyProgressResult getStudyProgress();

    public DownHistoryListResult getHistoryList(int page, int pageSize);

    public ReviewListResult getReviews(int courseId, int page, int pageSize);

    public DownHistoryListResult getCoursewarePlayHistory(int page, int pageSize);

    public OfflineWorkListResult getOfflineWorks(int courseId, int page, int pageSize);

    /**
     * Returns nothing. The sync-task lookups below find the queued task by resource id or by type.
     */
    public void download(int id, int catCode, String downUrl, String dest, String name);

    public CommentResult submitComment(int courseId, String content, int score);

    public SubmitOfflineWorkResult submitOfflineWork(int offlineWorkId, String[] studentFiles);

    /**
     * startTime and endTime are epoch milliseconds, unlike the int ids used elsewhere.
     */
    public CommentResult recordCoursewarePlay(int coursewareId, long startTime, long endTime);

    public CommentResult recordCoursewareDownload(int coursewareId);

    /**
     * Varargs, so it accepts any number of resource ids, including none. The result is keyed by
     * resource id.
     */
    public SparseArray<SyncTaskInfo> getSyncTaskInfo(int... ids);

    public List<SyncTaskInfo> getSyncTaskInfoByType(int taskType);

    /**
     * The thesis and defense calls take the thesis batch's name, while the course calls above use
     * int ids.
     */
    public ApplyPreDefenseResult applyPreDefense(final String courseBatchName, final int preApply);

    public ApplyDefenseResult applyDefense(final String courseBatchName, final String draft, final String repetitionReport,
                                           final String repetitionRate);

    public CancleApplyDefenseResult cancleApplyDefense(final String courseBatchName);

    public ConfirmFinalResult confirmFinal(final String courseBatchName);

    public DefenseApplyInfoResult getDefenseApplyInfo(String courseBatchName);

    public DefenseInfoResult getDefenseInfo(String courseBatchName);

    /**
     * Carries the whole draft in one call: version, title, outline and draft (each a new file or
     * the id of the one kept) and summary.
     */
    public CommitDraftResult commitDraft(final String courseBatchName, final String version, final String title,
                                         final int oriOutlineId, final String outline, final int oriDraftId,
                                         final String draft, final String summary);

    public InfoConfirmResult infoConfirm(final String courseBatchName);

    public OfflineWorkResult getOfflineWork(int workId);

    /**
     * Builds download parameters from an existing sync task record.
     */
    public ResourceDownloadParamBean getResParamBean(SyncTaskInfo syncTaskInfo);

    public ThesisDraftInfoResult findThesisDraftInfo(String courseBatchName);

    public PostListResult findThesisPostInfo(String courseBatchName);

    public ThesisAllInfoResult findThesisAllInfo();

    public Result submitThesisPost(String courseBatchName, String content, String draft);

    /**
     * parentId is the id of the post that is answered.
     */
    public Result replayThesisPost(String courseBatchName, String content, String draft, int parentId);

    public DefenseCancelInfoResult getDefenseCancelInfo(String courseBatchName);
}
