/*
 * Tests courseware handling end to end: the course's courseware list, downloads saved encrypted
 * through SyncTaskEngine tasks, and playback decrypted through DecryptActivity. It also covers
 * play and download records on the server, the play and download histories inside
 * MyCourseFragment, and the app-update APK download. Downloads are followed through the list's
 * progress button text and through the engine's task list. The file on disk is compared with the
 * bytes served from stubs/server/data/files. A second local HttpServer serves data slowly and
 * records Range headers, so a download can be stopped partway and resumed. Play and download
 * records are counted in the server's seed before and after each action.
 */
package com.valteza.study;

import static com.valteza.study.StudyTabTest.find;
import static com.valteza.study.StudyTabTest.list;
import static com.valteza.study.StudyTabTest.root;
import static com.valteza.study.StudyTabTest.rows;
import static com.valteza.study.StudyTabTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.sun.net.httpserver.HttpServer;
import com.valteza.AppTestCase;
import com.valteza.MainActivity;
import com.valteza.MyNotificationService;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DecryptActivity;
import com.valteza.activity.VideoPlayActivity;
import com.valteza.adapter.CoursewareHistoryAdapter;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.SyncTaskEngine;
import com.valteza.comm.util.EncryptionTool2;
import com.valteza.fragment.CourseHistoryFragment;
import com.valteza.fragment.CoursewareListFragment;
import com.valteza.fragment.MyCourseFragment;
import com.valteza.fragment.PlayRecordFragment;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CourseRoutes;
import stubserver.Json;

/** Coursewares: the list, encrypted downloads and their tasks, playing, histories, and the app update download. */
public class CoursewareTest extends AppTestCase {
	/**
	 * The key the tests hand EncryptionTool2. It must be the one the app uses, because a file the
	 * app downloaded is decrypted with it at the end of the resume test.
	 */
	private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	/**
	 * Block pattern handed to EncryptionTool2 alongside KEY; bothFormatsRoundTrip checks which
	 * blocks it changes.
	 */
	private static final int[] PATTERN = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	/**
	 * The slow file server, created by serveSlowly and stopped after each test.
	 */
	private HttpServer slow;
	/**
	 * Counts bytes sent in steps of 1024, so a short last chunk still adds 1024.
	 */
	private final AtomicInteger sent = new AtomicInteger();
	/**
	 * Every Range header the slow server received, with "null" when there was none. A
	 * copy-on-write list is used because server threads add to it while the test thread reads it.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();

	@Before
	public void freeSpace() {
		// Registers free blocks for external storage in the shadow StatFs before each test.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void stopSlowServer() {
		if (slow != null) {
			slow.stop(0);
		}
	}

	private static byte[] served(String file) throws IOException {
		return Files.readAllBytes(Paths.get("stubs/server/data/files", file));
	}

	private static File saved(String name) {
		// The path the app saves a courseware to: the download path + title + ".valteza2". The
		// partial file is that path + ".temp".
		return new File(ValtezaConfig.getInstance().getCoursewareDownloadPath() + name + ".valteza2");
	}

	private List<SyncTaskInfo> tasks() {
		return SyncTaskEngine.getInstance(RuntimeEnvironment.getApplication()).getAllSyncTaskInfo();
	}

	/** Waits until every task has ended with its file complete (a task reports 100 before it encrypts). */
	private void awaitDone(int count) {
		// The count must match exactly, so an extra task also keeps this waiting.
		await(() -> tasks().size() == count && tasks().stream().allMatch(t -> t.progress == 100 && t.state == SyncTask.State.STOP.getValue()));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private int records(String key) {
		int n = 0;
		// Counts userId 1001's entries in a seed array. Tests compare the count before and after
		// an action to see that the server stored one record.
		for (JsonElement e : server.seed().getAsJsonArray(key)) {
			n += e.getAsJsonObject().get("userId").getAsInt() == 1001 ? 1 : 0;
		}
		return n;
	}

	private ContainerActivity coursewares(int courseId) {
		login("student1", "123456");
		Intent intent = new Intent();
		intent.putExtra("courseId", courseId);
		intent.putExtra("className", CoursewareListFragment.class.getName());
		ContainerActivity activity = startContainer(intent);
		// The list of course 201 has 3 coursewares.
		await(() -> rows(list(root(activity))) == 3);
		return activity;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String button(ListView list, int i) {
		View row = row(list, i);
		// The progress text replaces the download button while it is visible, so the label is read
		// from whichever of the two is showing.
		int id = row.findViewById(R.id.tv_courseware_item_progress).getVisibility() == View.VISIBLE
				? R.id.tv_courseware_item_progress : R.id.btn_courseware_item_download;
		return text(row, id);
	}

	private static void tap(ListView list, int i) {
		// The progress area is the single control the test taps; its label goes from 下载 through a
		// percentage and 继续 to 播放.
		row(list, i).findViewById(R.id.llyt_courseware_item_progress).performClick();
	}

	/** Follows playVideo's DecryptActivity to the player intent it starts. */
	private Intent decryptToPlayer(Intent decrypt) {
		// Starts the DecryptActivity, then on each poll drains every intent it started for a
		// result and keeps the last one aimed at VideoPlayActivity. The one-element array lets the
		// lambda set the result.
		DecryptActivity activity = follow(decrypt, DecryptActivity.class);
		Intent[] play = new Intent[1];
		await(() -> {
			for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
				play[0] = VideoPlayActivity.class.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : play[0];
			}
			return play[0] != null;
		});
		return play[0];
	}

	/** A file server that sends data slowly and honours "Range: bytes=N-". */
	private String serveSlowly(byte[] data) throws IOException {
		// Port 0 lets the system pick a free port, and the URL below reads it back.
		slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			// Takes the first number in the header: "bytes=51200-" gives 51200; with no header it
			// starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
			if (range != null) {
				// For 400 KiB resumed at 51200, this sends "bytes 51200-409599/409600".
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			}
			// The response is 206 with only the remaining bytes for a range request, and 200 with
			// everything otherwise.
			ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				// Sending 1 KiB every 5 ms makes 400 KiB take at least two seconds, which leaves
				// time to stop the download partway.
				for (int i = from; i < data.length; i += 1024) {
					out.write(data, i, Math.min(1024, data.length - i));
					out.flush();
					sent.addAndGet(1024);
					Thread.sleep(5);
				}
			} catch (IOException | InterruptedException e) {
				// the client stopped
			}
		});
		slow.start();
		// The context is "/", so any path is served; the name only gives the URL an .mp4 ending.
		return "http://127.0.0.1:" + slow.getAddress().getPort() + "/big.mp4";
	}

	// with the download's progress notification
	@Test
	public void coursewareDownloadsEncryptedAndPlaysDecrypted() throws Exception {
		// The notification service must exist for the download's progress notification to be
		// posted.
		Robolectric.buildService(MyNotificationService.class).create();
		ContainerActivity activity = coursewares(201);
		ListView list = list(root(activity));
		assertEquals("第一讲 函数与极限", text(row(list, 0), R.id.tv_courseware_item_title));
		assertEquals("时长：45分钟", text(row(list, 0), R.id.tv_courseware_item_content));
		assertEquals("下载", button(list, 0));
		int downloads = records("courseDownRecords");

		tap(list, 0);
		await(() -> "播放".equals(button(list, 0)));
		awaitDone(1);
		assertEquals(downloads + 1, records("courseDownRecords"));
		byte[] plain = served("course-2011.mp4");
		File saved = saved("第一讲 函数与极限");
		// The saved file differs from the served bytes, so it was stored encrypted, and no ".temp"
		// file remains.
		assertFalse(Arrays.equals(plain, Files.readAllBytes(saved.toPath())));
		assertFalse(new File(saved + ".temp").exists());
		// The notification id is the task's _id.
		Notification n = shadowOf(notifications()).getNotification(tasks().get(0)._id);
		assertEquals("第一讲 函数与极限", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("100%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		tap(list, 0);
		// A second tap on 播放 goes through DecryptActivity, and the player receives a decrypted
		// copy identical to the served file.
		Intent play = decryptToPlayer(nextStartedActivity(activity));
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertArrayEquals(plain, Files.readAllBytes(Paths.get(play.getData().getPath())));
		assertEquals(2011, play.getIntExtra(VideoPlayActivity.COURSEID, 0));

		VideoPlayActivity player = follow(play, VideoPlayActivity.class);
		// Firing the prepared listener stands for playback starting; backing out then sends a play
		// record.
		shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(null);
		int plays = records("coursePlayRecords");
		player.onBackPressed();
		assertTrue(player.isFinishing());
		await(() -> records("coursePlayRecords") == plays + 1);
		JsonArray played = server.seed().getAsJsonArray("coursePlayRecords");
		// A start time in 1970 would mean an epoch-zero time, so the recorded start is a real one.
		assertFalse(played.get(played.size() - 1).getAsJsonObject().get("startTime").getAsString().startsWith("1970"));
	}

	@Test
	public void decryptRejectsNoPathAndABrokenFile() throws Exception {
		login("student1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecryptActivity.class);
		// Without a PATH extra, the activity finishes at once with 路径错误.
		assertTrue(follow(intent, DecryptActivity.class).isFinishing());
		assertEquals("路径错误", ShadowToast.getTextOfLatestToast());

		// A PATH to a file that does not exist ends in the decrypt-failure toast and finish.
		intent.putExtra(DecryptActivity.PATH, new File(ValtezaConfig.getInstance().getCachePath(), "gone.valteza2").getPath());
		DecryptActivity activity = follow(intent, DecryptActivity.class);
		awaitToast("解密失败，建议重新下载");
		assertTrue(activity.isFinishing());
	}

	// Stop, resume and restart of a download task, through the list's progress button.
	@Test
	public void stoppedDownloadResumesWhereItStoppedAndRestartDoesNotRepeat() throws Exception {
		byte[] data = new byte[400 * 1024];
		new Random(7).nextBytes(data);
		// Points the first courseware at the slow server.
		server.seed().getAsJsonArray("courseCoursewares").get(0).getAsJsonObject().addProperty("file", serveSlowly(data));
		ContainerActivity activity = coursewares(201);
		ListView list = list(root(activity));
		int downloads = records("courseDownRecords");

		tap(list, 0);
		// Waits until more than 50 KiB has gone out and the button shows a percentage, then taps
		// again to stop.
		await(() -> sent.get() > 50 * 1024 && button(list, 0).endsWith("%"));
		tap(list, 0);
		await(() -> "继续".equals(button(list, 0)));
		File temp = new File(saved("第一讲 函数与极限") + ".temp");
		long[] size = { -1, 0 };
		await(() -> {
			// size[0] holds the last length and size[1] the number of polls in a row it has not
			// changed. The -1 start keeps the first poll from counting, and more than 20 unchanged
			// polls means writing has stopped.
			size[1] = temp.length() == size[0] ? size[1] + 1 : 0;
			size[0] = temp.length();
			return size[1] > 20;
		});
		long partial = temp.length();
		assertTrue(partial > 0 && partial < data.length);
		assertEquals(SyncTask.State.STOP.getValue(), tasks().get(0).state);

		tap(list, 0);
		await(() -> "播放".equals(button(list, 0)));
		awaitDone(1);
		// The resumed request asked only for the bytes after the partial file.
		assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
		File out = File.createTempFile("plain", ".mp4");
		assertTrue(new EncryptionTool2().decrypt(saved("第一讲 函数与极限"), out, KEY, PATTERN));
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		// Stopping and resuming still produce a single download record.
		assertEquals(downloads + 1, records("courseDownRecords"));

		int requests = ranges.size();
		SyncTaskInfo task = tasks().get(0);
		((com.valteza.comm.test.activity.i.SyncTaskHelper) activity.getSystemService("synctask_service")).startTask(task);
		awaitDone(1);
		assertEquals(requests, ranges.size());
	}

	// The two file formats: EncryptionTool2 transforms only the blocks its pattern marks, and both round-trip.
	@Test
	public void bothFormatsRoundTripThroughTheDownloadAndDecryptActivity() throws Exception {
		// Six whole blocks plus 123 bytes, so the file ends in a partial block.
		byte[] plain = new byte[6 * EncryptionTool2.BLOCK_SIZE + 123];
		new Random(3).nextBytes(plain);
		File src = File.createTempFile("src", ".bin"), enc = File.createTempFile("enc", ".bin"), dec = File.createTempFile("dec", ".bin");
		Files.write(src.toPath(), plain);
		assertTrue(new EncryptionTool2().encrypt(src, enc, KEY, PATTERN));
		byte[] encrypted = Files.readAllBytes(enc.toPath());
		int b = EncryptionTool2.BLOCK_SIZE;
		assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 0, b), Arrays.copyOfRange(encrypted, 0, b)));
		// Block 0 and block 5 change while blocks 1 to 4 pass through unchanged, which matches the
		// 1s at indices 0 and 5 of PATTERN.
		assertArrayEquals(Arrays.copyOfRange(plain, b, 5 * b), Arrays.copyOfRange(encrypted, b, 5 * b));
		assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 5 * b, 6 * b), Arrays.copyOfRange(encrypted, 5 * b, 6 * b)));
		assertTrue(new EncryptionTool2().decrypt(enc, dec, KEY, PATTERN));
		assertArrayEquals(plain, Files.readAllBytes(dec.toPath()));

		// A destination without the ".valteza2" suffix is saved with EncryptionTool.
		login("student1", "123456");
		ContainerActivity activity = startContainer(new Intent());
		String dest = ValtezaConfig.getInstance().getCoursewareDownloadPath() + "old.valteza";
		// Course 2012 is downloaded to a ".valteza" path, and playVideo must still decrypt it to
		// the served bytes.
		AbstractCourseService.newInstance(activity).download(2012, 1, server.fileUrl("course-2012.mp4"), dest, "第二讲");
		awaitDone(1);
		assertFalse(Arrays.equals(served("course-2012.mp4"), Files.readAllBytes(Paths.get(dest))));
		HelpTools.playVideo(activity, "第二讲", dest, 2012);
		Intent play = decryptToPlayer(nextStartedActivity(activity));
		assertArrayEquals(served("course-2012.mp4"), Files.readAllBytes(Paths.get(play.getData().getPath())));
	}

	@Test
	public void failedPlayRecordIsKeptAndSentWithTheNextOne() {
		login("student1", "123456");
		AbstractCourseService service = AbstractCourseService.newInstance(RuntimeEnvironment.getApplication());
		int plays = records("coursePlayRecords");
		long now = System.currentTimeMillis();
		// The record route answers with error 1, so the record is not stored and resultCode is 1.
		server.route("/nec/mobile/student/course/recordPlay", r -> Json.error(1, "服务器忙"));
		assertEquals(1, service.recordCoursewarePlay(2011, now - 60000, now).resultCode);
		assertEquals(plays, records("coursePlayRecords"));

		CourseRoutes.register(server);
		// With the real routes restored, the kept record is sent along with the new one: plays +
		// 2.
		assertEquals(0, service.recordCoursewarePlay(2012, now - 30000, now).resultCode);
		assertEquals(plays + 2, records("coursePlayRecords"));
		service.recordCoursewarePlay(2013, now - 10000, now);
		// The third call adds only 1, so the kept record was not sent twice.
		assertEquals(plays + 3, records("coursePlayRecords"));
	}

	// both histories, which MyCourseFragment holds
	@Test
	public void historiesShowRecordsDownloadAllAndDeleteInEditMode() throws Exception {
		login("student1", "123456");
		Intent intent = new Intent();
		intent.putExtra("className", MyCourseFragment.class.getName());
		ContainerActivity activity = startContainer(intent);
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		// The play-record tab opens first.
		assertEquals("播放记录", tabs.getCurrentTabTag());
		ExpandableListView plays = ((PullToRefreshExpandableListView) find(activity.getSupportFragmentManager(),
				PlayRecordFragment.class).getView().findViewById(R.id.listView)).getRefreshableView();
		await(() -> plays.getExpandableListAdapter().getGroupCount() == 2);
		CoursewareHistoryAdapter played = (CoursewareHistoryAdapter) plays.getExpandableListAdapter();
		assertEquals("大学英语", text(played.getGroupView(0, false, null, plays), R.id.tv_courseware_history_group_title));
		// Child 0 of group 1 shows the accumulated watch time.
		assertEquals("累积观看时长：35分钟", text(played.getChildView(1, 0, true, null, plays), R.id.tv_course_history_palytime));

		tabs.setCurrentTab(1);
		assertEquals("下载历史", tabs.getCurrentTabTag());
		ExpandableListView downs = ((PullToRefreshExpandableListView) find(activity.getSupportFragmentManager(),
				CourseHistoryFragment.class).getView().findViewById(R.id.listView)).getRefreshableView();
		await(() -> downs.getExpandableListAdapter().getGroupCount() == 1);
		CoursewareHistoryAdapter downloaded = (CoursewareHistoryAdapter) downs.getExpandableListAdapter();
		View group = downloaded.getGroupView(0, false, null, downs);
		assertEquals("1节", text(group, R.id.tv_courseware_history_group_content));
		assertEquals("下载时间：2026-11-10 19:55:12", text(downloaded.getChildView(0, 0, true, null, downs), R.id.tv_course_history_palytime));
		// Outside edit mode, the delete checkbox is hidden.
		assertEquals(View.GONE, downloaded.getChildView(0, 0, true, null, downs).findViewById(R.id.checkBox).getVisibility());

		group.findViewById(R.id.btn_download_all).performClick();
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("确定下载本课程下的所有课件吗？", text(dialog.getContentView(), R.id.dialog_content));
		// Confirming "download all" starts one task for the group's single courseware and disables
		// the group's button.
		dialog.getContentView().findViewById(R.id.dialog_button_positive).performClick();
		await(() -> "播放".equals(text(downloaded.getChildView(0, 0, true, null, downs), R.id.btn_course_history_download)));
		awaitDone(1);
		assertFalse(downloaded.getGroupView(0, false, null, downs).findViewById(R.id.btn_download_all).isEnabled());
		assertTrue(saved("第一讲 函数与极限").exists());

		// Switching the list to multiple choice puts the adapter in edit mode, so checkboxes
		// appear and tapping a row selects it for delete.
		downs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		View child = downloaded.getChildView(0, 0, true, null, downs);
		assertEquals(View.VISIBLE, child.findViewById(R.id.checkBox).getVisibility());
		child.findViewById(R.id.llyt1).performClick();
		assertEquals(1, downloaded.getDeleteIds().size());
		downloaded.delete();
		// Delete removes both the task and the saved file, and the row goes back to 下载.
		await(() -> tasks().isEmpty() && !saved("第一讲 函数与极限").exists());
		assertEquals("下载", text(downloaded.getChildView(0, 0, true, null, downs), R.id.btn_course_history_download));

		// A destroyed screen's list no longer follows the downloads.
		activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
		AbstractCourseService.newInstance(activity).download(2011, 1, server.fileUrl("course-2011.mp4"), saved("第一讲 函数与极限").getPath(), "第一讲 函数与极限");
		awaitDone(1);
		assertEquals("下载", text(downloaded.getChildView(0, 0, true, null, downs), R.id.btn_course_history_download));
	}

	@Test
	public void newVersionDownloadsTheApkWithANotification() throws Exception {
		login("student1", "123456");
		Robolectric.buildService(MyNotificationService.class).create();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Starting MainActivity brings up the new-version popup; its positive button queues the
		// APK download.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dialog_button_positive).performClick();
		assertEquals("已添加后台下载", ShadowToast.getTextOfLatestToast());

		awaitDone(1);
		// The APK is saved under the download path and must match the served file byte for byte.
		File apk = new File(ValtezaConfig.getInstance().getDownloadPath(), "xmuedu129.apk");
		assertArrayEquals(served("xmuedu129.apk"), Files.readAllBytes(apk.toPath()));
		await(() -> {
			Notification n = shadowOf(notifications()).getNotification(tasks().get(0)._id);
			return n != null && "100%".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
	}
}
