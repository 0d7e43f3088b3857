/*
 * Shows an exam result ranking, one row per entry, with a round avatar, name, score and rank. Rows
 * whose userId equals the logged-in user's are drawn in a second color. The current user is read
 * from the user service on every bind, so a login change shows on the next redraw. Avatars load
 * asynchronously through the shared image loader, using options whose displayer crops each bitmap
 * round.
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
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.dao.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.xmuedu.R;

public class ResultRankingAdapter extends BaseAdapter {

	private ResultRankListResult resultRankListResult;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context context;
	private AbstractUserService userService;
	/**
	 * Resolved once from resources in the constructor: color1 for other users' rows, color2 for
	 * the current user's.
	 */
	int color1, color2;
	
	/**
	 * Empty or failed avatar URLs fall back to the default face drawable, cached in memory and on
	 * disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.face3)
	.showImageOnFail(R.drawable.face3) // 加载失败显示的图片
	.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
	.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
	.considerExifParams(false)
	.displayer(new BitmapDisplayer() {
		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			View wrappedView = imageAware.getWrappedView();
			// A null wrapped view means the target ImageView is no longer held, so the rounded
			// bitmap is not set.
			if(wrappedView != null){
				imageAware.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
			}
		}
	}).build();
	
	public ResultRankingAdapter(Context context) {
		super();
		this.context = context;
		userService = AbstractUserService.newInstance(context);
		color1 = context.getResources().getColor(R.color.text_black);
		color2 = context.getResources().getColor(R.color.text_orange4);
	}


	@Override
	public int getCount() {
		return resultRankListResult == null || resultRankListResult.getData() == null ? 0 : resultRankListResult.getData().size();
	}

	@Override
	public ResultRankListResult.ResultRank getItem(int position) {
		return resultRankListResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultRankListResult.ResultRank resultRank = getItem(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.exam_result_ranking_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_face = convertView.findViewById(R.id.iv_face);
			viewHolder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
			viewHolder.tv_result = convertView.findViewById(R.id.tv_result);
			viewHolder.tv_ranking = convertView.findViewById(R.id.tv_ranking);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		UserBean currentUser = userService.getCurrentUser();
		// With no logged-in user uid is -1, so a row is highlighted only if its userId is also -1.
		int uid = currentUser == null ? -1 : currentUser.userId;
		
		// highlight the current user's own row
		int c = uid == resultRank.userId ? color2 : color1;
		// All three colors are set on every bind, for matching and non-matching rows alike, so a
		// recycled row never keeps the highlight of its previous entry.
		viewHolder.tv_nickname.setTextColor(c);
		viewHolder.tv_result.setTextColor(c);
		viewHolder.tv_ranking.setTextColor(c);
		
		
		imageLoader.displayImage(resultRank.userPic, viewHolder.iv_face, options);
		viewHolder.tv_nickname.setText(resultRank.userName == null ? "" : resultRank.userName);
		// The score is printed as stored, with the suffix added.
		viewHolder.tv_result.setText(resultRank.scorePercent + "分");
		// denseRank is shown as received; the adapter computes no ranks itself.
		viewHolder.tv_ranking.setText(resultRank.denseRank + "");
		return convertView;
	}

	class ViewHolder {
		ImageView iv_face;
		TextView tv_nickname;
		TextView tv_result;
		TextView tv_ranking;
	}

	public ResultRankListResult getResultRankListResult() {
		return resultRankListResult;
	}

	/**
	 * Stores the reference only; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setResultRankListResult(ResultRankListResult resultRankListResult) {
		this.resultRankListResult = resultRankListResult;
	}
	
}
