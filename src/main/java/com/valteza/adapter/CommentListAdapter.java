/*
 * Binds a list of course comments to list rows, inflating one row per comment and reusing recycled
 * rows through a holder kept in the row's tag. The caller supplies the list with setDatas, which
 * only swaps the reference and does not notify the list. Each row shows the evaluator name, the
 * content, the score with a string-resource suffix and the date. The evaluator photo loads through
 * the shared ImageLoader, with a placeholder for empty or failed URLs, and a custom displayer
 * draws it.
 */
package com.valteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.api.bean.course.CommentListResult.Comment;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.xmuedu.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context           mContext;
    private LayoutInflater    inflater;
    private List<Comment>     datas;
    ImageLoader               imageLoader = ImageLoader.getInstance();
    /**
     * Image options shared by every row: memory and disk caching, the man_icon_round placeholder
     * for an empty URI or a failed load, and EXIF ignored. The custom displayer replaces the
     * default one, so each loaded photo is passed through BitmapUtils.toRoundBitmap before it is
     * set.
     */
    DisplayImageOptions       options     = new DisplayImageOptions.Builder()
                                              .showImageForEmptyUri(R.drawable.man_icon_round)
                                              .showImageOnFail(R.drawable.man_icon_round)
                                              .cacheInMemory(true).cacheOnDisc(true)
                                              .considerExifParams(false)
                                              .displayer(new BitmapDisplayer() {

                                                  @Override
                                                  public void display(Bitmap bitmap,
                                                          ImageAware imageAware,
                                                          LoadedFrom loadedFrom) {
                                                      View v = imageAware.getWrappedView();
                                                      // Only sets the image while the wrapped view is
                                                      // still available, and it sets the rounded copy
                                                      // rather than the raw bitmap.
                                                      if (v != null) {
                                                          imageAware.setImageBitmap(BitmapUtils
                                                                  .toRoundBitmap(bitmap));
                                                      }
                                                  }
                                              }).build();

    public CommentListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public List<Comment> getDatas() {
        return datas;
    }

    public void setDatas(List<Comment> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list can be attached before any data has been
        // set.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Comment getItem(int position) {
        // Has no null or range check and relies on positions staying below getCount.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the comment's own id, widened to long.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment itemBean = getItem(position);
        ViewHolder viewHolder;
        // A fresh row is inflated and its child views are cached in a holder on its tag; a
        // recycled row reads the holder back and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the list does not supply layout params for the row
            // root.
            convertView = inflater.inflate(R.layout.course_comment_list_item, null);
            viewHolder.iv_icon = convertView.findViewById(R.id.iv_comment_icon);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_comment_name);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_comment_content);
            viewHolder.tv_score = convertView.findViewById(R.id.tv_comment_score);
            viewHolder.tv_date = convertView.findViewById(R.id.tv_comment_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty evaluator name falls back to the anonymous label.
        viewHolder.tv_name.setText((itemBean.evaluatorName == null || ""
                .equals(itemBean.evaluatorName)) ? "匿名" : itemBean.evaluatorName);
        viewHolder.tv_content.setText(itemBean.content);
        // A score of 5, for example, renders as "5" followed by the R.string.score text.
        viewHolder.tv_score.setText(String.valueOf(itemBean.score)
                + mContext.getString(R.string.score));
        viewHolder.tv_date.setText(itemBean.evaluated);

        // Runs on every bind, so a recycled row's ImageView gets the current comment's photo; a
        // null or empty URL shows the placeholder.
        imageLoader.displayImage(itemBean.evaluatorPhotoUrl, viewHolder.iv_icon, options);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView  tv_name;
        TextView  tv_content;
        TextView  tv_score;
        TextView  tv_date;
    }
}
