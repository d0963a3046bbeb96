/*
 * Plays a live stream with BasePlayFragmentNew. The static factories store one or two stream URLs
 * and a title in the fragment arguments. Once the host activity exists, the fragment reads them
 * back, wraps them in a single-entry PlayData and passes it to startPlay. Playback resumes in
 * onResume, and the control overlay comes from its own layout.
 */
package com.belnetix.resourceplatform.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.play.BasePlayFragmentNew;
import com.belnetix.resourceplatform.play.PlayData;

import java.util.ArrayList;

/**
 * 直播的fragment
 */
public class LivePlayFragment extends BasePlayFragmentNew {

	private static final String EXTRA_HIGH_STREAM = "extra.high_stream";
	private static final String EXTRA_LOW_STREAM = "extra.low_stream";
	private static final String EXTRA_TITLE = "extra.title";

	private String highStream;
	private String lowStream;
	private String title;

	/**
	 * The URLs go into the arguments rather than fields, so they can still be read in
	 * onActivityCreated after the system recreates the fragment.
	 */
	public static LivePlayFragment newInstance(String highStream, String lowStream, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_HIGH_STREAM, highStream);
		bundle.putString(EXTRA_LOW_STREAM, lowStream);
		bundle.putString(EXTRA_TITLE, title);
		LivePlayFragment fragment = new LivePlayFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * This single-stream variant writes no low-stream key, so getIntentData leaves lowStream null
	 * and the PlayData entry carries only highUrl.
	 */
	public static LivePlayFragment newInstance(String streamUrl, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_HIGH_STREAM, streamUrl);
		bundle.putString(EXTRA_TITLE, title);
		LivePlayFragment fragment = new LivePlayFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Each field is copied only when its key is present, so an absent key leaves the field at its
	 * current value instead of setting it to null.
	 */
	private void getIntentData() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(EXTRA_HIGH_STREAM)) highStream = bundle.getString(EXTRA_HIGH_STREAM);
		if (bundle != null && bundle.containsKey(EXTRA_LOW_STREAM)) lowStream = bundle.getString(EXTRA_LOW_STREAM);
		if (bundle != null && bundle.containsKey(EXTRA_TITLE)) title = bundle.getString(EXTRA_TITLE);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be read before play(), because play() builds the PlayData from these
		// fields.
		getIntentData();
		play();
	}

	/**
	 * Builds a list with exactly one Info entry holding both URLs; the title becomes the PlayData
	 * name.
	 */
	private void play() {
		PlayData.Info info = new PlayData.Info();
		info.highUrl = highStream;
		info.lowUrl = lowStream;

		PlayData playData = new PlayData();
		playData.infoList = new ArrayList<>();
		playData.infoList.add(info);
		playData.name = title;
		startPlay(playData);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("playtest","resumePlay");
		resumePlay();
	}


	@Override
	protected View createUserControlView() {
		// The layout is inflated with a null parent, so the returned view is not yet attached to
		// any container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_play_control, null);
		return view;
	}
}
