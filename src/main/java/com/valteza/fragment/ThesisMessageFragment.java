/*
 * Shows the message thread for one thesis course batch. onCreate reads the thesis info from the
 * arguments and starts a background fetch of posts through courseService, and updateView binds the
 * result into a ListView with one row per post and an optional reply block. The title-bar button
 * and each row's reply button open ContainerActivity hosting the post or reply fragment under
 * request codes 1001 and 1002. A RESULT_OK return clears postListResult and fetches again. The
 * content view is inflated in onCreateView but installed only in onActivityCreated, and the
 * createView flag records that step.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.course.PostListResult;
import com.valteza.api.bean.course.ThesisAllInfoResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.xmuedu.R;

import java.util.concurrent.Callable;

/**
 * 毕业论文交流 留言
 */
public class ThesisMessageFragment extends ProgressFragment {
	public static final String DATA = "data";
	View mContentView;
	ThesisAllInfoResult thesisAllInfoResult;
	PostListResult postListResult;
	BaseAdapter baseAdapter;
	private AbstractCourseService courseService;
	
	/**
	 * Packs the thesis info under DATA; onCreate reads the same key back from getArguments().
	 */
	public static Bundle getBundle(ThesisAllInfoResult thesisAllInfoResult){
		Bundle bundle = new Bundle();
		bundle.putSerializable(DATA, thesisAllInfoResult);
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no arguments thesisAllInfoResult stays null, and the background call in refresh
		// dereferences it, so the arguments must carry DATA.
		thesisAllInfoResult = getArguments() == null ? null :(ThesisAllInfoResult)getArguments().getSerializable(DATA);
		titleBar = (TitleBar)getActivity().getSystemService("titlebar_service");
		courseService = AbstractCourseService.newInstance(getActivity());
		// refresh runs here before any view exists; createView is still false, so the
		// loading-state calls are skipped and only the fetch starts.
		refresh();
	}
	
	private TitleBar titleBar;
	private View rightMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle("毕业论文交流");
		// The button view is added to the shared title bar taken from the activity's
		// "titlebar_service" system service, not to this fragment's layout.
		rightMenu = inflater.inflate(R.layout.exam_rule_button, null);
		((TextView)rightMenu.findViewById(R.id.btn_rule)).setText("写留言");
		rightMenu.findViewById(R.id.btn_rule).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("className", ThesisMessagePostFragment.class.getName());
				intent.putExtra(
						"bundleExtra1",
						ThesisMessagePostFragment.getBundle(thesisAllInfoResult));
				// Request code 1001 is handled in onActivityResult together with 1002 from the row
				// reply button.
				startActivityForResult(intent, 1001);
			}
		});
		titleBar.addRightMenu(rightMenu);
		mContentView = inflater.inflate(R.layout.fragment_thesis_message, null);
		// mContentView is kept rather than returned; the superclass builds its own container, and
		// onActivityCreated installs mContentView into it.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Set once setContentView has run, so refresh may switch the superclass into its loading
	 * state.
	 */
	private boolean createView = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		createView = true;
	}
	
	private boolean hasData(){
		// Only a non-null result with resultCode 0 counts as data; a null result or any other code
		// does not.
		return postListResult != null && postListResult.resultCode == 0;
	}
	
	@Override
	public void refresh() {
		// The loading state is shown only when the view is installed and no valid data is held, so
		// a refresh with data on screen keeps the old list visible until the new result arrives.
		if(createView && !hasData()){
			setContentEmpty(true);
			setContentShown(false);
		}
		
		AsyncHelper.getInstance().async(new Callable<PostListResult>() {

			@Override
			public PostListResult call() throws Exception {
				// Runs off the UI thread; posts are looked up by the tutor's course batch name.
				return courseService.findThesisPostInfo(thesisAllInfoResult.getData().getThesisTutor().getCourseBatchName());
			}
		}, new AsyncHelper.UIRunnable<PostListResult>() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public void run(PostListResult t) {
				// Every result, including null or a nonzero code, is stored, and updateView picks
				// list or error state from it.
				postListResult = t;
				updateView();
			}
		});
	}
	
	private void updateView(){
		if(hasData()){
			ListView listView = mContentView.findViewById(R.id.listView);
			// A new adapter is built on each successful load; baseAdapter keeps it so
			// onActivityResult can empty the list while reloading.
			listView.setAdapter(baseAdapter = new BaseAdapter() {
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Listeners are attached only when a row is first inflated; recycled rows keep
					// them, and each listener reads the current row's data from its view tag, so
					// those tags are set again on every bind below.
					if(convertView == null){
						convertView = layoutInflater.inflate(R.layout.item_thesis_message, parent, false);
						convertView.findViewById(R.id.replay).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), ContainerActivity.class);
								intent.putExtra("className", ThesisMessageReplyFragment.class.getName());
								intent.putExtra(
										"bundleExtra1",
										ThesisMessageReplyFragment.getBundle(thesisAllInfoResult, (PostListResult.Data)v.getTag()));
								startActivityForResult(intent, 1002);
							}
						});
						convertView.findViewById(R.id.fj1).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								PostListResult.Draft draft = (PostListResult.Draft)v.getTag();
								downloadAttachment(draft.getPath(), draft.getTitle(), draft.getId()) ;
							}
						});
						convertView.findViewById(R.id.fj2).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								PostListResult.Draft draft = (PostListResult.Draft)v.getTag();
								downloadAttachment(draft.getPath(), draft.getTitle(), draft.getId()) ;
							}
						});
					}
					
					PostListResult.Data data = postListResult.data.get(position);
					
					// ids and texts are parallel arrays: texts[i] goes into view ids[i], parsed as
					// HTML, and a null becomes an empty string so a recycled row shows no stale
					// text.
					int ids[] = { R.id.name1, R.id.tag1, R.id.time1, R.id.content1, R.id.fj1 };
					String texts[] = { data.posterName, data.postRoleName, data.posted, data.content,
							data.draft == null ? null : data.draft.getTitle() };
					for (int i = ids.length - 1; i >= 0; i--) {
						if (texts[i] == null) {
							((TextView) convertView.findViewById(ids[i])).setText("");
						} else {
							((TextView) convertView.findViewById(ids[i]))
									.setText(Html.fromHtml(texts[i]));
						}
					}
					// A role name equal to 学生 gets the student tag background; any other value,
					// including null, gets the teacher tag.
					if("学生".equals(data.postRoleName)){
						convertView.findViewById(R.id.tag1).setBackgroundResource(R.drawable.student_tag);
					}else{
						convertView.findViewById(R.id.tag1).setBackgroundResource(R.drawable.teacher_tag);
					}
					// The icon is picked by the title's suffix: "report.docx" gets the word icon,
					// "data.rar" the archive icon, "photo.jpg" the picture icon.
					if (data.draft != null && data.draft.getTitle() != null) {
						String sname = data.draft.getTitle();
						TextView fj = convertView.findViewById(R.id.fj1);
						// The fj1 listener reads this Draft back from the tag to start the
						// download.
						fj.setTag(data.draft);
						fj.setVisibility(View.VISIBLE);
						if (sname.endsWith(".doc") || sname.endsWith(".docx")) {
							fj.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.word48),
									null, null, null);
						} else if (sname.endsWith(".zip") || sname.endsWith(".rar")) {
							fj.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.rar),
									null, null, null);
						} else if (sname.endsWith(".bmp") || sname.endsWith(".png") || sname.endsWith(".jpg")) {
							fj.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.pic),
									null, null, null);
						}
					} else {
						convertView.findViewById(R.id.fj1).setVisibility(View.GONE);
					}
					
					// replayId above 0 means the post already has a reply: the reply button is
					// hidden and the reply block is filled the same way as the post.
					if(data.replayId > 0){
						convertView.findViewById(R.id.replay).setVisibility(View.GONE);
						convertView.findViewById(R.id.llyt_reply).setVisibility(View.VISIBLE);
						int replyIds[] = { R.id.name2, R.id.tag2, R.id.time2, R.id.content2, R.id.fj2 };
						String replyTexts[] = { data.replayName, data.replayRoleName, data.replayed, data.replayContent,
								data.replayDraft == null ? null : data.replayDraft.getTitle() };
						for (int i = replyIds.length - 1; i >= 0; i--) {
							if (replyTexts[i] != null) {
								((TextView) convertView.findViewById(replyIds[i]))
										.setText(Html.fromHtml(replyTexts[i]));
							} else {
								((TextView) convertView.findViewById(replyIds[i])).setText("");
							}
						}
						if("学生".equals(data.replayRoleName)){
							convertView.findViewById(R.id.tag2).setBackgroundResource(R.drawable.student_tag);
						}else{
							convertView.findViewById(R.id.tag2).setBackgroundResource(R.drawable.teacher_tag);
						}
						if (data.replayDraft != null && data.replayDraft.getTitle() != null) {
							String sname = data.replayDraft.getTitle();
							TextView fj = convertView.findViewById(R.id.fj2);
							fj.setTag(data.replayDraft);
							fj.setVisibility(View.VISIBLE);
							if (sname.endsWith(".doc") || sname.endsWith(".docx")) {
								fj.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(R.drawable.word48),
										null, null, null);
							} else if (sname.endsWith(".zip") || sname.endsWith(".rar")) {
								fj.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(R.drawable.rar),
										null, null, null);
							} else if (sname.endsWith(".bmp") || sname.endsWith(".png") || sname.endsWith(".jpg")) {
								fj.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(R.drawable.pic),
										null, null, null);
							}
						} else {
							convertView.findViewById(R.id.fj2).setVisibility(View.GONE);
						}
					}else{
						//可以写留言
						if(data.replayFlag == 1){
							convertView.findViewById(R.id.replay).setVisibility(View.VISIBLE);
							// The tag is this post's Data, which the reply listener casts and
							// passes to ThesisMessageReplyFragment.
							convertView.findViewById(R.id.replay).setTag(postListResult.data.get(position));
						}else{
							// Any replayFlag other than 1 hides the reply button.
							convertView.findViewById(R.id.replay).setVisibility(View.GONE);
						}
						
						convertView.findViewById(R.id.llyt_reply).setVisibility(View.GONE);
					}
					return convertView;
				}
				
				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public PostListResult.Data getItem(int position) {
					return postListResult.data.get(position);
				}
				
				@Override
				public int getCount() {
					// Returns 0 for a null result or null list, which lets onActivityResult call
					// notifyDataSetChanged after clearing postListResult.
					return postListResult == null||postListResult.data == null ? 0 : postListResult.data.size();
				}
			});
			
			setContentEmpty(false);
			setContentShown(true);
		}else{
			// A null result and a nonzero resultCode both end in the network-error state.
			setContentEmpty(true);
			setNetworkError(true);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
		case 1002:
			if(resultCode == Activity.RESULT_OK){
				//添加留言后  需要刷新
				postListResult = null;
				// Clearing postListResult makes hasData false, so the list empties through
				// getCount and refresh shows the loading state.
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
				refresh();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 下载附件
	 * 
	 * @param fileUrl
	 * @param fileName
	 * @param id
	 */
	public void downloadAttachment(String fileUrl, String fileName,int id) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className", AttachmentDetailFragment.class.getName());
		intent.putExtra("title", fileName);
		// Inserts id before the suffix. If getFileSuffix gives "doc" for "plan.doc" and id is 12,
		// the name becomes "plan12.doc". String.replace changes every occurrence of ".doc" in
		// the name.
		String name = fileName.replace("."+FileUtils.getFileSuffix(fileName), id+"."+FileUtils.getFileSuffix(fileName));
		// Only the local name carries the id; fileUrl is passed unchanged, so two attachments with
		// the same title and different ids get distinct names.
		intent.putExtra("bundleExtra1",
				AttachmentDetailFragment.getBundle(fileUrl,name));
		startActivity(intent);
	}
}
