/*
 * Shows one offline assignment and lets the student photograph, review and submit answer pages as
 * images. refresh loads the assignment in the background, and updateView turns the result into a
 * button mode and a path list for the grid adapter, whose notifyDataSetChanged also relabels and
 * shows or hides the action buttons. Captured photos are compressed with Luban and appended to
 * paths, deletions remove from it, and the change flag records unsaved edits for the back-button
 * prompt. submit downloads any remote images to local files and uploads the full list, then
 * reloads on success. Views exist only after onActivityCreated sets createView, so view updates
 * before then are skipped.
 */
package com.valteza.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.course.OfflineWorkResult;
import com.valteza.api.bean.course.SubmitOfflineWorkResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.imp.SimpleDownloader;
import com.valteza.comm.test.activity.i.Camera;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.impl.AbstractCourseService;
import com.valteza.tools.HelpTools;
import com.valteza.xmuedu.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PaperPracticeFragment extends ProgressFragment {
    /**
     * Set in onActivityCreated once contentView is installed; refresh and updateView check it so
     * they never touch views that do not exist yet.
     */
    private boolean createView = false;
    private View contentView;
    private TitleBar titleBar;
    private static final String ID = "id";
    Camera camera;
    /**
     * Ordered image locations shown in the grid and uploaded by submit: remote http(s) URLs loaded
     * from the server, or local file paths of newly compressed photos. A grid position is an index
     * into this list.
     */
    List<String> paths = new ArrayList<>();
    /**
     * Maps a remote image URL to the local file it was downloaded to, so submit downloads each
     * remote image at most once per fragment instance.
     */
    Map<String, String> cache = new HashMap<>();

    /**
     * Creates the fragment with the assignment id stored under the ID argument, which
     * getOfflineWorkId later reads.
     */
    public static Fragment newFragment(int offlineWorkId) {
        PaperPracticeFragment fragment = new PaperPracticeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, offlineWorkId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the same argument bundle as newFragment for callers that construct the fragment
     * themselves, such as a ContainerActivity launch.
     */
    public static Bundle getBundle(int offlineWorkId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ID, offlineWorkId);
        return bundle;
    }

    /**
     * Falls back to 0 when the fragment was created without arguments or the key is absent.
     */
    private int getOfflineWorkId() {
        return getArguments() != null ? getArguments().getInt(ID, 0) : 0;
    }

    private AbstractCourseService courseService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar and camera come from the hosting activity through custom getSystemService
        // names, so the host must serve those names.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");

        courseService = AbstractCourseService.newInstance(getActivity());


        // The adapter must exist before refresh, because the load callback calls updateView, which
        // notifies the adapter.
        myAdapter = new MyAdapter();
        refresh();


        camera = (Camera) getActivity().getSystemService("camera_service");
        // The back button is replaced only inside ContainerActivity; with unsaved edits (change is
        // true) it asks for confirmation before finishing the activity, otherwise it finishes at
        // once.
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).getBackBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (change) {
                        TextView title = new TextView(getActivity());
                        title.setText("提示");
                        title.setPadding(10, 10, 10, 10);
                        title.setGravity(Gravity.CENTER);
                        title.setTextSize(23);
                        TextView msg = new TextView(getActivity());
                        msg.setText("离线作业照片未提交，确定离开页面？");
                        msg.setPadding(10, 10, 10, 10);
                        msg.setGravity(Gravity.CENTER);
                        msg.setTextSize(16);
                        msg.setMinHeight(200);
                        new android.app.AlertDialog.Builder(getActivity())
                                .setCustomTitle(title)
                                .setView(msg)
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    // Does nothing beyond the dialog's own dismissal, so the user
                                    // stays on the page with the edits kept.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                })
                                .show();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_paper_practice, container, false);
        // The attachment row opens only once an assignment has been loaded with resultCode 0;
        // before that, taps are ignored.
        contentView.findViewById(R.id.fj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offlineWorkResult != null && offlineWorkResult.resultCode == 0) {
                    downloadAttachment(offlineWorkResult.getData().filePath, offlineWorkResult.getData().fileName, offlineWorkResult.getData().fileId);
                }
            }
        });
        // Asks before clearing every image; on confirmation the list is emptied locally and marked
        // changed, and nothing is sent to the server until submit.
        contentView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView title = new TextView(getActivity());
                title.setText("提示");
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(23);
                TextView msg = new TextView(getActivity());
                msg.setText("确定删除全部离线作业照片？");
                msg.setPadding(10, 10, 10, 10);
                msg.setGravity(Gravity.CENTER);
                msg.setTextSize(18);
                msg.setMinHeight(200);
                new android.app.AlertDialog.Builder(getActivity())
                        .setCustomTitle(title)
                        .setView(msg)
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Marking change makes the adapter reveal a submit button and
                                // makes the back button prompt; with an empty list the adapter
                                // hides the submit buttons instead.
                                paths.clear();
                                change = true;
                                myAdapter.notifyDataSetChanged();
                            }
                        })
                        .show();
            }
        });
        contentView.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();
            }
        });
        // confirm serves a first submission and confirm2 a resubmission when the server already
        // holds files; both run the same submit.
        contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        contentView.findViewById(R.id.confirm2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Leaves edit mode: showing btn_reconfirm first matters because the adapter reads its
        // visibility to hide the delete icons, and updateView then reloads paths from the stored
        // server result, dropping local edits and resetting change.
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.findViewById(R.id.btn_reconfirm).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                contentView.findViewById(R.id.btn_photo).setVisibility(View.GONE);
                contentView.findViewById(R.id.confirm).setVisibility(View.GONE);
                contentView.findViewById(R.id.llyt_confirm2).setVisibility(View.GONE);
                myAdapter.notifyDataSetChanged();
                updateView();
            }
        });
        // Enters edit mode for a resubmission: btn_reconfirm becomes hidden before the adapter is
        // notified, so reconfirmIsShow turns false and the last image gets its delete icon.
        contentView.findViewById(R.id.btn_reconfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.findViewById(R.id.btn_reconfirm).setVisibility(View.GONE);
                contentView.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.btn_photo).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.confirm).setVisibility(View.GONE);
                contentView.findViewById(R.id.llyt_confirm2).setVisibility(View.VISIBLE);
                myAdapter.notifyDataSetChanged();
            }
        });
        gridview = contentView.findViewById(R.id.gridview);
        gridview.setAdapter(myAdapter);


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            void openImage(int position) {
                final String path = paths.get(position);
                if (path != null) {
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        if (cache.get(path) != null) {
                            HelpTools.showImageDetail(getActivity(), cache.get(path));
                        } else {
                            File mediaStorageDir = new File(ValtezaConfig.getInstance().getCachePath(), "PaperPractice");
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                            final String dest = mediaFile.getPath();

                            AsyncHelper.getInstance().async(new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    SimpleDownloader simpleDownloader = new SimpleDownloader(path, dest);
                                    return simpleDownloader.download();
                                }
                            }, new AsyncHelper.UIRunnable<Boolean>() {
                                ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);

                                @Override
                                public void onPreExecute() {
                                    progressDialog.setMessage("下载中...");
                                    progressDialog.show();
                                }

                                @Override
                                public void run(Boolean t) {
                                    progressDialog.dismiss();
                                    if (t) {
                                        cache.put(path, dest);
                                        HelpTools.showImageDetail(getActivity(), dest);
                                    } else {
                                        Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                        }
                    } else {
                        HelpTools.showImageDetail(getActivity(), path);
                    }
                }
            }

            // Opens the full-screen image viewer in a ContainerActivity, passing every path plus
            // the tapped index so the viewer can start on that image.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("showTitleBar", false);
                intent.putExtra("className", ImagesFragment.class.getName());
                intent.putExtra("bundleExtra1", ImagesFragment.getBundle(paths.toArray(new String[paths.size()]), position));
                startActivity(intent);
            }
        });

        // The layout inflated above is not returned here; ProgressFragment supplies the container
        // view and onActivityCreated installs contentView into it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only after this call do the content views exist in the hierarchy, which is why
        // createView is set here rather than in onCreateView.
        setContentView(contentView);
        createView = true;
    }

    private boolean hasData() {
        return offlineWorkResult != null;
    }


    OfflineWorkResult offlineWorkResult;

    /**
     * Loads the assignment on a background thread. A result is kept only when resultCode is 0; a
     * failed or null reply leaves any earlier result in place, and updateView runs either way.
     */
    @Override
    public void refresh() {
        super.refresh();
        // When the view is up and nothing has loaded yet, the content area is marked empty and
        // hidden while the request runs.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }


        AsyncHelper.getInstance().async(new Callable<OfflineWorkResult>() {
            @Override
            public OfflineWorkResult call() throws Exception {
                return courseService.getOfflineWork(getOfflineWorkId());
            }
        }, new AsyncHelper.UIRunnable<OfflineWorkResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(OfflineWorkResult t) {
                if (t != null && t.resultCode == 0) {
                    offlineWorkResult = t;
                }
                updateView();
            }
        });
    }


    /**
     * Does nothing until createView is set. With data it clears change, picks one of three button
     * modes and rebuilds paths from the server's file list; without data it shows the empty state
     * with a network error.
     */
    private void updateView() {
        if (!createView)
            return;

        if (hasData()) {
            change = false;
            ((TextView) contentView.findViewById(R.id.tv_name)).setText(offlineWorkResult.getData().fileName);
            // replaceSubmitFlag 1 allows editing. If the student has already submitted files, only
            // the re-edit button shows; if none are submitted yet, the page opens directly in edit
            // mode with delete, photo and confirm.
            if (offlineWorkResult.getData().replaceSubmitFlag == 1) {
                if (offlineWorkResult.getData().studentOffileWorkFiles != null && offlineWorkResult.getData().studentOffileWorkFiles.size() > 0) {
                    contentView.findViewById(R.id.btn_reconfirm).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                    contentView.findViewById(R.id.btn_photo).setVisibility(View.GONE);
                    contentView.findViewById(R.id.confirm).setVisibility(View.GONE);
                    contentView.findViewById(R.id.llyt_confirm2).setVisibility(View.GONE);
                } else {
                    contentView.findViewById(R.id.btn_reconfirm).setVisibility(View.GONE);
                    contentView.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.btn_photo).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.llyt_confirm2).setVisibility(View.GONE);
                }
            } else {
                // Any other flag value makes the page read-only: every action button is hidden and
                // only the images remain.
                contentView.findViewById(R.id.btn_reconfirm).setVisibility(View.GONE);
                contentView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                contentView.findViewById(R.id.btn_photo).setVisibility(View.GONE);
                contentView.findViewById(R.id.confirm).setVisibility(View.GONE);
                contentView.findViewById(R.id.llyt_confirm2).setVisibility(View.GONE);
            }

            // The server list replaces the local list entirely, so unsent photos and deletions are
            // discarded whenever this runs with data.
            paths.clear();
            if (offlineWorkResult.getData().studentOffileWorkFiles != null) {
                for (OfflineWorkResult.OffileWorkFile offileWorkFile : offlineWorkResult.getData().studentOffileWorkFiles) {
                    paths.add(offileWorkFile.filePath);
                }
            }

            myAdapter.notifyDataSetChanged();
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setNetworkError(true);
        }
    }

    GridView gridview;

    /**
     * Renders one cell per entry in paths and, through its notifyDataSetChanged override, also
     * keeps the photo, delete and confirm buttons in step with the list and the change flag.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * No placeholder images are set, results are cached in memory and on disk, and EXIF
         * orientation is applied so camera photos appear upright.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
        /**
         * Each close icon's tag holds its current position, so the tapped index is parsed from it
         * and that entry is removed from paths before the grid redraws.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                paths.remove(position);
                change = true;
                MyAdapter.this.notifyDataSetChanged();
            }
        };
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int position = Integer.parseInt(v.getTag().toString());
                paths.remove(position);
                change = true;
                MyAdapter.this.notifyDataSetChanged();
                return true;
            }
        };
        /**
         * Mirrors whether btn_reconfirm is visible, that is, whether the page is in view-only
         * mode; refreshed at the start of each notifyDataSetChanged.
         */
        boolean reconfirmIsShow = false;

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String[] getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Requires offlineWorkResult to be non-null, since the replaceSubmitFlag check
         * dereferences its data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                parent.setBackgroundDrawable(null);
                convertView = inflater.inflate(R.layout.item_paper_practice, parent, false);
                convertView.findViewById(R.id.close).setOnClickListener(onClickListener);
            }
            View close = convertView.findViewById(R.id.close);
            // The tag is rewritten on every bind because recycled cells move to new positions; the
            // listener is attached only once, when a cell is first inflated.
            close.setTag(position);
            // In edit mode only the last image can be deleted. With three paths, positions 0 and 1
            // hide the close icon and position 2 shows it, since getCount() - 1 is 2.
            if (offlineWorkResult.getData().replaceSubmitFlag == 1 && !reconfirmIsShow) {
                if (position == getCount() - 1) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }
            } else {
                close.setVisibility(View.GONE);
            }

            ImageView imageView = convertView.findViewById(R.id.iv1);
            // Clears any bitmap left from a recycled cell so the previous image does not show
            // while the new one loads.
            imageView.setImageBitmap(null);
            String path = paths.get(position);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                imageLoader.displayImage(path, imageView, options);
            } else {
                imageLoader.displayImage("file://" + path, imageView, options);
            }
            return convertView;
        }

        /**
         * Recomputes reconfirmIsShow from the button's visibility before calling super, so the
         * getView calls triggered afterwards see the new mode.
         */
        @Override
        public void notifyDataSetChanged() {
            if (contentView.findViewById(R.id.btn_reconfirm).getVisibility() == View.VISIBLE) {
                reconfirmIsShow = true;
            } else {
                reconfirmIsShow = false;
            }
            // Only in edit mode: a non-empty list labels the photo button "add" and shows delete,
            // while an empty list labels it "take photo", hides delete and hides the submit
            // button.
            if (offlineWorkResult.getData().replaceSubmitFlag == 1 && !reconfirmIsShow) {
                if (paths.size() > 0) {
                    ((TextView) contentView.findViewById(R.id.btn_photo)).setText("添加");
                    contentView.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
                    // Existing server files mean this is a resubmission, so confirm2 is used;
                    // otherwise confirm. Either shows only while change is set, meaning there are
                    // unsent edits.
                    if (offlineWorkResult != null && offlineWorkResult.getData().studentOffileWorkFiles != null && offlineWorkResult.getData().studentOffileWorkFiles.size() > 0) {
                        if (change) {
                            contentView.findViewById(R.id.confirm2).setVisibility(View.VISIBLE);
                        } else {
                            contentView.findViewById(R.id.confirm2).setVisibility(View.GONE);
                        }
                    } else {
                        if (change) {
                            contentView.findViewById(R.id.confirm).setVisibility(View.VISIBLE);
                        } else {
                            contentView.findViewById(R.id.confirm).setVisibility(View.GONE);
                        }
                    }
                } else {
                    ((TextView) contentView.findViewById(R.id.btn_photo)).setText("拍照");
                    contentView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
                    if (offlineWorkResult != null && offlineWorkResult.getData().studentOffileWorkFiles != null && offlineWorkResult.getData().studentOffileWorkFiles.size() > 0) {
                        contentView.findViewById(R.id.confirm2).setVisibility(View.GONE);
                    } else {
                        contentView.findViewById(R.id.confirm).setVisibility(View.GONE);
                    }
                }
            }

            super.notifyDataSetChanged();
        }
    }

    MyAdapter myAdapter;


    /**
     * Caps the list at 20 images. The camera writes to a timestamped file under the cache's
     * PaperPractice folder, and when the capture succeeds the photo is compressed on its way into
     * the list.
     */
    void chooseImage() {
        if (paths.size() >= 20) {
            Toast.makeText(getActivity(), "上传的作业照片不超过20张", Toast.LENGTH_LONG).show();
            return;
        }
        File mediaStorageDir = new File(ValtezaConfig.getInstance().getCachePath(), "PaperPractice");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name follows IMG_ plus the pattern yyyyMMdd_HHmmss plus .jpg, matching the names
        // used for downloaded copies elsewhere in this class.
        final File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");


        // The first Runnable runs after a successful capture and the second is given an empty
        // body, so a cancelled capture leaves the list unchanged.
        camera.getPhotoFromCamera(mediaFile.getPath(), new Runnable() {
            @Override
            public void run() {
                //压缩
                //开始压缩
                Luban.with(getActivity())
                        .load(mediaFile)
                        .ignoreBy(100)
                        .setTargetDir(ValtezaConfig.getInstance().getCachePath())
                        .setCompressListener(new OnCompressListener() { //设置回调
                            // A progress dialog is shown from onStart and dismissed in both
                            // onSuccess and onError, so it never stays up after compression ends.
                            ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);

                            @Override
                            public void onStart() {
                                progressDialog.setMessage("压缩中...");
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess(File file) {
                                progressDialog.dismiss();
                                // The compressed file goes to the cache root rather than the
                                // PaperPractice folder, and its path, not the raw capture, is what
                                // gets listed and uploaded.
                                paths.add(file.getPath());
                                change = true;
                                myAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "压缩出现错误", Toast.LENGTH_LONG).show();
                            }
                        }).launch();    //启动压缩


            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * True while the list differs from what the server last returned; set by adding or deleting
     * images and cleared by updateView.
     */
    boolean change = false;

    /**
     * Returns at once when there are no images. Otherwise every remote URL is turned into a local
     * file, from cache or by download, and the full local list is sent in the same order as paths.
     */
    void submit() {
        if (paths.size() == 0) {
            return;
        }
        AsyncHelper.getInstance().async(new Callable<SubmitOfflineWorkResult>() {
            @Override
            public SubmitOfflineWorkResult call() throws Exception {
                String[] newPaths = new String[paths.size()];
                File mediaStorageDir = new File(ValtezaConfig.getInstance().getCachePath(), "PaperPractice");
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        if (cache.get(path) != null) {
                            newPaths[i] = cache.get(path);
                            continue;
                        }
                        // A random UUID name keeps downloads made in one submit from colliding,
                        // unlike the second-resolution timestamp names.
                        String uuid = UUID.randomUUID().toString().replace("-","");
                        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + uuid + ".jpg");
                        final String dest = mediaFile.getPath();

                        SimpleDownloader simpleDownloader = new SimpleDownloader(path, dest);
                        if (simpleDownloader.download()) {
                            cache.put(path, dest);
                            newPaths[i] = dest;
                        } else {
                            // One failed download aborts the whole submission; resultCode -2 is
                            // set here on the client only so the UI callback can show a
                            // download-specific message.
                            SubmitOfflineWorkResult submitOfflineWorkResult = new SubmitOfflineWorkResult();
                            submitOfflineWorkResult.resultCode = -2;
                            return submitOfflineWorkResult;
                        }
                    } else {
                        newPaths[i] = path;
                    }
                }
                return courseService.submitOfflineWork(getOfflineWorkId(), newPaths);
            }
        }, new AsyncHelper.UIRunnable<SubmitOfflineWorkResult>() {
            ProgressDialog progressDialog = HelpTools.getProgressDialog(getActivity(), false);

            @Override
            public void onPreExecute() {
                progressDialog.setMessage("提交中...");
                progressDialog.show();
            }

            @Override
            public void run(SubmitOfflineWorkResult t) {
                progressDialog.dismiss();

                if (t != null) {
                    // On success the stored result is dropped before refresh, so hasData is false
                    // and the empty state shows until the fresh copy arrives and updateView
                    // rebuilds the list.
                    if (t.resultCode == 0) {
                        offlineWorkResult = null;
                        refresh();
                    } else if (t.resultCode == -2) {
                        Toast.makeText(getActivity(), "已有离线作业下载失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 下载附件
     *
     * @param fileName
     * @param url
     */
    public void downloadAttachment(String url, String fileName, int attachmentId) {
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        intent.putExtra("className", AttachmentDetailFragment.class.getName());
        intent.putExtra("title", "附件详情");
        // Inserts the attachment id before the extension to make the saved name unique. If
        // getFileSuffix returns "pdf" for "report.pdf" and the id is 42, the replace gives
        // "report42.pdf".
        String name = fileName.replace("." + FileUtils.getFileSuffix(fileName), String.valueOf(attachmentId) + "." + FileUtils.getFileSuffix(fileName));
        intent.putExtra("bundleExtra1", AttachmentDetailFragment.getBundle(url, name));
        startActivity(intent);
    }


}
