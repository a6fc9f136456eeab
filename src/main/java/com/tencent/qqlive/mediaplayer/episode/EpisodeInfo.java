/*
 * Parses an episode-list JSON reply into an error code and message, a video item type, and a list
 * of VideoDataItem entries. The caller sets currentVid before parseJson, so the loop can record
 * which recommended entry is the one being played. parseJson appends to videoDataList and never
 * clears it, so parsing a second time adds to the earlier entries. Empty input gives -10007. A
 * thrown exception takes its code from ErrorReporter and its text as the message, and any items
 * added before the throw stay in the list.
 */
package com.tencent.qqlive.mediaplayer.episode;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.f.UrlUtil;
import com.tencent.qqlive.mediaplayer.report.ErrorReporter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选集 返回信息
 * 
 */
public class EpisodeInfo implements Serializable
{
	private static final long serialVersionUID = -5118909000182475269L;

	private int errCode;
	private String errMsg;
	
	private String videoItemType;
	private String currentVid;
	private int currentIndex;

	/**
	 * Created empty with the object, so it is never null; getVideoDataList hands out this same
	 * list, not a copy.
	 */
	private ArrayList<VideoDataItem> videoDataList = new ArrayList<VideoDataItem>();
	
	public EpisodeInfo()
	{
		
	}
	
	/**
	 * One episode entry. vid is the only field with a getter here. The boxed Integer fields stay
	 * null unless a setter runs, which is what happens to the single item built from "videoData".
	 */
	public static class VideoDataItem implements Serializable
	{
		private static final long serialVersionUID = 3158878257110823440L;

		private String vid;
		private String title;
		private Integer skipStart;
		private Integer skipEnd;
		private boolean haveDanmaku;
		private String dmContentKey;
		private int index;
		
		// 分享提示的key
		private String circleShareKey;
		private Integer payStatus;
		private String shareImgUrl;

		
		public String getVid()
		{
			return vid;
		}
		public void setVid(String vid)
		{
			this.vid = vid;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setSkipEnd(Integer skipEnd)
		{
			this.skipEnd = skipEnd;
		}

		public void setSkipStart(Integer skipStart)
		{
			this.skipStart = skipStart;
		}

		public void setHaveDanmaku(boolean haveDanmaku)
		{
			this.haveDanmaku = haveDanmaku;
		}

		public void setDmContentKey(String dmContentKey)
		{
			this.dmContentKey = dmContentKey;
		}
		
		public void setCircleShareKey(String circleShareKey) {
			this.circleShareKey = circleShareKey;
		}
		
		public void setPayStatus(Integer payStatus) {
			this.payStatus = payStatus;
		}
		
		public void setShareImgUrl(String shareImgUrl) {
			this.shareImgUrl = shareImgUrl;
		}
		
		public void setIndex(int index) {
			this.index = index;
		}
	}
	
	public void parseJson(String str)
	{
		if(TextUtils.isEmpty(str))
		{
			errCode = -10007;
			errMsg = "episode, parseJson, argument str is empty";
			return;
		}

		try
		{
			// Removes a leading "QZOutputJson=" so the rest of the text parses as a JSON object.
			str = UrlUtil.stripJsonPrefix(str);				

			JSONObject jsonObject = new JSONObject(str);
			// getInt throws when "errCode" is absent, which lands in the catch below and replaces
			// the server code.
			errCode = jsonObject.getInt("errCode");

			if (errCode == 0)
			{	
				// "result" and its "videoItemType" are both required once errCode is 0; if either
				// is missing, the catch sets the error fields.
				videoItemType = jsonObject.getJSONObject("result").getString("videoItemType");
				if(jsonObject.getJSONObject("result").has("videoData"))
				{
					JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("videoData");

					// Only element 0 of "videoData" is read, and only its danmaku key and flag; no
					// vid is set. An empty array makes getJSONObject(0) throw, which ends the
					// whole parse in the catch.
					VideoDataItem dataItem = new VideoDataItem();
					if(jsonArray.getJSONObject(0).has("DMContentKey"))
						dataItem.setDmContentKey(jsonArray.getJSONObject(0).getString("DMContentKey"));
					
					if(jsonArray.getJSONObject(0).has("isHaveDM"))
					{
						// Any nonzero integer counts as having danmaku; if the key is absent the
						// flag keeps its default of false.
						if(jsonArray.getJSONObject(0).getInt("isHaveDM")!=0)
						{
							dataItem.setHaveDanmaku(true);
						}
						else
						{
							dataItem.setHaveDanmaku(false);
						}					
					}

					addVideoDataItem(dataItem);
				}
				
				if(jsonObject.getJSONObject("result").has("recomVideodata"))
				{
					JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("recomVideodata");
					if (null != jsonArray) 
					{
						for (int i=0; i < jsonArray.length(); i++)
						{
							VideoDataItem dataItem = new VideoDataItem();
							// Every key is read with a throwing getter, so one entry missing any
							// field aborts the loop, and the entries added before it remain in the
							// list.
							dataItem.setVid(jsonArray.getJSONObject(i).getString("vid"));
							dataItem.setTitle(jsonArray.getJSONObject(i).getString("title"));
							dataItem.setSkipStart(jsonArray.getJSONObject(i).getInt("skipStart"));
							dataItem.setSkipEnd(jsonArray.getJSONObject(i).getInt("skipEnd"));
							// Here only the exact text "1" counts as true, unlike the
							// nonzero-integer rule used for "videoData" above.
							dataItem.setHaveDanmaku("1".equals(jsonArray.getJSONObject(i).getString("isHaveDM")));
							dataItem.setDmContentKey(jsonArray.getJSONObject(i).getString("DMContentKey"));
							dataItem.setCircleShareKey(jsonArray.getJSONObject(i).getString("circleShareKey"));
							dataItem.setPayStatus(jsonArray.getJSONObject(i).getInt("payStatus"));
							dataItem.setShareImgUrl(jsonArray.getJSONObject(i).getString("shareImgUrl"));
							dataItem.setIndex(i);
							// currentIndex is the position inside "recomVideodata", not inside
							// videoDataList. If "videoData" also produced an item, the current vid
							// found at i = 1 sits at list position 2. If currentVid is null or
							// never matches, currentIndex stays 0, and with duplicate vids the
							// last match wins.
							if(dataItem.getVid().equals(currentVid))
							{
								currentIndex = i;
							}	
							addVideoDataItem(dataItem);
						}
					}
				}
			}
			else
			{
				// A nonzero server code is kept as it is, with an empty message and no items
				// parsed.
				errMsg = "";
			}	
		}
		catch (Exception e)
		{
			// Also reached for missing keys and wrong JSON types, so a malformed success reply
			// becomes a failure with a mapped code.
			errCode = ErrorReporter.getErrorCode(e);
			errMsg = e.toString();
		}
	}

	public int getErrCode()
	{
		return errCode;
	}

	public void setErrCode(int errCode)
	{
		this.errCode = errCode;
	}

	public String getErrMsg()
	{
		return errMsg;
	}

	public void setErrMsg(String errMsg)
	{
		this.errMsg = errMsg;
	}
	
	public void setCurrentVid(String vid)
	{
		this.currentVid = vid;
	}
	
	public String getVideoItemType()
	{
		return videoItemType;
	}
	

	public void addVideoDataItem(VideoDataItem item)
	{
		videoDataList.add(item);
	}
	
	public ArrayList<VideoDataItem> getVideoDataList()
	{
		return videoDataList;
	}
}
