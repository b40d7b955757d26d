package com.torbedex.community.activity.presenter;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbedex.activity.R;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Turns a spoken search into the parameters of a feed search: the top result of the recognizer,
 * translated to English first when it was spoken in another language.
 */
public class CommunityFragmentPresenter {

    private static final String TAG = "CommunityFragmentPresenter";

    public interface SearchView {
        void onSearchResults(HashMap<String, String> queryResult);

        void showProgressBar();

        void hideProgressBar();
    }

    private Context context;
    private SearchView searchView;

    public CommunityFragmentPresenter(Context context, SearchView searchView) {
        this.context = context;
        this.searchView = searchView;
    }

    /**
     * The app language code saved by the language popup, such as "hi", as a Locale.
     */
    public Locale getAppLanguage(String lang) {
        return new Locale(lang);
    }

    /**
     * fromLanguage is the recognizer's code, such as "hi-IN"; only its language part goes to the
     * translation. English results are searched as they are.
     */
    public void convertAnyLanguageToEnglish(ArrayList<String> results, final String toLanguage, String fromLanguage) {
        if (results == null || results.isEmpty()) {
            return;
        }
        final String text = results.get(0);
        final String source = fromLanguage.split("-")[0];
        if (source.equalsIgnoreCase(toLanguage)) {
            searchView.onSearchResults(getSearchParams(text, text, source));
            return;
        }
        String url = Uri.parse("https://translation.googleapis.com/language/translate/v2").buildUpon()
                .appendQueryParameter("key", context.getString(R.string.server_api_key))
                .appendQueryParameter("q", text)
                .appendQueryParameter("source", source)
                .appendQueryParameter("target", toLanguage)
                .appendQueryParameter("format", "text")
                .build().toString();
        searchView.showProgressBar();
        AppVolley.getRequestQueue().add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                searchView.hideProgressBar();
                String translated = text;
                try {
                    translated = new JSONObject(response).getJSONObject("data").getJSONArray("translations")
                            .getJSONObject(0).getString("translatedText");
                } catch (Exception e) {
                    Log.e(TAG, "Translation not read: " + e.getMessage());
                }
                searchView.onSearchResults(getSearchParams(translated, text, source));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Searched untranslated
                searchView.hideProgressBar();
                searchView.onSearchResults(getSearchParams(text, text, source));
            }
        }));
    }

    private HashMap<String, String> getSearchParams(String searchText, String originalText, String language) {
        HashMap<String, String> params = new HashMap<>();
        params.put("searchText", searchText);
        params.put("originalText", originalText);
        params.put("language", language);
        return params;
    }
}
