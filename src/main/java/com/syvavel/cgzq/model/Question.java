/*
 * Four options a1 to a4, with the right option's index stored as text in answer. toIntAnswer,
 * toStrAnswer and isRight parse that text, so they throw when it is not a number.
 */
package com.syvavel.cgzq.model;

import java.io.File;

public class Question {
    /**
     * The OSS key of the song that is played.
     */
    public String title;
    public String a1;
    public String a2;
    public String a3;
    public String a4;
    /**
     * The index of the right option, "0" to "3".
     */
    public String answer;
    public String downloadPath;
    public String url;
    public int answer_right_times;
    public int answer_wrong_times;

    public boolean isNeedDownload() {
        // True when no path is set or the file at that path is gone.
        return downloadPath == null || !new File(downloadPath).exists();
    }

    public int toIntAnswer() {
        return Integer.parseInt(answer);
    }

    public String toStrAnswer() {
        return new String[]{a1, a2, a3, a4}[toIntAnswer()];
    }

    public int isRight(int index) {
        return index == toIntAnswer() ? 1 : 0;
    }

    public int randAWrongAnswer() {
        // wrong is 0..2, and a value at or above the right index shifts up by one, so the right
        // index is never returned. With answer 2, 0 gives 0, 1 gives 1 and 2 gives 3.
        int wrong = (int) (Math.random() * 3);
        return wrong >= toIntAnswer() ? wrong + 1 : wrong;
    }

    @Override
    public String toString() {
        return "Question{" + title + ", answer=" + answer + ", " + a1 + ", " + a2 + ", " + a3 + ", " + a4 + "}";
    }
}
