/*
 * Static helpers shared across the app: they locate or create an external cache folder, check
 * whether a package is installed, show and hide the soft keyboard, report free and total storage,
 * total the on-disk bytes of a download's records, send a player error report through the
 * Retrofit/Rx layer, and look up a stored download state. The methods keep no state of their own.
 * The download lookup reads its lists from DownloadSharedPreference, passing
 * TvboxApplication.getInstance() as the context. Showing the keyboard is deferred on a Timer
 * thread, while focus is requested at once.
 */
package com.draradex.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draradex.android.TvboxApplication;
import com.draradex.android.downloader.DownloadBean;
import com.draradex.android.downloader.DownloadBeanVideo;
import com.draradex.android.downloader.DownloadRecord;
import com.draradex.android.downloader.DownloadSharedPreference;
import com.draradex.android.downloader.DownloadState;
import com.draradex.android.retrofit.ApiService;
import com.draradex.android.retrofit.HttpRequest;
import com.draradex.android.retrofit.RetrofitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;

/**
 * 公共处理类
 */

public class PublicMethod {


    /**
     * 返回缓存文件夹
     *
     * @param context
     * @return
     */
    public static File getcacheDirectory(Context context) {
        // getExternalCacheDir() can return null when external storage is unavailable, and
        // File(File, String) then treats "RxCache" as a relative path.
        File file = new File(context.getExternalCacheDir(), "RxCache");
        if (!file.exists()) {
            // mkdirs also creates missing parent folders; its result is only logged, so the File
            // is returned even when creation fails.
            boolean flag = file.mkdirs();
            Log.e("file", "文件不存在  创建文件    " + flag);
        } else {
            Log.e("file", "文件存在");
        }
        return file;
    }


    /**
     * 判断指定App是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Every installed package name is collected first and then checked for membership; a null
        // list leaves the name list empty, so the result is false.
        List<PackageInfo> pinfo = context.getPackageManager()
                .getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        if (pName.contains(packageName)) {// 已经安装
            return true;
        } else {
            return false;
        }
    }

    /***
     * 打开软键盘
     */

    public static void openInputMethod(final EditText mKeyEdt) {
        //打开软键盘
        mKeyEdt.setFocusable(true);
        // Focus is requested right away on the caller's thread, so the view already holds focus
        // when the delayed keyboard request runs.
        mKeyEdt.setFocusableInTouchMode(true);
        mKeyEdt.requestFocus();

        // 延迟300毫秒再弹出软键盘
        Timer timer = new Timer();
        // The TimerTask runs after 300 ms on the Timer's own background thread, not on the UI
        // thread.
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mKeyEdt.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mKeyEdt, 0);
            }

        }, 300);
    }


    /**
     * 获取可用内存大小, 单位为B
     */
    public static long getPhoneMemory() {
        long size = 0L;
        // Only a mounted external storage volume is measured; in any other state the method
        // returns 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//条件：如果手机有SD卡，即外部存储器
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free bytes equal available blocks times block size; for example, 1000 blocks of 4096
            // B give 4,096,000 B. The block size is widened to long before multiplying.
            size = availCount*blockSize;//返回SD卡剩余内存大小

        } else {
            size = 0L;
        }
        return size;
    }

    /**
     * Total capacity of the data partition in bytes (block count times block size); unlike
     * getPhoneMemory, it does not check the external storage state.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Sums the current on-disk length of each record's saved file. A record with an empty path or
     * a missing file adds nothing, and a null bean or null record list gives 0. For example, saved
     * files of 10 MB and 5 MB plus one not yet written total 15 MB.
     */
    public static long countTotalSize(DownloadBean downloadBean){
        long totleSize=0;
        if (downloadBean==null||downloadBean.getRecordList()==null){
            return 0;
        }
        ArrayList<DownloadRecord> downloadRecordArrayList=downloadBean.getRecordList();
        Logs.i("文件数量："+downloadRecordArrayList.size());
        for (DownloadRecord downloadRecord:downloadRecordArrayList){
            if (!TextUtils.isEmpty(downloadRecord.getSavePath())){
                File file=new File(downloadRecord.getSavePath());
                if (file.exists()){
                    totleSize=totleSize+file.length();
                }

            }
        }
        Logs.i("该文件大小："+totleSize);
        return totleSize;
    }


    /**
     * 上报错误日志
     * @param movieid
     * @param subsetId
     * @param errorCode
     */
    public static void commitPlayerError(String movieid,String subsetId,int errorCode){
        // The result and any error are only logged, and nothing is returned to the caller, so the
        // report is fire-and-forget.
        Observable<ResponseBody> datas=RetrofitUtil.getRetrofit().create(ApiService.class).commmitPlayerError(movieid,subsetId,errorCode);

        HttpRequest.setSubscribe(datas, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logs.i("上报错误："+e.toString());
            }

            @Override
            public void onNext(ResponseBody o) {
                // Concatenating byteStream() logs the stream object's text form, not the response
                // body's content.
                Logs.i("上报错误："+o.byteStream());
            }
        });

    }


    /**
     * 查询下载文件状态
     * @param movieid
     * @param subsetId
     * @return
     */
    public static int queryDownloadState(String movieid,String subsetId){
        // NORMAL is the value returned when no matching movie and subset entry is found. Movie and
        // subset ids are compared case-insensitively.
        int state=DownloadState.NORMAL;
        // Both lists are reloaded on every call. The done list is scanned first, then the
        // in-progress list, so a later match can replace an earlier one.
        ArrayList<DownloadBeanVideo> doneList=DownloadSharedPreference.getInstance().getDownloadItemDoneArrayList(TvboxApplication.getInstance());
        ArrayList<DownloadBeanVideo> doingList=DownloadSharedPreference.getInstance().getDownloadItemOnArrayList(TvboxApplication.getInstance());
        if ((doneList!=null&&doneList.size()>0)||(doingList!=null&&doingList.size()>0)){
            if (doneList!=null&&doneList.size()>0){
                for (int i=0;i<doneList.size();i++){
                    // Each stored movie and subset entry must have a non-null id, because get_id()
                    // is called on it directly.
                    if (doneList.get(i).get_id().equalsIgnoreCase(movieid)){
                        ArrayList<DownloadBean> downloadBeanList=doneList.get(i).getDownloadBeanList();
                        Logs.i("子集大小："+(downloadBeanList==null?0:downloadBeanList.size()));
                        if (downloadBeanList!=null&&downloadBeanList.size()>0){
                            for (int j=0;j<downloadBeanList.size();j++){
                                if (downloadBeanList.get(j).get_id().equalsIgnoreCase(subsetId)){
                                    state=downloadBeanList.get(j).getBean_downloadState();
                                    Logs.i("匹配到的sate："+state);
                                    break;
                                }
                            }
                            // The done-list scan stops at the first movie matching movieid,
                            // whether or not a subset matched, so later entries for the same movie
                            // are not examined.
                            break;
                        }else {
                            // A matching movie with an empty subset list also ends the done-list
                            // scan with NORMAL.
                            state=DownloadState.NORMAL;
                            break;
                        }

                    }
                }
            }

            // Unlike the done-list scan, this loop continues after a movie match. A matching
            // subset here overrides a state from the done list, and the last matching movie entry
            // decides the result.
            if (doingList!=null&&doingList.size()>0){
                for (int i=0;i<doingList.size();i++){
                    if (doingList.get(i).get_id().equalsIgnoreCase(movieid)){
                        ArrayList<DownloadBean> downloadBeanList=doingList.get(i).getDownloadBeanList();
                        Logs.i("子集大小："+(downloadBeanList==null?0:downloadBeanList.size()));
                        if (downloadBeanList!=null&&downloadBeanList.size()>0){
                            for (int j=0;j<downloadBeanList.size();j++){
                                if (downloadBeanList.get(j).get_id().equalsIgnoreCase(subsetId)){
                                    state=downloadBeanList.get(j).getBean_downloadState();
                                    Logs.i("匹配到的sate："+state);
                                    break;
                                }
                            }

                        }else {
                            // An empty subset list here resets the state to NORMAL, discarding a
                            // match from the done list.
                            state=DownloadState.NORMAL;
                        }

                    }
                }
            }


        }

        return state;
    }



    /**
     * 隐藏软键盘
     *
     * @param v
     * @param context
     */
    public static void closeInputMethod(View v, Context context) {
        // hideSoftInputFromWindow targets the window identified by v's token, so v must be
        // attached to the window that shows the keyboard.
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
