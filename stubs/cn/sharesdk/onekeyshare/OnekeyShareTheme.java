/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), not rebuilt here.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
