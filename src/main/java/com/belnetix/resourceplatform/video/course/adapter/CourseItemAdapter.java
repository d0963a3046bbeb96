/*
 * Binds a list of course entries to rows of a pull-to-refresh list, each row showing a name, the
 * publisher, a play count and a resource count, plus an optional thumbnail. The two counts are
 * wrapped in HTML font tags and rendered through Html.fromHtml so the number stands out in its own
 * color. Thumbnails come from the shared AsyncImageLoader. Its callback finds the row's ImageView
 * again by searching the list view for a tag string, so a late image lands only if a view with
 * that tag is still in the list. setShowImage switches thumbnail mode and redraws the rows.
 */
package com.belnetix.resourceplatform.video.course.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.VideoBaseFragment;
import com.belnetix.utils.AsyncImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 课程列表界面适配器
 * 
 */
public class CourseItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<VideoBaseFragment.VideoAdapterContent> courseInfoList;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by tag in the image callback, so it must be the list this adapter is attached to,
	 * or loaded thumbnails never reach a row.
	 */
	private PullToRefreshListView listView;
	/**
	 * When false, rows hide the icon, iv_icon stays null and no image is requested.
	 */
	private boolean showImage;

	public CourseItemAdapter(Context context,
			List<VideoBaseFragment.VideoAdapterContent> data,
			PullToRefreshListView listView) {
		this(context, data, listView, true);
	}

	public CourseItemAdapter(Context context,
			List<VideoBaseFragment.VideoAdapterContent> data,
			PullToRefreshListView listView, boolean showImage) {
		this.context = context;
		this.courseInfoList = data;
		this.layoutInflater = LayoutInflater.from(context);
		this.listView = listView;
		this.showImage = showImage;
		asyncImageLoader = AsyncImageLoader.getInstance();
	}

    /**
     * notifyDataSetChanged makes the list rebuild its rows, so the icon appears or disappears at
     * once.
     */
    public void setShowImage(boolean isShow){
        this.showImage = isShow;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return this.courseInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.courseInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when the list contents change.
		return position;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		// A new holder is built on every call and is never stored with setTag. A fresh row is
		// inflated each time (its icon hidden in text-only mode) instead of reusing convertView.
		final ViewHolder mViewHolder = new ViewHolder();
		if (showImage) {
			convertView = layoutInflater.inflate(R.layout.course_item_list,
					null);
			mViewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
		} else {
			convertView = layoutInflater.inflate(R.layout.course_item_list, null);
			convertView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
		}
		mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		mViewHolder.tv_play_num = (TextView) convertView
				.findViewById(R.id.tv_play_num);
		mViewHolder.tv_res_num = (TextView) convertView
				.findViewById(R.id.tv_res_num);
		mViewHolder.tv_creator = (TextView) convertView
				.findViewById(R.id.tv_creator);

		String temp0 = this.context.getResources().getString(
				R.string.publisher)
				+ ":\t" + this.courseInfoList.get(i).speaker;

		// If pv is 120, the string is the label, then <font color="#ffa200">120</font>, then the
		// suffix, and fromHtml shows only 120 in that color.
		String temp1 = this.context.getResources().getString(R.string.info_pv)
				+ "<font color=\"#ffa200\">" + this.courseInfoList.get(i).pv
				+ "</font>"
				+ this.context.getResources().getString(R.string.play_count);

		String temp2 = this.context.getResources().getString(
				R.string.info_res_num)
				+ "<font color=\"#ffa200\">"
				+ this.courseInfoList.get(i).resNum
				+ "</font>"
				+ this.context.getResources().getString(R.string.res_num);

		mViewHolder.tv_name.setText(this.courseInfoList.get(i).name);
		mViewHolder.tv_creator.setText(temp0);
		mViewHolder.tv_res_num.setText(Html.fromHtml(temp2));
		mViewHolder.tv_play_num.setText(Html.fromHtml(temp1));

		if (showImage) {
			if (this.courseInfoList.get(i).thumb != null) {
				String imageUrl = this.courseInfoList.get(i).thumb;
				// The tag joins the thumb URL, the literal "course", the list size and the
				// position. For example, thumb "u", size 20 and position 3 give "ucourse203".
				final String tag = this.courseInfoList.get(i).thumb
						+ "course" + this.courseInfoList.size() + i;
				mViewHolder.iv_icon.setTag(tag);
				// A non-null return is treated as an image available now. Otherwise the default
				// thumbnail stays until the callback runs.
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						this.context, imageUrl, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// The view is looked up by tag rather than captured. If the row
								// has left the list and no view carries the tag, the image is
								// dropped.
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(tag);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});

				mViewHolder.iv_icon.setImageResource(R.mipmap.vod_default_thumb);
				if (cachedImage == null) {
					mViewHolder.iv_icon.setImageResource(R.mipmap.vod_default_thumb);
				} else {
					mViewHolder.iv_icon.setImageDrawable(cachedImage);
				}
			} else {
				// An entry without a thumb URL always shows the default thumbnail.
				mViewHolder.iv_icon.setImageResource(R.mipmap.vod_default_thumb);
			}
		}
		return convertView;
	}

	/**
	 * Only groups the views found within one getView call. It is not kept on the row.
	 */
	private final class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_name;
		private TextView tv_play_num;
		private TextView tv_res_num;
		private TextView tv_creator;
	}

}
