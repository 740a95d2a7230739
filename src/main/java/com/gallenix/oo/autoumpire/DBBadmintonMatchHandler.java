/*
 * Stores badminton matches, their games and the players on the device in one SQLite database with
 * three tables: matches, games and users. addMatch writes one match row and then one game row per
 * game, each linked to the new match row id. The match readers join every game row to its match
 * and to four user rows. They then merge neighbouring rows with the same match id into one
 * Badminton.Match. User storage lives in the inner DBUser class, reached through the dbUser field,
 * and it uses this helper's connection. Every reader takes values by column position, so the
 * column order set in onCreate must stay fixed.
 */
package com.gallenix.oo.autoumpire;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The superclass opens the database by name and version; on the first open, onCreate builds all
 * three tables.
 */
final class DBBadmintonMatchHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and onUpgrade
     * below keeps data only when that old version is 1.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "BadmintonManager";
    private static final String TAG = "AUDebug DB";

    private static final String TABLE_MATCHES = "BadmintonMatches";

    private static final String KEY_ID = "id";
    private static final String KEY_globalID = "globalID";
    private static final String KEY_t1p1id = "t1p1id";
    private static final String KEY_t1p2id = "t1p2id";
    private static final String KEY_t2p1id = "t2p1id";
    private static final String KEY_t2p2id = "t2p2id";
    private static final String KEY_system = "system";
    private static final String KEY_deuce = "deuce";
    private static final String KEY_servicescore = "serviceScore";
    private static final String KEY_winner = "winner";
    private static final String KEY_synced = "synced";

    /**
     * DBUser is a non-static inner class, so this instance calls the enclosing helper's
     * getWritableDatabase for every user operation.
     */
    DBUser dbUser = new DBUser();

    /**
     * Holds only the names of the games table and its columns, which onCreate, addMatch and
     * deleteMatch use as constants.
     */
    final class DBBadmintonGame {
        static final String TABLE_GAMES = "BadmintonGames";

        static final String KEY_ID = "id";
        static final String KEY_matchID = "matchid";
        static final String KEY_t1score = "t1score";
        static final String KEY_t2score = "t2score";
        static final String KEY_progress = "progress";
        static final String KEY_startDate = "startDate";
        static final String KEY_endDate = "endDate";

        public DBBadmintonGame() {
        }
    }

    /**
     * Read methods here map columns by position in onCreate's order: 0 idLocal, 1 idGlobal, 2
     * Nickname, 3 FbLinked, 4 FbEmail, 5 FbPicUrl, 6 LastLogin, 7 Creator, 8 LastActivity.
     */
    final class DBUser {
        static final String TABLE_USERS = "Users";

        static final String KEY_IDLocal = "idLocal";
        static final String KEY_IDGlobal = "idGlobal";
        static final String KEY_nickname = "Nickname";
        static final String KEY_FbLinked = "FbLinked";
        static final String KEY_FbEmail = "FbEmail";
        static final String KEY_strFbPicSrc = "FbPicUrl";
        static final String KEY_LastLogin = "LastLogin";
        static final String KEY_Creator = "Creator";
        static final String KEY_LastActivity = "LastActivity";

        /**
         * Inserts a user unless a row with the same nickname already has Creator equal to the
         * current Facebook token's user id. A duplicate returns -1; otherwise the result is the
         * row id from insert, which SQLite also reports as -1 on failure. LastLogin is not written
         * on this path.
         */
        long addUser(User inputUser){
            SQLiteDatabase db = getWritableDatabase();

            String[] columns = {KEY_IDLocal};
            String[] selectionArgs = {inputUser.strNickname, HomeActivity.FacebookToken.getUserId()};

            Cursor cursor = db.query(TABLE_USERS, columns, DBUser.KEY_nickname + " = ? AND " + DBUser.KEY_Creator + " = ?", selectionArgs, null, null, null);

            // Any matching row counts as a duplicate; only idLocal is fetched, and its value is
            // never read.
            if (cursor.moveToFirst()) {
                cursor.close();
                return -1;
            } else {
                //Add User
                ContentValues uvalues = new ContentValues();
                uvalues.put(DBUser.KEY_IDGlobal, inputUser.idGlobal);
                uvalues.put(DBUser.KEY_nickname, inputUser.strNickname);
                uvalues.put(DBUser.KEY_FbLinked, inputUser.boolFbLinked?1:0);
                uvalues.put(DBUser.KEY_FbEmail, inputUser.strFbEmail);
                uvalues.put(DBUser.KEY_strFbPicSrc, inputUser.strPicSrc);
                uvalues.put(DBUser.KEY_Creator, inputUser.strCreator);
                // Dates are stored as epoch milliseconds in INTEGER columns, so dateLastActivity
                // must be set before the call.
                uvalues.put(DBUser.KEY_LastActivity, inputUser.dateLastActivity.getTime());

                long id = db.insert(DBUser.TABLE_USERS, null, uvalues);
                db.close(); // Closing database connection
                cursor.close();

                return id;
            }
        }

        /**
         * Used for Facebook-linked users: a duplicate is found by idGlobal alone instead of
         * nickname and creator. LastLogin is written only when boolFbLinked is true, and
         * dateLastLogin must be set in that case.
         */
        long addFbUser(User inputUser){
            Log.d(TAG, "Adding user with URL: " + inputUser.strPicSrc);
            SQLiteDatabase db = getWritableDatabase();
            String[] columns = {KEY_IDLocal};
            String[] selectionArgs = {inputUser.idGlobal};

            Cursor cursor = db.query(TABLE_USERS, columns, DBUser.KEY_IDGlobal + " = ?", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                return -1;
            } else {
                //Add FB Linked User
                ContentValues uvalues = new ContentValues();
                uvalues.put(DBUser.KEY_IDGlobal, inputUser.idGlobal);
                uvalues.put(DBUser.KEY_nickname, inputUser.strNickname);
                uvalues.put(DBUser.KEY_FbLinked, inputUser.boolFbLinked?1:0);
                uvalues.put(DBUser.KEY_FbEmail, inputUser.strFbEmail);
                uvalues.put(DBUser.KEY_strFbPicSrc, inputUser.strPicSrc);
                if (inputUser.boolFbLinked){
                    uvalues.put(DBUser.KEY_LastLogin, inputUser.dateLastLogin.getTime());
                }
                uvalues.put(DBUser.KEY_Creator, inputUser.strCreator);
                uvalues.put(DBUser.KEY_LastActivity, inputUser.dateLastActivity.getTime());

                long id = db.insert(DBUser.TABLE_USERS, null, uvalues);
                db.close(); // Closing database connection
                cursor.close();

                return id;
            }
        }

        /**
         * Overwrites the editable columns of the row with this idLocal, while Creator and
         * LastLogin keep their stored values. Returns true only when exactly one row changed, so
         * an unknown idLocal gives false.
         */
        boolean updateUser(User inputUser){
            ContentValues uvalues = new ContentValues();
            uvalues.put(DBUser.KEY_IDGlobal, inputUser.idGlobal);
            uvalues.put(DBUser.KEY_nickname, inputUser.strNickname);
            uvalues.put(DBUser.KEY_FbLinked, inputUser.boolFbLinked?1:0);
            uvalues.put(DBUser.KEY_FbEmail, inputUser.strFbEmail);
            uvalues.put(DBUser.KEY_strFbPicSrc, inputUser.strPicSrc);
            uvalues.put(DBUser.KEY_LastActivity, inputUser.dateLastActivity.getTime());

            // It's a good practice to use parameter ?, instead of concatenate string
            String[] whereArgs = { Integer.toString(inputUser.idLocal)};
            return updateUser(uvalues, DBUser.KEY_IDLocal + "=?", whereArgs)==1;
        }

        /**
         * Returns the number of rows changed; the where clause is used as given, with its ?
         * placeholders bound from WhereArg.
         */
        int updateUser(ContentValues values, String WhereClause, String[] WhereArg){
            SQLiteDatabase db = getWritableDatabase();

            return db.update(DBUser.TABLE_USERS, values, WhereClause, WhereArg);
        }

        /**
         * Reads every user row into a User. FbEmail and LastLogin are read only for rows whose
         * FbLinked is above 0, so unlinked users keep what the User constructor set for those
         * fields.
         */
        List<User> getAllUsers(){
            List<User> output = new ArrayList<>();
            // Select All Query
            String selectQuery = "SELECT * FROM " + DBUser.TABLE_USERS + ";";

            SQLiteDatabase db = getWritableDatabase();


            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // Column 2 is Nickname and goes to the constructor; the other fields are set
                    // by index afterwards.
                    User userTemp = new User(cursor.getString(2));
                    userTemp.idLocal = cursor.getInt(0);
                    userTemp.idGlobal = cursor.getString(1);
                    userTemp.boolFbLinked = cursor.getInt(3)>0;
                    userTemp.strPicSrc = cursor.getString(5);
                    if (userTemp.boolFbLinked){
                        userTemp.strFbEmail = cursor.getString(4);
                        userTemp.dateLastLogin = new Date(cursor.getLong(6));
                    }
                    userTemp.strCreator = cursor.getString(7);
                    userTemp.dateLastActivity = new Date(cursor.getLong(8));
                    output.add(userTemp);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return output;
        }

        /**
         * Returns users whose Creator column equals the user id of the current Facebook token.
         */
        List<User> getAllLocalUsers(){
            String[] selectionArgs = {HomeActivity.FacebookToken.getUserId()};
            return getUsersWhereClause(KEY_Creator + "=?", selectionArgs);
        }

        /**
         * True when the users table has no rows; only the first row is fetched to decide.
         */
        boolean userTableEmpty(){
            // Select All Query
            String selectQuery = "SELECT * FROM " + DBUser.TABLE_USERS + ";";

            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                cursor.close();
                return false;
            }
            cursor.close();
            return true;
        }

        /**
         * Merges an incoming list into the table by idGlobal: known users get their idLocal
         * written into the list object and are updated, and the others are inserted. Returns how
         * many users went to addUser. For example, a list of 3 with 1 known returns 2, even if
         * addUser refused one of them with -1.
         */
        int syncUsersToList(List<User> inList){
            int count = 0;
            int currentUserID;
            for (int i = 0; i < inList.size(); i++){
                currentUserID = isUserInDB(inList.get(i));
                if (currentUserID != -1){
                    User currentUser = inList.get(i);
                    currentUser.idLocal = currentUserID;
                    Log.d(TAG, "Updating user " + currentUser.strNickname);
                    updateUser(currentUser);
                } else {
                    addUser(inList.get(i));
                    Log.d(TAG, "Adding user " + inList.get(i).strNickname);
                    count++;
                }
            }
            return count;
        }

        /**
         * Returns the idLocal of the first stored user with the same idGlobal, or -1 if none. It
         * reloads the whole table on each call, so syncing n users reads the table n times.
         */
        int isUserInDB(User inUser){
            List<User> localList = getAllUsers();
            for (int i=0; i < localList.size(); i++){
                if (localList.get(i).idGlobal.equals(inUser.idGlobal)){
                    return localList.get(i).idLocal;
                }
            }
            return -1;
        }

        /**
         * Returns the first user with this nickname in query order, or null when none match;
         * getUserByLocalID below works the same way on the primary key.
         */
        User getUserByNickname(String inNickname){
            String[] selectionArgs = {inNickname};
            List<User> users = getUsersWhereClause(DBUser.KEY_nickname + "=?", selectionArgs);
            return (users.size() > 0 ? users.get(0) : null);
        }

        User getUserByLocalID(int inID){
            String[] selectionArgs = {Integer.toString(inID)};
            List<User> users = getUsersWhereClause(DBUser.KEY_IDLocal + "=?", selectionArgs);
            return (users.size() > 0 ? users.get(0) : null);
        }

        /**
         * Appends the clause to SELECT * on Users and binds selectionArgs to its placeholders.
         * Rows are mapped exactly as in getAllUsers, so the two mappings must change together.
         */
        List<User> getUsersWhereClause(String whereClause, String[] selectionArgs){
            List<User> output = new ArrayList<>();
            String selectQuery = "SELECT * FROM " + DBUser.TABLE_USERS + " WHERE " + whereClause;

            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    User userTemp = new User(cursor.getString(2));
                    userTemp.idLocal = cursor.getInt(0);
                    userTemp.idGlobal = cursor.getString(1);
                    userTemp.boolFbLinked = cursor.getInt(3)>0;
                    userTemp.strPicSrc = cursor.getString(5);
                    if (userTemp.boolFbLinked){
                        userTemp.strFbEmail = cursor.getString(4);
                        userTemp.dateLastLogin = new Date(cursor.getLong(6));
                    }
                    userTemp.strCreator = cursor.getString(7);
                    userTemp.dateLastActivity = new Date(cursor.getLong(8));
                    output.add(userTemp);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return output;
        }

        /**
         * Removes only rows whose FbLinked is 1; users stored with FbLinked 0 remain.
         */
        void deleteAllUsers(){
            SQLiteDatabase db = getWritableDatabase();
            db.delete(DBUser.TABLE_USERS, DBUser.KEY_FbLinked + " = 1", null);
        }
    }

// Constructor
    DBBadmintonMatchHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file is first created. The column order here fixes the
     * positional indexes used by every reader in this class, so a new column only keeps them valid
     * when added at the end of its table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    //Create Table SQL query
        String CREATE_MATCHES_TABLE = "CREATE TABLE " + TABLE_MATCHES + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_t1p1id + " INTEGER,"
                + KEY_t1p2id + " INTEGER,"
                + KEY_t2p1id + " INTEGER,"
                + KEY_t2p2id + " INTEGER,"
                + KEY_system + " INTEGER,"
                + KEY_deuce + " INTEGER,"
                + KEY_servicescore + " INTEGER,"
                + KEY_winner + " INTEGER,"
                + KEY_synced + " INTEGER,"
                + KEY_globalID + " TEXT"
                + ")";
        db.execSQL(CREATE_MATCHES_TABLE);
        String CREATE_GAMES_TABLE = "CREATE TABLE " + DBBadmintonGame.TABLE_GAMES + "("
                + DBBadmintonGame.KEY_ID + " INTEGER PRIMARY KEY,"
                + DBBadmintonGame.KEY_matchID + " INTEGER,"
                + DBBadmintonGame.KEY_t1score + " INTEGER,"
                + DBBadmintonGame.KEY_t2score + " INTEGER,"
                + DBBadmintonGame.KEY_progress + " TEXT,"
                + DBBadmintonGame.KEY_startDate + " INTEGER,"
                + DBBadmintonGame.KEY_endDate + " INTEGER"
                + ")";
        db.execSQL(CREATE_GAMES_TABLE);
        String CREATE_USERS_TABLE = "CREATE TABLE " + DBUser.TABLE_USERS + "("
                + DBUser.KEY_IDLocal + " INTEGER PRIMARY KEY,"
                + DBUser.KEY_IDGlobal + " TEXT,"
                + DBUser.KEY_nickname + " TEXT,"
                + DBUser.KEY_FbLinked + " INTEGER,"
                + DBUser.KEY_FbEmail + " TEXT,"
                + DBUser.KEY_strFbPicSrc + " TEXT,"
                + DBUser.KEY_LastLogin + " INTEGER,"
                + DBUser.KEY_Creator + " TEXT,"
                + DBUser.KEY_LastActivity + " INTEGER"
                + ")";
        db.execSQL(CREATE_USERS_TABLE);
    }

    /**
     * An old version of 1 leaves the tables alone. Any other old version drops all three tables
     * and rebuilds them, which discards every stored match, game and user.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // OnUpgrade Dropping existing table and call onCreate
        Log.d("AUDebug", "DBVersion: " + Integer.toString(oldVersion));
        switch (oldVersion){
            case 1:
                break;
            default:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_MATCHES);
                db.execSQL("DROP TABLE IF EXISTS " + DBUser.TABLE_USERS);
                db.execSQL("DROP TABLE IF EXISTS " + DBBadmintonGame.TABLE_GAMES);

            // Recreate Database
                onCreate(db);
        }
    }

    /**
     * Only logs. Overriding it replaces SQLiteOpenHelper's default, which throws when the stored
     * version is higher than DATABASE_VERSION, so the existing tables stay as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("AUDebug", "Downgrading DB: " +Integer.toString(oldVersion) + " to " + Integer.toString(newVersion));
        switch(oldVersion){
            default:
        }
    }

// Database Operations
// Create New
    long addMatch(Badminton.Match inputMatch){
        // Returns the row id of the last game insert, or -1 when the match has no games; the
        // match's own row id is written to inputMatch.matchId.
        SQLiteDatabase db = getWritableDatabase();
        long op = -1;

    //Add Match Values
        ContentValues mvalues = new ContentValues();
        mvalues.put(KEY_t1p1id, inputMatch.t1p1id);
        mvalues.put(KEY_t1p2id, inputMatch.t1p2id);
        mvalues.put(KEY_t2p1id, inputMatch.t2p1id);
        mvalues.put(KEY_t2p2id, inputMatch.t2p2id);
        mvalues.put(KEY_system, inputMatch.intSystem);
        mvalues.put(KEY_deuce, inputMatch.boolDeuce?1:0);
        mvalues.put(KEY_servicescore, inputMatch.boolScoreOnService?1:0);
        mvalues.put(KEY_winner, inputMatch.teamwon);
        mvalues.put(KEY_synced, inputMatch.boolSynced?1:0);
        mvalues.put(KEY_globalID, inputMatch.matchID);

        long matchid = db.insert(TABLE_MATCHES, null, mvalues);
        // The match keeps its row id, so it can be deleted while it is still listed.
        inputMatch.matchId = (int) matchid;

    //Add games Values
        for (int i = 0; i < inputMatch.games.size(); i++) {
            ContentValues gvalues = new ContentValues();
            // The id is put as text, but the INTEGER column's type affinity stores it as an
            // integer, so the join on G.matchid = M.id still matches.
            gvalues.put(DBBadmintonGame.KEY_matchID, Long.toString(matchid));
            gvalues.put(DBBadmintonGame.KEY_t1score, inputMatch.games.get(i).t1score);
            gvalues.put(DBBadmintonGame.KEY_t2score, inputMatch.games.get(i).t2score);
            gvalues.put(DBBadmintonGame.KEY_progress, inputMatch.games.get(i).strProgress);
            // startDate and endDate must both be set; they are stored as epoch milliseconds.
            gvalues.put(DBBadmintonGame.KEY_startDate, inputMatch.games.get(i).startDate.getTime());
            gvalues.put(DBBadmintonGame.KEY_endDate, inputMatch.games.get(i).endDate.getTime());

            op = db.insert(DBBadmintonGame.TABLE_GAMES, null, gvalues);
        }

        db.close();

        return op;
    }

    // Delete One
    boolean deleteMatch(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the match's games by matchid, then the match row. Returns true if either delete
        // removed a row, so a match whose games were already gone still counts.
        int gdel = db.delete(DBBadmintonGame.TABLE_GAMES, DBBadmintonGame.KEY_matchID + " = ?", new String[]{Integer.toString(id)});
        int mdel = db.delete(TABLE_MATCHES, KEY_ID + " = ?", new String[]{Integer.toString(id)});
        return (mdel != 0 || gdel != 0);
    }

    //Get one by Global MatchID
    List<Badminton.Match> getMatchByGlobalID(String inGlobalID){
        // Returns each stored match whose globalID equals the argument, rebuilt with its games and
        // four players, or an empty list. The query starts from the games table, so a match
        // without games is never returned.
        List<Badminton.Match> output = new ArrayList<>();
        // Each joined row is one game. Columns 0–6 come from BadmintonGames (1 matchid, 2 and 3
        // scores, 4 progress, 5 and 6 dates). Columns 7–17 come from BadmintonMatches (7 id, 8–11
        // player ids, 12 system, 13 deuce, 14 serviceScore, 15 winner, 16 synced, 17 globalID).
        // The four Users copies add 9 columns each, starting at 18, 27, 36 and 45.
        String selectQuery = "SELECT * FROM BadmintonGames AS G LEFT JOIN BadmintonMatches AS M ON G.matchid = M.id LEFT JOIN Users AS t1p1 ON M.t1p1id = t1p1.idLocal LEFT JOIN Users AS t1p2 ON M.t1p2id = t1p2.idLocal LEFT JOIN Users AS t2p1 ON M.t2p1id = t2p1.idLocal LEFT JOIN Users AS t2p2 ON M.t2p2id = t2p2.idLocal WHERE " +KEY_globalID + "=? ORDER BY G.matchid ASC;";

        String[] selectionArgs = {inGlobalID};
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

        if (cursor.moveToFirst()) {
            int currentmatchno = cursor.getInt(1);
            Badminton.Match bm = new Badminton.Match(cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
            do{
                // Rows arrive sorted by matchid, so a change in column 1 closes the current match.
                // For matchids 3, 3, 5, match 3 gets two games and is added when the 5 appears;
                // the last match is added after the loop.
                if (cursor.getInt(1)!=currentmatchno) {
                    output.add(bm);
                    bm = new Badminton.Match(cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
                    currentmatchno = cursor.getInt(1);
                }
                //games
                bm.addGame(cursor.getString(4), cursor.getInt(2) + cursor.getInt(3));
                bm.games.get(bm.games.size() - 1).startDate = new Date(cursor.getLong(5));
                bm.games.get(bm.games.size() - 1).endDate = new Date(cursor.getLong(6));

                //matches
                bm.intSystem = cursor.getInt(12);
                bm.boolDeuce = cursor.getInt(13) > 0;
                bm.boolScoreOnService = cursor.getInt(14) > 0;
                bm.teamwon = cursor.getInt(15);
                bm.boolSynced = cursor.getInt(16) > 0;
                bm.matchID = cursor.getString(17);

                //user1
                bm.userT1P1 = new User(cursor.getString(20), cursor.getInt(18));
                bm.userT1P1.idGlobal = cursor.getString(19);

                //user2
                bm.userT1P2 = new User(cursor.getString(29), cursor.getInt(27));
                bm.userT1P2.idGlobal = cursor.getString(28);

                //user3
                bm.userT2P1 = new User(cursor.getString(38), cursor.getInt(36));
                bm.userT2P1.idGlobal = cursor.getString(37);

                //user4
                bm.userT2P2 = new User(cursor.getString(47), cursor.getInt(45));
                bm.userT2P2.idGlobal = cursor.getString(46);
            } while(cursor.moveToNext());
            cursor.moveToLast();
            output.add(bm);
        }

        cursor.close();
        return output;
    }

    //Get All
    List<Badminton.Match> getAllMatches(){
        // Same query, grouping and index mapping as getMatchByGlobalID, but over all matches in
        // ascending match row id order.
        List<Badminton.Match> output = new ArrayList<>();
        String selectQuery = "SELECT * FROM BadmintonGames AS G LEFT JOIN BadmintonMatches AS M ON G.matchid = M.id LEFT JOIN Users AS t1p1 ON M.t1p1id = t1p1.idLocal LEFT JOIN Users AS t1p2 ON M.t1p2id = t1p2.idLocal LEFT JOIN Users AS t2p1 ON M.t2p1id = t2p1.idLocal LEFT JOIN Users AS t2p2 ON M.t2p2id = t2p2.idLocal ORDER BY G.matchid ASC;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            int currentmatchno = cursor.getInt(1);
            Badminton.Match bm = new Badminton.Match(cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
            do{
                if (cursor.getInt(1)!=currentmatchno) {
                    output.add(bm);
                    bm = new Badminton.Match(cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
                    currentmatchno = cursor.getInt(1);
                }
                //user1
                bm.userT1P1 = new User(cursor.getString(20), cursor.getInt(18));
                bm.userT1P1.idGlobal = cursor.getString(19);

                //user2
                bm.userT1P2 = new User(cursor.getString(29), cursor.getInt(27));
                bm.userT1P2.idGlobal = cursor.getString(28);

                //user3
                bm.userT2P1 = new User(cursor.getString(38), cursor.getInt(36));
                bm.userT2P1.idGlobal = cursor.getString(37);

                //user4
                bm.userT2P2 = new User(cursor.getString(47), cursor.getInt(45));
                bm.userT2P2.idGlobal = cursor.getString(46);

                bm.teamwon = cursor.getInt(15);

                //games
                bm.addGame(cursor.getString(4), cursor.getInt(2) + cursor.getInt(3));
                bm.games.get(bm.games.size() - 1).startDate = new Date(cursor.getLong(5));
                bm.games.get(bm.games.size() - 1).endDate = new Date(cursor.getLong(6));

                //matches
                bm.intSystem = cursor.getInt(12);
                bm.boolDeuce = cursor.getInt(13) > 0;
                bm.boolScoreOnService = cursor.getInt(14) > 0;
                bm.boolSynced = cursor.getInt(16) > 0;
                bm.matchID = cursor.getString(17);

            } while(cursor.moveToNext());
            cursor.moveToLast();
            output.add(bm);
        }

        cursor.close();
        return output;
    }

    //Get Latest match
    Badminton.Match getNewestMatch(){
        List<Badminton.Match> output = new ArrayList<>();
        // Descending order with LIMIT 1 returns one joined row, so the match built below carries a
        // single game of the highest-numbered match. The method returns null when the games table
        // is empty.
        String selectQuery = "SELECT * FROM BadmintonGames AS G LEFT JOIN BadmintonMatches AS M ON G.matchid = M.id LEFT JOIN Users AS t1p1 ON M.t1p1id = t1p1.idLocal LEFT JOIN Users AS t1p2 ON M.t1p2id = t1p2.idLocal LEFT JOIN Users AS t2p1 ON M.t2p1id = t2p1.idLocal LEFT JOIN Users AS t2p2 ON M.t2p2id = t2p2.idLocal ORDER BY G.matchid DESC LIMIT 1;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            int currentmatchno = cursor.getInt(1);
            Badminton.Match bm = new Badminton.Match(cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
            do{
                if (cursor.getInt(1)!=currentmatchno) {
                    output.add(bm);
                    bm = new Badminton.Match(cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
                    currentmatchno = cursor.getInt(1);
                }

                //games
                bm.addGame(cursor.getString(4), cursor.getInt(2) + cursor.getInt(3));
                bm.games.get(bm.games.size() - 1).startDate = new Date(cursor.getLong(5));
                bm.games.get(bm.games.size() - 1).endDate = new Date(cursor.getLong(6));

                //matches
                bm.intSystem = cursor.getInt(12);
                bm.boolDeuce = cursor.getInt(13) > 0;
                bm.boolScoreOnService = cursor.getInt(14) > 0;
                bm.teamwon = cursor.getInt(15);
                bm.boolSynced = cursor.getInt(16) > 0;
                bm.matchID = cursor.getString(17);

                //user1
                bm.userT1P1 = new User(cursor.getString(20), cursor.getInt(18));
                bm.userT1P1.idGlobal = cursor.getString(19);

                //user2
                bm.userT1P2 = new User(cursor.getString(29), cursor.getInt(27));
                bm.userT1P2.idGlobal = cursor.getString(28);

                //user3
                bm.userT2P1 = new User(cursor.getString(38), cursor.getInt(36));
                bm.userT2P1.idGlobal = cursor.getString(37);

                //user4
                bm.userT2P2 = new User(cursor.getString(47), cursor.getInt(45));
                bm.userT2P2.idGlobal = cursor.getString(46);

            } while(cursor.moveToNext());
            cursor.moveToLast();
            output.add(bm);
        }

        cursor.close();
        return (output.size()>0?output.get(0) : null);
    }

    /**
     * Loads all matches and passes match.matchId to deleteMatch for each one whose matchID string
     * is longer than two characters. Returns how many of those deletions removed a row.
     */
    int deleteNonSyncedMatches(){
        List<Badminton.Match> matchesToDelete = this.getAllMatches();
        int deleteCount = 0;
        for (Badminton.Match match : matchesToDelete) {
            if (match.matchID.length()>2 && deleteMatch(match.matchId)){
                deleteCount++;
            }
        }
        return deleteCount;
    }
}
