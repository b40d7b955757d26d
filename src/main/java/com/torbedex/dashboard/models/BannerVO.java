/*
 * Holds one banner item: a drawable resource id, a title, a dec text and a sequence id. All four
 * are set once in the constructor and are only read through getters.
 */
package com.torbedex.dashboard.models;

public class BannerVO {
    private  int drawable;
    private String title;
    private String dec;
    private int seqId;
    public BannerVO(int drawable, String title, String dec, int seqId){
        this.drawable = drawable;
      this.title = title;
      this.dec = dec;
        this.seqId = seqId;
    }

    public String getTitle(){
        return title;
    };

    public String getDec(){
        return dec;
    }
    public int getSeqId(){
        return seqId;
    }
    public   int getDrawable(){
        return drawable;
    }

}
