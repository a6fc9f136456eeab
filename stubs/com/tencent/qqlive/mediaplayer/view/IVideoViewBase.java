/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), not rebuilt here.
 */
package com.tencent.qqlive.mediaplayer.view;

public interface IVideoViewBase {
}
