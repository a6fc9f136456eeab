/*
 * Keeps the play history as one JSON array of Movie objects, stored under a single key in a
 * private SharedPreferences file. Every operation reads the whole list, changes it in memory and
 * writes the full list back with commit. Entries are matched by get_id ignoring case, and addItem
 * puts the most recent movie at index 0.
 */
package com.draradex.android.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.draradex.android.bean.Movie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 播放历史记录管理类
 */

public class PlayRecordSharedPreference {
    private static final String PLAY_RECORD_LIST = "play_record_list";//播放历史记录
    private static PlayRecordSharedPreference instance;

    private PlayRecordSharedPreference() {}

    public synchronized static PlayRecordSharedPreference getInstance() {
        if (instance==null){
            instance = new PlayRecordSharedPreference();
        }
        return instance;
    }


    /**
     * 获取本地存放的历史播放记录
     */
    public ArrayList<Movie> getPlayRecordList(Context context) {
        ArrayList<Movie> list;

        SharedPreferences mySharedPreferences = context.getSharedPreferences(PLAY_RECORD_LIST,
                Context.MODE_PRIVATE);

        // A missing entry reads as the empty string, which Gson parses to null, so on a fresh
        // install or after the list is cleared this method returns null rather than an empty list.
        String recordJson = mySharedPreferences.getString(PLAY_RECORD_LIST, "");
        if (recordJson==null){
            return null;
        }else{
            // This empty list is returned only when the stored text is not valid JSON; a
            // successful parse replaces it.
            list = new ArrayList<>();
            try {
                list = new Gson().fromJson(recordJson,
                        new TypeToken<List<Movie>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * 将历史播放记录存到本地
     */
    public void setPlayRecordList(Context context, ArrayList<Movie> playRecordList) {
        // Any non-null list, including an empty one, is serialized; only null falls through to
        // storing the empty string.
        if (playRecordList != null && playRecordList.size() >= 0) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences(
                    PLAY_RECORD_LIST, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            Gson gson = new Gson();
            String str = gson.toJson(playRecordList);
            if(str!=null) {
                editor.putString(PLAY_RECORD_LIST, str);
                editor.commit();
            }

        } else {
            SharedPreferences mySharedPreferences = context.getSharedPreferences(
                    PLAY_RECORD_LIST, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // The empty string is later read back by getPlayRecordList as null.
            editor.putString(PLAY_RECORD_LIST, "");
            editor.commit();
        }
    }

    /**
     * 根据index 删除元素
     */
    public void deleteItem(Context context,int index){
        // Expects a stored list and a valid position; a null list or an index outside 0..size-1
        // throws.
        ArrayList<Movie> list = getPlayRecordList(context);
        list.remove(index);
        setPlayRecordList(context, list);
    }

    /**
     * 删除元素
     */
    public void deleteItem(Context context,Movie movie){
        ArrayList<Movie> list = getPlayRecordList(context);
        if(list == null || list.size() <= 0) {
            return;
        }
        for(int i=0;i<list.size();i++) {
            // Only the first entry whose id matches ignoring case is removed.
            if(list.get(i).get_id().equalsIgnoreCase(movie.get_id())) {
                list.remove(i);
                break;
            }
        }
        setPlayRecordList(context, list);
    }
    /**
     * 添加元素到最前，已存在的先移除
     */
    public void addItem(Context context, Movie movie){
        ArrayList<Movie> list = getPlayRecordList(context);
        if (list!=null){
            // When contains reports the movie, the first entry with the same id is dropped before
            // prepending, so a history [B, A] becomes [A, B] on adding A instead of holding A
            // twice.
            if (list.contains(movie)){
                Iterator<Movie> iterator = list.iterator();
                while (iterator.hasNext()){
                    Movie existing = iterator.next();
                    if (existing.get_id().equalsIgnoreCase(movie.get_id())) {
                        iterator.remove();//删除之前相同的movie信息
                        break;
                    }
                }
                list.add(0,movie);
            }
            else{
                list.add(0,movie);
            }
        }else{
            // With no stored history yet, the new list holds only this movie.
            list = new ArrayList<>();
            list.add(movie);
        }
        setPlayRecordList(context,list);
    }

    /**
     * 根据id查询指定历史播放记录，如果查询到返回播放的剧集index，如果查询不到返回-1
     */
    public int queryItem(Context context, String movieid) {
        int index = -1;
        ArrayList<Movie> list = getPlayRecordList(context);
        if(list == null || list.size() <= 0) {
            return index;
        }
        for(int i=0;i<list.size();i++) {
            if(list.get(i).get_id().equalsIgnoreCase(movieid)) {
                // Gives the played episode index of the first matching record; -1 remains when no
                // id matches or the history is empty or null.
                index = list.get(i).getPlayedIndex();
                break;
            }
        }
        return index;
    }
}
