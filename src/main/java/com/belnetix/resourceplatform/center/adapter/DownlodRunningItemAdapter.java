/*
 * Binds a list of DownloadModelInfo records to rows of a download list. Each row shows the title,
 * downloaded and total size, speed, state text and icon, progress and a selection checkbox.
 * getView reuses row views through a ViewHolder kept in the view tag and requests each thumbnail
 * through AsyncImageLoader. When a thumbnail arrives, it goes into the row that the fragment's
 * listViewDownloadRunning finds by tag. Checkbox clicks write back to the model, change
 * DownloadManagerActivity's static selected count and then call the fragment's SendMessage and
 * SendMessageUpdate.
 */
package com.belnetix.resourceplatform.center.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.DownloadManagerActivity;
import com.belnetix.resourceplatform.center.DownloadRunningFragment;
import com.belnetix.resourceplatform.model.DownloadModelInfo;
import com.belnetix.utils.AsyncImageLoader;

import java.util.List;

public class DownlodRunningItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so changes to it show up on the next redraw, and
	 * getView writes flags back into its items.
	 */
	private List<DownloadModelInfo> downloadModelInfoList;
	private AsyncImageLoader asyncImageLoader;
	private LayoutInflater layoutInflater;
	/**
	 * Starts false, so checkboxes stay invisible until setShowCheckBox(true) is called and the
	 * rows are bound again.
	 */
	private boolean showCheckBox;


	/**
	 * Used to find rows by tag in its listViewDownloadRunning when a thumbnail arrives, and for
	 * the two message calls after a checkbox click.
	 */
	DownloadRunningFragment fragment;

	public DownlodRunningItemAdapter(Context context, List<DownloadModelInfo> downloadModelInfoList, DownloadRunningFragment fragment) {
		this.context = context;
		this.downloadModelInfoList = downloadModelInfoList;
		layoutInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		showCheckBox = false;
		this.fragment = fragment;
	}
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
	@Override
	public int getCount() {
		return downloadModelInfoList.size();
	}
	@Override
	public Object getItem(int i) {
		return downloadModelInfoList.get(i);
	}
	@Override
	public long getItemId(int id) {
		// Uses the model's unique id rather than the position, so the id stays with the item when
		// the list order changes.
		return downloadModelInfoList.get(id).getUniqueId();
	}
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views are looked up once. A recycled row gets its
		// holder back from the tag, so the lookups are skipped.
		if (view == null) {
			viewHolder = new ViewHolder();
			//通过layoutInflater获取download_running_item_list写的item的view
			view = layoutInflater.inflate(R.layout.download_running_item_list, null);

			//利用无参构造函数的创建出来的实例，接下来给他们的field赋值
			viewHolder.imgThumb = (ImageView)view.findViewById(R.id.imageViewThumb);
			viewHolder.imgDownloadState = (ImageView)view.findViewById(R.id.imgDownloadState);
			viewHolder.txtDownloadTitle = (TextView)view.findViewById(R.id.txtDownloadTitle);
			viewHolder.progressBarDownload = (ProgressBar)view.findViewById(R.id.progressBarDownload);
			viewHolder.txtDownloadingSize = (TextView)view.findViewById(R.id.txtDownloadingSize);
			viewHolder.txtDownloadSpeed = (TextView)view.findViewById(R.id.txtDownloadSpeed);
			viewHolder.txtDownloadState = (TextView)view.findViewById(R.id.txtDownloadState);
			viewHolder.checkBox = (CheckBox)view.findViewById(R.id.chBoxSelect);
			viewHolder.linearLayout =  (LinearLayout)view.findViewById(R.id.lineLayoutDownloadItem);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A position outside the list returns the view without binding, so the recycled view keeps
		// whatever it already shows.
		if (downloadModelInfoList != null && downloadModelInfoList.size() > 0 && i < downloadModelInfoList.size()) {
			viewHolder.txtDownloadTitle.setText(downloadModelInfoList.get(i).getCourseName());
			// Both sizes are divided by 1024 twice before formatting, so 10485760 and 52428800
			// show as "10M/50M".
			String downloadingSizeInfo = String.format("%sM/%sM",
					String.valueOf(downloadModelInfoList.get(i).getCurrentDownloadTotalSize()/1024/1024),
					String.valueOf(downloadModelInfoList.get(i).getDownloadFileTotalSize()/1024/1024));
			viewHolder.txtDownloadingSize.setText(downloadingSizeInfo);
			// The thumbnail is requested once per item and again whenever the row was last bound
			// to another item. The flag is set right after the request, so later binds of the same
			// item into the same row skip this block.
			if (!downloadModelInfoList.get(i).getCoursePictureDownloadFinished()
					|| viewHolder.downloadModelInfo != downloadModelInfoList.get(i)) {
				if (downloadModelInfoList.get(i).getCoursePictureUrl() != null) {
					String url = downloadModelInfoList.get(i)
							.getCoursePictureUrl();
					final String IMAGE_URL = url;
					// The tag joins the url, "vod", the list size and the position: url u, 3 items
					// and position 1 give "uvod31". When the image arrives, only a view that still
					// carries that tag receives it, so a row rebound to another item is left
					// alone.
					final String tag = IMAGE_URL + "vod"
							+ downloadModelInfoList.size() + i;
					viewHolder.imgThumb.setTag(tag);
					//这里做了异步加载
					Drawable cacheImage = asyncImageLoader.loadDrawable(context, IMAGE_URL,
							new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imgViewByTag = (ImageView) fragment.listViewDownloadRunning.findViewWithTag(tag);
							if (imgViewByTag != null) {
								imgViewByTag.setImageDrawable(imageDrawable);
							}
							Log.i("thumbloader", downloadModelInfoList.get(i).getCoursePictureUrl());
						}
					});
					// The default thumbnail is set first so a recycled row drops its old picture.
					// A drawable that loadDrawable returns at once replaces it right away.
					viewHolder.imgThumb.setImageResource(R.mipmap.vod_default_thumb);
					if (cacheImage != null) {
						viewHolder.imgThumb.setImageDrawable(cacheImage);
					}
				} else {
					viewHolder.imgThumb.setImageResource(R.mipmap.vod_default_thumb);
				}
				// The flag is set even when there is no url, so an item without a picture keeps
				// its default thumbnail on later binds into the same row.
				downloadModelInfoList.get(i)
						.setCoursePictureDownloadFinished(true);
			}
			viewHolder.txtDownloadSpeed.setText(String
					.valueOf(downloadModelInfoList.get(i).getSpeed())
					+ "KB/s");
			viewHolder.txtDownloadState.setText(String
					.valueOf(downloadModelInfoList.get(i)
							.getDownloadStateString()));

			// State 1 gets the running look, 4 and 5 share the failure look, and 2 gets the pause
			// look. Any other state shows the prepare look.
			if (downloadModelInfoList.get(i).getDownloadState() == 1) {
				viewHolder.imgDownloadState
						.setImageResource(R.mipmap.download_running);
				// Text colours are ARGB ints with full alpha, as setTextColor expects.
				viewHolder.txtDownloadState.setTextColor((0xff10cd81));
			} else {
				if (downloadModelInfoList.get(i).getDownloadState() == 4 || downloadModelInfoList.get(i).getDownloadState() == 5) {
					viewHolder.imgDownloadState
							.setImageResource(R.mipmap.download_connect_fail);
					viewHolder.txtDownloadState.setTextColor((0xfffe6f6f));
				} else if (downloadModelInfoList.get(i).getDownloadState() == 2) {
					viewHolder.imgDownloadState
							.setImageResource(R.mipmap.download_pause);
					viewHolder.txtDownloadState.setTextColor((0xff378de5));
				}  else {
					 viewHolder.imgDownloadState.setImageResource(R.mipmap.download_prepare);
					 viewHolder.txtDownloadState.setTextColor((0xfff7b311));
				}
			}

			if (downloadModelInfoList.size() > 0) {
				// Records which item this row now shows. The thumbnail check above compares
				// against it by reference on the next bind.
				viewHolder.downloadModelInfo = downloadModelInfoList.get(i);
				viewHolder.progressBarDownload.setProgress(downloadModelInfoList.get(i).getDownloadPercent());
			}

			int  paddingLeft= viewHolder.linearLayout.getPaddingLeft();
			int paddingRight=viewHolder.linearLayout.getPaddingRight();
			int paddingBottom = viewHolder.linearLayout.getPaddingBottom();
			int paddingTop=viewHolder.linearLayout.getPaddingTop();

			// The listener is replaced on every bind because it captures the position i. Otherwise
			// a recycled row would update the item it showed before.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox chBox = (CheckBox) view;

					if (chBox.isChecked()) {
						downloadModelInfoList.get(i).setCheckBoxChecked(true);
						DownloadManagerActivity.downloadRunningSelectedCount++;
					} else {
						downloadModelInfoList.get(i).setCheckBoxChecked(false);
						DownloadManagerActivity.downloadRunningSelectedCount--;
					}

					fragment.SendMessage();
					fragment.SendMessageUpdate();
				}
			});

			// INVISIBLE keeps the checkbox's space in the layout. Unchecking a hidden box leaves
			// the model's own checked flag unchanged.
			if (showCheckBox) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(downloadModelInfoList.get(i).isCheckBoxChecked());
			} else {
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
				viewHolder.checkBox.setChecked(false);
			}

		}
		return view;
	}

	public final class ViewHolder {
		public ImageView imgThumb;
		public ImageView imgDownloadState;
		public TextView txtDownloadTitle;
		public ProgressBar progressBarDownload;
		public TextView txtDownloadingSize;
		public TextView txtDownloadSpeed;
		public TextView txtDownloadState;
		/**
		 * The last item bound to this row, which getView reads to decide whether to request the
		 * thumbnail again.
		 */
		public DownloadModelInfo downloadModelInfo;
		public CheckBox checkBox;
		public LinearLayout linearLayout;
	}
}
