/*
 * Holds a help question and its answer, and can write itself to a Parcel and be rebuilt from one.
 * The group that holds these items passes them through Parcels, so both fields must make the round
 * trip in a fixed order.
 */
package com.velsavik.postearnmoney.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpContentItem implements Parcelable{
    private String Question;
    private String Answer;

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }
    /**
     * The fields are read in the same order writeToParcel writes them, Question then Answer;
     * changing one order without the other swaps the values.
     */
    protected HelpContentItem(Parcel in) {
        Question = in.readString();
        Answer = in.readString();
    }

    /**
     * Parcelable needs this CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<HelpContentItem> CREATOR = new Creator<HelpContentItem>() {
        @Override
        public HelpContentItem createFromParcel(Parcel in) {
            return new HelpContentItem(in);
        }

        @Override
        public HelpContentItem[] newArray(int size) {
            return new HelpContentItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Question);
        dest.writeString(Answer);
    }
}
