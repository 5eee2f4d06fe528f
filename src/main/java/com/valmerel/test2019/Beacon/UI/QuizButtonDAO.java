package com.valmerel.test2019.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries quiz text, answers and tagId across a Parcel so it can travel in an Intent or Bundle.
 */
public class QuizButtonDAO implements Parcelable{

    String quizText;        //퀴즈문제
    String answers;    //퀴즈 보기항목
    String tagId;           //비콘용 텍용ID

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in QuizButtonDAO(Parcel); swapping either side
        // mixes up the fields.
        dest.writeString(quizText);
        dest.writeString(answers);
        dest.writeString(tagId);
    }

    public QuizButtonDAO() {
    }

    protected QuizButtonDAO(Parcel in) {
        this.quizText = in.readString();
        this.answers = in.readString();
        this.tagId = in.readString();

    }

    public static final Creator<QuizButtonDAO> CREATOR = new Creator<QuizButtonDAO>() {
        @Override
        public QuizButtonDAO createFromParcel(Parcel source) {
            return new QuizButtonDAO(source);
        }

        @Override
        public QuizButtonDAO[] newArray(int size) {
            return new QuizButtonDAO[size];
        }
    };
}
