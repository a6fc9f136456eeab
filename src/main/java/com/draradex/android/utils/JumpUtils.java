/*
 * Static helpers that open screens by building explicit Intents, adding extras under fixed string
 * keys and setting FLAG_ACTIVITY_NEW_TASK, then starting them from the passed Context or the
 * application object. The player entry points gate on connectivity: local playback starts at once,
 * remote playback needs a network, starts directly on Wi-Fi, otherwise waits for the user to
 * confirm a mobile-data dialog shown on the passed Activity, and with no network only shows a
 * toast. The remaining helpers reach another installed app through its launch intent with a custom
 * data URI, or hand a URL to any app that views it.
 */
package com.draradex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.draradex.android.R;
import com.draradex.android.TvboxApplication;
import com.draradex.android.bean.Huati;
import com.draradex.android.bean.Movie;
import com.draradex.android.bean.Quanzi;
import com.draradex.android.player.PlayerActivity;
import com.draradex.android.ui.activity.DownloadedDetActivity;
import com.draradex.android.ui.activity.HuatiDetailActivity;
import com.draradex.android.ui.activity.MainActivity;
import com.draradex.android.ui.activity.MoviesDetailActivity;
import com.draradex.android.ui.activity.MoviesDetailSelecteActivity;
import com.draradex.android.ui.activity.PublishActivity;
import com.draradex.android.ui.activity.QuanziActivity;
import com.draradex.android.ui.activity.RecommendMoviesActivity;

import java.util.ArrayList;

public class JumpUtils {

	/**
	 * 跳转（无额外数据）
	 * @param context
	 * @param cls
	 */
	public static void jumpNonData(Context context, Class<?> cls) {
		// NEW_TASK lets callers pass a non-Activity context such as the application; no extras are
		// added.
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 跳转到首页
	 * 
	 * @param context
	 * @param debug
	 */
	public static void jumpNonData(Context context, int debug) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("debug", debug);
		context.startActivity(intent);
	}

	/** 跳转到影视介绍 */
	public static void jumpMoviesDetailAc(Context context, String id) {
		Logs.i("跳转影视剧详情页");
		Intent intent = new Intent(context, MoviesDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The key "movieId" is shared with the player intents, while the recommend screen uses
		// "movieid", so the keys are not interchangeable.
		intent.putExtra("movieId", id);
		context.startActivity(intent);
	}

	/** 跳转到电视/动漫/综艺 选集页面 */
	public static void jumpMoviesEpisodeAc(Context context, int from,
			Movie movie) {
		Intent intent = new Intent(context, MoviesDetailSelecteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", from);
		// putExtra accepts the Movie only as Serializable or Parcelable, so the new screen
		// receives a marshalled copy, not the caller's object.
		intent.putExtra("movie", movie);
		context.startActivity(intent);
	}

	/** 跳转到播放器页面 */
	public static void jumpToPlayerAc(final String movieId,
			final boolean local, final String videoUrl, final String videoName,
			Activity ac) {
		// Local files skip every network check.
		if (local) {
			startPlayerActivity(movieId, local, videoUrl, videoName);
		} else {
			if (TvboxUtil.checkNet(TvboxApplication.getInstance())) {
				if (TvboxUtil.isWifiActive(TvboxApplication.getInstance())) {
					startPlayerActivity(movieId, local, videoUrl, videoName);
				} else {
					// The dialog needs the Activity ac for its window, unlike the application
					// context used elsewhere; Cancel passes a null listener, which only dismisses
					// it, and the parameters are final so the listener can capture them.
					AlertDialog.Builder builder = new AlertDialog.Builder(ac);
					builder.setTitle("提示");
					builder.setMessage(TvboxApplication.getInstance()
							.getResources()
							.getString(R.string.tips_mobile_network));
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startPlayerActivity(movieId, local,
											videoUrl, videoName);
								}
							});
					builder.show();
				}
			} else {
				// With no network nothing starts; only a short toast appears.
				ToastUtil.showShort(ac, R.string.no_network_tips);
			}
		}
	}

	private static void startPlayerActivity(String movieId, boolean local,
			String videoUrl, String videoName) {
		// Started from the application object, so NEW_TASK is required; extras go under movieId,
		// local, videoUrl and videoName.
		Intent intent = new Intent(TvboxApplication.getInstance(),
				PlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("movieId", movieId);
		intent.putExtra("local", local);
		intent.putExtra("videoUrl", videoUrl);
		intent.putExtra("videoName", videoName);
		TvboxApplication.getInstance().startActivity(intent);
	}

	/**
	 * Same network gate as the URL overload but with no local shortcut, so every call needs a
	 * network.
	 */
	public static void jumpToPlayerAc(final int playIndex, final Movie movie,
			final Activity ac) {
		if (TvboxUtil.checkNet(TvboxApplication.getInstance())) {
			if (TvboxUtil.isWifiActive(TvboxApplication.getInstance())) {
				startPlayerActivity(playIndex, movie);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ac);
				builder.setTitle("提示");
				builder.setMessage(TvboxApplication.getInstance()
						.getResources()
						.getString(R.string.tips_mobile_network));
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startPlayerActivity(playIndex, movie);
							}
						});
				builder.show();
			}
		} else {
			ToastUtil.showShort(ac, R.string.no_network_tips);
		}
	}

	private static void startPlayerActivity(final int playIndex,
			final Movie movie) {
		Intent intent = new Intent(TvboxApplication.getInstance(),
				PlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("movieId", movie.get_id());
		// playIndex must be a valid index into the sublist, or get throws
		// IndexOutOfBoundsException; for index 2 the URL comes from the third entry. The raw
		// ArrayList cast selects the Serializable putExtra and succeeds only when getSublist
		// really returns an ArrayList.
		intent.putExtra("videoUrl", movie.getSublist()
				.get(playIndex).getUrl_source());
		intent.putExtra("videoName", movie.getTitle());
		intent.putExtra("subsetList", (ArrayList) movie.getSublist());
		intent.putExtra("movie", movie);
		intent.putExtra("playIndex", playIndex);
		TvboxApplication.getInstance().startActivity(intent);
	}

	public static void jumpToDownloadedDetAc(String id) {
		Intent intent = new Intent();
		intent.setClass(TvboxApplication.getInstance(),
				DownloadedDetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Downloaded items are keyed "videoId", not "movieId".
		intent.putExtra("videoId", id);
		TvboxApplication.getInstance().startActivity(intent);
	}

	public static void jumpToMovieRecommendAc(String id) {
		Intent intent = new Intent();
		intent.setClass(TvboxApplication.getInstance(),
				RecommendMoviesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Lowercase "movieid", unlike "movieId" used by the detail and player intents.
		intent.putExtra("movieid", id);
		TvboxApplication.getInstance().startActivity(intent);
	}

	/** 跳转到IDOL应用 */
	public static void jumpToIdolapp() {
		Intent intent = TvboxApplication.getInstance().getPackageManager()
				.getLaunchIntentForPackage("com.idol.android");
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and the method then does nothing.
		if (intent == null) {
			return;
		}
		// The custom data URI rides on the launch intent; what it opens is decided by the
		// receiving app.
		intent.setData(Uri.parse("idolapp://app.example/"));
		TvboxApplication.getInstance().startActivity(intent);
	}

	/** 跳转到IDOL应用指定视频 */
	public static void jumpToIdolappKoreaTv(int tvid) {
		Intent intent = TvboxApplication.getInstance().getPackageManager()
				.getLaunchIntentForPackage("com.idol.android");
		if (intent == null) {
			return;
		}
		// tvid is appended as the last query value, so tvid 12 ends the URI with tvid=12.
		intent.setData(Uri.parse("idolapp://app.example/tv?action=tv&tvid="
				+ tvid));
		TvboxApplication.getInstance().startActivity(intent);
	}

	/** 打开网页 */
	public static void jumpToBrower(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any app that views the URI may answer; if none can, startActivity throws
		// ActivityNotFoundException to the caller.
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		TvboxApplication.getInstance().startActivity(intent);
	}

	public static void jumpToQuanziDetail(Quanzi quanzi) {
		Intent intent = new Intent();
		intent.setClass(TvboxApplication.getInstance(), QuanziActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// putExtra accepts Quanzi only if it is Serializable or Parcelable; the key "quanzi" must
		// match what the target reads.
		intent.putExtra("quanzi", quanzi);
		TvboxApplication.getInstance().startActivity(intent);
	}

	public static void jumpToHuatiDetail(Huati huati) {
		Intent intent = new Intent();
		intent.setClass(TvboxApplication.getInstance(), HuatiDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Same rule as Quanzi, under the key "huati".
		intent.putExtra("huati", huati);
		TvboxApplication.getInstance().startActivity(intent);
	}

	public static void jumpToPublishAc(Bundle b) {
		Intent intent = new Intent();
		intent.setClass(TvboxApplication.getInstance(), PublishActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// putExtras copies every entry of b into the intent, so the keys PublishActivity reads
		// come entirely from the caller's bundle.
		intent.putExtras(b);
		TvboxApplication.getInstance().startActivity(intent);
	}

}
