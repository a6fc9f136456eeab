/*
 * Checks an EpisodeRequest, sends an asynchronous GET for its episode data, and reports an
 * EpisodeInfo to the EpisodeCallback. start rejects a null request or an empty vid at once through
 * onFailure, and with no network it also fails at once with -10011. Otherwise the responseHandler
 * field receives the reply. On success it parses the reply, stores the result in CacheManager
 * under the vid, and, if the callback is not canceled, calls onSuccess or onFailure depending on
 * errCode and then removes the cache entry. A transport failure is turned into an EpisodeInfo
 * holding only a code from NetErrorCodes and a message.
 */
package com.tencent.qqlive.mediaplayer.episode;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.AppContextHolder;
import com.tencent.qqlive.mediaplayer.config.CacheManager;
import com.tencent.qqlive.mediaplayer.f.Logger;
import com.tencent.qqlive.mediaplayer.f.NetErrorCodes;
import com.tencent.qqlive.mediaplayer.f.NetworkUtil;
import com.tencent.qqlive.mediaplayer.f.UrlUtil;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.ResponseHandler;
import com.tencent.qqlive.mediaplayer.http.TextResponseHandler;

import org.apache.http.Header;

public class EpisodeProcess
{	
	private EpisodeRequest request;
	private EpisodeCallback callback;
	

	public EpisodeProcess(EpisodeRequest request, EpisodeCallback callback)
	{
		this.request = request;
		this.callback = callback;
	}

	public void start()
	{
        boolean isLegal = true;
        if(request == null)
		{
        	Logger.log("EpisodeProcess.java", 0, 10, "Episode", "[episode] EpisodeRequestParas is null");
			isLegal = false;
		}
		else if(TextUtils.isEmpty(request.getVid()))
		{
			Logger.log("EpisodeProcess.java", 0, 10, "Episode", "[episode] EpisodeRequestParas's vid is empty");
			isLegal = false;
		}
		
		if(!isLegal)
		{
			//artificially notify the callback that this info is illegal
			if(callback != null)
			{
				// An invalid request is reported synchronously, before any network check, with the
				// same -10007 that EpisodeInfo uses for empty input.
				EpisodeInfo epInfo = new EpisodeInfo();
				epInfo.setErrCode(-10007);
				epInfo.setErrMsg("episodeRequestParas is illegal");
				callback.onFailure(epInfo);
			}			
			return;
		}

		// Without a callback no request is sent at all; the only effect is a log line.
		if(callback != null)
		{
			if(NetworkUtil.isNetworkAvailable(AppContextHolder.getContext()))
			{
				RequestParams params = new RequestParams();
				params.put("vid", request.getVid());
				params.put("dataSelector", request.getDataSelector());
				params.put("cid", request.getCid());
				params.put("lid", request.getLid());
				params.put("pid", request.getPid());
				
				// UrlUtil.get sends the request on the shared main client when this thread has a
				// Looper; otherwise it hands the request to an executor thread.
				UrlUtil.get("http://episode.example/getfullscreen", params, responseHandler);
			}
			else
			{
				EpisodeInfo epInfo = new EpisodeInfo();
				epInfo.setErrCode(-10011);
				epInfo.setErrMsg("network is uncavailable");
				callback.onFailure(epInfo);
			}
		}
		else
		{
			Logger.log("EpisodeProcess.java", 0, 40, "Episode", "[episode] mEpisodeCallBack is null ");			
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this handler exists by the time start
	 * can pass it on; it reads request and callback through EpisodeProcess.this.
	 */
	private ResponseHandler responseHandler = new TextResponseHandler("UTF-8")
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			EpisodeInfo epInfo = new EpisodeInfo();
			epInfo.setCurrentVid(EpisodeProcess.this.request.getVid());
			epInfo.parseJson(responseString);
			// The result is cached before the cancel check and removed only after delivery, so a
			// canceled callback leaves its entry in the cache.
			CacheManager.getInstance().saveEpisode(EpisodeProcess.this.request.getVid(), epInfo);
			if(EpisodeProcess.this.callback == null)
			{
				Logger.log("EpisodeProcess.java", 0, 40, "Episode", "episode callback is null");
				return;
			}

			Logger.log("EpisodeProcess.java", 0, 40, "Episode", "episode callback is canceled: " + EpisodeProcess.this.callback.isCanceled());
			if(!EpisodeProcess.this.callback.isCanceled())
			{
				// errCode 0 is the only success; a nonzero server code and a parse exception both
				// go to onFailure with the parsed info.
				if (epInfo.getErrCode() == 0)
				{
					EpisodeProcess.this.callback.onSuccess(epInfo);
				}
				else
				{
					EpisodeProcess.this.callback.onFailure(epInfo);
				}
				CacheManager.getInstance().removeEpisode(EpisodeProcess.this.request.getVid());
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString,
				Throwable throwable) {
			if(EpisodeProcess.this.callback == null)
			{
				Logger.log("EpisodeProcess.java", 0, 40, "Episode", "episode callback is null");
				return;
			}

			Logger.log("EpisodeProcess.java", 0, 40, "Episode", "[episode] callback canceled: " + EpisodeProcess.this.callback.isCanceled());
			if(!EpisodeProcess.this.callback.isCanceled())
			{
				Logger.log("EpisodeProcess.java", 0, 20, "Episode", "[episode] return = statusCode" + statusCode
						+ "; responseString "+ responseString+ "; throwable" +
						(throwable!=null?throwable.toString():""));

				// A null throwable maps to -11100 and gives an empty message.
				final int errCode = NetErrorCodes.toErrorCode(throwable);
				final String errMsg = throwable != null? throwable.toString() : "";
				
				EpisodeInfo episodeErr = new EpisodeInfo();
				episodeErr.setErrCode(errCode);
				episodeErr.setErrMsg(errMsg);

				EpisodeProcess.this.callback.onFailure(episodeErr);
			}
		}
	};
}
