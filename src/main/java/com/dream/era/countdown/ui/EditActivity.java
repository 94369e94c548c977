/*
 * Edits one saved countdown, chosen by the "key_position" index in the launching intent, and
 * writes it back through CountDownDataHelper only when the save button is pressed. initData copies
 * the saved title, date, lunar flag, repeat settings, background image and pinned state into the
 * views and fields. The date dialog, repeat picker, blur slider and background selection screen
 * change only these pending fields. Save validates them, copies them into the CountDownInfo,
 * updates the helper and returns to MainActivity. A newly picked gallery image is deleted again on
 * every exit that skips saving.
 */
package com.dream.era.countdown.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.model.BgImageType;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.ui.view.ClearEditText;

import base.BaseActivity;
import app.listeners.DeleteCountdownAction;

import click.SafeClickListener;

import app.countdown.CountDownDataHelper;

import app.dialog.ConfirmDialog;
import app.dialog.DatePickerDialog;

import util.Analytics;
import util.DateUtils;

import option.PickerOption;

import optionpicker.OptionPicker;

import popup.PickerDialog;

import app.helper.AppLogger;
import app.helper.ToastCompat;
import app.helper.UIUtils;

import java.util.Date;

/**
 * 编辑 CountdownDay 的地方
 */
public class EditActivity extends BaseActivity implements View.OnClickListener, OptionPicker.OptionPickerListener {

    public static final int DEFAULT_FLAG = 0;

    public RelativeLayout topLayout;
    public RelativeLayout dateLayout;
    public RelativeLayout bgLayout;
    public ImageView      bgImage;
    public RelativeLayout repeatLayout;
    public RelativeLayout moreLayout;
    public ImageView      favoriteIcon;
    public ClearEditText  titleEdit;
    public TextView       dateText;
    public TextView       repeatText;
    public TextView       saveButton;

    public TextView  blurText;
    public SeekBar   blurSeekBar;
    /**
     * Image stored with the countdown when the screen opened; the blur slider edits it directly
     * while no new image has been picked.
     */
    public ImageBean bgImageBean;

    /**
     * Looked up by index from the helper and edited in place, so save hands the same object back
     * to updateInfo.
     */
    public CountDownInfo countDownInfo;

    /**
     * Pending date and calendar choice; they reach countDownInfo only on save.
     */
    public Date    targetDate;
    public boolean lunar;

    public OptionPicker optionPicker;

    /**
     * Start from the saved values and are replaced by onOptionSelect; an interval of 0 or less is
     * saved as "no repeat".
     */
    public int    repeatInterval;
    public String repeatUnit;

    /**
     * 用户新选择的图片 bean
     */
    public ImageBean newImageBean;

    /**
     * Uses the views found in initViews, so those must already be set when this runs.
     */
    @Override
    public void initData() {
        //之前存在的 idx
        int countDownIndex = getIntent().getIntExtra("key_position", -1);
        // -1 is the default when the intent has no index, so a missing extra closes the screen
        // here.
        if(countDownIndex < 0) {
            ToastCompat.makeToast(this, XBApplication.instance.getResources().getString(R.string.error_no_match_countdown),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        CountDownDataHelper helper = CountDownDataHelper.Holder.INSTANCE;
        countDownInfo = helper.getCountDown(countDownIndex);
        if(countDownInfo == null) {
            ToastCompat.makeToast(this, XBApplication.instance.getResources().getString(R.string.error_no_match_countdown),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //显示已保存的数据
        titleEdit.setText(countDownInfo.getTitle() == null ? "" : countDownInfo.getTitle());
        targetDate = countDownInfo.getTargetDate();
        lunar = countDownInfo.isLunar();
        // Prefixes the formatted date with the calendar label, lunar or solar, matching the date
        // dialog's confirm.
        String dateStr = (lunar ? "农历 " : "公历 ")
                + DateUtils.formatDate(targetDate, lunar);
        dateText.setText(dateStr);

        bgImageBean = countDownInfo.getImageBean();
        //如果 bgImageBean 不为空
        if(bgImageBean != null) {
            // The thumbnail is rendered at 60 x 90 dp converted to pixels; every later applyImage
            // call uses the same size.
            bgImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(this, 60),
                    (int) UIUtils.dpToPx(this, 90));
        }

        //条目选择器
        optionPicker = new OptionPicker.OptionPickerBuilder(this, 2, this)
                .build();
        // The picker has two wheels, interval and unit, which onOptionSelect reads as options[0]
        // and options[1].
        optionPicker.setOptions(Analytics.buildRepeatOptions());

        optionPicker.wheelOptions.selectByValues(new String[]{"1", "1"});

        repeatInterval = countDownInfo.getRepeatInterval();
        repeatUnit = countDownInfo.getRepeatUnit();
        // The repeat text is set only for a countdown saved as repeating; otherwise the layout's
        // own text stays.
        if(countDownInfo.isRepeat()) {
            repeatText.setText(repeatInterval <= 0 ? "不重复"
                    : ("每" + repeatInterval + repeatUnit + "重复"));
        }

        // The pinned state is shown from the helper and written back on save.
        favoriteIcon.setSelected(helper.isTopCountDown(countDownInfo));
        // Tapping the star flips only the view's selected state; the pin is written at save.
        favoriteIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The toggle is local to the view until the save step.
                favoriteIcon.setSelected(!v.isSelected());
            }
        });

        // The stored blur runs from 0.00 to 1.00 and is scaled to slider steps, e.g. 0.42 gives
        // 42.
        if(bgImageBean != null) {
            //从 0.00 - 1.00
            blurSeekBar.setProgress((int) (bgImageBean.getBGBlur() * 100));
            blurText.setText(
                    String.format(getResources().getString(R.string.blur_progress_text),
                            (int) (bgImageBean.getBGBlur() * 100)));
        }
        //滤镜的百分比
        blurSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Runs once when the drag ends, not for each progress step, so the image is
                    // redrawn once per gesture.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        blurText.setText(
                                String.format(getResources().getString(R.string.blur_progress_text),
                                        seekBar.getProgress()));
                        // Blur is applied to the newly picked image when there is one, otherwise
                        // to the saved one, if any.
                        if(newImageBean != null) {
                            // Progress is scaled back to the 0.00–1.00 range, e.g. 35 gives 0.35f.
                            newImageBean.setBGBlur(seekBar.getProgress() / 100.0f);
                            newImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(EditActivity.this, 60),
                                    (int) UIUtils.dpToPx(EditActivity.this, 90));
                        }
                        else if(bgImageBean != null) {
                            bgImageBean.setBGBlur(seekBar.getProgress() / 100.0f);
                            bgImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(EditActivity.this, 60),
                                    (int) UIUtils.dpToPx(EditActivity.this, 90));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving from the top-left button discards the unsaved pick, like the back key.
            case R.id.left_layout:
                tryDeleteNewImageBean();
                finish();
                break;
            // Checks title, then date, then image; the first failure sets prompt and nothing is
            // stored.
            case R.id.save_button: {
                String title = titleEdit.getText().toString();
                String prompt = null;//提示
                if(TextUtils.isEmpty(title)) {
                    prompt = "标题不能为空";
                }
                else if(targetDate == null) {
                    prompt = "日期不能为空";
                }
                else if(bgImageBean != null || newImageBean != null) {
                    //新旧不为空，且原来的为选择相册的，那么使用新的，删除旧的。
                    if(bgImageBean != null && newImageBean != null
                            && bgImageBean.getId() != newImageBean.getId()
                            && bgImageBean.getType() == BgImageType.LOCAL_PATH) {
                        AppLogger.d("EditActivity", "save() 新旧不为空，且原来的为选择相册的，那么使用新的，删除旧的。");
                        bgImageBean.delete();
                    }
                    countDownInfo.setTitle(title);
                    countDownInfo.setTargetDate(targetDate);
                    // The slider's current value is copied into whichever image is saved, the new
                    // pick taking priority over the old one.
                    if(newImageBean != null) {
                        newImageBean.setBGBlur(blurSeekBar.getProgress() / 100.0f);
                        countDownInfo.setImageBeanId(newImageBean.getId());
                        countDownInfo.setImageBean(newImageBean);
                    }
                    else {
                        bgImageBean.setBGBlur(blurSeekBar.getProgress() / 100.0f);
                        countDownInfo.setImageBeanId(bgImageBean.getId());
                        countDownInfo.setImageBean(bgImageBean);
                    }
                    countDownInfo.setLunar(lunar);
                    // An interval of 0 or less clears the repeat flag and stores interval 0; the
                    // unit is stored either way.
                    if(repeatInterval > 0) {
                        countDownInfo.setRepeat(true);
                        countDownInfo.setRepeatInterval(repeatInterval);
                    }
                    else {
                        countDownInfo.setRepeat(false);
                        countDownInfo.setRepeatInterval(0);
                    }
                    // The repeat target date restarts from the picked date on every save.
                    countDownInfo.setRepeatTargetDate(targetDate);
                    countDownInfo.setRepeatUnit(repeatUnit);
                    CountDownDataHelper helper = CountDownDataHelper.Holder.INSTANCE;
                    // The countdown is updated before the pin changes; setTopId(0) is used to
                    // clear the pin only when this countdown is the pinned one.
                    helper.updateInfo(countDownInfo);
                    // A set star pins this countdown; a cleared star unpins it if it was on top.
                    if(favoriteIcon.isSelected()) {
                        helper.setTopId(countDownInfo.getId());
                    } else if(helper.isTopCountDown(countDownInfo)) {
                        helper.setTopId(0);
                    }
                    //返回主页
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    // Leaves the switch, so the toast below is skipped after a successful save.
                    break;
                }
                else {
                    prompt = "请选择图片";
                }
                // Reached only on a failed check, so prompt is never null here.
                ToastCompat.makeToast(this, prompt, Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.date_layout:
                //  日期选择
                DatePickerDialog dialog = new DatePickerDialog(EditActivity.this, targetDate,
                        lunar, new DatePickerDialog.PickerListener() {
                    @Override
                    public void confirm(Date date, boolean lunar) {
                        // Replaces the pending date and calendar flag and redraws the date text;
                        // cancel leaves them unchanged.
                        targetDate = date;
                        EditActivity.this.lunar = lunar;
                        String dateStr = (EditActivity.this.lunar ? "农历 " : "公历 ")
                                + DateUtils.formatDate(targetDate, EditActivity.this.lunar);
                        dateText.setText(dateStr);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                dialog.show();
                break;
            case R.id.repeat_layout://重复
                //弹框选择
                PickerDialog pickerView = optionPicker.pickerView;
                // If the picker has no dialog, the tap does nothing.
                if(pickerView == null) break;
                pickerView.show();
                break;
            case R.id.delete_button://删除
                // The delete itself is handled by DeleteCountdownAction once the dialog is
                // confirmed.
                new ConfirmDialog(this, "确认删除?", "删除将同时删除当前日期的记录",
                        new DeleteCountdownAction(this)).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionSelect(OptionPicker picker, int[] selectPositions, PickerOption[] options) {
        AppLogger.d("EditActivity", "onOptionSelect() called;");

        if(options == null || options.length != 2) return;
        // A value that does not parse as an integer throws here and is caught, leaving the
        // previous interval, unit and text.
        try {
            repeatInterval = Integer.valueOf(options[0].getValue());
            repeatUnit = options[1].getLabel().toString();
            repeatText.setText(repeatInterval <= 0 ? "不重复"
                    : ("每" + repeatInterval + repeatUnit + "重复"));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    public void initViews() {
        topLayout = findViewById(R.id.top_layout);
        //日期
        dateLayout = findViewById(R.id.date_layout);
        //背景
        bgLayout = findViewById(R.id.bg_layout);
        this.bgImage = findViewById(R.id.edit_bg_thumb);
        //重复提醒
        repeatLayout = findViewById(R.id.repeat_layout);
        moreLayout = findViewById(R.id.more_layout);
        favoriteIcon = findViewById(R.id.favorite_icon);
        titleEdit = findViewById(R.id.title_edit);
        dateText = findViewById(R.id.date_text);
        repeatText = findViewById(R.id.repeat_text);
        TextView repeatLabel = findViewById(R.id.repeat_label);
        this.saveButton = findViewById(R.id.save_button);

        this.blurText = findViewById(R.id.blur_progress_text);
        this.blurSeekBar = findViewById(R.id.blur_seekbar);

        topLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        // Passes the image now shown, new pick first, so the selection screen starts from it; the
        // result comes back under request code 101.
        bgLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(EditActivity.this, SelectBGActivity.class);
                if(newImageBean != null) {
                    intent.putExtra("key_cur_select_img_bean", newImageBean);
                }
                else {
                    intent.putExtra("key_cur_select_img_bean", bgImageBean);
                }
                startActivityForResult(intent, 101);
            }
        });
        repeatLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        findViewById(R.id.left_layout).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101) {
            //选中了图片
            if(data != null) {
                ImageBean newImgBean = data.getParcelableExtra("key_cur_select_img_bean");
                if(newImgBean != null) {
                    //如果之前选择的新的图片对象不为空
                    if(newImageBean != null && newImageBean.getType() == BgImageType.LOCAL_PATH) {
                        AppLogger.d("EditActivity", "onActivityResult() 重复选择，删除之前的");
                        newImageBean.delete();
                    }
                    //则删除他，无论有没有保存，新的被选择的这个肯定是不需要了
                    newImageBean = newImgBean;
                    newImageBean.applyImage(bgImage, (int) UIUtils.dpToPx(this, 60),
                            (int) UIUtils.dpToPx(this, 90));
                }
            }
        }
    }

    /**
     * 如果新选择的图片是相册中的本地图片，则删除他
     */
    @Override
    public void onBackPressed() {
        // The system back key leaves without saving too.
        tryDeleteNewImageBean();
        super.onBackPressed();
    }

    /**
     * Deletes only an unsaved pick of the gallery type; other image types and the saved image are
     * left alone.
     */
    public final void tryDeleteNewImageBean() {
        if(newImageBean != null && newImageBean.getType() == BgImageType.LOCAL_PATH) {
            AppLogger.d("EditActivity", "tryDeleteNewImageBean() 删除 mNewImageBean");
            newImageBean.delete();
        }
    }
}
