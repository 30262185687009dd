/*
 * Parcelable holder of one picked photo's file path, passed in intent extras as a list.
 */
package dallavan.com.lib_gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo picked in the gallery: the path of its file.
 */
public class PhotoModel implements Parcelable {
    public String path;

    public PhotoModel(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field written, so createFromParcel must read exactly one string back.
        dest.writeString(path);
    }

    /**
     * Needed to read the list back with getParcelableArrayListExtra.
     */
    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in.readString());
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
}
