/*
 * Keeps the question bank and mock-test totals in one SQLite file, and each instance reads and
 * writes only the table named at construction, except the score methods, which always use "score".
 * Call open() first, because db stays null until then. Most queries go through the private select,
 * first and set helpers, which bind every value as a ? parameter. Bulk loads run beginTransaction,
 * then the inserts, then successfulTransaction, then endTransaction. The round flag marks the
 * questions in the current lap, judge and stock_judge hold the answer state, and stock marks
 * questions answered wrongly.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite file with four tables. "program", "genre" and "test" share one shape; "score" keeps
 * the mock test totals. Each instance acts on the table it was created for.
 */
public class DBAdapter {

    /**
     * The test helper App.db() opens this same file name directly, so a rename here also breaks
     * the tests.
     */
    private static final String DB_NAME = "eisei.db";
    /**
     * Only a new file runs onCreate, so changing the schema of an installed file would need a
     * higher version and a non-empty onUpgrade.
     */
    private static final int DB_VERSION = 1;

    //判定の値
    private static final String CORRECT = "correct", INCORRECT = "incorrect", UNANSWERED = "unanswered";

    /**
     * The helper owns the connection: close() goes through it, and getWritableDatabase reuses the
     * connection while it stays open.
     */
    private final DatabaseHelper helper;
    /**
     * The table name is joined into SQL text, because SQLite can bind values but not identifiers.
     */
    private final String table;
    private SQLiteDatabase db;

    /**
     * Nothing touches the disk here; the file is created or opened in open().
     */
    public DBAdapter(Context context, String table) {
        this.helper = new DatabaseHelper(context);
        this.table = table;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs once, when getWritableDatabase finds no file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id has no AUTOINCREMENT, so ids start again at 1 after deleteTable (updateAllDB relies on it).
            for (String name : new String[]{"program", "genre", "test"}) {
                // All three tables get the same columns. A new row starts with stock 0 and NULL
                // judge and stock_judge, and the unanswered queries treat NULL as not yet
                // answered.
                db.execSQL("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY, day INTEGER, ordernum INTEGER,"
                        + " wall INTEGER, round INTEGER, genre TEXT, data TEXT, judge TEXT, stock_judge TEXT,"
                        + " stock INTEGER DEFAULT 0)");
            }
            // Holds one row for each setScore call.
            db.execSQL("CREATE TABLE score (_id INTEGER PRIMARY KEY, score INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * On the first call for a new file, this runs onCreate before it returns.
     */
    public void open() {
        db = helper.getWritableDatabase();
    }

    /**
     * db still points at the closed connection afterwards, so call open() again before any further
     * query.
     */
    public void close() {
        helper.close();
    }

    /**
     * The rows written before endTransaction are kept only if successfulTransaction ran in
     * between; otherwise they roll back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void successfulTransaction() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * A null where clause removes every row of this instance's table only; the table itself stays.
     */
    public void deleteTable() {
        db.delete(table, null, null);
    }

    /**************************************************************
     * 問題の登録
     */
    private void insert(int day, int order, int wall, int round, String genre, String data) {
        // Only these six columns are set, so judge and stock_judge start NULL and stock takes its
        // default of 0.
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("ordernum", order);
        values.put("wall", wall);
        values.put("round", round);
        values.put("genre", genre);
        values.put("data", data);
        // The row id that insert returns (-1 on failure) is not used.
        db.insert(table, null, values);
    }

    // A fresh table opens on the first program of the first day.
    public void saveAllProgramQuestion(int day, int order, int wall, String genre, String data) {
        // For example, day 0 order 0 gives round 1 and day 2 order 1 gives round 0; the
        // first-launch test counts 5 such round-1 rows.
        insert(day, order, wall, day == 0 && order == 0 ? 1 : 0, genre, data);
    }

    /**
     * Day and wall are 0 and round is 1, so every genre question is in the lap from the start.
     */
    public void saveAllGenreQuestion(int order, String genre, String data) {
        insert(0, order, 0, 1, genre, data);
    }

    /**
     * Test rows stay out of the round until setTestRound draws some of them.
     */
    public void saveAllTest(int day, int order, int wall, String genre, String data) {
        insert(day, order, wall, 0, genre, data);
    }

    /**
     * Only data is rewritten, so a row's judge, stock and round survive a text update.
     */
    public void updateAllData(int id, String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        db.update(table, values, "_id = ?", new String[]{Integer.toString(id)});
    }

    /**************************************************************
     * スコア
     */
    public void createScore() {
        // Empties the score table whatever table this instance is bound to.
        db.delete("score", null, null);
    }

    /**
     * Appends a row; earlier totals stay until createScore.
     */
    public void setScore(int score) {
        ContentValues values = new ContentValues();
        values.put("score", score);
        db.insert("score", null, values);
    }

    /**************************************************************
     * プログラム
     */
    private static final String PROGRAM = "day = ? AND ordernum = ? AND genre = ?";

    /**
     * Rows come back in _id order, which is insertion order, and the caller must close the cursor.
     */
    private Cursor select(String where, String... args) {
        return db.query(table, null, where, args, null, null, "_id");
    }

    private String first(String column, String where, String... args) {
        // With order by _id and limit "1", this reads the earliest matching row, or null when no
        // row matches; the cursor is closed here.
        Cursor c = db.query(table, new String[]{column}, where, args, null, null, "_id", "1");
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /**
     * A null value writes SQL NULL, and a null where with no args updates every row. "1" and "0"
     * are stored as integers through the columns' INTEGER affinity.
     */
    private void set(String column, String value, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(table, values, where, args);
    }

    public String getProgramGenre(String day, String order) {
        return first("genre", "day = ? AND ordernum = ?", day, order);
    }

    /**
     * COUNT always yields exactly one row, so moveToFirst needs no check; a day with no rows gives
     * 0, and rows with orders 0, 0 and 1 give 2.
     */
    public int getOrderCount(String day) {
        Cursor c = db.rawQuery("SELECT COUNT(DISTINCT ordernum) FROM " + table + " WHERE day = ?", new String[]{day});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Gives the wall value as text from the earliest matching row, or null.
     */
    public String getWall(String day, String order, String genre) {
        return first("wall", PROGRAM, day, order, genre);
    }

    /**
     * Marks every row of the day, order and genre, not just one.
     */
    public void setProgramRound(String day, String order, String genre) {
        set("round", "1", PROGRAM, day, order, genre);
    }

    public void unsetProgramRound(String day, String order, String genre) {
        set("round", "0", PROGRAM, day, order, genre);
    }

    public Cursor getProgramRound(String day, String order, String genre) {
        return select(PROGRAM + " AND round = 1", day, order, genre);
    }

    public Cursor getProgramData(String day, String order, String genre) {
        return select(PROGRAM, day, order, genre);
    }

    public Cursor getProgramProvisionalCorrect(String day, String order, String genre) {
        return select(PROGRAM + " AND judge = ?", day, order, genre, CORRECT);
    }

    /**
     * Matches on the question text, so every row of the group with the same data gets this judge.
     */
    public void saveProgramJudge(String day, String order, String genre, String data, String judge) {
        set("judge", judge, PROGRAM + " AND data = ?", day, order, genre, data);
    }

    /**
     * Clears the judges of the whole group, in or out of the round.
     */
    public void replaceJudge(String day, String order, String genre) {
        set("judge", null, PROGRAM, day, order, genre);
    }

    /**
     * Clears judge on every row of the bound table.
     */
    public void deleteAllJudge() {
        set("judge", null, null);
    }

    /**************************************************************
     * ジャンル (ラウンド中の問題)
     */
    private static final String ROUND = "ordernum = ? AND genre = ? AND round = 1";

    /**
     * Ignores round, so this returns the whole order and genre.
     */
    public Cursor getData(String order, String genre) {
        return select("ordernum = ? AND genre = ?", order, genre);
    }

    public Cursor getRound(String order, String genre) {
        return select(ROUND, order, genre);
    }

    public Cursor getUnanswered(String order, String genre) {
        //未回答: NULL または unanswered
        return select(ROUND + " AND (judge IS NULL OR judge = ?)", order, genre, UNANSWERED);
    }

    public Cursor getProvisionalCorrect(String order, String genre) {
        return select(ROUND + " AND judge = ?", order, genre, CORRECT);
    }

    /**
     * Only rows in the current round are judged, so the same text outside the round keeps its
     * judge.
     */
    public void saveJudge(String order, String genre, String data, String judge) {
        set("judge", judge, ROUND + " AND data = ?", order, genre, data);
    }

    /**
     * Clears the judges whether or not a row is in the round.
     */
    public void deleteJudge(String order, String genre) {
        set("judge", null, "ordernum = ? AND genre = ?", order, genre);
    }

    /**************************************************************
     * ストック
     */
    public Cursor getStock(String order, String genre) {
        // Unlike the round queries, this checks the stock flag and ignores round.
        return select("ordernum = ? AND genre = ? AND stock = 1", order, genre);
    }

    public Cursor getStockUnanswered(String order, String genre) {
        // Same as getStock, but keeps only the stocked rows whose stock_judge is NULL or
        // "unanswered".
        return select("ordernum = ? AND genre = ? AND stock = 1 AND (stock_judge IS NULL OR stock_judge = ?)",
                order, genre, UNANSWERED);
    }

    /**
     * Does not check stock, so any row of the order and genre with this text is set.
     */
    public void saveStockJudge(String order, String genre, String data, String judge) {
        set("stock_judge", judge, "ordernum = ? AND genre = ? AND data = ?", order, genre, data);
    }

    /**
     * Clears stock_judge for the whole order and genre, stocked or not.
     */
    public void deleteStockJudge(String order, String genre) {
        set("stock_judge", null, "ordernum = ? AND genre = ?", order, genre);
    }

    // 不正解ならストックに入れ、正解ならストックから外す
    public void saveStock(String genre, String data, String judge) {
        set("stock", INCORRECT.equals(judge) ? "1" : "0", "genre = ? AND data = ?", genre, data);
    }

    /**************************************************************
     * 模擬試験
     */
    public void saveTestJudge(String genre, String data, String judge) {
        set("judge", judge, "genre = ? AND data = ? AND round = 1", genre, data);
    }

    // 出題する問題を count 問だけ無作為に選ぶ
    public void setTestRound(String day, String order, String genre, String count) {
        // Clearing first drops the rows and judges left from the last draw; without it the round
        // would grow past count.
        clearRound(PROGRAM, day, order, genre);
        // Integer.parseInt throws on a count that is not a number. When fewer rows match than
        // count, all of them are drawn, so count "10" with 7 rows puts all 7 in the round.
        db.execSQL("UPDATE " + table + " SET round = 1 WHERE _id IN (SELECT _id FROM " + table + " WHERE " + PROGRAM
                + " ORDER BY RANDOM() LIMIT ?)", new Object[]{day, order, genre, Integer.parseInt(count)});
    }

    /**
     * Test data is just the current round of the group.
     */
    public Cursor getTestData(String day, String order, String genre) {
        return getProgramRound(day, order, genre);
    }

    /**
     * Gives the genre of the earliest row with this order, or null.
     */
    public String getGenre(String order) {
        return first("genre", "ordernum = ?", order);
    }

    /**
     * Counts correct round rows of the genre across every order and day.
     */
    public int getByGenreScore(String genre) {
        Cursor c = select("genre = ? AND round = 1 AND judge = ?", genre, CORRECT);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Takes every row of the table out of the round and clears its judge.
     */
    public void resetTest() {
        clearRound(null);
    }

    // round 0, judge NULL
    private void clearRound(String where, String... args) {
        // A null where applies to every row; otherwise only the rows matching where and args
        // change.
        ContentValues values = new ContentValues();
        values.put("round", 0);
        values.putNull("judge");
        db.update(table, values, where, args);
    }
}
