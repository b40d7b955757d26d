/*
 * Static helpers for the community screens. They turn tag strings into chips, load patients from
 * the database in sorted order, and keep a bookmarked feed list in the default shared preferences
 * as Gson JSON under "feed_book_marks". createBookMarkList reads that stored list through
 * getBookMarks and returns a toggled copy, which the caller then saves with
 * BookMarkFeedListInPref.
 */
package com.torbedex.community.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.model.FeedTag;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.SortPatientUserVO;
import com.plumillonforge.android.chipview.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommunityUtil {

    /**
     * Wraps each string in a FeedTag in the same order. The + "" turns a null element into the
     * text "null" instead of passing null on.
     */
    public static List<Chip> getListOfChips(List<String> feedTagList) {
        List<Chip> chipList = new ArrayList<>();
        for (int i = 0; i < feedTagList.size(); i++) {
            Chip chip = new FeedTag(feedTagList.get(i) + "");
            chipList.add(chip);
        }
        return chipList;
    }

    /**
     * A null list returns early and leaves the stored JSON as it was, while an empty list is saved
     * as "[]". commit writes synchronously before the method returns.
     */
    public static void BookMarkFeedListInPref(Context context, List<Feed> feeds) {
        if (feeds == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(feeds);
        editor.putString("feed_book_marks", json);


        editor.commit();
    }

    /**
     * Returns null when there is no context or nothing has been saved. Otherwise it returns a
     * fixed-size list backed by the decoded array, so callers must copy it before they add or
     * remove.
     */
    public static List<Feed> getBookMarks(Context context) {
        if (context == null || PreferenceManager.getDefaultSharedPreferences(context) == null) {
            return null;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("feed_book_marks", "");
        if (json.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();

        Feed[] favoriteItems = gson.fromJson(json, Feed[].class);

        return Arrays.asList(favoriteItems);
    }

    /**
     * If getAllUser throws, the empty list is returned. If the sort throws, the list is returned
     * unsorted; either failure is only printed.
     */
    public static List<PatientUserVO> getAllPatients(Context context) {
        DatabaseHandler db = DatabaseHandler.dbInit(context);
        List<PatientUserVO> mPatientsVOs = new ArrayList<>();
        try {
            mPatientsVOs = db.getAllUser();
            Collections.sort(mPatientsVOs, new SortPatientUserVO());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPatientsVOs;
    }

    /**
     * Returns a new mutable list and does not save it; the caller persists it with
     * BookMarkFeedListInPref.
     */
    public static List<Feed> createBookMarkList(Context context, Feed feed) {

        List<Feed> feeds = getBookMarks(context);

        List<Feed> bookMarkFeeds = new ArrayList<>();
        if (feeds != null && feeds.size() > 0) {
            bookMarkFeeds.addAll(feeds);
        }
        // Toggle: an already bookmarked feed with the same subject is removed, otherwise the feed is added
        for (int i = 0; i < bookMarkFeeds.size(); i++) {
            if (bookMarkFeeds.get(i).getSubject().equals(feed.getSubject())) {
                bookMarkFeeds.remove(i);
                return bookMarkFeeds;
            }
        }

        bookMarkFeeds.add(feed);
        return bookMarkFeeds;

    }


}
