/*
 * Screen for creating a countdown. The user enters a name, picks a solar or lunar date, a repeat
 * rule from a two-column option picker, a background from SelectBGActivity (request code 100), a
 * blur level from a seek bar and a pin-to-top toggle. Two background fields are shared across the
 * handlers: bgImageBean is the default made in afterInit, and mNewImageBean, once picked, takes
 * precedence in the preview, the blur handler and the save step. On save a CountDownInfo is built,
 * its image and the info are saved in that order, the info is added to CountDownDataHelper and an
 * analytics event is logged. A picked local-path image that is dropped by re-picking or by leaving
 * through back is deleted.
 */
package com.dream.era.countdown.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DatePickerDialog;
import app.helper.AppLogger;
import app.helper.EventLogger;
import app.helper.ToastCompat;
import app.helper.UIUtils;
import base.BaseActivity;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.BgImageScene;
import com.dream.era.countdown.model.BgImageType;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.ui.view.ClearEditText;

import util.Analytics;
import util.DateUtils;

import option.PickerOption;

import optionpicker.OptionPicker;

import click.SafeClickListener;

import app.countdown.CountDownDataHelper;

import java.util.Date;
import java.util.HashMap;

public class AddActivity extends BaseActivity implements View.OnClickListener, OptionPicker.OptionPickerListener {
	private static final String TAG = "AddActivity";

	public TextView saveText;
	public TextView dateText;
	public ClearEditText nameEditText;
	public ImageView topToggleImage;
	public RelativeLayout dateLayout;
	public RelativeLayout pickDateLayout;
	public RelativeLayout repeatLayout;
	public RelativeLayout remindLayout;
	public RelativeLayout bgLayout;
	public TextView repeatText;
	public ImageView bgImage;
	public TextView blurText;
	public SeekBar blurSeekBar;

	/**
	 * Default background, made in afterInit; used only while mNewImageBean is null.
	 */
	public ImageBean bgImageBean;
	public ImageBean mNewImageBean;
	public boolean isLunar;
	public Date targetDate;
	public OptionPicker optionsPicker;
	/**
	 * 0 means no repeat; set with repeatUnit from the option picker.
	 */
	public int repeatInterval = 0;
	public String repeatUnit;

	@Override
	public int getLayoutId() {
		return R.layout.activity_add;
	}

	@Override
	public void initViews() {
		dateLayout = findViewById(R.id.dateLayout);
		pickDateLayout = findViewById(R.id.pickDateLayout);
		bgLayout = findViewById(R.id.bgLayout);
		bgImage = findViewById(R.id.bgImage);
		repeatLayout = findViewById(R.id.repeatLayout);
		remindLayout = findViewById(R.id.remindLayout);
		topToggleImage = findViewById(R.id.topToggleImage);
		nameEditText = findViewById(R.id.nameEditText);
		dateText = findViewById(R.id.dateText);
		repeatText = findViewById(R.id.repeatText);
		TextView remindText = findViewById(R.id.remindText);
		saveText = findViewById(R.id.saveText);
		blurText = findViewById(R.id.blurText);
		blurSeekBar = findViewById(R.id.blurSeekBar);

		dateLayout.setOnClickListener(this);
		pickDateLayout.setOnClickListener(this);
		bgLayout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				Intent intent = new Intent(AddActivity.this, SelectBGActivity.class);
				// The current choice is passed so the picker screen can start from it. Request
				// code 100 must match the check in onActivityResult.
				if (mNewImageBean != null) {
					intent.putExtra("key_cur_select_img_bean", mNewImageBean);
				} else {
					intent.putExtra("key_cur_select_img_bean", bgImageBean);
				}
				startActivityForResult(intent, 100);
			}
		});
		repeatLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		saveText.setOnClickListener(this);
		findViewById(R.id.backImage).setOnClickListener(this);
	}

	@Override
	public void afterInit() {
		// The date starts at now. The label is prefixed with "农历 " for lunar or "公历 " for solar,
		// the same rule the date dialog's confirm uses.
		targetDate = new Date(System.currentTimeMillis());
		String dateStr = (isLunar ? "农历 " : "公历 ") + DateUtils.formatDate(targetDate, isLunar);
		dateText.setText(dateStr);

		bgImageBean = new ImageBean(BgImageScene.BG_FULL, R.drawable.bg_full_0);
		// The preview is drawn at 60 by 90 dp here and in every later redraw.
		bgImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(this, 60), (int) UIUtils.dpToPx(this, 90));

		optionsPicker = new OptionPicker.OptionPickerBuilder(this, 2, this).build();
		optionsPicker.setOptions(Analytics.buildRepeatOptions());
		// Preselects value "1" in both columns; onOptionSelect expects exactly two items back.
		optionsPicker.wheelOptions.selectByValues(new String[]{"1", "1"});

		topToggleImage.setSelected(false);
		topToggleImage.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				topToggleImage.setSelected(!v.isSelected());
			}
		});

		blurText.setText(String.format(getResources().getString(R.string.item_pro_rate), 0));
		blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Blur is applied only when the thumb is released, not on each progress step. Progress
			// maps to a 0..1 fraction, e.g. 35 becomes 0.35, and goes to the picked image if there
			// is one, otherwise to the default.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				blurText.setText(String.format(getResources().getString(R.string.item_pro_rate), seekBar.getProgress()));

				if (mNewImageBean != null) {
					mNewImageBean.setBGBlur(seekBar.getProgress() / 100.0f);
					mNewImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(AddActivity.this, 60), (int) UIUtils.dpToPx(AddActivity.this, 90));
				} else {
					bgImageBean.setBGBlur(seekBar.getProgress() / 100.0f);
					bgImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(AddActivity.this, 60), (int) UIUtils.dpToPx(AddActivity.this, 90));
				}
			}
		});
	}

	/**
	 * Only LOCAL_PATH images are deleted; resource and colour images are left.
	 */
	private void tryDeleteNewImageBean() {
		if (mNewImageBean != null && mNewImageBean.getType() == BgImageType.LOCAL_PATH) {
			AppLogger.debug(TAG, "tryDeleteNewImageBean() 删除 mNewImageBean");
			mNewImageBean.delete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backImage:
				tryDeleteNewImageBean();
				break;
			case R.id.pickDateLayout:
				DatePickerDialog dialog = new DatePickerDialog(this, targetDate, isLunar, new DatePickerDialog.PickerListener() {
					@Override
					public void confirm(Date date, boolean isLunar) {
						targetDate = date;
						AddActivity.this.isLunar = isLunar;
						String dateStr = (AddActivity.this.isLunar ? "农历 " : "公历 ") + DateUtils.formatDate(targetDate, AddActivity.this.isLunar);
						dateText.setText(dateStr);
					}

					@Override
					public void cancel() {
					}
				});
				dialog.show();
				return;
			case R.id.repeatLayout:
				if (optionsPicker.pickerView == null) {
					return;
				}
				optionsPicker.pickerView.show();
				return;
			case R.id.saveText:
				String input = nameEditText.getText().toString();
				// An empty name falls back to the default_cdd_title string.
				if (TextUtils.isEmpty(input)) {
					input = getResources().getString(R.string.default_cdd_title);
				}
				String text = "";
				// Checks run in order: the date first, then that at least one background exists.
				if (targetDate == null) {
					text = "日期不能为空";
				} else if (bgImageBean == null && mNewImageBean == null) {
					text = "请选择图片";
				} else {
					// When a different image was picked and the default is a local file, the
					// default is deleted, since the picked one is used below.
					if (bgImageBean != null && mNewImageBean != null
						&& bgImageBean.getId() != mNewImageBean.getId()
						&& bgImageBean.getType() == BgImageType.LOCAL_PATH) {
						AppLogger.debug(TAG, "save() 新旧不为空，且原来的为选择相册的，那么使用新的，删除旧的。");
						bgImageBean.delete();
					}

					// The third argument is the target date minus 86,400,000 ms, one day; e.g. a
					// target of 10 June 00:00 gives 9 June 00:00. The product fits in an int.
					CountDownInfo countDownInfo = new CountDownInfo(input, targetDate, new Date(targetDate.getTime() - 1000 * 60 * 60 * 24), null);
					countDownInfo.setLunar(isLunar);

					// A positive interval turns repeat on. Otherwise repeat is off, the interval
					// is 0 and the repeat target date equals the target date. The unit is set in
					// both cases and is null if the picker was never confirmed.
					if (repeatInterval > 0) {
						countDownInfo.setRepeat(true);
						countDownInfo.setRepeatInterval(repeatInterval);
					} else {
						countDownInfo.setRepeat(false);
						countDownInfo.setRepeatInterval(0);
						countDownInfo.setRepeatTargetDate(targetDate);
					}
					countDownInfo.setRepeatUnit(repeatUnit);

					// The seek bar's blur is written to whichever image is used. The image is
					// saved only when its id is 0 or less, and it is saved before the info so the
					// id copied into it is valid.
					if (mNewImageBean != null) {
						mNewImageBean.setBGBlur(blurSeekBar.getProgress() / 100.0f);

						if (mNewImageBean.getId() <= 0) {
							mNewImageBean.save();
						}
						countDownInfo.setImageBeanId(mNewImageBean.getId());
					} else {
						bgImageBean.setBGBlur(blurSeekBar.getProgress() / 100.0f);

						if (bgImageBean.getId() <= 0) {
							bgImageBean.save();
						}
						countDownInfo.setImageBeanId(bgImageBean.getId());
					}

					countDownInfo.save();

					// Pinning needs the id the save gave the info, so it is set only after the
					// save and only for a positive id.
					if (topToggleImage.isSelected()) {
						if (countDownInfo.getId() > 0) {
							CountDownDataHelper.Holder.INSTANCE.setTopId(countDownInfo.getId());
						}
					}

					// The new info joins the helper's in-memory list after it has been saved.
					CountDownDataHelper.Holder.INSTANCE.addInfo(countDownInfo);

					// 添加Cdd
					String cddName = countDownInfo.getTitle();
					String cdd_date = DateUtils.formatDate(countDownInfo.getTargetDate());
					ImageBean bgBean = countDownInfo.getImageBean();
					String bg_str = "";
					if (bgBean != null) {
						if (bgBean.getType() == BgImageType.RES_ID) {
							bg_str = bgBean.getBgResId() + "";
						} else if (bgBean.getType() == BgImageType.COLOR_STR) {
							bg_str = bgBean.getColorStr() + "";
						} else if (bgBean.getType() == BgImageType.LOCAL_PATH) {
							bg_str = "local_path";
						}
					}

					HashMap<String, Object> params = new HashMap<>();
					params.put("cdd_name", cddName);
					params.put("target_date", cdd_date);
					params.put("bg_str", bg_str);
					Analytics.logEvent("xb_add_cdd", params);
					EventLogger.logEvent("xb_add_cdd", params);

					break;
				}
				ToastCompat.makeToast(this, text, Toast.LENGTH_SHORT).show();
				break;
			default:
				return;
		}

		finish();
	}

	@Override
	public void onOptionSelect(OptionPicker picker, int[] selectIndex, PickerOption[] item) {
		AppLogger.debug(TAG, "onOptionSelect() called;");
		if (item == null || item.length != 2) {
			return;
		}
		try {
			repeatInterval = Integer.valueOf(item[0].getValue());
			repeatUnit = item[1].getLabel().toString();

			if (repeatInterval <= 0) {
				repeatText.setText("不重复");
			} else {
				repeatText.setText("每" + repeatInterval + repeatUnit + "重复");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			ImageBean selectImgBean = data.getParcelableExtra("key_cur_select_img_bean");
			if (selectImgBean == null) {
				return;
			}
			if (mNewImageBean != null && mNewImageBean.getType() == BgImageType.LOCAL_PATH) {
				AppLogger.debug(TAG, "onActivityResult() 重复选择，删除之前的");
				mNewImageBean.delete();
			}

			mNewImageBean = selectImgBean;

			mNewImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(this, 60), (int) UIUtils.dpToPx(this, 90));
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		tryDeleteNewImageBean();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tryDeleteNewImageBean();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
