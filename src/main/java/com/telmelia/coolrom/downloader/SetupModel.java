/*
 * Holds the setup settings read by SETUPParser and makes them Parcelable so they can travel in a
 * Parcel. The Parcel constructor reads fields in the same order writeToParcel writes them: the
 * four flags as bytes, then the package name, URL and version, then the inAds list.
 */
package com.telmelia.coolrom.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SetupModel implements Parcelable {
    private boolean update = false;
    private String url;
    private String packagename;
    private String version;
    private boolean ads;
    private boolean emu;
    private boolean inads;

    private ArrayList<inAds> data;

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<SetupModel> CREATOR = new Parcelable.Creator<SetupModel>() {
        @Override
        public SetupModel createFromParcel(Parcel in) {
            return new SetupModel(in);
        }

        @Override
        public SetupModel[] newArray(int size) {
            return new SetupModel[size];
        }
    };

    public SetupModel() {
    }

    /**
     * The read order must match writeToParcel, not the order the fields are declared in. Swapping
     * any two reads would shift every later value. A byte of 0 reads as false and any other value
     * as true.
     */
    protected SetupModel(Parcel in) {
        ads = in.readByte() != 0;
        emu = in.readByte() != 0;
        inads = in.readByte() != 0;
        update = in.readByte() != 0;
        packagename = in.readString();
        url = in.readString();
        version = in.readString();
        // The list is rebuilt with inAds.CREATOR, so inAds must write itself in the order that
        // creator reads.
        data = in.createTypedArrayList(inAds.CREATOR);
    }

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public boolean isEmu() {
        return emu;
    }

    public void setEmu(boolean emu) {
        this.emu = emu;
    }

    public boolean isInAds() {
        return inads;
    }

    public void setInAds(boolean inads) {
        this.inads = inads;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getPackageName() {
        return packagename;
    }

    public void setPackageName(String pkg) {
        this.packagename = pkg;
    }

    public ArrayList<inAds> getData() {
        return data;
    }

    public void setData(ArrayList<inAds> data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApkVersion() {
        return version;
    }

    public void setApkVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no special-content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as a single byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (ads ? 1 : 0));
        dest.writeByte((byte) (emu ? 1 : 0));
        dest.writeByte((byte) (inads ? 1 : 0));
        dest.writeByte((byte) (update ? 1 : 0));
        dest.writeString(packagename);
        dest.writeString(url);
        dest.writeString(version);
        dest.writeTypedList(data);
    }
}
