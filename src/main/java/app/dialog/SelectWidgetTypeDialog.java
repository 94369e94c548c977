/*
 * Shows a two-column grid with one entry per registered widget type. When an entry is tapped, it
 * asks WidgetRepo to add that widget bound to the given countdown. Results come back through a
 * WidgetInstallCallback as toasts and an EventLogger record, and install or parameter failures
 * also open the guide dialog. The static handlers map is shared by every instance: the constructor
 * passes this dialog to the type-20 handler and onStop passes null.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.cdd.EmptyWidgetCallback;
import com.dream.era.countdown.cdd.WidgetInstallCallback;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.WidgetBean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import callback.WidgetItemListener;
import handler.WidgetItemHandler;
import app.helper.AppLogger;
import app.helper.DeviceInfo;
import app.helper.EventLogger;
import app.helper.ToastCompat;
import app.item.WidgetCallback;
import item.ListItem;
import app.adapter.SpaceItemDecoration;
import app.adapter.ItemAdapter;
import util.DateUtils;
import widget.WidgetController;
import widget.WidgetRepo;

public class SelectWidgetTypeDialog extends BaseDialogLayout implements WidgetItemListener {
    /**
     * Keyed by list item type, and handed to ItemAdapter as is. The static block fills it with one
     * entry for type 20, which both the constructor and onStop read without a null check.
     */
    public static HashMap<Integer, WidgetCallback> handlers;
    public List<WidgetBean> widgets = new LinkedList<>();
    public CountDownInfo countDownInfo;
    public RecyclerView recyclerView;
    public TextView guideButton;

    @Override
    public int getLayoutId() {
        return R.layout.school_dialog_widget_select_type;
    }

    public SelectWidgetTypeDialog(Activity activity, CountDownInfo countDownInfo) {
        super(activity);
        this.countDownInfo = countDownInfo;
        setOwnerActivity(activity);

        this.recyclerView = findViewById(R.id.slv_widget_list);
        guideButton = findViewById(R.id.tv_speech_privacy_content);
        widgets.clear();
        for (WidgetController controller : WidgetRepo.Holder.INSTANCE.providers) {
            // Null controllers and those reporting a type of 0 or less are skipped; for providers
            // with types 3, 0 and 5, the grid shows two entries.
            if (controller != null && controller.getWidgetType() > 0) {
                WidgetBean bean = new WidgetBean(controller.getWidgetType());
                widgets.add(bean);
            }
        }
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        handlers.get(20).updateSelection(-1, this);
        recyclerView.setLayoutManager(layoutManager);
        ItemAdapter adapter = new ItemAdapter(context, handlers, widgets);
        recyclerView.setAdapter(adapter);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(5);
        recyclerView.addItemDecoration(itemDecoration);

        setCanceledOnTouchOutside(true);

        guideButton.setOnClickListener(new GuideClickListener(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds this dialog from the shared static handler once it is dismissed.
        handlers.get(20).updateSelection(-1, null);
    }

    @Override
    public void onItemUpdate(int itemType, int position, ListItem item) {
        if (item == null) return;
        if (item instanceof WidgetBean) {
            WidgetBean widget = (WidgetBean) item;
        }
    }


    @Override
    public void onItemClick(ListItem item) {
        // Items that are not widgets are ignored. countDownInfo must be non-null here, since its
        // id is read right away.
        if (item == null || !(item instanceof WidgetBean)) return;
        WidgetBean widget = ((WidgetBean) item);
        widget.setCountDownInfo(countDownInfo);
        widget.setCountDownInfoId(countDownInfo.getId());
        // On this one channel no install result is awaited. The widget is added with an empty
        // callback and a confirm dialog is shown at once; its cancel path, through
        // GuideDialogCallback, opens the guide.
        if ("update_xiaomi".equals(DeviceInfo.getChannel())) {
            AppLogger.log("SelectWidgetTypeDialog", "onItemClick() 小米监听不到回调，没有提醒；但是一般都是默认添加成功了");
            WidgetRepo.Holder.INSTANCE.addWidget(widget, new EmptyWidgetCallback());
            ConfirmDialog dialog = new ConfirmDialog(context, "已尝试添加到桌面",
                    "若添加失败，请按照教程【手动添加】", "确定", "手动添加", new GuideDialogCallback(this));
            dialog.show();
            return;
        }
        WidgetRepo.Holder.INSTANCE.addWidget(widget, new WidgetInstallCallback() {
            @Override
            public void onSuccess() {
                ToastCompat.makeToast(SelectWidgetTypeDialog.this.context, "添加成功，请前往桌面查看!", Toast.LENGTH_LONG).show();
                EventLogger.logAddWidget(widget.getCountDownInfo().getTitle(), DateUtils.formatDate(widget.getCountDownInfo().getTargetDate()),
                        widget.getWidgetType(), 1, widget.getImageBean());
                SelectWidgetTypeDialog.this.dismiss();
            }

            @Override
            public void onFailure(InstallResult result) {
                // Install and parameter failures show the guide dialog chosen by channel, as
                // GuideClickListener does. A cancelled install or an unsupported system only shows
                // a toast, and any other result shows nothing.
                if (result == InstallResult.INSTALL_FAIL || result == InstallResult.PARAMS_ERROR) {
                    ToastCompat.makeToast(SelectWidgetTypeDialog.this.context, "添加失败，请按照手动教程添加", Toast.LENGTH_LONG).show();
                    Context context = SelectWidgetTypeDialog.this.context;
                    ("update_vivo".equals(DeviceInfo.getChannel())
                            ? new NoticeDialog(context) : new TipDialog(context)).show();
                } else if (result == InstallResult.CANNOT_INSTALL) {
                    ToastCompat.makeToast(SelectWidgetTypeDialog.this.context, "已经取消添加", Toast.LENGTH_LONG).show();
                } else if (result == InstallResult.SYSTEM_NOT_SUPPORT) {
                    ToastCompat.makeToast(SelectWidgetTypeDialog.this.context, "系统版本不支持", Toast.LENGTH_LONG).show();
                }
                // Every failure is logged with 0, against 1 for success, and the dialog stays open
                // so another type can be tried.
                EventLogger.logAddWidget(widget.getCountDownInfo().getTitle(), DateUtils.formatDate(widget.getCountDownInfo().getTargetDate()),
                        widget.getWidgetType(), 0, widget.getImageBean());
            }

            // A cancelled install produces no toast, no log and no dismiss.
            @Override
            public void onCancel() {
            }
        });
    }

    // item type 20 is rendered by the widget item handler
    static {
        handlers = new HashMap<>();
        handlers.put(20, new WidgetItemHandler());
    }
}
