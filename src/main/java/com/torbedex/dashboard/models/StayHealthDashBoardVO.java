/*
 * Holds one dashboard tile: a drawable resource id, a title, a flag for whether a badge is shown,
 * and a sequence id. Values come from the constructor; the fields are package-private, so classes
 * in this package can still change them.
 */
package com.torbedex.dashboard.models;

public class StayHealthDashBoardVO {

    int drawable;
    String title;
    boolean badgeDisplay;
    int sequenceId;

    public  StayHealthDashBoardVO(int drawable,String title,boolean badgeDisplay,int sequenceId){
        this.drawable = drawable;
        this.title = title;
        this.badgeDisplay = badgeDisplay;
        this.sequenceId = sequenceId;
    }
    public  int getSequenceId(){
        return sequenceId;
    }
    public  int getDrawable(){
        return drawable;
    }

    public  String getTitle(){
        return  title;
    }

    public  boolean isBadgeDisplay(){
        return  badgeDisplay;
    }

}
