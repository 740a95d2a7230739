/*
 * Holds a flattened copy of a match: games as a progress string, a rally count, the first server
 * and epoch-millisecond times; teams as lists of players; plus the umpire. It converts both ways
 * with Badminton.Match and Badminton.Game. Match(Badminton.Match) builds it, taking the umpire
 * from the user signed in through HomeActivity. toMatch rebuilds a Badminton.Match and works out
 * the match winner again from the games' winners rather than storing it. Each nested type copies
 * field by field in both directions.
 */
package com.gallenix.oo.autoumpire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BadmintonMin {
    private static final String TAG = "AUDebug BadMin";

    public static class Match {
        public List<Game> games;
        public List<Team> teams;
        public boolean bConcluded;
        public Umpire umpire;

        Match() {
            games = new ArrayList<Game>();
            bConcluded = false;
            teams = new ArrayList<Team>();
            umpire = new Umpire();
        }

        Match(Badminton.Match inMatch) {
            games = new ArrayList<Game>();
            // Only the fact that the match ended is kept; which team won is not stored and toMatch
            // derives it again.
            bConcluded = inMatch.teamwon > 0;
            for (int i = 0; i < inMatch.games.size(); i++) {
                games.add(new Game(inMatch.games.get(i)));
            }
            teams = new ArrayList<Team>();
            // A team gets both players when both nicknames are non-empty; otherwise it gets only
            // the player who has a nickname. If neither has one, no team is added and teams ends
            // up with fewer than two entries.
            if (inMatch.userT1P1.strNickname.length() >= 1 && inMatch.userT1P2.strNickname.length() >= 1) {
                teams.add(new Team(inMatch.userT1P1, inMatch.userT1P2));
            } else if (inMatch.userT1P1.strNickname.length() >= 1) {
                teams.add(new Team(inMatch.userT1P1));
            } else if (inMatch.userT1P2.strNickname.length() >= 1) {
                teams.add(new Team(inMatch.userT1P2));
            }
            if (inMatch.userT2P1.strNickname.length() >= 1 && inMatch.userT2P2.strNickname.length() >= 1) {
                teams.add(new Team(inMatch.userT2P1, inMatch.userT2P2));
            } else if (inMatch.userT2P1.strNickname.length() >= 1) {
                teams.add(new Team(inMatch.userT2P1));
            } else if (inMatch.userT2P2.strNickname.length() >= 1) {
                teams.add(new Team(inMatch.userT2P2));
            }

            // Generate Umpire info; with no one signed in the umpire stays empty
            umpire = new Umpire();
            if (HomeActivity.mAuth.getCurrentUser() != null) {
                umpire.strFacebookID = HomeActivity.FacebookToken.getUserId();
                umpire.strID = HomeActivity.mAuth.getCurrentUser().getUid();
                umpire.strNickname = HomeActivity.mAuth.getCurrentUser().getDisplayName();

            }

        }

        /**
         * Rebuilds every game through Game.toGame and counts team 2's wins from each rebuilt
         * game's winner. It then sets teamwon and the four player slots from teams and players by
         * index.
         */
        public Badminton.Match toMatch() {
            Badminton.Match outMatch = new Badminton.Match();
            Badminton.Game tempGame;
            int t2gameswon = 0;

            for (int i = 0; i < games.size(); i++) {
                tempGame = games.get(i).toGame();

                outMatch.games.add(tempGame);
                if (tempGame.winner == 2) {
                    t2gameswon = t2gameswon + 1;
                }
            }

            //calculate winner
            if (bConcluded) {
                // Team 2 wins only with more than half the games, otherwise team 1. Three games
                // with two won by team 2 gives 4 > 3, so team 2 wins; one win out of two gives 2 >
                // 2, false, so a tie goes to team 1.
                if (t2gameswon * 2 > games.size()) {
                    outMatch.teamwon = 2;
                } else {
                    outMatch.teamwon = 1;
                }
            } else {
                outMatch.teamwon = 0;
            }

            User tempUser;
            // Each player slot reads a fixed team and player index and becomes null when that team
            // or player is absent, so a singles match leaves userT1P2 and userT2P2 null.
            if (teams.size() > 0 && teams.get(0).players.size() > 0) {
                tempUser = new User(teams.get(0).players.get(0).strNickname);
                tempUser.idGlobal = teams.get(0).players.get(0).strFacebookID;
                // An idGlobal shorter than three characters, such as the empty ID from Player(),
                // gets the umpire's Facebook ID as strCreator.
                if (tempUser.idGlobal.length() < 3) {
                    tempUser.strCreator = umpire.strFacebookID;
                }
                outMatch.userT1P1 = tempUser;
            } else {
                outMatch.userT1P1 = null;
            }
            if (teams.size() > 0 && teams.get(0).players.size() > 1) {
                tempUser = new User(teams.get(0).players.get(1).strNickname);
                tempUser.idGlobal = teams.get(0).players.get(1).strFacebookID;
                if (tempUser.idGlobal.length() < 3) {
                    tempUser.strCreator = umpire.strFacebookID;
                }
                outMatch.userT1P2 = tempUser;
            } else {
                outMatch.userT1P2 = null;
            }
            if (teams.size() > 1 && teams.get(1).players.size() > 0) {
                tempUser = new User(teams.get(1).players.get(0).strNickname);
                tempUser.idGlobal = teams.get(1).players.get(0).strFacebookID;
                if (tempUser.idGlobal.length() < 3) {
                    tempUser.strCreator = umpire.strFacebookID;
                }
                outMatch.userT2P1 = tempUser;
            } else {
                outMatch.userT2P1 = null;
            }
            if (teams.size() > 1 && teams.get(1).players.size() > 1) {
                tempUser = new User(teams.get(1).players.get(1).strNickname);
                tempUser.idGlobal = teams.get(1).players.get(1).strFacebookID;
                if (tempUser.idGlobal.length() < 3) {
                    tempUser.strCreator = umpire.strFacebookID;
                }
                outMatch.userT2P2 = tempUser;
            } else {
                outMatch.userT2P2 = null;
            }
            // Counts every stored game, including one not yet concluded.
            outMatch.intNoOfGamesPlayed = games.size();

            return outMatch;
        }
    }

    static class Team {
        public List<Player> players;

        Team() {
            players = new ArrayList<Player>();
        }

        Team(User inUser) {
            players = new ArrayList<Player>();
            players.add(new Player(inUser));
        }

        Team(User inplayer1, User inplayer2) {
            players = new ArrayList<Player>();
            players.add(new Player(inplayer1));
            players.add(new Player(inplayer2));
        }

        Team(Player inplayer1, Player inplayer2) {
            players = new ArrayList<Player>();
            players.add(inplayer1);
            players.add(inplayer2);
        }

        Team(Player inplayer) {
            players = new ArrayList<Player>();
            players.add(inplayer);
        }

        static class Player {
            public String strNickname;
            public String strFacebookID;
            public boolean bIsFemale;

            Player() {
                strNickname = "";
                strFacebookID = "";
                bIsFemale = false;
            }

            /**
             * idGlobal is copied into strFacebookID, and toMatch copies it back into idGlobal.
             */
            Player(User inUser) {
                strNickname = inUser.strNickname;
                strFacebookID = inUser.idGlobal;
                bIsFemale = inUser.boolIsFemale;
            }
        }
    }

    static class Game {
        public String strProgress;
        public int intRallies; // Number of rallies
        public boolean bT2StartServe;
        public boolean bConcluded;
        /**
         * Both times are epoch milliseconds. Game() leaves them 0, so toGame then produces Date(0)
         * for both.
         */
        public long dateEnd;
        public long dateStart;

        Game() {
            strProgress = "";
            intRallies = 0;
            bT2StartServe = false;
            bConcluded = false;
        }

        /**
         * The defaults are assigned first and then replaced from inGame. A game counts as
         * concluded whenever its winner is non-zero, whichever team won.
         */
        Game(Badminton.Game inGame) {
            strProgress = "";
            intRallies = 0;
            bT2StartServe = false;
            bConcluded = false;

            strProgress = inGame.strProgress;
            intRallies = inGame.rallies;
            dateEnd = inGame.endDate.getTime();
            dateStart = inGame.startDate.getTime();
            if (inGame.winner != 0) {
                bConcluded = true;
            }
            // Only firstServer 2 sets the flag, and toGame maps it back to 2 or 1. Any other
            // firstServer value comes back as 1.
            bT2StartServe = inGame.firstServer == 2;
        }

        /**
         * The game is rebuilt from its progress string and rally count, and endGame runs only for
         * concluded games; toMatch reads the winner from the game returned here.
         */
        public Badminton.Game toGame() {
            Badminton.Game outGame = new Badminton.Game(strProgress, intRallies);

            if (bConcluded) {
                outGame.endGame();
            }
            outGame.startDate = new Date(dateStart);
            outGame.endDate = new Date(dateEnd);
            if (bT2StartServe) {
                outGame.firstServer = 2;
            } else {
                outGame.firstServer = 1;
            }

            return outGame;
        }
    }

    static class Umpire {
        public String strNickname;
        public String strID;
        public String strFacebookID;

        Umpire() {
            strNickname = "";
            strID = "";
            strFacebookID = "";
        }

        /**
         * Unlike the no-argument constructor, strID is the only field not taken from the user; it
         * stays empty.
         */
        Umpire(User inUser) {
            strID = "";
            strNickname = inUser.strNickname;
            strFacebookID = inUser.idGlobal;
        }
    }
}
