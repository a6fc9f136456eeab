/*
 * Stand-in for the Tencent player SDK (com.tencent.qqlive.mediaplayer), which is not served: the type of a playback quality report.
 */
package com.tencent.qqlive.mediaplayer.logic;

public class PlayerQualityReport {
}
