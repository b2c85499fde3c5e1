/*
 * Holds one genre's questions as tab-separated lines and steps through them with an index. The
 * lines come either from a text asset, whole or as a window of lines, or from the "data" column of
 * every row of a database cursor. The judge column is read too, but only when the name is "テスト".
 * setQuestion splits the line at the index into fields and advances the index, and setQuestionNum
 * and backQuestionNum move it so that a later setQuestion can show another question.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Serializable {

    public static final String EISEI_A = "労働衛生A";
    public static final String EISEI_B = "労働衛生B";
    public static final String HOUREI_A = "関係法令A";
    public static final String HOUREI_B = "関係法令B";
    public static final String SEIRI = "労働生理";

    private ArrayList<String> question = new ArrayList<>();
    private final ArrayList<String> questionText;
    private final ArrayList<String> judgeText;
    private static final long serialVersionUID = 2679338024151945026L;
    private String genre;
    private int questionNum;
    private String questionLine;
    private String judge;

    public QuestionData(AssetManager assetManager, String data, int beginning, int count) throws IOException {
        questionText = new ArrayList<>();
        judgeText = new ArrayList<>();
        genre = data;

        // With no AssetManager both lists stay empty, so getQuestionCount returns 0 and the first
        // setQuestion returns true.
        if (assetManager == null) {
            return;
        }

        String fileName;
        switch(data) {
            case HOUREI_A:
                fileName = "hourei_a.txt";
                break;
            case EISEI_A:
                fileName = "eisei_a.txt";
                break;
            case EISEI_B:
                fileName = "eisei_b.txt";
                break;
            case HOUREI_B:
                fileName = "hourei_b.txt";
                break;
            case SEIRI:
                fileName = "seiri.txt";
                break;
            // An unknown genre name falls back to the same file as HOUREI_A.
            default:
                fileName = "hourei_a.txt";
                break;
        }

        InputStream inputStream = assetManager.open(fileName);
        BufferedReader bufferedReader = null;
        // A count of 0 means every line of the file is kept and beginning is ignored.
        boolean count_flag = count == 0;
        int textCount = 0;

        try {
            String line;
            bufferedReader = new BufferedReader (new InputStreamReader(inputStream, "UTF-8"));

            while((line = bufferedReader.readLine()) != null ){
                if (count_flag) {
                    questionText.add(line);
                } else {
                    // beginning is 1-based. For example, beginning 3 and count 2 keep the lines at
                    // indexes 2 and 3, the third and fourth lines.
                    if (beginning - 1 <= textCount && textCount < beginning + count - 1) {
                        questionText.add(line);
                    }
                }
                textCount = textCount + 1;
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }

    public QuestionData(Cursor c, String name) {
        genre = name;
        questionText = new ArrayList<>();
        judgeText = new ArrayList<>();
        int position  = c.getPosition();

        c.moveToFirst();
        do {
            questionText.add(c.getString(c.getColumnIndex("data")));
            // Judges are collected only for this name, so setQuestion leaves judge unchanged for
            // any other genre.
            if (name.equals("テスト")) {
                judgeText.add(c.getString(c.getColumnIndex("judge")));
            }
        } while (c.moveToNext());

        c.move(position);
    }

    public void setQuestionNum(int num) {
        questionNum = num;
    }

    /**
     * Subtracts 2 because setQuestion has already moved past the shown question. For example,
     * showing index 4 leaves questionNum at 5, this sets it to 3, and the next setQuestion shows
     * index 3.
     */
    public void backQuestionNum() {
        questionNum = questionNum - 2;
    }

    public boolean setQuestion() {

        //結果の遷移
        boolean transitionResult;

        // Both are cleared before the check, so after the last question getQuestionLine returns
        // null and getQuestion returns an empty list.
        questionLine = null;
        question = new ArrayList<>();

        //まだ問題があるなら
        if (questionNum < questionText.size()) {

            transitionResult = false;

            questionLine = questionText.get(questionNum);

            if (judgeText.size() != 0) {
                judge = judgeText.get(questionNum);
            }

            // Each tab-separated field becomes one element. String.split drops trailing empty
            // fields, so a line ending in tabs yields fewer elements.
            for (int i = 0; i < questionLine.split("\t").length; i++) {
                   question.add(questionLine.split("\t")[i]);
            }

            //次の問題へ進める
            questionNum++;

        //問題数に達したなら
        } else {
            transitionResult = true;
        }

        return transitionResult;

    }

    public String getGenre() {
        return genre;
    }

    //それぞれのGetter
    public int getQuestionCount() {
        return questionText.size();
    }

    /**
     * After setQuestion this equals the 1-based number of the question just shown.
     */
    public int getQuestionNum() {
        return questionNum;
    }

    public String getQuestionLine() {
        return  questionLine;
    }

    public ArrayList<String> getQuestion() {
        return question;
    }

    public String getJudge() {
        return judge;
    }
}
