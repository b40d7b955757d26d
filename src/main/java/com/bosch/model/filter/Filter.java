/*
 * A named, selectable wrapper around a LogEntryType that can be passed through an Android Parcel.
 * writeToParcel and the Parcel constructor must read and write the same three values in the same
 * order: the type ordinal, the name, then the selected flag.
 */
package com.bosch.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bosch.model.logEntry.LogEntryType;

public class Filter implements Parcelable {

    private LogEntryType mLogEntryType;

    private String mName;

    private boolean mIsSelected;

    public Filter(LogEntryType logEntryType, String name, boolean isSelected) {

        mLogEntryType = logEntryType;
        mName = name;
        mIsSelected = isSelected;

    }

    public LogEntryType getLogEntryType() {
        return mLogEntryType;
    }


    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public String getName() {
        return mName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null type, since every real ordinal is 0 or more.
        dest.writeInt(this.mLogEntryType == null ? -1 : this.mLogEntryType.ordinal());
        dest.writeString(this.mName);
        // Parcel has no boolean writer here, so the flag goes out as 1 or 0 and is read back as
        // true when the byte is nonzero.
        dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
    }

    protected Filter(Parcel in) {
        int tmpMLogEntryType = in.readInt();
        // Restores the type by its position in LogEntryType.values(), for example 2 gives CRASH.
        // Reordering that enum changes which constant an ordinal maps to.
        this.mLogEntryType = tmpMLogEntryType == -1 ? null : LogEntryType.values()[tmpMLogEntryType];
        this.mName = in.readString();
        this.mIsSelected = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild Filters and arrays of them.
     */
    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
