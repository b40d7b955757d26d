/*
 * Holds one feed post parsed from JSON by Gson, with each field bound to its JSON key through
 * @SerializedName, and lets the post travel between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel form a pair: writeToParcel writes the parcelled fields one value
 * at a time in a fixed order, and the constructor reads them back in exactly that order, so the
 * two lists must always be edited together. CREATOR is how the framework rebuilds an instance from
 * a parcel. Among the fields, only the answer count, vote flag, vote count and selection flag have
 * setters.
 */
package com.torbedex.community.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Feed implements Parcelable {
    @Expose
    @SerializedName("learnMore")
    private String learnMore;
    @Expose
    @SerializedName("sponsorType")
    private int sponsorType;

    public String getLearnMore() {
        return learnMore;
    }

    public int getSponsorType() {
        return sponsorType;
    }

    @Expose
    @SerializedName("abuse")
    private long abuse;
    @Expose
    @SerializedName("akcs")
    private long akcs;
    @Expose
    @SerializedName("answerCount")
    private long answerCount;
    @Expose
    @SerializedName("authorAge")
    private long authorAge;
    @Expose
    @SerializedName("authorDisplayName")
    private String authorDisplayName;
    @Expose
    @SerializedName("authorGender")
    private long authorGender;
    @Expose
    @SerializedName("authorId")
    private long authorId;
    /**
     * A Boolean wrapper rather than a primitive, so a missing JSON key leaves null, which differs
     * from false; writeValue and readValue carry that null through a parcel unchanged.
     */
    @Expose
    @SerializedName("awarded")
    private Boolean awarded;
    @Expose
    @SerializedName("brilliant")
    private Boolean brilliant;
    @Expose
    @SerializedName("brilliants")
    private long brilliants;
    @Expose
    @SerializedName("class")
    private String _class;
    @Expose
    @SerializedName("contextual")
    private Boolean contextual;
    @Expose
    @SerializedName("createdById")
    private long createdById;
    @Expose
    @SerializedName("creationTime")
    private String creationTime;
    @Expose
    @SerializedName("deleteStatus")
    private long deleteStatus;
    @Expose
    @SerializedName("editable")
    private String editable;
    @Expose
    @SerializedName("fileIdsCsv")
    private String fileIdsCsv;
    @Expose
    @SerializedName("forumId")
    private long forumId;
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("language")
    private String language;
    @Expose
    @SerializedName("lastUpdateTime")
    private String lastUpdateTime;
    @Expose
    @SerializedName("lastUpdatedById")
    private long lastUpdatedById;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("messageInEng")
    private String messageInEng;
    @Expose
    @SerializedName("parentId")
    private long parentId;
    @Expose
    @SerializedName("patientId")
    private long patientId;
    @Expose
    @SerializedName("patientRegId")
    private String patientRegId;
    @Expose
    @SerializedName("postedAs")
    private String postedAs;
    @Expose
    @SerializedName("publicEducation")
    private Boolean publicEducation;
    @Expose
    @SerializedName("publicEducations")
    private long publicEducations;
    @Expose
    @SerializedName("relevantAnswer")
    private Boolean relevantAnswer;
    @Expose
    @SerializedName("status")
    private long status;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("subjectInEng")
    private String subjectInEng;
    /**
     * Stays null when the JSON has no "tags" key, so callers of getTags must handle null on
     * objects that came straight from Gson.
     */
    @Expose
    @SerializedName("tags")
    private List<String> tags = null;
    @Expose
    @SerializedName("type")
    private long type;
    @Expose
    @SerializedName("views")
    private long views;
    /**
     * A primitive, so it is false when the key is absent, unlike the Boolean wrapper fields above.
     */
    @Expose
    @SerializedName("voted")
    private boolean voted;
    @Expose
    @SerializedName("votes")
    private long votes;
    @Expose
    @SerializedName("authorSpecialities")
    private String authorSpecialities;
    /**
     * The JSON key is "fileAttachmentVO", not the field name; the nested object is parsed into
     * FilePojo and is parcelled through FilePojo's own writeToParcel and CREATOR.
     */
    @Expose
    @SerializedName("fileAttachmentVO")
    private FilePojo patientFileVO;
    @Expose
    @SerializedName("isSelected")
    private boolean isSelected;

    /**
     * Lets Gson and other callers create an empty instance whose fields are then filled in.
     */
    public Feed() {
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Each readValue returns a boxed object that is cast and, for primitive fields, unboxed. The
     * cast must match the type that writeToParcel boxed: if answerCount became an int, the write
     * would produce an Integer and the cast to Long here would throw ClassCastException.
     */
    protected Feed(Parcel in) {
        abuse = (Long) in.readValue(long.class.getClassLoader());
        akcs = (Long) in.readValue(long.class.getClassLoader());
        answerCount = (Long) in.readValue(long.class.getClassLoader());
        authorAge = (Long) in.readValue(long.class.getClassLoader());
        authorDisplayName = (String) in.readValue(String.class.getClassLoader());
        authorGender = (Long) in.readValue(long.class.getClassLoader());
        authorId = (Long) in.readValue(long.class.getClassLoader());
        // Casting null to Boolean is allowed, so a null written for awarded, brilliant,
        // contextual, publicEducation or relevantAnswer comes back as null.
        awarded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        brilliant = (Boolean) in.readValue(Boolean.class.getClassLoader());
        brilliants = (Long) in.readValue(long.class.getClassLoader());
        _class = (String) in.readValue(String.class.getClassLoader());
        contextual = (Boolean) in.readValue(Boolean.class.getClassLoader());
        createdById = (Long) in.readValue(long.class.getClassLoader());
        creationTime = (String) in.readValue(String.class.getClassLoader());
        deleteStatus = (Long) in.readValue(long.class.getClassLoader());
        editable = (String) in.readValue(String.class.getClassLoader());
        fileIdsCsv = (String) in.readValue(String.class.getClassLoader());
        forumId = (Long) in.readValue(long.class.getClassLoader());
        id = (Long) in.readValue(long.class.getClassLoader());
        language = (String) in.readValue(String.class.getClassLoader());
        lastUpdateTime = (String) in.readValue(String.class.getClassLoader());
        lastUpdatedById = (Long) in.readValue(long.class.getClassLoader());
        message = (String) in.readValue(String.class.getClassLoader());
        messageInEng = (String) in.readValue(String.class.getClassLoader());
        parentId = (Long) in.readValue(long.class.getClassLoader());
        // This read sits between parentId and patientId because the write happens at that point,
        // even though the field is declared elsewhere; the parcel order, not the declaration
        // order, is what counts.
        patientFileVO = (FilePojo) in.readValue(FilePojo.class.getClassLoader());
        patientId = (Long) in.readValue(long.class.getClassLoader());
        patientRegId = (String) in.readValue(String.class.getClassLoader());
        postedAs = (String) in.readValue(String.class.getClassLoader());
        publicEducation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        publicEducations = (Long) in.readValue(long.class.getClassLoader());
        relevantAnswer = (Boolean) in.readValue(Boolean.class.getClassLoader());
        status = (Long) in.readValue(long.class.getClassLoader());
        subject = (String) in.readValue(String.class.getClassLoader());
        subjectInEng = (String) in.readValue(String.class.getClassLoader());
        // readList adds into an existing list, so one is needed first
        tags = new ArrayList<>();
        // If tags was null when written, writeList records a null marker and readList adds
        // nothing, so the rebuilt object has an empty list instead of null.
        in.readList(tags, Object.class.getClassLoader());
        type = (Long) in.readValue(long.class.getClassLoader());
        views = (Long) in.readValue(long.class.getClassLoader());
        // voted and isSelected are primitives, so writeValue never stores null for them and
        // unboxing the cast result cannot fail.
        voted = (Boolean) in.readValue(boolean.class.getClassLoader());
        votes = (Long) in.readValue(long.class.getClassLoader());
        isSelected = (Boolean) in.readValue(boolean.class.getClassLoader());
    }

    public long getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(long answerCount) {
        this.answerCount = answerCount;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public long getId() {
        return id;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getMessage() {
        return message;
    }

    public FilePojo getPatientFileVO() {
        return patientFileVO;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean getVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public long getVotes() {
        return votes;
    }

    public void setVotes(long votes) {
        this.votes = votes;
    }

    public String getAuthorSpecialities() {
        return authorSpecialities;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before each value, which lets readValue rebuild a boxed
        // Long, Boolean, String or Parcelable without being told the type.
        dest.writeValue(abuse);
        dest.writeValue(akcs);
        dest.writeValue(answerCount);
        dest.writeValue(authorAge);
        dest.writeValue(authorDisplayName);
        dest.writeValue(authorGender);
        dest.writeValue(authorId);
        dest.writeValue(awarded);
        dest.writeValue(brilliant);
        dest.writeValue(brilliants);
        dest.writeValue(_class);
        dest.writeValue(contextual);
        dest.writeValue(createdById);
        dest.writeValue(creationTime);
        dest.writeValue(deleteStatus);
        dest.writeValue(editable);
        dest.writeValue(fileIdsCsv);
        dest.writeValue(forumId);
        dest.writeValue(id);
        dest.writeValue(language);
        dest.writeValue(lastUpdateTime);
        dest.writeValue(lastUpdatedById);
        dest.writeValue(message);
        dest.writeValue(messageInEng);
        dest.writeValue(parentId);
        dest.writeValue(patientFileVO);
        dest.writeValue(patientId);
        dest.writeValue(patientRegId);
        dest.writeValue(postedAs);
        dest.writeValue(publicEducation);
        dest.writeValue(publicEducations);
        dest.writeValue(relevantAnswer);
        dest.writeValue(status);
        dest.writeValue(subject);
        dest.writeValue(subjectInEng);
        // The list is written with writeList so the reader can use readList into a fresh
        // ArrayList.
        dest.writeList(tags);
        dest.writeValue(type);
        dest.writeValue(views);
        dest.writeValue(voted);
        dest.writeValue(votes);
        dest.writeValue(isSelected);
    }

    /**
     * The framework looks up this public static final field by the name CREATOR, so it must keep
     * that name and signature.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            // Returns an array of nulls, which the framework fills when it unparcels an array of
            // feeds.
            return new Feed[size];
        }
    };

}
