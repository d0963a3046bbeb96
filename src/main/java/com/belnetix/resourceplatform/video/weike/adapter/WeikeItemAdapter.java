/*
 * Turns a list of video entries into rows for a pull-to-refresh list, using either a layout with a
 * thumbnail or a text-only layout depending on showImage. getView builds each row from scratch,
 * fills in the title, the publisher line and a play count whose number is coloured through HTML.
 * It then asks the shared AsyncImageLoader for the thumbnail. A cached drawable is shown at once;
 * otherwise a placeholder is shown and the loader's callback later finds the row's ImageView by
 * its tag within the list view.
 */
package com.belnetix.resourceplatform.video.weike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.VideoBaseFragment;
import com.belnetix.utils.AsyncImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class WeikeItemAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private AsyncImageLoader asyncImageLoader; 
	private PullToRefreshListView listView;
	/**
	 * Picks between the two row layouts; the three-argument constructor sets it to true.
	 */
	private boolean showImage;
	
	/**
	 * Held by reference, so getCount and getItem see later changes to the caller's list; callers
	 * must then call notifyDataSetChanged.
	 */
	private List<VideoBaseFragment.VideoAdapterContent> weikeInfoList;

	public WeikeItemAdapter(Context context,
			List<VideoBaseFragment.VideoAdapterContent> weikeInfoList,
			PullToRefreshListView listView) {
		
		this(context, weikeInfoList, listView, true);
	}
	public WeikeItemAdapter(Context context,
			List<VideoBaseFragment.VideoAdapterContent> weikeInfoList,
			PullToRefreshListView listView,
			boolean showImage) {
		this.context = context;
		this.weikeInfoList = weikeInfoList;
		layoutInflater = LayoutInflater.from(context);
		asyncImageLoader = AsyncImageLoader.getInstance();
		this.listView = listView;
		this.showImage = showImage;
	}
	
	/**
	 * Redrawing makes every visible row inflate the other layout.
	 */
	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
		notifyDataSetChanged();
	}

	public int getCount() {
		return weikeInfoList.size();
	}

	public Object getItem(int position) {
		return weikeInfoList.get(position);
	}

	/**
	 * The id is just the position, so it changes when items are inserted or removed above a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The holder and the row are new on every call and convertView is not reused, so each
		// row's views start with no tag.
		final ViewHolder mViewHolder = new ViewHolder();
		View itemView = null;
		
		if (showImage) {
			itemView = layoutInflater.inflate(R.layout.weike_item_list, null);
			mViewHolder.image = (ImageView) itemView.findViewById(R.id.imageView1);
		} else {
			itemView = layoutInflater.inflate(R.layout.weike_simple_item_list, null);
		}
		
		mViewHolder.name = (TextView) itemView.findViewById(R.id.textView1);
		mViewHolder.speaker = (TextView) itemView.findViewById(R.id.textView2);
		mViewHolder.pv = (TextView) itemView.findViewById(R.id.textView3);
		mViewHolder.layoutThumb = (RelativeLayout) itemView.findViewById(R.id.layoutThumb);
		
		// For example, a publisher label "Publisher" and speaker "Li" give "Publisher:\tLi".
		String speaker = context.getResources().getString(R.string.publisher) + ":\t" + weikeInfoList.get(position).speaker;
		// Only the count sits inside the font tag, so Html.fromHtml colours just the number, e.g.
		// label + "<font ...>12</font>" + suffix.
		String pv =  context.getResources().getString(R.string.info_pv) + "<font color=\"#ffa200\">" + weikeInfoList.get(position).pv + "</font>" + context.getResources().getString(R.string.play_count);
		
		mViewHolder.name.setText(weikeInfoList.get(position).name);
		mViewHolder.speaker.setText(speaker);
		mViewHolder.pv.setText(Html.fromHtml(pv));
		
		if (showImage) {
			if (weikeInfoList.get(position).thumb != null) {
				String url = weikeInfoList.get(position).thumb;
				// Adding the list size and position to the URL keeps tags apart for rows sharing a
				// thumbnail, e.g. URL "u", size 20, position 3 gives "uweike203".
				final String tag = url + "weike" + weikeInfoList.size() + position;
				
				mViewHolder.image.setTag(tag);
				// Returns a cached drawable at once, or null while the download runs and the
				// callback fires later.
				Drawable cachedImage = asyncImageLoader.loadDrawable(context, url, 
					new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// The row may have been recycled; find the current view by its tag
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(tag);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
						
				// The placeholder stays until the callback finds this row by its tag.
				if (cachedImage == null) {
					mViewHolder.image.setImageResource(R.mipmap.main_video_bg);
				} else {
					mViewHolder.image.setImageDrawable(cachedImage);
				}
			} else {
				// With no thumbnail the tag stays null, so no loader callback can match this row.
				mViewHolder.image.setTag(null);
				mViewHolder.image.setImageResource(R.mipmap.main_video_bg);
			}
		} 
			
		return itemView;
	}

	/**
	 * Groups one row's views; image is filled only when the image layout is used.
	 */
	private final class ViewHolder {
		private TextView name, speaker, pv;
		private ImageView image;
		private RelativeLayout layoutThumb;
	}
}
