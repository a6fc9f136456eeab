/*
 * Builds the ad countdown strip pinned to the right edge: an optional remaining-time label, an
 * LCDDigits countdown, a separator, a skip tip and a TrueView close image, with an optional
 * rounded warning bubble filling the space to its left. The constructor flags and the AppAdConfig
 * and AdRuntimeConfig singletons decide which children are attached. The countdown stays invisible
 * until it receives its first value. The separator, tip and close button stay hidden until expand
 * runs from the constructor. The post methods queue the matching setters on the view's message
 * queue, so they run on the UI thread in posting order.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ads.service.AdRuntimeConfig;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.Utils;

/**
 * 广告倒计时及跳过提示。
 */
class CountDownView extends RelativeLayout {

	private static final String TAG = CountDownView.class.getSimpleName();

	static final String OFFLINE_TEXT = "广告剩余";
	/**
	 * Formatted with the seconds left before a TrueView ad can be closed; once that count is 0 or
	 * less, the tip switches to TRUEVIEW_SKIPPABLE_TEXT.
	 */
	static final String TRUEVIEW_COUNTDOWN_SKIP_FORMAT = "你可在%d秒后关闭广告";
    static final String DEFAULT_COUNTDOWN_SKIP = "跳过广告";
    static final String COUNTDOWN_MIDDLE = "|";

	static final String TRUEVIEW_SKIPPABLE_TEXT = "关闭广告";
	static final String DEFAULT_COUNTDOWN_SKIP_VIDEO = "会员跳过广告";
	/**
	 * Spacing in dp, multiplied by Utils.density for pixels, so at density 2 it is 8 px.
	 */
	static final int LAYOUT_MARGIN = 4;
	/**
	 * Scales the vertical padding of the countdown and skip texts: at density 2 the base 8 px
	 * becomes 12 px.
	 */
	static final float EXPAND_RATIO = 1.5f;

	static final String TRUE_VIEW_CLOSE_BUTTON_IMAGE = "images/ad_trueview_skip.png";

    private LinearLayout countDownTextLayout;

    /**
     * Set once by expand; while it is false, setSkipTipText and setSkipTipTrueView change nothing.
     */
    private boolean mIsExpanded;// 是否伸展开
    private boolean mIsTrueView;


    private TextView skipTextViewSeparator; // 跳过提示前面的【|】

    private TextView skipTextViewTip; // 点击跳过的提示。

    private TextView timeTextView;

	private LCDDigits lcdTimeTextView;

	private FrameLayout skipTrueViewButtonLayout;
	private ImageView skipTrueViewButton;

	/**
	 * Stays null unless the warning bubble is built, and the constructor attaches it only in that
	 * case.
	 */
	private RelativeLayout tipLayout;    //收费警告提示layout
	private FrameLayout warnerTipButtonLayout;   //收费警告按钮layout

    /**
     * @param showOfflineText
     *            显示"广告剩余xx"
	 * @param showSkipVipTip
	 *            显示会员跳过广告提示
	 * @param showWarnerTip
	 *            收费警告提示
	 * @param isTrueView
	 *            truview广告
	 * @param showCountDown
	 *            创建后立即展开
     */
	CountDownView(Context context, boolean showOfflineText,
				  boolean showBuyVipTip,
				  boolean showSkipVipTip,
				  boolean showWarnerTip, boolean showCopyrightTip,
				  boolean showContentTip, boolean isTrueView,
				  boolean showCountDown) {
        super(context);
		mIsTrueView = isTrueView;
		int countDownSeconds = AdRuntimeConfig.getInstance().getTrueViewSkipSeconds();
		int trueViewCloseButtonPadding = (int)(8 * Utils.density) ;
		int trueViewCloseSplitPadding = (int)(0 * Utils.density) ;
		int warnerTipTextHorizonpadding = (int)(12 * Utils.density) ;
		int warnerTipButtonHorizonpadding = (int)(5 * Utils.density) ;
		// With density 3, countLayoutVertiPadding is 12 px and countLayoutVertiPaddingOffset is
		// (int)(12 * 1.5) = 18 px.
		int countLayoutVertiPadding = (int)(LAYOUT_MARGIN *  Utils.density) ;
		int countLayoutVertiPaddingOffset = (int)(countLayoutVertiPadding * EXPAND_RATIO);

		// These flags decide which views get attached; views left out are still created, so later
		// setters on them run without null checks.
		boolean bShowSkipViewText = AppAdConfig.getInstance().isShowSkip();
		boolean bShowSkipViewTime = AppAdConfig.getInstance().isShowCountDown();

		countDownTextLayout = new LinearLayout(getContext());
		// Id 1 is what the warning bubble's LEFT_OF rule points to, which places the bubble left
		// of this strip.
		countDownTextLayout.setId(1);
		countDownTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		countDownTextLayout.setOrientation(LinearLayout.HORIZONTAL);

		if (showOfflineText) {
			TextView offlineTextView = new TextView(getContext());
			offlineTextView.setTextColor(Color.WHITE);
			offlineTextView.setText(OFFLINE_TEXT);
			offlineTextView.setGravity(Gravity.CENTER);
			offlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = (int) (LAYOUT_MARGIN * Utils.density);
			countDownTextLayout.addView(offlineTextView, layoutParams);
		}

		lcdTimeTextView = new LCDDigits(getContext(), 2);
		lcdTimeTextView.setPadding(0, countLayoutVertiPaddingOffset, 0, countLayoutVertiPaddingOffset);
		LinearLayout.LayoutParams lcdLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (bShowSkipViewTime) {
			countDownTextLayout.addView(lcdTimeTextView, lcdLayoutParams);
			// INVISIBLE rather than GONE keeps its space reserved; setCountDownValue makes it
			// VISIBLE on the first value, while a GONE set by hideCountDownForWK stays in place.
			lcdTimeTextView.setVisibility(View.INVISIBLE);
		}

		tipLayout = null;
		// The warning bubble needs all three conditions: no offline label, the caller asking for
		// it, and the app config allowing it.
		if (!showOfflineText
				&& showWarnerTip && AppAdConfig.getInstance().shouldWarnerHaveAd()) {
			tipLayout = new RelativeLayout(getContext());
			tipLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// Overriding setVisibility makes showing or hiding the text apply to the whole
			// tipLayout, button included.
			TextView tipTextView = new TextView(getContext()) {
				@Override
				public void setVisibility(int visibility) {
					tipLayout.setVisibility(visibility);
					super.setVisibility(visibility);
				}
			};
			// Id 201 is the anchor the button's top and bottom align to, and 101 is the button id
			// the text is placed left of.
			tipTextView.setId(201);
			float radius = 50;
			// Eight radii, an x and y pair for each of the four corners, give a pill-shaped
			// background; 0x88000000 is half-transparent black.
			float[] radioarray = { radius, radius, radius, radius, radius,
					radius, radius, radius };
			RoundRectShape rr = new RoundRectShape(radioarray, null, null);
			ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
			shapeDrawable.getPaint().setColor(0x88000000);
			shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
			tipTextView.setBackgroundDrawable(shapeDrawable);
			tipTextView.setTextColor(Color.WHITE);
			// With neither tip flag set, the bubble is built with no text.
			if (showCopyrightTip) {
				tipTextView.setText("应版权方要求，会员无法跳过该片广告");
			} else if (showContentTip) {
				tipTextView.setText("应内容方要求，会员无法跳过该片广告");
			}
			tipTextView.setSingleLine();
			tipTextView.setGravity(Gravity.CENTER);
			tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tipTextView.setPadding(warnerTipTextHorizonpadding,  countLayoutVertiPadding, warnerTipTextHorizonpadding, countLayoutVertiPadding);
			tipTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			RelativeLayout.LayoutParams tipTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			tipTextParams.addRule(RelativeLayout.LEFT_OF, 101);
			tipLayout.addView(tipTextView, tipTextParams);

			if (showCopyrightTip) {
				warnerTipButtonLayout = new FrameLayout(getContext());
				warnerTipButtonLayout.setId(101);
				warnerTipButtonLayout.setPadding(warnerTipButtonHorizonpadding, 0, warnerTipButtonHorizonpadding, 0);
				Bitmap buttonBitmap = Utils.bitmapFromAssets(getContext(),
						"images/ad_warner_tip.png");
				ImageView warnerButtonView = new ImageView(getContext());
				warnerButtonView.setImageBitmap(buttonBitmap);
				warnerButtonView.setScaleType(ImageView.ScaleType.FIT_XY);
				FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
						(int) (22 * Utils.density), (int) (22 * Utils.density));
				imageParams.gravity = Gravity.CENTER;
				warnerTipButtonLayout.addView(warnerButtonView, imageParams);

				// Zero height, combined with ALIGN_TOP and ALIGN_BOTTOM on the text, stretches the
				// button to the bubble's height.
				RelativeLayout.LayoutParams warnerButtonLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 0);
				warnerButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				warnerButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
						201);
				warnerButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
						201);
				tipLayout.addView(warnerTipButtonLayout,
						warnerButtonLayoutParams);
			}
		}

		skipTextViewSeparator = new TextView(getContext());
		skipTextViewSeparator.setTextColor(0x33FFFFFF);
		skipTextViewSeparator.setText(COUNTDOWN_MIDDLE);
		skipTextViewSeparator.setGravity(Gravity.CENTER);
		skipTextViewSeparator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		int separatorPadding = (int) (LAYOUT_MARGIN * Utils.density) / 2;
		// The padding is left 4 dp, top offset, right 0, and bottom offset plus 1.5 dp; at density
		// 2 that gives 8, 12, 0 and 3 + 12 = 15 px.
		skipTextViewSeparator.setPadding(countLayoutVertiPadding , countLayoutVertiPaddingOffset, trueViewCloseSplitPadding,  Math.round(EXPAND_RATIO * Utils.density) + countLayoutVertiPaddingOffset);

		skipTextViewTip = new TextView(getContext());
		skipTextViewTip.setTextColor(Color.WHITE);

		String skipText;
		// Order of choice: a TrueView ad gets the seconds countdown or the close text; otherwise
		// the app config text, then the runtime config text, then the VIP or the plain default.
		if (isTrueView) {
			skipText = countDownSeconds > 0 ? String.format(TRUEVIEW_COUNTDOWN_SKIP_FORMAT, countDownSeconds)
					: TRUEVIEW_SKIPPABLE_TEXT;
		} else if (!TextUtils.isEmpty(AppAdConfig.getInstance().getSkipAdText())) {
			skipText = AppAdConfig.getInstance().getSkipAdText();
		} else if(!TextUtils.isEmpty(AdRuntimeConfig.getInstance().getSkipAdText())){
			skipText = AdRuntimeConfig.getInstance().getSkipAdText();
		}else {
			skipText = showSkipVipTip ? DEFAULT_COUNTDOWN_SKIP_VIDEO : DEFAULT_COUNTDOWN_SKIP;
		}
		skipTextViewTip.setText(skipText);
		skipTextViewTip.setGravity(Gravity.CENTER);
		skipTextViewTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		skipTextViewTip.setPadding(countLayoutVertiPadding, countLayoutVertiPaddingOffset, trueViewCloseSplitPadding, Math.round(EXPAND_RATIO * Utils.density) + countLayoutVertiPaddingOffset);

		// Side length of the square close icon, 3 dp smaller than LCDDigits.BITMAT_DIGIT_HEIGHT.
		int trueViewCloseRadio = LCDDigits.BITMAT_DIGIT_HEIGHT - (int) (3.0f * Utils.density);
		Bitmap buttonBitmap = Utils.bitmapFromAssets(getContext(), TRUE_VIEW_CLOSE_BUTTON_IMAGE);
		skipTrueViewButton = new ImageView(getContext());
		skipTrueViewButton.setImageBitmap(buttonBitmap);
		skipTrueViewButton.setScaleType(ImageView.ScaleType.FIT_XY);

		FrameLayout.LayoutParams trueViewCloseButtonParams = new FrameLayout.LayoutParams(
				trueViewCloseRadio, trueViewCloseRadio);
		trueViewCloseButtonParams.gravity = Gravity.CENTER;

		skipTrueViewButtonLayout = new FrameLayout(getContext());
		skipTrueViewButtonLayout.setPadding(trueViewCloseButtonPadding, 0, 0, 0);
		skipTrueViewButtonLayout.addView(skipTrueViewButton, trueViewCloseButtonParams);

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams itemTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Skip controls are attached only when the app shows skip, and the separator only when the
		// countdown is shown too; all of them start GONE until expand runs.
		if (bShowSkipViewText) {
			if (bShowSkipViewTime) {
				countDownTextLayout.addView(skipTextViewSeparator, itemTextParams);
				skipTextViewSeparator.setVisibility(View.GONE);
			}
			countDownTextLayout.addView(skipTextViewTip, itemTextParams);
			skipTextViewTip.setVisibility(View.GONE);

			countDownTextLayout.addView(skipTrueViewButtonLayout, itemParams);
			skipTrueViewButtonLayout.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams countDownTextLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		countDownTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countDownTextLayoutParams.rightMargin = Math.round(LAYOUT_MARGIN * Utils.density);
		countDownTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(countDownTextLayout, countDownTextLayoutParams);

        // expand is private and is called only here, so without showCountDown the tip, separator
        // and close button stay hidden and the skip text setters do nothing.
        if (showCountDown) {
			expand();
		}

		if (tipLayout != null) {
			// Zero width between ALIGN_PARENT_LEFT and LEFT_OF the strip stretches the bubble
			// across the remaining width; the right margin is added only when no button sits at
			// the bubble's right edge.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					0,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.LEFT_OF, 1);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.topMargin = Math.round(LAYOUT_MARGIN * Utils.density);
			if (warnerTipButtonLayout == null) {
				layoutParams.rightMargin = Math.round(LAYOUT_MARGIN * Utils.density);
			}
			addView(tipLayout, layoutParams);
		}
	}

	private void expand() {
		// The flag turns repeated calls into no-ops.
		if (!mIsExpanded) {
			mIsExpanded = true;

			skipTextViewSeparator.setVisibility(View.VISIBLE);
			skipTextViewTip.setVisibility(View.VISIBLE);
			// A TrueView ad shows the close button when the configured skip seconds are 0. Otherwise
			// it stays hidden until setSkipTipTrueView gets a value of 0 or less.
			if (mIsTrueView && AdRuntimeConfig.getInstance().getTrueViewSkipSeconds() == 0) {
				skipTrueViewButtonLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	void hideCountDownForWK(boolean force) {
		// isShown also checks ancestors, so without force a view that is hidden through a parent
		// is left as it is.
		if (skipTextViewSeparator.isShown() || force) {
			skipTextViewSeparator.setVisibility(View.GONE);
		}
		if (lcdTimeTextView.isShown() || force) {
			lcdTimeTextView.setVisibility(View.GONE);
		}
	}

	boolean isExpanded() {
		return mIsExpanded;
	}

	void postSetCountDownValue(final int value) {
		// Queuing on the view's message queue lets callers off the UI thread update it; the work
		// runs after earlier posted tasks, and the other post methods behave the same way.
		post(new Runnable() {
			@Override
			public void run() {
				setCountDownValue(value);
			}
		});
	}

	void postSetSkipTipText(final String text) {
		post(new Runnable() {
			@Override
			public void run() {
				setSkipTipText(text);
			}
		});
	}

	void postSetTrueViewCountDownValue(final int value) {
		post(new Runnable() {
			@Override
			public void run() {
				setSkipTipTrueView(value);
			}
		});
	}

	void postSetVisibility(final int visibility) {
		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(visibility);
			}
		});
	}

	/**
	 * Feeds both counters when present, and %02d turns 5 into "05". A counter left INVISIBLE by
	 * the constructor appears on its first value; one set to GONE stays hidden.
	 */
	void setCountDownValue(int value) {
		if (timeTextView != null) {
			timeTextView.setText(String.format("%02d", value));
			if (timeTextView.getVisibility() == View.INVISIBLE) {
				timeTextView.setVisibility(View.VISIBLE);
			}
		}
		if (lcdTimeTextView != null) {
			lcdTimeTextView.setDigitValue(value);
			if (lcdTimeTextView.getVisibility() == View.INVISIBLE) {
				lcdTimeTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The tip text and the TrueView close button share this one listener.
	 */
	void setSkipTipOnClickListener(OnClickListener listener) {
		if (skipTextViewTip != null) {
			skipTextViewTip.setOnClickListener(listener);
		}
		if (skipTrueViewButtonLayout != null) {
			skipTrueViewButtonLayout.setOnClickListener(listener);
		}
	}

    void setSkipTipText(String text) {
        if (mIsExpanded) {
            skipTextViewTip.setText(text);
        }
    }


    /**
     * For example, 3 shows the format filled with 3, while 0 or below switches to
     * TRUEVIEW_SKIPPABLE_TEXT and reveals the close button; before expand runs, nothing changes.
     */
    void setSkipTipTrueView(int value) {
        if (mIsExpanded) {
            if (value > 0) {
                setSkipTipText(String.format(TRUEVIEW_COUNTDOWN_SKIP_FORMAT, value));
            } else {
                setSkipTipText(TRUEVIEW_SKIPPABLE_TEXT);
                skipTrueViewButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

	void setWarnerOnClickListener(OnClickListener listener) {
		if (warnerTipButtonLayout != null) {
			warnerTipButtonLayout.setOnClickListener(listener);
		}
	}
}
