/*
 * Carries the result of one egg-break action: gift id, value and flags as ints, plus an optional
 * quiz. The quiz nests a question string and a four-choice holder. Only the innermost choices
 * class implements Parcelable, so it alone can be written to and rebuilt from an Android Parcel.
 * The two outer classes are plain holders with getters and setters.
 */
package com.garsato.bean.dailyaction.newyear;

import android.os.Parcel;
import android.os.Parcelable;

public class BreakEggBean {
    private int charm;
    private int giftid;
    private int id;
    /**
     * is_real and is_right are ints, not booleans. No code here limits them to 0 or 1.
     */
    private int is_real;
    private int is_right;
    private String name;
    /**
     * Null when no quiz was set, so callers must check it before reading the choices or the
     * question.
     */
    private QuizBean quiz;
    private int value;

    public QuizBean getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizBean quiz) {
        this.quiz = quiz;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getGiftid() {
        return giftid;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_real() {
        return is_real;
    }

    public void setIs_real(int is_real) {
        this.is_real = is_real;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getIs_right() {
        return is_right;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    /**
     * Static nested class, so it has no link to an enclosing BreakEggBean and can be built or
     * passed around on its own.
     */
    public static class QuizBean {
        private ChoicesBean choices;
        private String question;

        public ChoicesBean getChoices() {
            return choices;
        }

        public void setChoices(ChoicesBean choices) {
            this.choices = choices;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        /**
         * Each choice letter is an uppercase single-letter field with a matching getA to getD and
         * setA to setD accessor.
         */
        public static class ChoicesBean implements Parcelable {
            private String A;
            private String B;
            private String C;
            private String D;

            /**
             * This is the only constructor, so a ChoicesBean is built from a Parcel, by CREATOR or
             * by code in the package or a subclass. It reads the strings in the order A, B, C, D.
             * That order must match writeToParcel, or values land on the wrong letters.
             */
            protected ChoicesBean(Parcel in) {
                A = in.readString();
                B = in.readString();
                C = in.readString();
                D = in.readString();
            }

            /**
             * The Parcelable contract needs this static field so the framework can unflatten
             * instances. newArray returns an array of nulls of the requested size.
             */
            public static final Creator<ChoicesBean> CREATOR = new Creator<ChoicesBean>() {
                @Override
                public ChoicesBean createFromParcel(Parcel in) {
                    return new ChoicesBean(in);
                }

                @Override
                public ChoicesBean[] newArray(int size) {
                    return new ChoicesBean[size];
                }
            };

            public String getA() {
                return A;
            }

            public void setA(String A) {
                this.A = A;
            }

            public String getB() {
                return B;
            }

            public void setB(String B) {
                this.B = B;
            }

            public String getC() {
                return C;
            }

            public void setC(String C) {
                this.C = C;
            }

            public String getD() {
                return D;
            }

            public void setD(String D) {
                this.D = D;
            }

            @Override
            public int describeContents() {
                // Returning 0 declares that the flattened form holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order must match the constructor's read order. A null string is
                // written as a null marker and comes back as null.
                dest.writeString(A);
                dest.writeString(B);
                dest.writeString(C);
                dest.writeString(D);
            }
        }
    }
}
