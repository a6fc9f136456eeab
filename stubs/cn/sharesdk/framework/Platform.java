/*
 * Stand-in for ShareSDK (cn.sharesdk), a sharing service that is not rebuilt here: a share target
 * and the parameters of one share.
 */
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();

    public static class ShareParams {
        private String text;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
