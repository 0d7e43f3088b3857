/*
 * Binds news items from a TitleBarItemListResult to list rows. Each row shows the title, a
 * shortened summary and a formatted creation time. When the item has a file URL, the row also
 * shows an image loaded through Universal Image Loader. Data comes through setData, and getCount
 * is zero while the result or its data is null. The summary is cut to 35 characters when there is
 * no image and to 25 when there is one.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarItemListResult.Data;
import com.valteza.xmuedu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItemAdapter extends BaseAdapter {

	private Context mContext;
	private TitleBarItemListResult itemListResult;

	/**
	 * Uses the process-wide ImageLoader instance shared by every adapter.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * EXACTLY_STRETCHED scales each decoded image to the target view size, stretching it when the
	 * aspect ratio differs.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()

			// 资源不存在 image
			.showImageForEmptyUri(R.drawable.news_item_icon)
			// 加载失败 image
			.showImageOnFail(R.drawable.news_item_icon)
			// cache in memory
			.cacheInMemory(true)
			// cache in disc
			.cacheOnDisc(true)
			.considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public NewsItemAdapter(Context context) {
		mContext = context;
	}

	public TitleBarItemListResult getData() {
		return itemListResult;
	}

	public void setData(TitleBarItemListResult data) {
		this.itemListResult = data;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the item layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = convertView
					.findViewById(R.id.iv_item_icon);
			viewHolder.tv_title = convertView
					.findViewById(R.id.tv_item_title);
			viewHolder.tv_about = convertView
					.findViewById(R.id.tv_item_about);
			viewHolder.tv_comment = convertView
					.findViewById(R.id.tv_item_comment);
			viewHolder.tv_date = convertView
					.findViewById(R.id.tv_item_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Data current = getItem(position);
		viewHolder.tv_title.setText(current.title);
		// Sets the full summary first; the branches below overwrite it with a shortened one
		// whenever about is not null.
		viewHolder.tv_about.setText(current.about);
		// Cleared on every bind so a recycled row never keeps earlier comment text.
		viewHolder.tv_comment.setText("");
		// createTime is read as milliseconds since the epoch, as java.util.Date expects.
		viewHolder.tv_date.setText(dateTime(current.createTime));

		// No file URL hides the icon. A 50-character summary then shows characters 0 to 34, while
		// one of 35 or fewer shows whole.
		if (null == current.fileUrl) {
			viewHolder.iv_icon.setVisibility(View.GONE);
			if (null != current.about) {

				if (current.about.length() > 35) {
					viewHolder.tv_about.setText(current.about.substring(0, 35));
				} else {//number不够时，全部显示
					viewHolder.tv_about.setText(current.about);
				}
			}
		} else {
			// Made visible on every bind because a recycled row may have been hidden by the branch
			// above. A 30-character summary here shows characters 0 to 24.
			viewHolder.iv_icon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(current.fileUrl, viewHolder.iv_icon,
					options);
			if (null != current.about) {
				if (current.about.length() > 25) {
					viewHolder.tv_about.setText(current.about.substring(0, 25));
				} else {//number不够时，全部显示
					viewHolder.tv_about.setText(current.about);
				}
			}
		}
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private String dateTime(long settime) {
		// A new formatter is made on each call and uses the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(settime);
		return sdf.format(date);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public Data getItem(int position) {
		// Assumes data is set; the list only asks for positions below getCount.
		return itemListResult.getData().get(position);
	}

	@Override
	public int getCount() {
		return itemListResult != null && itemListResult.getData() != null ? itemListResult
				.getData().size() : 0;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_about;
		TextView tv_comment;
		TextView tv_date;
	}

}
