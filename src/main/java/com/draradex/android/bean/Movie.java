/*
 * Server model for one title. It holds ids and timestamps, display and update strings, a type
 * code, cover and screenshot images, episode and related lists, transfer album fields, and the
 * playback fields playedIndex and lastPlayTime. equals and hashCode both rest on _id alone, so two
 * Movie objects with the same id count as one in sets and maps whatever their other fields hold.
 * The constants name type codes, the unavailable status string and update states; no method in
 * this class reads them.
 */
package com.draradex.android.bean;

import java.util.List;

/**
 * Type codes 1 to 5 match the MOVIE_TYPE constants. status is a String, so MOVIE_UNAVAILABLE is
 * the text "2" and is separate from type code 2.
 */
public class Movie extends BaseBean {

	/** Movie类型：电影 **/
	public static final int MOVIE_TYPE_MOVIE = 1;

	/** Movie类型：连续剧，电视剧 **/
	public static final int MOVIE_TYPE_TV = 2;

	/** Movie类型：综艺 **/
	public static final int MOVIE_TYPE_VARIETY = 3;

	/** Movie类型：动画片，卡通片，动漫 **/
	public static final int MOVIE_TYPE_ANIMATION = 4;

	/** Movie类型：课程，视频公开课 **/
	public static final int MOVIE_TYPE_PROGRAM = 5;

	/** 影片不可播放的标志 **/
	public static final String MOVIE_UNAVAILABLE = "2";

	/** 影片更新状态：未播放，或者未开始更新 **/
	public static final int UPDATE_STATE_NOT_PLAY = 0;

	/** 影片更新状态：正在更新 **/
	public static final int UPDATE_STATE_UPDATING = 1;

	/** 影片更新状态：播放完成或已经结束更新 **/
	public static final int UPDATE_STATE_FINISH = 2;

	/** 影片ID **/
	private String _id;

	/** 加入时间 **/
	private String add_time;

	/** 最后修改时间 **/
	private String update_time;

	/**
	 * View count as sent; no method here reads it.
	 */
	private int view;

	/**
	 * Held only for callers; the setter names its argument currentId.
	 */
	private String playingId;

	/** 影片的播放状态，为 MOVIE_UNAVAILABLE 时不可播放 **/
	private String status;

	/** 影片名称 **/
	private String title;

	/** 服务器返回比较详细的评分、年代、国家信息 **/
	private String full_desc_str;

	/** 影片类型，具体分类如下： 1-电影 2-电视剧 3-综艺 4-动画片 (动漫) 5-课程 **/
	private int type;

	/** json: 评分 **/
	private String rating;

	/** json: 主演 **/
	private String stars_str;

	/** Json: 集数更新描述 **/
	private String update_desc;

	/**
	 * update_desc, update_text and update_desc_str are three independent strings; no method here
	 * derives one from another.
	 */
	private String update_text;

	private String update_desc_str;

	private String web_url;

	/** 集数 **/
	private int episode_count;

	private int copyright;

	/** 封面图片地址集 **/
	private ImgItem cover;

	/** 截图 **/
	private ImgItem screen_img;

	/** 下载类型 */
	private int download_type;

	/** 备用下载链接 **/
	private String download_page;

	/** 阶段 */
	private int phase;

	/**
	 * Live broadcast details for this title; null unless set.
	 */
	private Live live_obj;

	private String desc;

	/** 影片提示说明文字 **/
	private String notify_text;

	/** 影片的二级目录 **/
	private List<MovieSubset> sublist;

	/** 明星列表 **/
	private List<StarInfo> starlist;

	/** 相关推荐 **/
	private List<Movie> relate_movie_list;

	/** 相关视频列表 **/
	private List<MovieSubset> relate_video_list;

	/** 转码片源专辑名称 **/
	private String transfer_name;

	/** 转码片源专辑logo **/
	private String transfer_logo;

	/** 转码片源专辑url **/
	private String transfer_url;

	/** 当前播放的集数/或在播放起点  */
	private int playedIndex;
	/** 上次播放时间*/
	private long lastPlayTime;

	/**
	 * Returns false for null or a non-Movie, then compares ids with String.equals on this object's
	 * _id. Calling it on a Movie whose _id is null throws NullPointerException, while a null _id
	 * on the argument only gives false. Example: two Movies with _id "m1" and different titles are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (null == o || !(o instanceof Movie))
			return false;
		return get_id().equals(((Movie) o).get_id());
	}

	/** From _id alone, as equals compares; 0 for a null _id. */
	@Override
	public int hashCode() {
		return _id == null ? 0 : _id.hashCode();
	}

	public String get_id() {
		return _id;
	}

	/**
	 * _id feeds equals and hashCode, so changing it on a Movie already held in a HashSet, or used
	 * as a HashMap key, leaves it filed under the old hash.
	 */
	public void set_id(String id) {
		this._id = id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Taken as given; nothing checks it against the size of sublist.
	 */
	public int getEpisode_count() {
		return episode_count;
	}

	public void setEpisode_count(int episode_count) {
		this.episode_count = episode_count;
	}

	public String getFull_desc_str() {
		return full_desc_str;
	}

	public void setFull_desc_str(String full_desc_str) {
		this.full_desc_str = full_desc_str;
	}

	public ImgItem getCover() {
		return cover;
	}

	public void setCover(ImgItem cover) {
		this.cover = cover;
	}

	public ImgItem getScreen_img() {
		return screen_img;
	}

	public void setScreen_img(ImgItem screen_img) {
		this.screen_img = screen_img;
	}

	/**
	 * Returns the raw code; values outside 1 to 5 pass through unchanged.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUpdate_desc() {
		return update_desc;
	}

	public void setUpdate_desc(String update_desc) {
		this.update_desc = update_desc;
	}

	public String getUpdate_desc_str() {
		return update_desc_str;
	}

	public void setUpdate_desc_str(String update_desc_str) {
		this.update_desc_str = update_desc_str;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getDownload_page() {
		return download_page;
	}

	public void setDownload_page(String download_page) {
		this.download_page = download_page;
	}

	public int getDownload_type() {
		return download_type;
	}

	public void setDownload_type(int download_type) {
		this.download_type = download_type;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public String getStars_str() {
		return stars_str;
	}

	public void setStars_str(String stars_str) {
		this.stars_str = stars_str;
	}

	/**
	 * Compare with MOVIE_UNAVAILABLE by string equality; null unless set.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTransfer_url() {
		return transfer_url;
	}

	public void setTransfer_url(String transfer_url) {
		this.transfer_url = transfer_url;
	}

	public String getTransfer_logo() {
		return transfer_logo;
	}

	public void setTransfer_logo(String transfer_logo) {
		this.transfer_logo = transfer_logo;
	}

	public String getTransfer_name() {
		return transfer_name;
	}

	public void setTransfer_name(String transfer_name) {
		this.transfer_name = transfer_name;
	}

	public int getCopyright() {
		return copyright;
	}

	public void setCopyright(int copyright) {
		this.copyright = copyright;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public String getPlayingId() {
		return playingId;
	}

	public void setPlayingId(String currentId) {
		this.playingId = currentId;
	}

	/**
	 * Returns the stored list itself, not a copy, or null if none was set.
	 */
	public List<StarInfo> getStarlist() {
		return starlist;
	}

	public void setStarlist(List<StarInfo> starlist) {
		this.starlist = starlist;
	}

	/**
	 * Episode entries; relate_video_list uses the same MovieSubset type.
	 */
	public List<MovieSubset> getSublist() {
		return sublist;
	}

	public void setSublist(List<MovieSubset> sublist) {
		this.sublist = sublist;
	}

	/**
	 * Nested Movie objects, each with the same id-based equality.
	 */
	public List<Movie> getRelate_movie_list() {
		return relate_movie_list;
	}

	public void setRelate_movie_list(List<Movie> relate_movie_list) {
		this.relate_movie_list = relate_movie_list;
	}

	public List<MovieSubset> getRelate_video_list() {
		return relate_video_list;
	}

	public void setRelate_video_list(List<MovieSubset> relate_video_list) {
		this.relate_video_list = relate_video_list;
	}

	public Live getLive_obj() {
		return live_obj;
	}

	public void setLive_obj(Live live_obj) {
		this.live_obj = live_obj;
	}

	public String getNotify_text() {
		return notify_text;
	}

	public void setNotify_text(String notify_text) {
		this.notify_text = notify_text;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUpdate_text() {
		return update_text;
	}

	public void setUpdate_text(String update_text) {
		this.update_text = update_text;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	/**
	 * 0 until set; the field may hold an episode index or a start point, and this class does not
	 * say which.
	 */
	public int getPlayedIndex() {
		return playedIndex;
	}

	public void setPlayedIndex(int playedIndex) {
		this.playedIndex = playedIndex;
	}

	/**
	 * 0 until set; this class fixes no time unit for it.
	 */
	public long getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(long lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}
}
