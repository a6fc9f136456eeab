package com.draradex.android.manager;

/**
 * 多种item类型的适配支持
 *
 */
public interface MultiItemTypeSupport<T> {
    /**
     * 返回item的布局id
     *datatype为对应的实体类
     * @return
     */
    int getLayoutId(int position, T datatype);

    /**
     * 返回ViewType总数
     *
     * @return
     */
    int getViewTypeCount();

    /**
     * 根据位置返回对应的ViewType
     *
     * @param position
     * @return
     */
    int getItemViewType(int position, T datatype);
}
