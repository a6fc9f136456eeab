/*
 * Parcelable holder for a single int download state, with named int codes; a new instance starts
 * as NORMAL.
 */
package com.draradex.android.downloader;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadState implements Parcelable {

    /**
     * Each code is a distinct int; this class never orders or checks them, so setState accepts any
     * int.
     */
    public static final int NORMAL = 9990;
    public static final int PREPARED = 9991;
    public static final int STARTED = 9992;
    public static final int PAUSED = 9993;
    public static final int COMPLETED = 9995;
    public static final int STOPED = 9994;
    public static final int FAILED = 9996;
    public static final int MEMORY_NOT_ENOUGH = 9997;

    private int state = NORMAL;

    public DownloadState() {
    }


    public DownloadState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "DownloadState{" +
                "state=" + state +
                '}';
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the state int is written, and CREATOR reads it back with readInt. Adding fields means
     * writing and reading them in the same order in both places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(state);
    }

    public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
        @Override
        public DownloadState createFromParcel(Parcel source) {
            DownloadState downloadState = new DownloadState();
            downloadState.state = source.readInt();
            return downloadState;
        }

        @Override
        public DownloadState[] newArray(int size) {
            return new DownloadState[size];
        }
    };
}
