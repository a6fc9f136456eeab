/*
 * Sets up the download proxy engine once per process. initDownload finds a Context by trying the
 * explicit one, then the global holder, then the fallback. It then works out cache and files
 * directories, stores a default P2P config if none exists, and configures FacadeFactory. Next it
 * binds the facade's handler to a looper and hands device and app metadata to the facade through
 * initProxyFacade. Call setContextAndChannel first, because initDownload reads the channel and
 * context it stores. applyConfigJson separately saves the httpproxy_config section of a config
 * string and forwards the string to the report manager when the proxy is in use.
 */
package com.tencent.httpproxy.factory;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.api.UserDataItem;
import com.tencent.moduleupdate.ModuleUpdater;
import com.tencent.qqlive.mediaplayer.config.AppContextHolder;
import com.tencent.qqlive.mediaplayer.config.ConfigStore;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlatformInfo;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.f.FileUtil2;
import com.tencent.qqlive.mediaplayer.f.Logger;
import com.tencent.qqlive.mediaplayer.f.StoragePaths;
import com.tencent.qqlive.mediaplayer.wrapper.DebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadConfig {
	/**
	 * Read and written only under the class lock. It stays false when no Context can be found, so
	 * a later initDownload call runs the whole setup again.
	 */
	private static boolean initialized = false;
	public static String channel = "";
	private static Context appContext = null;
	public static boolean useWrapperConfig = false;
	/**
	 * Created once and kept across calls, so repeated initialization never starts a second thread.
	 */
	private static HandlerThread downloadThread = null;
	private static Context fallbackContext = null;

	public static void setContextAndChannel(Context context, String channelInfo) {
		channel = channelInfo;
		appContext = context;
	}

	/**
	 * Initializes the download engine once.
	 */
	public static synchronized void initDownload() {
		String downloadDir = null;
		if (!initialized) {
			if (appContext == null) {
				appContext = AppContextHolder.getContext();
			}
			if (appContext == null) {
				appContext = fallbackContext;
			}

			// Without a Context nothing is configured and the initialized flag stays false, so the
			// next call retries.
			if (appContext == null) {
				Logger.log(null, 434, 30, "",
						"initDowload error context is null");
				return;
			}

			File cacheDir = null;
			File filesDir = null;
			try {
				Context context = appContext;
				// External cache is preferred when storage is mounted. getExternalCacheDir can
				// return null, in which case cacheDir stays null and null is passed on as the
				// cache path.
				File baseDir = FileUtil2.isExternalStorageMounted() ? context
						.getExternalCacheDir() : context.getCacheDir();
				if (baseDir != null) {
					cacheDir = new File(baseDir.getAbsolutePath()
							+ File.separator + "download");
				}
				filesDir = StoragePaths.getFilesSubDir(appContext, "download");
			} catch (Throwable th) {
				th.printStackTrace();
			}

			String configJson = ConfigStore.getProxyConfig(appContext);
			String downloadDirString = ConfigStore.getP2pConfig(appContext);
			// A missing or blank P2P config is replaced by a default and then read back, so setup
			// receives the stored value instead of null or whitespace.
			if (downloadDirString == null
					|| "".equals(downloadDirString.trim())) {
				ConfigStore.setP2pConfig(appContext,
						"{\"force_none_p2p\":0,\"use_new_p2p\":0}");
				downloadDirString = ConfigStore.getP2pConfig(appContext);
			}
			Logger.log(null, 434, 30, "",
					"download-->QQLiveDownloader::initDownloadDir()" + cacheDir
							+ filesDir + configJson);
			FacadeFactory.setup(configJson, downloadDirString, appContext);

			if (downloadThread == null) {
				downloadThread = new HandlerThread("DownloadFacadeHandlerThread");
				downloadThread.setPriority(Thread.NORM_PRIORITY);
				downloadThread.start();
			}

			Looper handlerLooper=null;
			// getLooper blocks until the thread has prepared its looper, so it yields null only if
			// the thread did not start properly. The main looper, then the calling thread's
			// looper, are used as fallbacks.
			if (downloadThread != null && (handlerLooper=downloadThread.getLooper())!=null) {
				FacadeFactory.getFacade().initHandler(handlerLooper);
			} else {
				handlerLooper=Looper.getMainLooper();
				if (handlerLooper!=null) {//default!
					FacadeFactory.getFacade().initHandler(handlerLooper);
				}else{
					handlerLooper=Looper.myLooper();//last way!
					if (handlerLooper!=null) {
						FacadeFactory.getFacade().initHandler(handlerLooper);
					}else{
						Logger.log("DownloadConfig", 0, 10, "",
								"Download init, handler is not init");
					}
				}
			}

			if (appContext == null) {
				appContext = AppContextHolder.getContext();
			}

			if (appContext != null) {
				initProxyFacade(cacheDir != null ? cacheDir.getAbsolutePath()
						: null, filesDir != null ? filesDir.getAbsolutePath()
						: downloadDir, configJson, channel, appContext);
				ModuleUpdater.init();
				String liveSoPath = ModuleUpdater.getLibraryPath("p2p",
						"libp2plive.so");
				Logger.log("sopath ", 0, 40, "", "sopath : " + liveSoPath);

				FacadeFactory.getFacade().setLiveLibraryPath(
						liveSoPath);
				// Set last, only after the facade, the module updater and the live library path
				// have all been handled.
				initialized = true;
			}
		}
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * new JSONObject(obj, names) copies only the named entry, so the stored string has the form
	 * {"httpproxy_config":{...}}. A string without that key stores nothing, and malformed JSON is
	 * logged and ignored.
	 */
	public static void applyConfigJson(String json, Context ctx) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has("httpproxy_config")) {
				JSONObject httpHandleJsonObj = new JSONObject(jsonObj,
						new String[] { "httpproxy_config" });
				ConfigStore.setProxyConfig(ctx,
						httpHandleJsonObj.toString());
				if (PlayerConfig.use_proxy) {
					FactoryManager.getReportManager().applyConfig(json, null, ctx);
				}
			}

		} catch (JSONException e) {
			Logger.log(null, 0, 10, "", e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Collects channel, SIM network codes, platform, app, device, network and Wi-Fi details as
	 * UserDataItem entries. When enabled, it rewrites configJson from the wrapper config. It then
	 * calls facade init and afterwards sends the playback capacity level through setUserData.
	 */
	private static void initProxyFacade(String cacheDir, String dowlnloadDir,
			String configJson, String channelInfo, Context ctx) {

		Logger.log("PlayerApplication.java", 68, 50, "", "InitChannelInfo.");

		ArrayList<UserDataItem> userData = new ArrayList<UserDataItem>();

		// ChannelInfo
		userData.add(new UserDataItem(0, "QQ", channelInfo));
		// netinfo
		Configuration cfg = ctx.getResources().getConfiguration();
		// Android reports mcc and mnc as 0 when they are undefined, so these entries can be "0".
		userData.add(new UserDataItem(1, "MNC", Integer.toString(cfg.mnc)));
		userData.add(new UserDataItem(1, "MCC", Integer.toString(cfg.mcc)));
		String playerType = PlatformInfo.getPlatform();
		userData.add(new UserDataItem(1, "platform", playerType));
		userData.add(new UserDataItem(0, "sdtfrom_online",
				PlatformInfo.getSdtFrom()));
		userData.add(new UserDataItem(0, "app_private_key",
				PlatformInfo.getAppPrivateKey()));
		userData.add(new UserDataItem(0, "device_id", Settings.System.getString(
				ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
		userData.add(new UserDataItem(0, "os_version", Build.VERSION.RELEASE));
		userData.add(new UserDataItem(0, "app_version_name", DeviceUtils.getAppVersionName(ctx)));
		userData.add(new UserDataItem(
				1,
				"app_version_code",
				Integer.toString(DeviceUtils.getAppVersionCode(ctx,
						ctx.getPackageName()))));
		userData.add(new UserDataItem(1, "network_type",
				Integer.toString(DeviceUtils.getNetworkType(ctx))));
		userData.add(new UserDataItem(0, "mac", DeviceUtils.getMacAddress(ctx)));
		userData.add(new UserDataItem(0, "device_model", Build.MODEL));
		userData.add(new UserDataItem(1, "ckey_version", String.valueOf(PlayerConfig.encrypt_ver)));
		String uuid = "";
		if (TextUtils.isEmpty(uuid)) {
			uuid = AppContextHolder.getGuid();
		}
		userData.add(new UserDataItem(0, "GUID", uuid));

		WifiInfo wifiInfo = null;
		// If the Wi-Fi service lookup or its call fails, the SSID and BSSID entries are simply
		// left out.
		try {
			WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			wifiInfo =wifiManager.getConnectionInfo();
		} catch (Throwable th) {
			th.printStackTrace();
		}

		if (wifiInfo!=null) {
			userData.add(new UserDataItem(0, "SSID", wifiInfo.getSSID()));
			userData.add(new UserDataItem(0, "BSSID", wifiInfo.getBSSID()));
		}

		// A configured level above zero is used as is. Zero or a negative level falls back to the
		// level measured for the device.
		int playCapacityLevel= PlayerConfig.vod_device_level;
		if(playCapacityLevel<=0){
			playCapacityLevel=DeviceUtils.getDeviceLevel();
		}

		// Merge the stored httpproxy_config entries into the wrapper's config
		if (useWrapperConfig) {
			String wrapperConfig = DebugConfig.getWrapperConfig();
			if (!TextUtils.isEmpty(wrapperConfig)) {
				JSONObject innerObj = null;
				if (!TextUtils.isEmpty(configJson)) {
					JSONObject debugJson;
					try {
						debugJson = new JSONObject(configJson);
						if (debugJson.has("httpproxy_config"))
							innerObj = debugJson
									.getJSONObject("httpproxy_config");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				try {
					JSONObject temp = new JSONObject(wrapperConfig);
					if (temp.has("httpproxy_config")) {
						JSONObject wrapJson = temp
								.getJSONObject("httpproxy_config");
						if (innerObj != null) {
							// accumulate turns a key found in both objects into an array. For
							// example, wrapper {"a":"1"} plus stored a=2 gives {"a":["1","2"]},
							// while keys found only in the stored section are added as plain
							// values.
							Iterator<String> iterator = innerObj.keys();
							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								wrapJson.accumulate(key, innerObj.getString(key));
							}
						}
						JSONObject configJsonObj = new JSONObject();
						configJsonObj.put("httpproxy_config", wrapJson);
						configJson = configJsonObj.toString();
					} else {
						// A wrapper config without an httpproxy_config section clears configJson
						// to an empty string. A parse error leaves configJson as it was.
						configJson = "";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		FacadeFactory.getFacade().init(cacheDir, dowlnloadDir, configJson,
				userData);

		List<UserDataItem> runtimeData = new ArrayList<UserDataItem>();
		runtimeData.add(new UserDataItem(1, "play_capacity_level",
				Integer.toString(playCapacityLevel)));
		// Sent as a separate list after init rather than as part of the initial user data.
		FacadeFactory.getFacade().setUserData(runtimeData);
	}
}
