/*
 * Shows one community feed post in detail. onCreateView reads a Feed parcelable from the
 * arguments, fills the header views from it, and hands the feed to a presenter, which calls back
 * through the view interface to toggle a progress bar, append comments and redraw after a like. A
 * click on the like count changes the vote locally before the presenter posts it. Clicks on the
 * comment count or a comment row open a PostQuestionFragment dialog, and the report link opens a
 * dialog whose submit queues a Volley POST. initViews must run before updateViews, because every
 * view field starts null.
 */
package com.torbedex.community.activity.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbedex.activity.R;
import com.torbedex.community.activity.adapter.CommentAdapter;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.model.FilePojo;
import com.torbedex.community.activity.presenter.FeedDetailFragmentPresenter;
import com.torbedex.community.activity.utils.CommunityUtil;
import com.torbedex.community.activity.utils.DownloadImageAsync;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.plumillonforge.android.chipview.ChipView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves as the presenter's view, and receives the item callbacks from the CommentAdapter rows
 * that updateRecylerView builds.
 */
public class FeedDetailFragment extends BaseFragment implements FeedDetailFragmentPresenter.FeedDetailView, CommentAdapter.itemClickListner {
    /**
     * Taken from the "feed_fata" argument and may be null; when it is, the header stays unfilled
     * and clicks on the like or comment count do nothing.
     */
    Feed feed;
    FeedDetailFragmentPresenter feedDetailFragmentPresenter;
    /**
     * Backing list for the comment adapter; presenter results are only ever appended to it, so
     * repeated updateRecylerView calls make it grow.
     */
    List<Feed> data;
    TextView feed_last_updated_time, page_title_tv, feed_title_tv, feed_description_tv, feed_people_description_tv,
            feed_comment_count, feed_like_count, feed_bookmark_tv, feed_share_tv, write_answer_tv, report_issue_tv;
    ChipView chipsInput;
    RecyclerView recyclerView;
    ImageView feed_image_view;
    ProgressBar pregress_bar_fd;

    public FeedDetailFragment() {
        // Creates the list before any presenter callback can reach updateRecylerView or
        // askQuestionClick.
        if (data == null) {
            data = new ArrayList<>();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_detail, container, false);
        // Binds the view fields first, since updateViews below writes to them.
        initViews(view);
        feed = getArguments() != null ? (Feed) getArguments().getParcelable("feed_fata") : null;
        // The presenter gets the feed even when it is null.
        feedDetailFragmentPresenter = new FeedDetailFragmentPresenter(this, getActivity(), feed);

        if (feed != null) {
            updateViews(feed);
        }
        view.findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToHomeFragment();
            }
        });
        return view;
    }

    private void updateViews(Feed feed) {
        if (feed != null) {
            page_title_tv.setText("" + feed.getSubject());
            write_answer_tv.setText("");
            // Converts the server's UTC timestamp into the device's time zone, or shows the raw
            // string if it won't parse.
            feed_last_updated_time.setText(getFormattedDate(feed.getLastUpdateTime()));

            feed_title_tv.setText("" + feed.getSubject());
            // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                feed_description_tv.setText(Html.fromHtml("" + feed.getMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                feed_description_tv.setText(Html.fromHtml("" + feed.getMessage()));
            }

            // A JPEG attachment is shown and downloaded, a PDF is only logged, and no attachment
            // hides the image; any other content type leaves the visibility as the layout set it.
            final FilePojo patientFileVO = feed.getPatientFileVO();
            if (patientFileVO != null) {
                    if (patientFileVO.getContentType().contains("image/jpeg")) {
                        Log.e("vvr", "vvr");
                        feed_image_view.setVisibility(View.VISIBLE);

                        // The download address carries the attachment's file id and the currently
                        // selected patient id from AppUtil.
                        new DownloadImageAsync(feed_image_view).execute("https://www.health-service.example/webservices/getAttachment?id=" + patientFileVO.getFileId() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(feed_image_view.getContext()), patientFileVO.getFileId() + ".jpg&moduleType=0");
                    } else if (patientFileVO.getContentType().contains("application/pdf")) {
                        Log.e("vdr", "vdr");
                    }
            } else {
                Log.e("vmk", "vmk");
                feed_image_view.setVisibility(View.GONE);
            }

            feed_people_description_tv.setText(getString(R.string.asked_by) + " " + feed.getAuthorDisplayName());

            chipsInput.setChipList(CommunityUtil.getListOfChips(feed.getTags()));
            // Zero or negative counts show as empty text rather than "0"; the like count below
            // follows the same rule.
            if (feed.getAnswerCount() > 0) {
                feed_comment_count.setText("" + feed.getAnswerCount());
            } else {
                feed_comment_count.setText("");
            }

            if (feed.getVotes() > 0) {
                feed_like_count.setText("" + feed.getVotes());
            } else {
                feed_like_count.setText("");
            }

            // The thumbs-up icon shows whether the current user has voted, so it changes with each
            // like toggle once the presenter triggers a redraw.
            if (feed.getVoted()) {
                feed_like_count.setCompoundDrawablesWithIntrinsicBounds(feed_like_count.getContext().getResources().getDrawable(R.drawable.ic_thumbsup_selected), null, null, null);
            } else {
                feed_like_count.setCompoundDrawablesWithIntrinsicBounds(feed_like_count.getContext().getResources().getDrawable(R.drawable.thumbsup), null, null, null);
            }
            // Each updateViews call replaces this listener, so the report dialog always uses the
            // feed field as it is when clicked.
            report_issue_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a new dialog on every click, so no text or spinner choice carries
                    // over from an earlier report.
                    final Dialog dialogpopup = new Dialog(getActivity());
                    dialogpopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogpopup.setContentView(R.layout.dialog_report_abuse);
                    dialogpopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    final Spinner spinner_subject = dialogpopup.findViewById(R.id.spinner_subject);
                    final EditText edit_message = dialogpopup.findViewById(R.id.edit_message);
                    Button button = dialogpopup.findViewById(R.id.tv_accept_button);
                    Button button1 = dialogpopup.findViewById(R.id.tv_cancel_button);
                    ArrayList<String> spinnerArray = new ArrayList<String>();
                    spinnerArray.add("Inappropriate Language");
                    spinnerArray.add("Foul Language");
                    spinnerArray.add("Hateful Content");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, spinnerArray);
                    spinner_subject.setAdapter(adapter);

                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Boolean isValidate = true;
                            final ArrayList<EditText> editTexts = new ArrayList<>();
                            // The only check is that the message is not blank after trimming; the
                            // subject always has a value because the spinner starts on its first
                            // entry.
                            if (edit_message.getText().toString().trim().length() == 0) {
                                edit_message.setError("Please enter message here");
                                editTexts.add(edit_message);
                                isValidate = false;
                            }
                            if (isValidate) {
                                // When offline, the user gets a toast and the dialog stays open so
                                // the report can be sent again.
                                if (AppUtil.isOnline(getActivity())) {
                                    AppVolley.getRequestQueue().add(saveReportAbuse(edit_message.getText().toString().trim(), spinner_subject.getSelectedItem().toString().trim(),feed.getId(), dialogpopup));
                                } else {
                                    AppUtil.showToast(getActivity(), getString(R.string.network_error));
                                }
                            }
                        }
                    });
                    button1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogpopup.dismiss();
                        }
                    });
                    dialogpopup.show();
                }
            });
        }
    }

    /**
     * Builds the report request but does not queue it; the caller adds it to the shared Volley
     * queue. Only a successful response closes the dialog, and an error is only logged, which
     * leaves the dialog open.
     */
    private StringRequest saveReportAbuse(final String message, final String subject, final long feed_id, final Dialog dialogpopup) {
        Log.d("URL", " - " + "https://www.health-service.example/post/reportAbuse");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.health-service.example/post/reportAbuse", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("reportAbuse response - ", " -" + response);
                if (response != null) {
                    dialogpopup.dismiss();
                    AppUtil.showToast(getActivity(), "Report Submitted");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("onErrorResponse", "" + error.getMessage());
            }
        }) {
            // Volley sends these values form-encoded in the POST body: the trimmed message, the
            // spinner subject and the feed id as a decimal string.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("message", message);
                params.put("subject", subject);
                params.put("id", String.valueOf(feed_id));
                Log.e("DATA:::", "PARAMS:::" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's own headers, via AppUtil, to Volley's default header map.
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        // Timeout of 20 s with one retry; a backoff multiplier of 1.0 adds the current timeout to
        // itself, so the retry waits up to 40 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        return postRequest;
    }

    // Converts a UTC timestamp to local time; returns the input unchanged if it can't be parsed
    private String getFormattedDate(String passedDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Output is day, short English month, year and a 12-hour clock with AM/PM, in the device's
        // default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getDefault());
        String reportDate = passedDate;
        try {
            Date date = formatter.parse(passedDate);
            reportDate = sdf.format(date);
        } catch (ParseException e) {
            Log.d("exception=", e.getMessage());
            e.printStackTrace();
        }
        return reportDate;
    }

    private void initViews(View view) {
        report_issue_tv = view.findViewById(R.id.report_issue_tv);
        page_title_tv = view.findViewById(R.id.page_title_tv);
        write_answer_tv = view.findViewById(R.id.write_answer_tv);
        feed_last_updated_time = view.findViewById(R.id.feed_last_updated_time);
        feed_title_tv = view.findViewById(R.id.feed_title_tv);
        feed_description_tv = view.findViewById(R.id.feed_description_tv);
        feed_image_view = view.findViewById(R.id.feed_image_view);

        feed_people_description_tv = view.findViewById(R.id.feed_people_description_tv);
        feed_comment_count = view.findViewById(R.id.feed_comment_count);
        feed_like_count = view.findViewById(R.id.feed_like_count);
        feed_bookmark_tv = view.findViewById(R.id.feed_bookmark_tv);
        // INVISIBLE hides the bookmark but keeps its space in the layout, unlike GONE.
        feed_bookmark_tv.setVisibility(View.INVISIBLE);
        feed_share_tv = view.findViewById(R.id.feed_share_tv);

        AppUtil.setVectorForPreLollipop(feed_share_tv, R.drawable.ic_share, view.getContext(), 0);
        chipsInput = (ChipView) view.findViewById(R.id.chipview);
        recyclerView = view.findViewById(R.id.comment_recyclerView);
        // A RecyclerView shows nothing without a layout manager, so one is set here before any
        // adapter arrives from the presenter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        pregress_bar_fd = view.findViewById(R.id.pregress_bar_fd);

        feed_share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClick();
            }
        });
        feed_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentClick();
            }
        });
        feed_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClick();
            }
        });

    }

    /**
     * Updates the count and flag locally, then posts. For example, voted with 3 votes gives 2 and
     * not voted; not voted with 0 votes gives 1 and voted. A decrement never goes below 0. The
     * header is redrawn only when the presenter calls updateLikeView.
     */
    private void onLikeClick() {
        if (feed == null) {
            return;
        }
        if (feed.getVoted()) {
            feed.setVotes(feed.getVotes() > 0 ? feed.getVotes() - 1 : 0);
        } else {
            feed.setVotes(feed.getVotes() > 0 ? feed.getVotes() + 1 : 1);
        }
        // The flag flips after the count changes, so the branch above reads the vote state as it
        // was before the click.
        feed.setVoted(!feed.getVoted());
        feedDetailFragmentPresenter.postLikeForFeed(feed);
    }

    private void commentClick() {
        if (feed != null) {
            feed.setAnswerCount(feed.getAnswerCount());
            // Opens the post dialog in comment mode for the whole feed.
            loadPostFragment(true, feed);
        }
    }

    /**
     * Shares a fixed plain-text recommendation through the system chooser; any exception is caught
     * and ignored, so a failure shows nothing.
     */
    private void shareClick() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "G1");
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=the.package.id \n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            getActivity().startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Pops the activity's back stack; if the stack is empty, the fragment stays and a toast is
     * shown instead.
     */
    private void goBackToHomeFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Toast.makeText(getContext(), getString(R.string.toast_no_back), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateRecylerView(List<Feed> list) {
        // A null list is ignored. Otherwise a new adapter is built over the whole accumulated
        // list, which scrolls the view back to the top.
        if (list != null) {
            data.addAll(list);
            recyclerView.setAdapter(new CommentAdapter(getActivity(), data, false, this));
        }
    }

    @Override
    public void showProgressBar() {
        pregress_bar_fd.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {

        pregress_bar_fd.setVisibility(View.GONE);
    }

    /**
     * Redraws the header from the feed the presenter passes back, which may differ from the feed
     * field; this also registers the report listener again.
     */
    @Override
    public void updateLikeView(Feed data) {

        updateViews(data);
    }


    @Override
    public void askQuestionClick(int position) {
        // The position indexes the accumulated data list, so it must come from the current
        // adapter; an index out of range throws.
        Feed feed = data.get(position);
        if (feed != null) {
            loadPostFragment(true, feed);
        }
    }

    /**
     * The flag is stored as "is_post_comment" beside the feed, and the dialog is shown through a
     * new transaction on the activity's fragment manager under the "Post_question" tag.
     */
    private void loadPostFragment(boolean b, Feed feed) {
        PostQuestionFragment dialog = new PostQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("feed_fata", feed);
        args.putBoolean("is_post_comment", b);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "Post_question");
    }


    /**
     * Result clicks from comment rows are ignored here.
     */
    @Override
    public void onClickResult(int position) {

    }
}
