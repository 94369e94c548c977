/*
 * Abstract fragment base that turns several lifecycle and visibility callbacks into onVisible and
 * onInvisible hooks and fixes the subclass setup order. onCreateView inflates getLayoutId, then
 * onViewCreated calls initView before initData, so initData can use the views that initView found.
 * Visibility comes from three sources: the user-visible hint (acted on once onActivityCreated sets
 * isCreate), show and hide through onHiddenChanged, and pause and resume when isTabSelect is true.
 * Each instance registers with the default EventBus in onCreate and unregisters in onDestroy, so
 * subclass @Subscribe methods get events only between those two calls.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.helper.AppLogger;
import org.greenrobot.eventbus.EventBus;

/**
 * @Description: Fragment抽象类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach by casting the context, so a context that is not an Activity throws
     * ClassCastException there.
     */
    public Activity activity;
    public View rootView;
    public boolean isTabSelect = false;
    public boolean isCreate = false;

    //为layout找到layoutId
    public abstract int getLayoutId();

    //初始化view，主要用于findView
    public abstract void initView();

    //初始化data，绑定数据到view上
    public abstract void initData();

    public void onVisible() {
        AppLogger.logInfo("BaseFragment", "onVisible() on call;");
    }

    public void onInvisible() {
        AppLogger.logInfo("BaseFragment", "onInVisible() on call;");
    }

    public void setTabSelect(boolean tabSelect) {
        AppLogger.logInfo("BaseFragment", "setTabSelect() on call; isTabSelect = " + tabSelect);
        isTabSelect = tabSelect;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreate = true;
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here and the layout root's
        // params are not resolved against the container.
        rootView = inflater.inflate(getLayoutId(), null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObjectEvent(Object object) {
        AppLogger.logInfo("BaseFragment", "onObjectEvent() 兜底方法注册，防止子类继承后没有注册Subscribe，导致报错");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume count as visibility changes only for fragments marked with
        // setTabSelect(true).
        if (isTabSelect) {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTabSelect) {
            onVisible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(); //子类必须实现，findview
        initData();//子类必须实现，设置数据
    }

    /**
     * 判断是否对用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before onActivityCreated the hint is only recorded. onActivityCreated then calls
        // onVisible if the hint is already true.
        if (isCreate) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                // The old hint is read before super stores the new one, so onInvisible fires only
                // on a real change from visible to hidden.
                if (getUserVisibleHint()) {
                    onInvisible();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
