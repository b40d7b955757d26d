package com.torbedex.VO;

import java.io.Serializable;

public class DailyChallengeLog implements Serializable {

    private DailyChallenge dailyChallenge;
    private long id;
    private int status;

    public DailyChallenge getDailyChallenge() {
        return dailyChallenge;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public static class DailyChallenge implements Serializable {

        private Challenge challenge;
        private Group group;

        public Challenge getChallenge() {
            return challenge;
        }

        public Group getGroup() {
            return group;
        }
    }

    public static class Group implements Serializable {

        private long id;

        public long getId() {
            return id;
        }
    }
}
