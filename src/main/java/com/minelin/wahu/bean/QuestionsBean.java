/*
 * Holds a question id and answer pair that can travel through a Parcel, for example inside an
 * Intent or Bundle.
 */
package com.minelin.wahu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A security question's id (q) and its answer (a).
 */
public class QuestionsBean implements Parcelable {

    /**
     * createFromParcel reads q then a, the order in which writeToParcel writes them; swapping
     * either order would swap the id and the answer.
     */
    public static final Creator<QuestionsBean> CREATOR = new Creator<QuestionsBean>() {
        @Override
        public QuestionsBean createFromParcel(Parcel in) {
            return new QuestionsBean(in.readString(), in.readString());
        }

        @Override
        public QuestionsBean[] newArray(int size) {
            return new QuestionsBean[size];
        }
    };

    private final String q;
    private final String a;

    public QuestionsBean(String q, String a) {
        this.q = q;
        this.a = a;
    }

    public String getQ() {
        return q;
    }

    public String getA() {
        return a;
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(q);
        dest.writeString(a);
    }
}
