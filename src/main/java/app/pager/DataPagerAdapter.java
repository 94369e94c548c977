/*
 * Abstract pager data source that declares the container update hooks, item removal and item
 * count. The shared DataSetObservable lets observers register and be told of data changes.
 */
package app.pager;

import android.database.DataSetObservable;
import android.view.ViewGroup;

/**
 * 数据分页适配器
 */
public abstract class DataPagerAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract void startUpdate(ViewGroup container);

    public abstract void destroyItem(ViewGroup container, int position, Object data);

    public abstract void finishUpdate(ViewGroup container);

    public abstract int getCount();
}
