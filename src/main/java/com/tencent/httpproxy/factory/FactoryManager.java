/*
 * Keeps lazily created, process-wide instances of the download factories and managers. Every
 * getter is synchronized on the class, so concurrent first calls create a single instance.
 * getProxyFactory chooses the proxy-backed factory only when the proxy is enabled and a proxy
 * library is present. When retry checking is on, it also requires the stored retry count to stay
 * within the configured maximum; otherwise it uses the local factory. The choice is cached after
 * the first call, so later config changes leave it unchanged.
 */
package com.tencent.httpproxy.factory;

import com.tencent.httpproxy.DownloadManagerImpl;
import com.tencent.httpproxy.FacadeFactory;
import com.tencent.httpproxy.ProxyDownloadFactory;
import com.tencent.httpproxy.ReportManagerImpl;
import com.tencent.httpproxy.api.DownloadManager;
import com.tencent.httpproxy.api.ReportManager;
import com.tencent.qqlive.mediaplayer.config.AppContextHolder;
import com.tencent.qqlive.mediaplayer.config.ConfigStore;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.download.LocalFactoryProvider;
import com.tencent.qqlive.mediaplayer.logic.PlatformInfo;
import com.tencent.qqlive.mediaplayer.logic.PlayerQualityReport;
import com.tencent.qqlive.mediaplayer.f.Logger;
import com.tencent.qqlive.mediaplayer.utils.NumberUtils;

public class FactoryManager {
	/**
	 * Unlike defaultFactory, this can hold either a proxy factory or the local factory, depending
	 * on the first decision.
	 */
	private static DownloadFactory proxyFactory = null;
	private static DownloadFactory defaultFactory = null;
	private static DownloadManager downloadManager = null;
	private static ReportManager reportManager = null;
	
	public static synchronized DownloadFactory getProxyFactory() {
		if (proxyFactory == null) {
			Logger.logInfo("FactoryManager",
					"MediaPlayerConfig.PlayerConfig.use_proxy = "
							+ PlayerConfig.use_proxy);
			Logger.logInfo("FactoryManager",
					"FacadeFactory.isExistP2pOrNonp2pproxy() = "
							+ FacadeFactory.isExistP2pOrNonp2pproxy());

			if (PlayerConfig.use_proxy && FacadeFactory.isExistP2pOrNonp2pproxy()) {
				if (PlatformInfo.checkProxyRetry) {
					String proxyRetryTimes = ConfigStore
							.getValue(
									AppContextHolder
											.getContext(), "proxy_retry_times");
					// The stored value is parsed with a default of 0. For example, with
					// use_proxy_max_retry set to 3, counts 0 through 3 keep the proxy and 4
					// switches to the local factory.
					int currProxyTimes = NumberUtils.parseInt(proxyRetryTimes, 0);

					Logger.logInfo("FactoryManager", "proxyTImes = "
							+ currProxyTimes);
					Logger.logInfo("FactoryManager",
							"MediaPlayerConfig.PlayerConfig.use_proxy_max_retry = "
									+ PlayerConfig.use_proxy_max_retry);
					if (currProxyTimes <= PlayerConfig.use_proxy_max_retry) {
						proxyFactory = new ProxyDownloadFactory();
					} else {
						proxyFactory = LocalFactoryProvider
								.getFactory();
					}
				} else {
					proxyFactory = new ProxyDownloadFactory();
				}

			} else {
				proxyFactory = LocalFactoryProvider.getFactory();
			}
		}
		return proxyFactory;
	}
	
	public static synchronized DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManagerImpl();
		}
		return downloadManager;
	}

	public static synchronized ReportManager getReportManager() {
		if (reportManager == null) {
			reportManager = new ReportManagerImpl();
		}
		return reportManager;
	}

	public static synchronized DownloadFactory getDefaultFactory() {
		if (defaultFactory == null) {
			defaultFactory = LocalFactoryProvider
					.getFactory();
		}
		return defaultFactory;
	}

	/**
	 * The quality report is ignored; every call returns the same cached factory as
	 * getProxyFactory.
	 */
	public static synchronized DownloadFactory getProxyFactoryFor(PlayerQualityReport qualityReport){
		return getProxyFactory();
	}
}
