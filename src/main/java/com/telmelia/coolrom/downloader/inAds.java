/*
 * Holds one in-app ad entry, either filled through setters or rebuilt from a Parcel. writeToParcel
 * and the Parcel constructor form a pair: six values go out and come back in the same sequence.
 * Android rebuilds instances and arrays through CREATOR.
 */
package com.telmelia.coolrom.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One in-app ad of the setup. The constructor reads in the order writeToParcel writes: id, title,
 * package name, description, image url, icon url.
 */
public class inAds implements Parcelable {
    private int id;
    private String title;
    private String packagename;
    private String description;
    private String imageUrl;
    private String iconUrl;

    /**
     * Android finds this field by reflection, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<inAds> CREATOR = new Parcelable.Creator<inAds>() {
        @Override
        public inAds createFromParcel(Parcel in) {
            return new inAds(in);
        }

        @Override
        public inAds[] newArray(int size) {
            return new inAds[size];
        }
    };

    public inAds() {
    }

    /**
     * A Parcel stores no field names. Swapping two reads here would silently swap two string
     * values rather than fail.
     */
    protected inAds(Parcel in) {
        id = in.readInt();
        title = in.readString();
        packagename = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String pkg) {
        this.packagename = pkg;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset fields come back
        // unset.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(packagename);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
    }
}
