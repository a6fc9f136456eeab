package com.draradex.android.interfaces;

/**
 * 编辑状态切换接口类
 *
 */
public interface EditeStateChangeListener {
    /**
     * 编辑入口是否隐藏
     *
     * @param state
     */
    void editInvisible(boolean state);
    /**
     * 编辑
     *
     * @param state
     */
    void edit(boolean state);
    /**
     * 全选 按钮 状态
     *
     * @param state
     */
    void selecteAllBtnState(boolean state);
    /**
     * 删除 按钮 状态
     *
     * @param state
     */
    void deleteBtnState(boolean state);

    /**
     * 更新下载文件数目
     */
    void setDownloadedVideoNum();
}
