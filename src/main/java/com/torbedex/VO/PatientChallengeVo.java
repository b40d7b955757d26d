/*
 * Holds one response about a patient's challenges: a status code and message, two lists of
 * DailyChallengeLog entries, and five group-level counts. Callers fill it through the setters and
 * read it back through the getters. Nothing is computed or checked inside, so every value is
 * exactly what was last set.
 */
package com.torbedex.VO;

import java.util.List;

public class PatientChallengeVo {
    
    /**
     * These fields are package-private with no initializer, so code and each group count read 0
     * until set, and the message and both lists read null.
     */
    int code;
    String responseMessage;
    /**
     * The getters hand back the stored list object itself, so changes a caller makes to a returned
     * list show up in this object.
     */
    List<DailyChallengeLog> patientChallenges;
    List<DailyChallengeLog> currentDayChallenges;
    /**
     * These are declared together on one line, but each is an independent int. No relation between
     * them is enforced; for example, the completed count is never checked against the total count.
     */
    int groupTotalChallengeCount, groupCompletedChallengeCount, groupPercentile, groupSubscribersCount, groupForumQuestionsCount;

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public List<DailyChallengeLog> getPatientChallenges() {
        return patientChallenges;
    }

    public void setPatientChallenges(List<DailyChallengeLog> patientChallenges) {
        this.patientChallenges = patientChallenges;
    }

    public List<DailyChallengeLog> getCurrentDayChallenges() {
        return currentDayChallenges;
    }

    public void setCurrentDayChallenges(List<DailyChallengeLog> currentDayChallenges) {
        this.currentDayChallenges = currentDayChallenges;
    }

    public int getGroupTotalChallengeCount() {
        return groupTotalChallengeCount;
    }

    public void setGroupTotalChallengeCount(int groupTotalChallengeCount) {
        this.groupTotalChallengeCount = groupTotalChallengeCount;
    }

    public int getGroupCompletedChallengeCount() {
        return groupCompletedChallengeCount;
    }

    public void setGroupCompletedChallengeCount(int groupCompletedChallengeCount) {
        this.groupCompletedChallengeCount = groupCompletedChallengeCount;
    }

    public int getGroupPercentile() {
        return groupPercentile;
    }

    public void setGroupPercentile(int groupPercentile) {
        this.groupPercentile = groupPercentile;
    }

    public int getGroupSubscribersCount() {
        return groupSubscribersCount;
    }

    public void setGroupSubscribersCount(int groupSubscribersCount) {
        this.groupSubscribersCount = groupSubscribersCount;
    }

    public int getGroupForumQuestionsCount() {
        return groupForumQuestionsCount;
    }

    public void setGroupForumQuestionsCount(int groupForumQuestionsCount) {
        this.groupForumQuestionsCount = groupForumQuestionsCount;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
