/*
 * Tests the offline-work (paper practice) screens against the test server: the list of works, a
 * work's attachment and photo grid, and the states in which its buttons are shown. Photos are
 * taken by answering the app's camera intent with a generated JPEG written to the path the app
 * requested. Submissions are checked by reading the server's seed data, both the
 * courseOfflineSubmissions array and the courseOfflineWorks array. The tests also cover the
 * confirmation dialogs, the limit of 20 photos, leaving the screen with photos not yet sent, and
 * the failures of compressing, submitting and re-downloading earlier photos.
 */
package com.valteza.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.AppTestCase;
import com.valteza.activity.ContainerActivity;
import com.valteza.fragment.AttachmentDetailFragment;
import com.valteza.fragment.ImagesFragment;
import com.valteza.fragment.PaperPracticeFragment;
import com.valteza.fragment.PaperPracticesFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

public class PaperPracticeTest extends AppTestCase {

	/** The course hub's paper_practice entry: ContainerActivity with PaperPracticesFragment(course.id). */
	private ContainerActivity openList() {
		login("student1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
		intent.putExtra("className", PaperPracticesFragment.class.getName());
		// Course id 201 is the course whose works the list should show.
		intent.putExtra("bundleExtra1", PaperPracticesFragment.getBundle(201));
		ContainerActivity activity = startContainer(intent);
		// Waits only for at least one row; the tests check the exact count themselves.
		await(() -> rows(activity) > 0);
		return activity;
	}

	private int rows(Activity activity) {
		ListView list = list(activity);
		// The row count leaves out both headers and footers, and is 0 before any adapter is set.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
	}

	/** Opens a work as a tap on its row of the list does. */
	private ContainerActivity openWork(int id, String name) {
		login("student1", "123456");
		// The intent has the same "title", "className" and "bundleExtra1" extras that a tap on a
		// row of the list produces, as listShowsWorksWithDeadlineAndStatusAndOpensOne asserts.
		Intent intent = new Intent();
		intent.putExtra("title", name);
		intent.putExtra("className", PaperPracticeFragment.class.getName());
		intent.putExtra("bundleExtra1", PaperPracticeFragment.getBundle(id));
		ContainerActivity activity = startContainer(intent);
		// A non-empty tv_name means the work's attachment name has arrived, so the screen has
		// loaded.
		await(() -> activity.findViewById(R.id.gridview) != null && text(activity, R.id.tv_name).length() > 0);
		return activity;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(Activity activity, int id) {
		// Only VISIBLE counts as shown, so both INVISIBLE and GONE count as hidden. The check
		// reads the view's own flag, not its parents'.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int photos(Activity activity) {
		return ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount();
	}

	/** Presses btn_photo and answers the camera intent with a JPEG of the given size (width 0: no file). */
	private void takePhoto(Activity activity, int width, int height) throws Exception {
		int before = photos(activity);
		activity.findViewById(R.id.btn_photo).performClick();
		// The camera is never run. The test takes the intent the app started for a result and
		// answers it itself.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The image is written where the app asked via EXTRA_OUTPUT, as a real camera app would
		// write it.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (width > 0) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// Random pixels keep the JPEG large, and seeding by width makes a given size produce
			// the same bytes on every run.
			Random random = new Random(width);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					image.setRGB(x, y, random.nextInt());
				}
			}
			ImageIO.write(image, "jpg", out);
		} else {
			// With no file present, the RESULT_OK reply leads the app into its compression-failure
			// path (see failuresAreReported).
			out.delete();
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The wait runs only when a photo is expected; a failed photo adds none, so waiting would
		// never end.
		if (width > 0) {
			await(() -> photos(activity) == before + 1);
		}
	}

	private JsonObject submission(int workId) {
		// Reads the live seed, so it shows what earlier submits stored on the server. It returns
		// null while userId 1001 has no submission for the work, and the tests use that to mean
		// "never submitted".
		for (JsonElement e : server.seed().getAsJsonArray("courseOfflineSubmissions")) {
			JsonObject s = e.getAsJsonObject();
			if (s.get("userId").getAsInt() == 1001 && s.get("offlineWorkId").getAsInt() == workId) {
				return s;
			}
		}
		return null;
	}

	private JsonObject work(int id) {
		// The tests edit the object returned here to change the server's data for a work, as
		// failuresAreReported does with the deadline.
		for (JsonElement e : server.seed().getAsJsonArray("courseOfflineWorks")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private AlertDialog answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) shadowOf(dialog).getView()).getText().toString());
		// After pressing the button, the main looper is idled so the click's effects run before
		// the caller asserts.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void idleAWhile() throws InterruptedException {
		// Thirty rounds of idling with 20 ms sleeps, about 600 ms in all. This gives background
		// work time to post results in tests where no visible change exists to await.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void listShowsWorksWithDeadlineAndStatusAndOpensOne() {
		ContainerActivity activity = openList();
		assertEquals("离线作业", text(activity, R.id.title));
		ListView list = list(activity);
		assertEquals(3, rows(activity));
		// Position 2 is a raw adapter position, with headers counted, as is the click below.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("第二章 离线作业", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("开课批次：2026年秋季", ((TextView) row.findViewById(R.id.tv_describe)).getText().toString());
		assertEquals("提交截止：2030-03-31 23:59:59", ((TextView) row.findViewById(R.id.tv_describe2)).getText().toString());
		assertEquals("作业状态：已提交", ((TextView) row.findViewById(R.id.tv_describe3)).getText().toString());
		assertEquals("作业状态：未提交", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_describe3)).getText().toString());

		list.performItemClick(null, 2, 2);
		Intent intent = nextStartedActivity(activity);
		assertEquals("第二章 离线作业", intent.getStringExtra("title"));
		ContainerActivity work = startContainer(intent);
		// The work screen shows the attachment name once it opens from the captured intent.
		await(() -> "第二章离线作业.pdf".equals(text(work, R.id.tv_name)));
		assertEquals("第二章 离线作业", text(work, R.id.title));
	}

	@Test
	public void submittedWorkShowsAttachmentAndPhotosReadOnlyUntilReconfirm() throws Exception {
		ContainerActivity activity = openWork(3012, "第二章 离线作业");
		// Work 3012 already has a submission, so its two earlier photos are shown and the editing
		// buttons stay hidden.
		assertEquals(2, photos(activity));
		assertTrue(shown(activity, R.id.btn_reconfirm));
		assertFalse(shown(activity, R.id.btn_photo));
		assertFalse(shown(activity, R.id.btn_delete));

		activity.findViewById(R.id.fj).performClick();
		Intent attachment = nextStartedActivity(activity);
		assertEquals(AttachmentDetailFragment.class.getName(), attachment.getStringExtra("className"));
		// The file name passed to the attachment screen carries the work id 3012 before the
		// extension.
		assertTrue(attachment.getBundleExtra("bundleExtra1").toString().contains("第二章离线作业53012.pdf"));

		GridView grid = activity.findViewById(R.id.gridview);
		// Tapping the second photo opens the image viewer at index 1, with all photo URLs and the
		// title bar hidden.
		grid.performItemClick(null, 1, 1);
		Intent images = nextStartedActivity(activity);
		assertEquals(ImagesFragment.class.getName(), images.getStringExtra("className"));
		assertFalse(images.getBooleanExtra("showTitleBar", true));
		String[] paths = images.getBundleExtra("bundleExtra1").getStringArray("paths");
		assertEquals(2, paths.length);
		assertTrue(paths[1].startsWith("http://127.0.0.1:18080/files/"));
		assertEquals(1, images.getBundleExtra("bundleExtra1").getInt("position"));

		click(activity, R.id.btn_reconfirm);
		assertTrue(shown(activity, R.id.btn_photo));
		assertTrue(shown(activity, R.id.btn_delete));
		// After reconfirming, the photo button reads 添加 because photos already exist, while
		// confirm2 stays hidden until a new photo is taken.
		assertEquals("添加", text(activity, R.id.btn_photo));
		assertFalse(shown(activity, R.id.confirm2));

		// ObjectOutputStream throws if the offline-work data is not Serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(AbstractCourseService.newInstance(activity).getOfflineWork(3012).getData());
		ContainerActivity factory = startContainer(new Intent());
		// newFragment(3012) is a second way to build the screen, and it must load the same work.
		factory.getSupportFragmentManager().beginTransaction().replace(R.id.container, PaperPracticeFragment.newFragment(3012)).commitNow();
		await(() -> factory.findViewById(R.id.tv_name) != null && "第二章离线作业.pdf".equals(text(factory, R.id.tv_name)));
	}

	@Test
	public void pastDeadlineHidesEveryAction() {
		ContainerActivity activity = openWork(3013, "第三章 离线作业");
		// When the deadline has passed, every action is hidden, including the confirm rows for
		// both a first submission and a resubmission.
		for (int id : new int[]{R.id.btn_reconfirm, R.id.btn_photo, R.id.btn_delete, R.id.confirm, R.id.llyt_confirm2}) {
			assertFalse(shown(activity, id));
		}
	}

	@Test
	public void photoIsCompressedSubmittedAndShownAsSubmitted() throws Exception {
		ContainerActivity activity = openWork(3011, "第一章 离线作业");
		assertTrue(shown(activity, R.id.btn_photo));
		// With no photos yet, the button reads 拍照 and there is nothing to confirm.
		assertEquals("拍照", text(activity, R.id.btn_photo));
		assertFalse(shown(activity, R.id.confirm));

		// At 1600x1200 the JPEG is larger than the 20x20 photos used elsewhere.
		takePhoto(activity, 1600, 1200);
		assertTrue(shown(activity, R.id.confirm));
		assertEquals("添加", text(activity, R.id.btn_photo));

		click(activity, R.id.confirm);
		// Waits until the server has stored the submission and the screen has gone back to its
		// submitted state.
		await(() -> submission(3011) != null && shown(activity, R.id.btn_reconfirm));
		assertEquals(1, submission(3011).get("workStatus").getAsInt());
		JsonArray files = submission(3011).getAsJsonArray("files");
		assertEquals(1, files.size());
		// The stored file name does not start with "IMG_".
		assertFalse(files.get(0).getAsJsonObject().get("fileName").getAsString().startsWith("IMG_"));
		assertEquals(1, photos(activity));
		assertFalse(shown(activity, R.id.btn_photo));
	}

	@Test
	public void resubmitSendsTheEarlierPhotosAgainWithTheNewOne() throws Exception {
		ContainerActivity activity = openWork(3012, "第二章 离线作业");
		click(activity, R.id.btn_reconfirm);
		// After reconfirming, a new photo brings up confirm2 instead of confirm.
		takePhoto(activity, 20, 20);
		assertTrue(shown(activity, R.id.confirm2));

		click(activity, R.id.confirm2);
		// The two earlier photos are sent again with the new one: 2 + 1 = 3 files.
		await(() -> submission(3012).getAsJsonArray("files").size() == 3 && shown(activity, R.id.btn_reconfirm));
		assertEquals(3, photos(activity));
	}

	@Test
	public void cancelDropsUnsentPhotos() throws Exception {
		ContainerActivity activity = openWork(3012, "第二章 离线作业");
		click(activity, R.id.btn_reconfirm);
		takePhoto(activity, 20, 20);
		click(activity, R.id.cancel);
		// Cancel drops the unsent photo, leaving the 2 submitted ones, and puts the read-only
		// state back.
		assertEquals(2, photos(activity));
		assertTrue(shown(activity, R.id.btn_reconfirm));
		assertFalse(shown(activity, R.id.btn_photo));
	}

	@Test
	public void atMostTwentyPhotos() throws Exception {
		ContainerActivity activity = openWork(3011, "第一章 离线作业");
		for (int i = 0; i < 20; i++) {
			takePhoto(activity, 20, 20);
		}
		activity.findViewById(R.id.btn_photo).performClick();
		// The 21st press shows the limit toast and starts no camera intent.
		assertEquals("上传的作业照片不超过20张", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(20, photos(activity));
	}

	@Test
	public void deleteAllAfterTheDialogThenSubmitSendsNothing() throws Exception {
		ContainerActivity activity = openWork(3011, "第一章 离线作业");
		takePhoto(activity, 20, 20);
		takePhoto(activity, 20, 20);

		click(activity, R.id.btn_delete);
		// The negative button keeps both photos. The positive button below clears them and hides
		// delete and confirm.
		answer("确定删除全部离线作业照片？", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, photos(activity));
		click(activity, R.id.btn_delete);
		answer("确定删除全部离线作业照片？", AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, photos(activity));
		assertFalse(shown(activity, R.id.btn_delete));
		assertFalse(shown(activity, R.id.confirm));

		// Confirm is pressed while hidden and empty. Nothing reaches the server and no toast
		// appears; idleAWhile gives any such response time to arrive.
		click(activity, R.id.confirm);
		idleAWhile();
		assertNull(submission(3011));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWithUnsentPhotosAsksFirst() throws Exception {
		ContainerActivity activity = openWork(3011, "第一章 离线作业");
		takePhoto(activity, 20, 20);

		activity.getBackBtn().performClick();
		// Backing out with an unsent photo asks first. Cancel keeps the screen open and OK
		// finishes it, while a work with no new photos below closes without asking.
		answer("离线作业照片未提交，确定离开页面？", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.getBackBtn().performClick();
		answer("离线作业照片未提交，确定离开页面？", AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		ContainerActivity unchanged = openWork(3012, "第二章 离线作业");
		unchanged.getBackBtn().performClick();
		assertTrue(unchanged.isFinishing());
	}

	@Test
	public void failuresAreReported() throws Exception {
		ContainerActivity activity = openWork(3011, "第一章 离线作业");
		// Width 0 answers the camera with no file, so compression fails and no photo is added.
		takePhoto(activity, 0, 0);
		awaitToast("压缩出现错误");
		assertEquals(0, photos(activity));

		takePhoto(activity, 20, 20);
		// The deadline is moved into the past on the server after the screen has loaded, so the
		// app still offers confirm but the server rejects the submit.
		work(3011).addProperty("submitDeadline", "2020-01-01 00:00:00");
		click(activity, R.id.confirm);
		awaitToast("提交失败");
		assertNull(submission(3011));

		// Points an earlier photo of 3012 at a file the server lacks. A resubmit sends the earlier
		// photos again, so it must fail while fetching them, and the stored files stay as they
		// were.
		submission(3012).getAsJsonArray("files").get(1).getAsJsonObject().addProperty("file", "missing.jpg");
		ContainerActivity resubmit = openWork(3012, "第二章 离线作业");
		click(resubmit, R.id.btn_reconfirm);
		takePhoto(resubmit, 20, 20);
		click(resubmit, R.id.confirm2);
		awaitToast("已有离线作业下载失败");
		assertEquals("course-work-photo1.jpg", submission(3012).getAsJsonArray("files").get(0).getAsJsonObject().get("file").getAsString());
	}
}
