/*
 * Holds a question's text, its list of options and a sequence number, plus answer text and answer
 * ids that are set separately after construction; the no-argument constructor leaves all of these
 * null or zero.
 */
package com.meldera.model;

import java.util.ArrayList;

public class QuestionsVO {
    private String questions,answare;
    private String answareIds;
    /**
     * The constructor keeps the caller's list reference, so option changes made through it or
     * through getListOptions are shared with this object.
     */
    private ArrayList<OptionsVO> listOptions;
    private int seqQue;

    public String getAnswareIds() {
        return answareIds;
    }

    public void setAnswareIds(String answareIds) {
        this.answareIds = answareIds;
    }

    public QuestionsVO() {
    }

    public QuestionsVO(String questions, ArrayList<OptionsVO> listOptions, int seqQue) {
        this.questions = questions;
        this.listOptions = listOptions;
        this.seqQue = seqQue;
    }

    public int getSeqQue() {
        return seqQue;
    }

    public String getQuestions() {
        return questions;
    }

    public String getAnsware() {
        return answare;
    }

    public void setAnsware(String answare) {
        this.answare = answare;
    }

    public ArrayList<OptionsVO> getListOptions() {
        return listOptions;
    }
}
