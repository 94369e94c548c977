/*
 * Shows every countdown as a horizontally paged card list over the list held by
 * CountDownDataHelper. A PagerSnapHelper snaps one card per swipe, and the static currentIndex
 * chooses the starting card and feeds the "n/total" counter. Clicks, page-count changes and
 * scrolling are handed to listener classes that get this activity. Permission results go to
 * PermissionUtils and then to WidgetCallback's holder as one grant or the first denial.
 */
package com.dream.era.countdown.ui;

import adapter.CardAdapter;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.CountDownInfo;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.helper.AppLogger;
import util.PermissionUtils;
import app.helper.StatusBarUtils;

import app.listeners.FinishClickListener;
import app.listeners.NoOpClickListener;
import app.listeners.EditClickListener;
import app.listeners.SaveClickListener;
import app.listeners.SaveActionListener;
import app.listeners.AddWidgetClickListener;
import app.listeners.MomentsClickListener;
import app.listeners.PageCountObserver;
import app.listeners.ScrollPageListener;

import app.countdown.CountDownDataHelper;

import permission.WidgetCallback;

public class CountdownDetailActivity extends BaseActivity {

	/**
	 * Static, so it outlives each activity instance; onCreate clamps it into range before use.
	 */
	public static volatile int currentIndex = 0;
	/**
	 * Static and replaced in onCreate with the helper's own countDowns list, so the adapter reads
	 * that same list object.
	 */
	public static List<CountDownInfo> countDownList = new ArrayList<>();
	public RecyclerView recyclerView;
	public LinearLayoutManager layoutManager;
	public CardAdapter cardAdapter;
	public ImageView backImage;
	public TextView titleText;
	public TextView dayText;
	public TextView dateText;
	public ImageView moreImage;
	public ImageView shareImage;
	public ImageView topImage;
	public TextView countText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countdown_detail);
		StatusBarUtils.makeStatusBarTransparent(this);

		recyclerView = findViewById(R.id.recyclerview);
		backImage = findViewById(R.id.backImage);
		topImage = findViewById(R.id.topImage);
		shareImage = findViewById(R.id.shareImage);
		moreImage = findViewById(R.id.moreImage);
		titleText = findViewById(R.id.titleText);
		dayText = findViewById(R.id.dayText);
		dateText = findViewById(R.id.dateText);
		countText = findViewById(R.id.countText);

		if (!TextUtils.isEmpty(null)) {
			int color = Color.parseColor(null);
			getWindow().setStatusBarColor(color);
		}

		backImage.setOnClickListener(new FinishClickListener(this));
		shareImage.setOnClickListener(new NoOpClickListener(this));
		topImage.setOnClickListener(new EditClickListener(this));
		moreImage.setOnClickListener(new SaveClickListener(this));
		titleText.setOnClickListener(new SaveActionListener(this));
		dayText.setOnClickListener(new AddWidgetClickListener(this));
		dateText.setOnClickListener(new MomentsClickListener(this));

		// The adapter gets the helper's list itself; later changes to that list appear after a
		// notify call.
		countDownList = CountDownDataHelper.Holder.INSTANCE.countDowns;
		cardAdapter = new CardAdapter(this, countDownList);
		recyclerView.setAdapter(cardAdapter);

		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		cardAdapter.registerAdapterDataObserver(new PageCountObserver(this));
		cardAdapter.notifyDataSetChanged();

		// An out-of-range index resets to the first card, e.g. index 5 with three countdowns
		// becomes 0.
		if (currentIndex < 0 || currentIndex >= countDownList.size()) {
			currentIndex = 0;
		}
		// Scrolling is skipped on an empty list, where no position exists.
		if (countDownList.size() > 0) {
			layoutManager.scrollToPositionWithOffset(currentIndex, 0);
			layoutManager.setStackFromEnd(true);
		}

		if (currentIndex < countDownList.size()) {
			CountDownInfo currentCountDown = countDownList.get(currentIndex);
		}
		// The counter is 1-based: index 0 of four countdowns shows "1/4".
		countText.setText((currentIndex + 1) + "/" + countDownList.size());

		recyclerView.addOnScrollListener(new ScrollPageListener(this, snapHelper));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.handleRequestResult(this, requestCode, permissions, grantResults);

		if (grantResults == null || grantResults.length <= 0 || permissions == null || permissions.length <= 0) {
			return;
		}

		if (permissions.length != grantResults.length) {
			return;
		}

		int denyIndex = -1;
		for (int i = 0, length = grantResults.length; i < length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denyIndex = i;
				break;
			}
		}

		if (denyIndex >= 0) {
			WidgetCallback.PermissionHolder.INSTANCE.onPermissionDenied(permissions[denyIndex]);
			return;
		}

		WidgetCallback.PermissionHolder.INSTANCE.onPermissionGranted(requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLogger.debug("CountdownDetailActivity", "onResume() called;");
		// Redraws all cards each time the screen comes back to the foreground, so the shared list
		// is shown as it is now.
		cardAdapter.notifyDataSetChanged();
	}
}
