/*
 * Robolectric tests of the study tab, run against the stub server that AppTestCase provides. Each
 * test edits server.seed() where it needs to, logs in, and opens MainActivity or a
 * ContainerActivity. It then checks lists, texts, toasts and the intents the screens start.
 * ContainerActivity shows the fragment named in the "className" extra, so most steps read that
 * extra from nextStartedActivity and pass the intent to startContainer. The static helpers find
 * fragments in nested managers, unwrap pull-to-refresh lists, and count or read data rows net of
 * header and footer views.
 */
package com.valteza.study;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.AppTestCase;
import com.valteza.MainActivity;
import com.valteza.ValtezaConfig;
import com.valteza.activity.CommentActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.fragment.AttachmentDetailFragment;
import com.valteza.fragment.CourseDetailFragment;
import com.valteza.fragment.CoursesFragment;
import com.valteza.fragment.ReviewsFragment;
import com.valteza.fragment.StudyDetailsFragment;
import com.valteza.fragment.StudyFragment;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The study tab: my courses, the course hub, introduction, comments, reviews and their attachments. */
public class StudyTabTest extends AppTestCase {

	/**
	 * Searches depth-first in the manager's list order. A matching fragment is returned before its
	 * children are searched, and children are searched only for fragments that are added. Returns
	 * null when nothing in the tree matches; callers turn that into an assertion failure.
	 */
	static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * The listView id holds a PullToRefreshListView. The inner ListView it wraps is the one that
	 * carries the adapter and the header views that rows and rowText offset by.
	 */
	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
	}

	/**
	 * Counts data rows only, so tests can compare the result with course counts: an adapter of 12
	 * items with one header and one footer gives 10. A missing adapter counts as 0, which lets
	 * await poll before the first load has finished.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * findViewById returns null for an id that is not in the tree, and this line then throws
	 * NullPointerException. Tests that expect a view to appear later await it before reading it.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of adapter row i's view id. */
	static String rowText(ListView list, int i, int id) {
		// Builds a fresh row view (no convert view) at data index i shifted past the headers. So i
		// is 0 for the first data row whatever the header count.
		return text(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list), id);
	}

	private StudyFragment studyTab(String user, String password) {
		// Logging in first makes MainActivity start with that user's session. setup() takes the
		// activity through create, start and resume before the fragment search runs.
		login(user, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StudyFragment study = find(main.getSupportFragmentManager(), StudyFragment.class);
		assertNotNull(study);
		return study;
	}

	private ContainerActivity hub(int courseIndex) {
		// The seeded student1 has three courses, so the list is complete once it shows three rows.
		// courseIndex is a data index and gets the header offset added before the click.
		StudyFragment study = studyTab("student1", "123456");
		ListView list = list(study.getView());
		await(() -> rows(list) == 3);
		list.performItemClick(null, list.getHeaderViewsCount() + courseIndex, 0);
		Intent intent = nextStartedActivity(study.getActivity());
		assertEquals(StudyDetailsFragment.class.getName(), intent.getStringExtra("className"));
		return startContainer(intent);
	}

	private ContainerActivity courseDetail(int courseId) {
		// Skips the course list and starts CourseDetailFragment directly, with courseId as an
		// extra.
		login("student1", "123456");
		Intent intent = new Intent();
		intent.putExtra("courseId", courseId);
		intent.putExtra("className", CourseDetailFragment.class.getName());
		return startContainer(intent);
	}

	@Test
	public void myCoursesListThePagesAndOpenTheHub() {
		// Adds nine copies of the third seeded course, with ids 300 to 308 and names ending 0 to
		// 8, making twelve courses. deepCopy matters: without it, each addProperty would rewrite
		// the same seeded object and the array would hold nine references to it.
		JsonArray courses = server.seed().getAsJsonArray("courses");
		for (int i = 0; i < 9; i++) {
			JsonObject c = courses.get(2).getAsJsonObject().deepCopy();
			c.addProperty("id", 300 + i);
			c.addProperty("name", "选修课" + i);
			courses.add(c);
		}
		StudyFragment study = studyTab("student1", "123456");
		PullToRefreshListView ptr = study.getView().findViewById(R.id.listView);
		ListView list = ptr.getRefreshableView();
		// The first page holds ten rows, although twelve courses exist.
		await(() -> rows(list) == 10);
		assertEquals("高等数学", rowText(list, 0, R.id.tv_course_name));
		// BOTH offers pull-up while more pages remain. Once the second page adds the last two
		// rows, the mode drops to PULL_FROM_START and no further page is offered.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

		// Invokes the pull-up callback directly, instead of a gesture, to load the next page.
		study.onPullUpToRefresh(ptr);
		await(() -> rows(list) == 12);
		// Row 11 is the last data row, the ninth copy.
		assertEquals("选修课8", rowText(list, 11, R.id.tv_course_name));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		// Position 1 is the second seeded course; its name travels to the hub as the title extra.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent intent = nextStartedActivity(study.getActivity());
		assertEquals("大学英语", intent.getStringExtra("title"));
		assertEquals(StudyDetailsFragment.class.getName(), intent.getStringExtra("className"));
	}

	@Test
	public void noCoursesShowsTheNotice() {
		// student3 is seeded with no courses.
		StudyFragment study = studyTab("student3", "abc123");
		await(() -> study.getView().findViewById(R.id.tv_null_content) != null);
		assertEquals("暂无课程", text(study.getView(), R.id.tv_null_content));
		// The notice must come back after the view is recreated, not only after the first load.
		rebuildView(study);
		assertEquals("暂无课程", text(study.getView(), R.id.tv_null_content));

		// Adds 1003 to the first course's student list so that a refresh returns one course. The
		// notice view must then be gone from the tree, not merely hidden.
		server.seed().getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("students").add(1003);
		study.refresh();
		await(() -> study.getView().findViewById(R.id.tv_null_content) == null && rows(list(study.getView())) == 1);
	}

	@Test
	public void hubShowsCountsAndHidesFlaggedRows() {
		// hub(0) opens the first course; the courseware button below passes on its id, 201. Each
		// count is a number followed by the 套 suffix.
		ContainerActivity maths = hub(0);
		assertEquals("2套", text(root(maths), R.id.homework_count));
		assertEquals("2套", text(root(maths), R.id.test_count));
		assertEquals("3套", text(root(maths), R.id.review_count));
		assertEquals("3套", text(root(maths), R.id.paper_practice_count));
		assertEquals(View.VISIBLE, maths.findViewById(R.id.review).getVisibility());
		click(maths, R.id.coursewarePlay);
		Intent intent = nextStartedActivity(maths);
		assertEquals(CourseDetailFragment.class.getName(), intent.getStringExtra("className"));
		assertEquals(201, intent.getIntExtra("courseId", -1));

		// For the second course, the review and paper practice rows are hidden together with their
		// top and bottom separators, while homework stays visible.
		ContainerActivity english = hub(1);
		for (int id : new int[] { R.id.review_top, R.id.review, R.id.review_bottom, R.id.paper_practice_top,
				R.id.paper_practice, R.id.paper_practice_bottom }) {
			assertEquals(View.GONE, english.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, english.findViewById(R.id.homework).getVisibility());
	}

	@Test
	public void courseDetailShowsIntroductionAndRatedComments() {
		ContainerActivity activity = courseDetail(201);
		// There are two tabs: the introduction first, the comments second.
		TabHost tabs = activity.findViewById(R.id.tabhost);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		// The introduction arrives asynchronously, so the test waits for non-empty text before
		// checking how it starts.
		await(() -> text(root(activity), R.id.tv_course_detail).length() > 0);
		assertTrue(text(root(activity), R.id.tv_course_detail).startsWith("本课程讲授一元函数微积分"));

		tabs.setCurrentTab(1);
		// list() takes the first listView in the window; after switching tabs, that is the
		// comments list.
		ListView comments = list(root(activity));
		await(() -> rows(comments) == 2);
		// The course average appears both as text with one decimal and as RatingBar progress, here
		// 4.0 and 4.
		assertEquals("4.0分", text(root(activity), R.id.tv_course_score));
		assertEquals(4, ((RatingBar) activity.findViewById(R.id.rb_course_score)).getProgress());
		assertEquals("张三", rowText(comments, 0, R.id.tv_comment_name));
		assertEquals("3分", rowText(comments, 0, R.id.tv_comment_score));
		assertEquals("李四", rowText(comments, 1, R.id.tv_comment_name));

		// Recreates the hosted fragment's view and checks, with no await, that the introduction
		// and score already loaded are shown at once.
		rebuildView(activity.getSupportFragmentManager().findFragmentById(R.id.container));
		assertTrue(text(root(activity), R.id.tv_course_detail).startsWith("本课程讲授一元函数微积分"));
		assertEquals("4.0分", text(root(activity), R.id.tv_course_score));
	}

	@Test
	public void courseWithoutCommentsSaysSo() {
		// Course 203 has no comments, so the tab shows the notice and a 0.0 average.
		ContainerActivity activity = courseDetail(203);
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		await(() -> activity.findViewById(R.id.tv_null_content) != null);
		assertEquals("暂无评论", text(root(activity), R.id.tv_null_content));
		assertEquals("0.0分", text(root(activity), R.id.tv_course_score));
	}

	@Test
	public void ratedCommentIsCheckedSentAndListed() {
		ContainerActivity detail = courseDetail(202);
		((TabHost) detail.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView comments = list(root(detail));
		await(() -> rows(comments) == 1);

		click(detail, R.id.btn_iwant_comment);
		// The comment screen is started for a result and carries the course id under COURSEWAREID;
		// follow launches CommentActivity from that intent.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(202, intent.getIntExtra(CommentActivity.COURSEWAREID, 0));
		CommentActivity comment = follow(intent, CommentActivity.class);
		// An empty comment is refused at once with a toast.
		click(comment, R.id.btn_comment);
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) comment.findViewById(R.id.et_comment_content)).setText("口语练习很有帮助");
		((RatingBar) comment.findViewById(R.id.ratingbar)).setProgress(2);
		// Progress 2 on the rating bar becomes a 2-point score in the new row.
		click(comment, R.id.btn_comment);
		awaitToast("评论提交成功");
		// A successful submit finishes CommentActivity.
		assertTrue(comment.isFinishing());

		// Delivering the comment screen's result intent back to the detail screen makes it reload.
		// The list grows to two rows with the new comment first, and the average is recomputed.
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		await(() -> rows(comments) == 2);
		assertEquals("口语练习很有帮助", rowText(comments, 0, R.id.tv_comment_content));
		assertEquals("2分", rowText(comments, 0, R.id.tv_comment_score));
		assertEquals("3.0分", text(root(detail), R.id.tv_course_score));
	}

	@Test
	public void legacyCourseListOpensTheCourseDetail() {
		// Opens CoursesFragment directly; its rows show courseware and learner counts.
		login("student1", "123456");
		Intent intent = new Intent();
		intent.putExtra("className", CoursesFragment.class.getName());
		ContainerActivity activity = startContainer(intent);
		ListView list = list(root(activity));
		await(() -> rows(list) == 3);
		assertEquals("3个课件", rowText(list, 0, R.id.tv_courseware_counts));
		assertEquals("2人在学", rowText(list, 0, R.id.tv_man_counts));

		// Data index 2 is the third seeded course, id 203.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent next = nextStartedActivity(activity);
		assertEquals(CourseDetailFragment.class.getName(), next.getStringExtra("className"));
		assertEquals(203, next.getIntExtra("courseId", -1));
	}

	@Test
	public void reviewAttachmentDownloadsAndOpensByType() throws Exception {
		// Reviews are opened from the first course's hub.
		ContainerActivity maths = hub(0);
		click(maths, R.id.review);
		ContainerActivity reviews = startContainer(nextStartedActivity(maths));
		ListView list = list(root(reviews));
		await(() -> rows(list) == 3);
		assertEquals("开课批次：2026年秋季", rowText(list, 0, R.id.tv_describe));

		// Clicks raw adapter position 1, unlike the other list clicks in this class, which add
		// getHeaderViewsCount.
		list.performItemClick(null, 1, 0);
		Intent intent = nextStartedActivity(reviews);
		assertEquals(AttachmentDetailFragment.class.getName(), intent.getStringExtra("className"));
		// The local file name is passed in the bundleExtra1 bundle under FILE_NAME.
		assertEquals("复习题一2101.pdf", intent.getBundleExtra("bundleExtra1").getString(AttachmentDetailFragment.FILE_NAME));
		ContainerActivity attachment = startContainer(intent);
		File file = new File(ValtezaConfig.getInstance().getAttachmentPath(), "复习题一2101.pdf");
		// Deleting any earlier copy makes the screen start in its not-downloaded state, with the
		// 下载 label.
		file.delete();
		assertEquals("下载", text(root(attachment), R.id.download));

		click(attachment, R.id.download);
		// The label change marks a finished download. The saved bytes must then equal the stub
		// server's source file.
		await(() -> "已下载，选择其他应用打开".equals(text(root(attachment), R.id.download)));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/course-review-2101.pdf")), Files.readAllBytes(file.toPath()));
		// After the download, the file is opened with an ACTION_VIEW intent typed by its extension
		// (pdf here), and the re-download control appears.
		Intent view = nextStartedActivity(attachment);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(View.VISIBLE, attachment.findViewById(R.id.reDownload).getVisibility());

		// An unknown extension gets the unsupported-format toast instead of a viewer intent.
		AttachmentDetailFragment.open("http://127.0.0.1:18080/files/a.xyz", "a.xyz", file, attachment);
		assertEquals("格式不支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedAttachmentDownloadOffersARetry() {
		// A file the server lacks makes the button read as a retry after failure, and no local
		// file is left behind.
		login("student1", "123456");
		Intent intent = new Intent();
		intent.putExtra("className", AttachmentDetailFragment.class.getName());
		intent.putExtra("bundleExtra1", AttachmentDetailFragment.getBundle("http://127.0.0.1:18080/files/missing.pdf", "missing.pdf"));
		ContainerActivity attachment = startContainer(intent);
		click(attachment, R.id.download);
		await(() -> "重新下载（下载失败）".equals(text(root(attachment), R.id.download)));
		assertTrue(!new File(ValtezaConfig.getInstance().getAttachmentPath(), "missing.pdf").exists());
	}
}
