package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class FeedbackListResponseVo implements Serializable {

    private List<FeedbackVOItem> feedbackList;

    public List<FeedbackVOItem> getFeedbackList() {
        return feedbackList;
    }
}
