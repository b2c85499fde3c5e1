/*
 * Runs one of three long database jobs off the UI thread while a spinner dialog that cannot be
 * cancelled is shown. The jobs are: building the program, genre, score and test tables from
 * bundled assets; rewriting the question text of existing rows in place; or rebuilding the program
 * table and jumping the schedule to a chosen day. The constructor flags choose the job, and the
 * same flags pick the dialog message before and the follow-up action after. Every job reads the
 * tab-separated schedule.txt asset, one line per day, and saves one row for each question that
 * QuestionData yields.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CreateDB extends AsyncTask<String, Integer, String> {

    /**
     * Supplies the assets, the "eisei" preferences and the dialog context, and is finished after a
     * day move so MainActivity restarts fresh.
     */
    private Activity mActivity = null;
    //ProgressDialog
    private ProgressDialog progressDialog;
    //false->program同一ページ遷移 true->DB作成
    private boolean db_frag;
    /**
     * Zero-based day index when moving the program; with db_frag true, 100 selects the in-place
     * update and 0 triggers the font alert afterwards.
     */
    private int move_day;
    /**
     * The flag pair fixes the job for the whole task life, so onPreExecute, doInBackground and
     * onPostExecute must stay in step on the same conditions.
     */
    public CreateDB(Activity mActivity, int move_day, boolean db_frag){
        this.mActivity = mActivity;
        this.move_day = move_day;
        this.db_frag = db_frag;
    }

    //初期化
    @Override
    protected void onPreExecute() {
        String progress_message;
        if(db_frag) {
            // The value 100 is a sentinel meaning update, matching the check in doInBackground;
            // any other value with db_frag set means a full build.
            if (move_day == 100) progress_message = mActivity.getString(R.string.progressdialog_message_update);
            else progress_message = mActivity.getString(R.string.progressdialog_message);
        }
        else
            progress_message = (move_day+1)+"日目に移動しています。\nお使いの機種によっては時間がかかる場合があります。\nホームボタンや戻るボタンを押さないでください。";

        progressDialog = new ProgressDialog(mActivity);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(mActivity.getString(R.string.progressdialog_title));
        progressDialog.setMessage(progress_message);

        // Not cancelable, so back cannot dismiss the dialog while the tables are half rewritten;
        // only onPostExecute closes it.
        progressDialog.setCancelable(false);

        progressDialog.show();

    }

    //非同期処理
    @Override
    protected String doInBackground(String... params) {
        // Chooses among updateAllDB, createAllDB and moveProgram using the same conditions as the
        // dialog message.
        if(db_frag){
            if(move_day==100) updateAllDB();
            else createAllDB();
        }
        else moveProgram();
        return null;
    }

    //処理後
    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();

        if(db_frag){
            // Only the first build (move_day 0) shows the font notice; an update with 100 or any
            // other build value skips it.
            if(move_day==0)
                new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.alert_font_title)
                    .setMessage(R.string.alert_font_message)
                    .setPositiveButton(R.string.alert_font_btn, null)
                    .show();
        } else{
            // MainActivity is started and this activity finished so the new Days value is read on
            // a fresh screen.
            Intent intent = new Intent(mActivity, MainActivity.class);
            mActivity.startActivity(intent);

            mActivity.finish();

            //お知らせ
            Toast toast = Toast.makeText(mActivity, "「"+(move_day+1)+"日目」に移動しました。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Reads the schedule, rebuilds the program table, records DayCount, rebuilds genre and test
     * from every entry of MainActivity.allGenre, calls createScore, then sets the CreateDB flag.
     */
    private void createAllDB() {
        SharedPreferences preferences = mActivity.getSharedPreferences("eisei", Context.MODE_PRIVATE);
        // The edits made here are only applied at the end of the method, so DayCount and CreateDB
        // are stored together.
        SharedPreferences.Editor editor = preferences.edit();

        //入力ファイルラインごとに１条が格納された配列
        List<String> lines = new ArrayList<>();

        AssetManager assetManager = mActivity.getAssets();
        InputStream is = null;
        BufferedReader br = null;//入力
        // If the asset cannot be opened or read, the error is printed and whatever lines were read
        // are still used; with none, no program rows are saved and DayCount becomes 0.
        try {
            is = assetManager.open("schedule.txt");
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line); //1行ずつリストに格納している
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException ignored) {
                }
        }


        //programの作成
        DBAdapter programDb = new DBAdapter(mActivity, "program");
        programDb.open();
        programDb.beginTransaction();
        try {
            // Clearing the table inside the transaction means the old rows and the new inserts are
            // handled as one unit.
            programDb.deleteTable();
            for(int i=0; i<lines.size(); i++) {
                //ProgramQuestion読み込み
                String[][] Program = new String[(lines.get(i).split("\t").length - 1) / 4][4];
                int cnt = 1;
                for (int j = 0; j < Program.length; j++) {
                    for (int k = 0; k < 4; k++) {
                        Program[j][k] = lines.get(i).split("\t")[cnt];
                        cnt++;
                    }
                }


                for (int l = 0; l < Program.length; l++) {
                    // Group fields are the genre name, two integers passed to QuestionData, and a
                    // fourth integer stored with each row. A non-numeric value throws
                    // NumberFormatException, which these catch blocks do not handle.
                    QuestionData questionType = new QuestionData(mActivity.getAssets(), Program[l][0], Integer.parseInt(Program[l][1]), Integer.parseInt(Program[l][2]));
                    // Saves the current genre and question line each time setQuestion returns
                    // false and stops when it returns true. The day index i and entry index l tag
                    // every row.
                    while (!questionType.setQuestion()) {
                        programDb.saveAllProgramQuestion(i, l, Integer.parseInt(Program[l][3]), questionType.getGenre(), questionType.getQuestionLine());
                    }
                }
            }
            // Reached only when no IOException came out of the loop; endTransaction runs in every
            // case.
            programDb.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            programDb.endTransaction();
        }
        programDb.close();


        // The number of schedule lines becomes the day count, one line per day.
        editor.putInt("DayCount", lines.size());

        DBAdapter genreDb = new DBAdapter(mActivity, "genre");
        genreDb.open();
        genreDb.beginTransaction();
        try {
            genreDb.deleteTable();
            // Genre rows come from the fixed genre list with both integer arguments 0, not from
            // the schedule.
            for (int l = 0; l < MainActivity.allGenre.length; l++) {
                QuestionData questionType = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[l], 0, 0);
                while (!questionType.setQuestion()) {
                    genreDb.saveAllGenreQuestion(0, questionType.getGenre(), questionType.getQuestionLine());
                }
            }
            genreDb.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            genreDb.endTransaction();
        }
        genreDb.close();

        DBAdapter scoreDB = new DBAdapter(mActivity, "score");
        scoreDB.open();
        // Unlike the other tables, score is neither cleared nor wrapped in a transaction here.
        scoreDB.createScore();
        scoreDB.close();

        DBAdapter testDB = new DBAdapter(mActivity, "test");
        testDB.open();
        testDB.beginTransaction();
        try {
            testDB.deleteTable();
            for (int l = 0; l < MainActivity.allGenre.length; l++) {
                QuestionData questionType = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[l], 0, 0);
                while (!questionType.setQuestion()) {
                    // The genre index l is stored with each test row, so rows can be grouped by
                    // position in allGenre.
                    testDB.saveAllTest(0, l, 0, questionType.getGenre(), questionType.getQuestionLine());
                }
            }
            testDB.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            testDB.endTransaction();
        }
        testDB.close();

        editor.putBoolean("CreateDB", true);
        editor.apply();
    }

    /**
     * Rewrites question text in rows that already exist, without deleting tables or touching score
     * or preferences. It relies on the rows being stored in the same order that createAllDB
     * produced them.
     */
    private void updateAllDB() {


        //入力ファイルラインごとに１条が格納された配列
        List<String> lines = new ArrayList<>();

        AssetManager assetManager = mActivity.getAssets();
        InputStream is = null;
        BufferedReader br = null;//入力
        try {
            is = assetManager.open("schedule.txt");
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line); //1行ずつリストに格納している
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException ignored) {
                }
        }


        //programＤＢの更新
        DBAdapter programDb = new DBAdapter(mActivity, "program");
        programDb.open();
        programDb.beginTransaction();
        try {
            // count runs across every day and entry rather than restarting per line: if day 0
            // yields 3 questions and day 1 yields 2, rows 1–5 are updated in order. A schedule
            // that yields a different number of questions shifts every later row.
            int count = 1;
            for(int i=0; i<lines.size(); i++) {
                //ProgramQuestion読み込み
                String[][] Program = new String[(lines.get(i).split("\t").length - 1) / 4][4];
                int cnt = 1;
                for (int j = 0; j < Program.length; j++) {
                    for (int k = 0; k < 4; k++) {
                        Program[j][k] = lines.get(i).split("\t")[cnt];
                        cnt++;
                    }
                }


                for (int l = 0; l < Program.length; l++) {
                    QuestionData questionType = new QuestionData(mActivity.getAssets(), Program[l][0], Integer.parseInt(Program[l][1]), Integer.parseInt(Program[l][2]));
                    while (!questionType.setQuestion()) {
                        programDb.updateAllData(count, questionType.getQuestionLine());
                        count++;
                    }
                }
            }
            programDb.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            programDb.endTransaction();
        }
        programDb.close();


        //genreＤＢの更新
        DBAdapter genreDb = new DBAdapter(mActivity, "genre");
        genreDb.open();
        genreDb.beginTransaction();
        try {
            // Genre and test counters each restart at 1 because each table has its own rows.
            int count = 1;
            for (int l = 0; l < MainActivity.allGenre.length; l++) {
                QuestionData questionType = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[l], 0, 0);
                while (!questionType.setQuestion()) {
                    genreDb.updateAllData(count, questionType.getQuestionLine());
                    count++;
                }
            }
            genreDb.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            genreDb.endTransaction();
        }
        genreDb.close();


        //testＤＢの更新
        DBAdapter testDb = new DBAdapter(mActivity, "test");
        testDb.open();
        testDb.beginTransaction();
        try {
            int count = 1;
            for (int l = 0; l < MainActivity.allGenre.length; l++) {
                QuestionData questionType = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[l], 0, 0);
                while (!questionType.setQuestion()) {
                    testDb.updateAllData(count, questionType.getQuestionLine());
                    count++;
                }
            }
            testDb.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            testDb.endTransaction();
        }
        testDb.close();
    }

    //指定した日にプログラムを移動する
    private void moveProgram(){
        //1変数初期化
        DBAdapter programDb = new DBAdapter(mActivity, "program");
        // The adapter stays open through the rebuild and the round changes below, and is closed
        // before the preferences are written.
        programDb.open();


        List<String> lines = new ArrayList<>();

        AssetManager assetManager = mActivity.getAssets();
        InputStream is = null;
        BufferedReader br = null;//入力
        try {
            is = assetManager.open("schedule.txt");
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line); //1行ずつリストに格納している
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException ignored) {
                }
        }

        programDb.beginTransaction();
        try {
            // The program table is rebuilt from the schedule exactly as in createAllDB, so any
            // progress stored in its rows is discarded.
            programDb.deleteTable();
            for(int i=0; i<lines.size(); i++) {
                //ProgramQuestion読み込み
                String[][] Program = new String[(lines.get(i).split("\t").length - 1) / 4][4];
                int cnt = 1;
                for (int j = 0; j < Program.length; j++) {
                    for (int k = 0; k < 4; k++) {
                        Program[j][k] = lines.get(i).split("\t")[cnt];
                        cnt++;
                    }
                }


                for (int l = 0; l < Program.length; l++) {
                    QuestionData questionType = new QuestionData(mActivity.getAssets(), Program[l][0], Integer.parseInt(Program[l][1]), Integer.parseInt(Program[l][2]));
                    while (!questionType.setQuestion()) {
                        programDb.saveAllProgramQuestion(i, l, Integer.parseInt(Program[l][3]), questionType.getGenre(), questionType.getQuestionLine());
                    }
                }
            }
            programDb.successfulTransaction();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            programDb.endTransaction();
        }

        SharedPreferences preferences = mActivity.getSharedPreferences("eisei", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored again because the rebuilt schedule may have a different number of days.
        editor.putInt("DayCount", lines.size());
        editor.apply();

        //2変数更新
        programDb.unsetProgramRound("0", "0", programDb.getProgramGenre("0", "0"));
        String genre = programDb.getProgramGenre(Integer.toString(move_day), "0");
        programDb.setProgramRound(Integer.toString(move_day), "0", genre);

        //3変数更新
        programDb.close();
        //Days
        SharedPreferences prefs = mActivity.getSharedPreferences("eisei", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Days becomes the target day, and ProgramOrderNum restarts at 0 so work begins from that
        // day's first entry, the one just marked.
        editor.putInt("Days", move_day);
        editor.putInt("ProgramOrderNum", 0);
        editor.apply();
    }

}
