/*
 * Models a badminton match that can be passed between Android components as a Parcelable: Match
 * holds the two teams' player ids and users, the match settings and a list of Game objects, and
 * Game records each rally as one bit in a String whose chars each carry eight rallies. Live
 * scoring goes through Match, which forwards incScore, undo and progress queries to the last game,
 * so newGame or addGame must have added a game first. endMatch settles the last game's winner,
 * counts games won per team and then reorders the teams so team 1 holds the lower player id,
 * flipping winners and rally bits to match. writeToParcel and the Parcel constructor share one
 * field order, and each user crosses the parcel only as its nickname.
 */
package com.gallenix.oo.autoumpire;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only holds the two nested types and the log tag; it keeps no match state of its own.
 */
class Badminton {

    private static final String TAG = "AUDebug Badminton";

    static class Match implements Parcelable {
        /**
         * Numeric id of the match, separate from the string matchID below; both are carried
         * through the parcel.
         */
        int matchId;
        /**
         * A second-player id of 0 marks singles: the constructors and prepMatchForDB choose their
         * singles branch from it.
         */
        int t1p1id, t1p2id;
        int t2p1id, t2p2id;
        User userT1P1,userT1P2,userT2P1,userT2P2;
        int intSystem;
        /**
         * 0 while no team has won, otherwise 1 or 2; endMatch sets it and prepMatchForDB flips it
         * when the teams are swapped.
         */
        int teamwon;
        boolean boolScoreOnService;
        boolean boolDeuce;
        /**
         * Caps games.size(): newGame and addGame return false once the list holds this many, and
         * every constructor sets it to 1.
         */
        int intMaxNoOfGames;
        /**
         * Only the parcel code sets it, from games.size() on writing, and it gives the number of
         * games to read back.
         */
        int intNoOfGamesPlayed;
        boolean boolSynced;
        String matchID;
        List<Game> games;

        /**
         * Delegates with both ids 0, so the match starts as singles with no players set.
         */
        Match() {
            this(0, 0);
        }

        /**
         * Singles form: t1p2id and t2p2id stay 0, which marks the match as singles.
         */
        Match(int inputT1P1, int inputT2P1) {
            matchId=0;
            t1p1id=0; t1p2id=0; t2p1id=0; t2p2id=0;
            userT1P1 = new User();
            userT1P2 =new User();
            userT2P1 = new User();
            userT2P2 = new User();
            teamwon=0;
            intSystem=21;
            boolScoreOnService=false;
            boolDeuce=true;
            intMaxNoOfGames=1;
            intNoOfGamesPlayed=0;
            boolSynced = false;
            matchID="";

            t1p1id = inputT1P1;
            t2p1id = inputT2P1;

            games = new ArrayList<>();
        }
        Match(int inputT1P1, int inputT1P2, int inputT2P1, int inputT2P2) {
            matchId=0;
            t1p1id=0; t1p2id=0; t2p1id=0; t2p2id=0;
            userT1P1 = new User();
            userT1P2 =new User();
            userT2P1 = new User();
            userT2P2 = new User();
            teamwon=0;
            intSystem=21;
            boolScoreOnService=false;
            boolDeuce=true;
            intMaxNoOfGames=1;
            intNoOfGamesPlayed=0;
            boolSynced = false;
            matchID="";
            // Singles keep the ids as given; doubles store each team's smaller id first
            if((inputT1P2==0)||(inputT2P2==0)) {
                t1p1id = inputT1P1;
                t2p1id = inputT2P1;
            } else {
                // For team ids 9 and 4, t1p1id becomes 4 and t1p2id 9, so the same pair always
                // lands in the same order.
                t1p1id = Math.min(inputT1P1, inputT1P2);
                t2p1id = Math.min(inputT2P1, inputT2P2);
                t1p2id = Math.max(inputT1P1, inputT1P2);
                t2p2id = Math.max(inputT2P1, inputT2P2);
            }

            games = new ArrayList<>();
        }
        /**
         * Same as the four-id form, but also sets matchId from inputID.
         */
        Match(int inputID, int inputT1P1, int inputT1P2, int inputT2P1, int inputT2P2) {
            matchId=0;
            t1p1id=0; t1p2id=0; t2p1id=0; t2p2id=0;
            userT1P1 = new User();
            userT1P2 =new User();
            userT2P1 = new User();
            userT2P2 = new User();
            teamwon=0;
            intSystem=21;
            boolScoreOnService=false;
            boolDeuce=true;
            intMaxNoOfGames=1;
            intNoOfGamesPlayed=0;
            boolSynced = false;
            matchID="";
            matchId = inputID;
            // Singles keep the ids as given; doubles store each team's smaller id first
            if((inputT1P2==0)||(inputT2P2==0)) {
                t1p1id = inputT1P1;
                t2p1id = inputT2P1;
            } else {
                t1p1id = Math.min(inputT1P1, inputT1P2);
                t2p1id = Math.min(inputT2P1, inputT2P2);
                t1p2id = Math.max(inputT1P1, inputT1P2);
                t2p2id = Math.max(inputT2P1, inputT2P2);
            }

            games = new ArrayList<>();
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; a change to either side
         * must be made to the other.
         */
        Match(Parcel in) {
            matchId=0;
            t1p1id=0; t1p2id=0; t2p1id=0; t2p2id=0;
            userT1P1 = new User();
            userT1P2 =new User();
            userT2P1 = new User();
            userT2P2 = new User();
            teamwon=0;
            intSystem=21;
            boolScoreOnService=false;
            boolDeuce=true;
            intMaxNoOfGames=1;
            intNoOfGamesPlayed=0;
            boolSynced = false;
            matchID="";
            matchId=in.readInt();
            t1p1id=in.readInt(); t1p2id=in.readInt(); t2p1id=in.readInt(); t2p2id=in.readInt();
            // Only the nickname crosses the parcel, so each restored User is built from that
            // string alone.
            userT1P1 = new User(in.readString());
            userT1P2 = new User(in.readString());
            userT2P1 = new User(in.readString());
            userT2P2 = new User(in.readString());

            teamwon = in.readInt();
            intSystem = in.readInt();
            boolScoreOnService=in.readByte() != 0 ;
            boolDeuce=in.readByte() != 0 ;
            matchID=in.readString();
            intMaxNoOfGames=in.readInt();
            // Holds the game count that writeToParcel wrote from games.size(), and drives the loop
            // below.
            intNoOfGamesPlayed=in.readInt();

            games = new ArrayList<>();
            for (int i=0; i<intNoOfGamesPlayed; i++) {
                games.add(new Game());
                games.get(i).t1score = in.readInt();
                games.get(i).t2score = in.readInt();
                games.get(i).strProgress = in.readString();
                games.get(i).rallies = in.readInt();
                // A game written with no end date comes back as Date(0), because writeToParcel
                // stores 0 for it.
                games.get(i).startDate = new Date(in.readLong());
                games.get(i).endDate = new Date(in.readLong());
                games.get(i).winner = in.readInt();
            }
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        public static final Creator<Match> CREATOR = new Creator<Match>() {
            @Override
            public Match createFromParcel(Parcel in) {
                return new Match(in);
            }

            @Override
            public Match[] newArray(int size) {
                return new Match[size];
            }
        };

        /**
         * Appends a fresh, empty game for live scoring; the rally methods below all act on
         * whichever game is last in the list.
         */
        boolean newGame() {
            if (games.size() >= intMaxNoOfGames) {
                return false;
            }
            games.add(new Game());
            return true;
        }
        /**
         * Adds one rally to the last game, true for team 2 and false for team 1. Throws when no
         * game exists, as games.get(-1) fails.
         */
        boolean incScore(boolean player2) {
            return (games.get(games.size()-1).incScore(player2));
        }
        /**
         * Records a whole game from a bitmask of rallies and then settles the match through
         * endMatch, which may swap the teams.
         */
        boolean addGame(long inputProgress, int inputRallies) {
            if (games.size() >= intMaxNoOfGames) {
                return false;
            }
            games.add(new Game(inputProgress, inputRallies));
            endMatch();
            return true;
        }
        /**
         * Same as above with the progress already in the string layout; a null string is taken as
         * no rallies.
         */
        boolean addGame(String inputProgress, int inputRallies) {
            if (games.size() >= intMaxNoOfGames) {
                return false;
            }
            games.add(new Game(inputProgress, inputRallies));
            endMatch();
            return true;
        }
        /**
         * Stamps the end date and sets the winner of the last game from its current score.
         */
        boolean endLastGame(){
            return (games.get(games.size()-1).endGame());
        }
        void endMatch(){
            endLastGame();
            int t1gameswon = 0;
            int t2gameswon = 0;
            // A game with equal scores counts for neither team.
            for (int i=0; i<games.size(); i++) {
                if (games.get(i).t1score>games.get(i).t2score) {
                    t1gameswon++;
                } else if (games.get(i).t1score<games.get(i).t2score) {
                    t2gameswon++;
                }
            }
            // games.size()/2 is integer division: one game played gives 1 >= 0 and a winner; three
            // games won 2-1 give 2 >= 1. Equal counts leave teamwon as it was.
            if((t1gameswon!=t2gameswon)&&(Math.max(t1gameswon,t2gameswon)>=(games.size()/2))) {
                if(t1gameswon>t2gameswon) {
                    teamwon = 1;
                } else {
                    teamwon = 2;
                }
            }
            // Runs after teamwon is set, so the swap can flip it together with the game winners.
            prepMatchForDB();
        }
        /**
         * Orders the teams so team 1 holds the smaller player id, the smaller of each pair in
         * doubles; equal ids also trigger a swap. Example: singles ids 7 vs 3 give 7 >= 3, so both
         * sides swap and t1p1id becomes 3. With distinct ids a second call finds the order already
         * set and changes nothing.
         */
        private void prepMatchForDB() {
            boolean toInvert=false;
            if (t1p2id!=0 && t2p2id!=0) {
                if (Math.min(t1p1id,t1p2id)>=Math.min(t2p1id,t2p2id)) {
                    toInvert=true;
                }
            } else{
                if (t1p1id>=t2p1id) {
                    toInvert=true;
                }
            }
            if (toInvert) {

                // Players swap by position, so the second players trade as a pair just like the
                // first players.
                User tempUser = userT1P1;
                userT1P1 = userT2P1;
                userT2P1 = tempUser;

                tempUser = userT2P2;
                userT2P2 = userT1P2;
                userT1P2 = tempUser;

                int tempInt = t1p1id;
                t1p1id = t2p1id;
                t2p1id = tempInt;

                tempInt = t1p2id;
                t1p2id = t2p2id;
                t2p2id = tempInt;

                // invert winner
                if (teamwon==1) {
                    teamwon = 2;
                } else if (teamwon==2) {
                    teamwon = 1;
                }


                for (int i = 0; i < games.size(); i++) {
                    // invert winners
                    if (games.get(i).winner==1) {
                        games.get(i).winner= 2;
                    } else if (games.get(i).winner==2) {
                        games.get(i).winner= 1;
                    }
                    // invert string protocol
                    games.get(i).strProgress = games.get(i).invString(games.get(i).strProgress,games.get(i).rallies);
                    games.get(i).updateScore();
                }
            }
        }

        /**
         * Replaces the last game with a new empty one, dropping its rallies and restarting its
         * start date; the list must not be empty.
         */
        boolean resetLastGame(){
            games.remove(games.size()-1);
            games.add(new Game());
            return true;
        }
        /**
         * The only accessor here that accepts an empty list, returning null instead of throwing.
         */
        Game lastGame(){
            if (games.size()==0) {
                return null;
            } else {
                return(games.get(games.size()-1));
            }
        };
        /**
         * 0 when the last game has no rallies, else 1 or 2 for the team that won the latest rally.
         */
        int lastPlayerScored(){
            return games.get(games.size()-1).lastPlayerScored();
        };
        /**
         * Running score of one team in the last game: a leading 0 and then one entry per rally.
         */
        List<Number> lastGameProg(boolean player2) {
            return games.get(games.size()-1).playerProg(player2);
        }
        /**
         * false when the last game has no rallies left to remove.
         */
        boolean undoLastRally() {
            return games.get(games.size()-1).undoLastRally();
        }

        /**
         * This field order is the contract read back by Match(Parcel). A null second player is
         * written as an empty nickname.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(matchId);
            out.writeInt(t1p1id);
            out.writeInt(t1p2id);
            out.writeInt(t2p1id);
            out.writeInt(t2p2id);
            out.writeString(userT1P1.strNickname);
            if (userT1P2 != null) {
                out.writeString(userT1P2.strNickname);
            } else {
                out.writeString("");
            }
            out.writeString(userT2P1.strNickname);

            if (userT2P2 != null) {
                out.writeString(userT2P2.strNickname);
            } else {
                out.writeString("");
            }

            out.writeInt(teamwon);
            out.writeInt(intSystem);
            out.writeByte((byte) (boolScoreOnService ? 1 : 0));
            out.writeByte((byte) (boolDeuce ? 1 : 0));
            out.writeString(matchID);
            out.writeInt(intMaxNoOfGames);
            // The count comes from games.size(), so the reader gets exactly as many games as
            // follow it.
            out.writeInt(games.size());
            for (int gameIndex = 0; gameIndex<games.size() ; gameIndex++) {
                out.writeInt(games.get(gameIndex).t1score);
                out.writeInt(games.get(gameIndex).t2score);
                out.writeString(games.get(gameIndex).strProgress);
                out.writeInt(games.get(gameIndex).rallies);
                out.writeLong(games.get(gameIndex).startDate.getTime());
                if (games.get(gameIndex).endDate == null) {
                    out.writeLong(0);
                } else {
                    out.writeLong(games.get(gameIndex).endDate.getTime());
                }
                out.writeInt(games.get(gameIndex).winner);
            }
        }

        /**
         * Looks up each present player by idGlobal in inUsers and, on a match, copies that user's
         * idLocal into both the User and the matching id field. Players not found keep their ids,
         * and the ids are not re-sorted afterwards. Returns this for chaining.
         */
        public Match updateUsersFromList(List<User> inUsers) {
            // t1p1id==userT1P1.idLocal, t1p2id==userT1P2.idLocal...
            User tempUser;
            if(userT1P1 != null) {
                tempUser = getUserFromListByFBID(inUsers, userT1P1.idGlobal);
                if(tempUser != null) {
                    userT1P1.idLocal = tempUser.idLocal;
                    t1p1id = tempUser.idLocal;
                }
            }
            if(userT1P2 != null) {
                tempUser = getUserFromListByFBID(inUsers, userT1P2.idGlobal);
                if(tempUser != null) {
                    userT1P2.idLocal = tempUser.idLocal;
                    t1p2id = tempUser.idLocal;
                }
            }
            if(userT2P1 != null) {
                tempUser = getUserFromListByFBID(inUsers, userT2P1.idGlobal);
                if(tempUser != null) {
                    userT2P1.idLocal = tempUser.idLocal;
                    t2p1id = tempUser.idLocal;
                }
            }
            if(userT2P2 != null) {
                tempUser = getUserFromListByFBID(inUsers, userT2P2.idGlobal);
                if(tempUser != null) {
                    userT2P2.idLocal = tempUser.idLocal;
                    t2p2id = tempUser.idLocal;
                }
            }
            return this;
        }

        /**
         * Returns the first entry whose idGlobal equals inFBID as a number, so "0123" matches
         * "123". Ids of two chars or fewer never match, so a short inFBID always yields null.
         * Long.parseLong throws NumberFormatException when a longer id is not numeric.
         */
        public User getUserFromListByFBID(List<User> inUsers, String inFBID) {
            Log.d(TAG, "Looking for "+inFBID);
            for (int i = 0; i<inUsers.size(); i++) {
                if((inUsers.get(i).idGlobal.length()>2)&&(inFBID.length()>2)) { // Avoid no FBID users
                    if (Long.parseLong(inUsers.get(i).idGlobal) == Long.parseLong(inFBID)) {
                        Log.d(TAG, "Found " + inFBID + ": " + inUsers.get(i).idLocal);
                        return (inUsers.get(i));
                    }
                }
            }
            Log.d(TAG, "Not found "+inFBID);
            return null;
        }
    }

    /**
     * Rally i is bit i%8 of the char at index length-1-i/8, so rallies 0-7 sit in the last char
     * and char 0 holds the newest group. A set bit means team 2 won that rally.
     */
    static class Game {
        Date startDate;
        Date endDate;
        int t1score;
        int t2score;
        /**
         * Set only by setProgress(long); scoring reads strProgress instead.
         */
        long intProgress;
        String strProgress;
        int rallies;
        /**
         * 0 until endGame runs, then 1 or 2; prepMatchForDB flips it when the teams swap.
         */
        int winner;
        int firstServer;

        Game() {
            t1score=0;
            t2score=0;
            intProgress=0;
            strProgress="";
            rallies=0;
            winner=0;
            firstServer=0;
            startDate = new Date();
        }

        /**
         * Builds a finished game from a bitmask; endDate is stamped inside setProgress.
         */
        Game(long inputProgress, int inputRallies) {
            t1score=0;
            t2score=0;
            intProgress=0;
            strProgress="";
            rallies=0;
            winner=0;
            firstServer=0;
            setProgress(inputProgress, inputRallies);
            startDate = new Date();
        }

        Game(String inputProgress, int inputRallies) {
            t1score=0;
            t2score=0;
            intProgress=0;
            strProgress="";
            rallies=0;
            winner=0;
            firstServer=0;
            setProgress(inputProgress, inputRallies);
            startDate = new Date();
        }

        /**
         * t2score counts every set bit of inputProgress, while the string takes only the lowest
         * inputRallies bits. Example: progress 0b101 with 5 rallies gives t2score 2 and t1score 3.
         */
        boolean setProgress(long inputProgress, int inputRallies) {
            this.intProgress = inputProgress;
            t2score = Long.bitCount(inputProgress);
            t1score = inputRallies - t2score;
            rallies = inputRallies;
            // The string form is filled from the same bits, since the swap and the score rebuild
            // read only strProgress.
            strProgress = "";
            for (int i = 0; i < inputRallies; i++) {
                strProgress = setBit(strProgress, i, ((inputProgress >>> i) & 1) == 1);
            }
            endDate = new Date();
            return true;
        }
        /**
         * Takes the string layout as given and derives both scores from its set bits through
         * updateScore.
         */
        boolean setProgress(String inputProgress, int inputRallies) {
            if (inputProgress==null) {
                this.strProgress = "";
            } else {
                this.strProgress = inputProgress;
            }
            rallies = inputRallies;
            updateScore();
            endDate = new Date();
            return true;
        }
        /**
         * Writes the new rally at index rallies and then advances it, so bits fill in order from
         * position 0.
         */
        boolean incScore(boolean player2) {
            strProgress = setBit(strProgress,rallies++,player2);
            updateScore();
            return true;
        }
        /**
         * t2score is the total of set bits over all chars and t1score the rest of rallies, which
         * relies on bits above the last rally being zero; invString's mask keeps them zero after a
         * swap.
         */
        private void updateScore(){
            int tempscore=0;
            for (int i=0; i < strProgress.length(); i++) {
                int tempbyte = strProgress.charAt(i);
                tempscore+=Integer.bitCount(tempbyte);
            }
            this.t2score = tempscore;
            this.t1score = this.rallies-tempscore;
        }
        boolean undoLastRally(){
            // With no rallies the string is reset and the scores stay as they are.
            if (rallies==0) {
                strProgress="";
                return false;
            }
            // rallies is decremented before the bit is cleared, so the cleared bit is the one
            // written last. A group left with no rally loses its char, so char 0 stays the
            // newest group.
            strProgress = setBit(strProgress,--rallies,false);
            // (rallies + 7) / 8 is the number of chars needed: going from 9 rallies to 8 clears
            // bit 8, and 2 > 1 drops char 0.
            if (strProgress.length() > (rallies + 7) / 8) {
                strProgress = strProgress.substring(1);
            }
            updateScore();
            return true;
        }
        int lastPlayerScored() {
            if (rallies == 0) {
                return 0;
            }
            // Char 0 holds the newest group, so the last rally is bit (rallies-1)%8 there.
            // Example: with 10 rallies the last is position 9, bit 1 of char 0.
            int progressByte = this.strProgress.charAt(0);
            if ((progressByte&(Integer.rotateLeft(1,(rallies-1)%8))) > 0) {
                return 2;
            }
            return 1;
        }

        /**
         * Example: rallies won by team 2, team 1, team 2 with player2 true give [0, 1, 1, 2].
         */
        List<Number> playerProg(boolean player2) {
            List<Number> playerprog =new ArrayList<>();
            int accum = 0;
            playerprog.add(0);
            for (int i=0 ; i<rallies ; i+=1) {
                if (getBit(this.strProgress,i)==player2){
                    playerprog.add(++accum);
                } else
                    playerprog.add(accum);
            }
            return playerprog;
        }
        /**
         * A tied score gives winner 2, since only t1score > t2score picks team 1.
         */
        boolean endGame() {
            endDate = new Date();
            if (t1score>t2score) {
                winner = 1;
            } else {
                winner = 2;
            }
            return true;
        }
        /*** Protocol tools & string/binary manipulation stuff *************************************/
        /*
            Below there are some tools to help with the Protocol string's content.
         */
        String setBit (String inputString, int position, boolean bit) {
            while (Math.floor(position/8) > inputString.length()-1) {
                inputString = (char)1 + inputString;
            }
            char [] tempbytes = inputString.toCharArray();
            int opbytepos = (int)(Math.floor(position/8));
            int tempbyte = tempbytes[tempbytes.length-1-opbytepos];
            if (bit) {
                tempbyte|=Integer.rotateLeft(1,position%8);
            } else {
                tempbyte&=(255-Integer.rotateLeft(1,position%8));
            }
            tempbytes[tempbytes.length-1-opbytepos] = (char) tempbyte;
            return (new String(tempbytes));
        }
        /**
         * Uses the same layout as setBit but does not pad, so position must fall within the
         * string's chars.
         */
        boolean getBit (String inputString, int position) {
            char [] tempbytes = inputString.toCharArray();
            int opbytepos = (int)(Math.floor(position/8));
            int tempbyte = tempbytes[tempbytes.length-1-opbytepos];
            if ((tempbyte&(Integer.rotateLeft(1,position%8))) > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Flips one bit, padding with zero chars rather than the 1 that setBit uses.
         */
        public String invBit (String inputString, int position) {
            while (Math.floor(position/8) > inputString.length()-1) {
                inputString = (char)0 + inputString;
            }
            char [] tempbytes = inputString.toCharArray();
            int opbytepos = (int)(Math.floor(position/8));
            int tempbyte = tempbytes[tempbytes.length-1-opbytepos];
            if ((tempbyte&(Integer.rotateLeft(1,position%8))) > 0) {
                tempbyte&=(255-Integer.rotateLeft(1,position%8));
            } else {
                tempbyte|=Integer.rotateLeft(1,position%8);
            }
            tempbytes[tempbytes.length-1-opbytepos] = (char) tempbyte;
            return (new String(tempbytes));
        }
        /**
         * Inverts the low eight bits of the first (length-1)/8+1 chars, then masks char 0, the
         * newest group, down to its length%8 used bits. Example: 10 rallies use two chars; both
         * are inverted, and char 0 is masked with 3 so only bits 8 and 9 remain.
         */
        String invString (String inputString, int length) {
            char [] tempbytes = inputString.toCharArray();
            for (int i = 0; i <= (length-1)/8; i++) {
                int tempbyte = tempbytes[i];
                tempbyte = (~tempbyte)&255;
                tempbytes[i] = (char) tempbyte;
            }
            if (length%8!=0) {
                tempbytes[0]&= (int) (Math.pow(2.0,length%8)-1.0);
            }
            return (new String(tempbytes));
        }
        /**
         * Logs each char's binary form back to back; Integer.toBinaryString drops leading zeros,
         * so a group can show fewer than eight digits.
         */
        void printStrBin(String inputString) {
            char [] tempbytes = inputString.toCharArray();
            String temp="";
            for (int i = 0; i <tempbytes.length; i++) {
                int tempbyte = tempbytes[i];
                temp += Integer.toBinaryString(tempbyte);
            }
            Log.d("AUDebugPrint",temp);
        }
        /*** Protocol tools & string/binary manipulation stuff (end) ********************************/
    }
}
