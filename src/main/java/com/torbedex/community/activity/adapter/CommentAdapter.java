/*
 * Binds a list of Feed entries into comment rows, in one of two modes fixed at construction by
 * isSearch. In search mode the date and like views are hidden, taps on the row, text, name and
 * picture go to the listener's onClickResult, and an ask-question block appears under the last row
 * only. In normal mode the date and like views are shown. A tap on the like view sends a network
 * request through onLikeClick, and on success the adapter rebinds every row. Timestamps are
 * reformatted by getFormattedDate before display.
 */
package com.torbedex.community.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbedex.activity.R;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.utils.ApiCallBack;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter
		extends RecyclerView.Adapter<CommentAdapter.MyViewHolder>
		implements ApiCallBack {

	Context context;
	itemClickListner itemClickListner;
	List<Feed> feedList;

	/**
	 * Set only in the constructor, so every holder of one adapter uses the same mode and never has
	 * to switch from one to the other.
	 */
	boolean isSearch=false;
	public CommentAdapter(Context context, List<Feed> feedList, boolean isSearch,itemClickListner itemClickListner) {
		this.context = context;
		this.feedList = feedList;
		this.isSearch=isSearch;
		this.itemClickListner=itemClickListner;
	}

	@NonNull
	@Override
	public CommentAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; attaching here as
		// well would add it to the parent twice.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
		return new CommentAdapter.MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final CommentAdapter.MyViewHolder holder, final int position) {
		// For a null entry the whole binding below is skipped, so the holder keeps whatever it
		// showed for its previous row.
		final Feed feed = feedList.get(position);

		if (feed != null) {
			holder.comment_user_name_tv.setText("" + feed.getAuthorDisplayName());

			// Names containing "Dr." get a green circle drawable. The else branch clears the
			// drawables, because a recycled holder may still carry the circle from an earlier row.
			if (feed.getAuthorDisplayName().contains("Dr."))
			{
				AppUtil.setVectorForPreLollipop(holder.comment_user_name_tv, R.drawable.ic_circle_green_24dp, context, 2);
				holder.comment_user_name_tv.setCompoundDrawablePadding(5);

			}
			else
			{
				holder.comment_user_name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			// Only a null speciality hides the view; an empty string still leaves it visible with
			// no text.
			if (feed.getAuthorSpecialities() != null) {
				holder.comment_user_speciality.setVisibility(View.VISIBLE);
				holder.comment_user_speciality.setText(feed.getAuthorSpecialities());
			} else {
				holder.comment_user_speciality.setVisibility(View.GONE);
			}

			// The like view shows the answer count, not a vote count; zero or less leaves only the
			// icon.
			if (feed.getAnswerCount() > 0) {
				holder.comment_likes_tv.setText("" + feed.getAnswerCount());
			} else {
				holder.comment_likes_tv.setText("");
			}
			// The output pattern gives the weekday, the month abbreviation and the year, with no
			// day of the month.
			holder.comment_date_tv.setText(getFormattedDate(feed.getLastUpdateTime()));

			// FROM_HTML_MODE_COMPACT exists from API 24; older versions use the one-argument form.
			// The "" + prefix makes a null message render as the text "null".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.comment_description_tv.setText(Html.fromHtml("" + feed.getMessage(),Html.FROM_HTML_MODE_COMPACT));
			} else {
				holder.comment_description_tv.setText(Html.fromHtml("" + feed.getMessage()));

			}

			// After a successful like, setVoted(true) followed by a rebind is what brings this
			// branch to the selected icon.
			if (feed.getVoted()) {
				holder.comment_likes_tv.setCompoundDrawablesWithIntrinsicBounds
						(holder.comment_likes_tv.getContext().
								getResources().getDrawable(R.drawable.ic_thumbsup_selected), null, null, null);
			} else {
				holder.comment_likes_tv.setCompoundDrawablesWithIntrinsicBounds
						(holder.comment_likes_tv.getContext().
								getResources().getDrawable(R.drawable.thumbsup), null, null, null);
			}

			// Every other branch sets GONE explicitly, because a recycled holder may have shown
			// the block while it was the last row.
			if (position == (getItemCount() - 1)) {
				if (isSearch) {
					holder.ask_question_layout.setVisibility(View.VISIBLE);
				} else {
					holder.ask_question_layout.setVisibility(View.GONE);
				}
			} else {
				holder.ask_question_layout.setVisibility(View.GONE);
			}

			if(isSearch)
			{
				holder.comment_date_tv.setVisibility(View.GONE);
				holder.comment_likes_tv.setVisibility(View.GONE);

				holder.comment_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured when the row is bound and is not read again at
						// tap time.
						itemClickListner.onClickResult(position);
					}
				});

				holder.comment_description_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListner.onClickResult(position);
					}
				});
				holder.comment_user_name_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListner.onClickResult(position);
					}
				});
				holder.comment_user_pic_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListner.onClickResult(position);
					}
				});
			}
			else
			{
				holder.comment_date_tv.setVisibility(View.VISIBLE);
				holder.comment_likes_tv.setVisibility(View.VISIBLE);
			}

			// Set on every row, but the button is only reachable where ask_question_layout is
			// visible.
			holder.ask_question_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListner.askQuestionClick(position);
				}
			});

			holder.comment_likes_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// In search mode this view is GONE, so likes can only be sent in normal mode.
					onLikeClick(feed);
				}
			});
		}
	}

	/**
	 * Sends a GET with the feed id appended to the like URL. On success it marks the Feed as voted
	 * and rebinds, so the row that holds that Feed draws the selected thumb from feed.getVoted().
	 * The count stays unchanged. A failed request leaves the icon as it was. Each tap uses the
	 * app's one request queue.
	 */
	private void onLikeClick(final Feed feed) {
		RequestQueue queue = AppVolley.getRequestQueue();
		// The request URL is the base address, then the like path constant, then the feed id.
		String url = "https://www.patient-app.example/" + WebServiceUrls.LIKE_FEED_URL + feed.getId();

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("onLikeClicked", response);

						// The flag is only ever set to true here; another tap sends a new request
						// and the flag stays true.
						feed.setVoted(true);
						// Rebinds every row, not just the one that was liked, so any other row
						// bound to the same Feed also updates.
						notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Volley delivers both listeners on the main thread, so touching the adapter in onResponse
		// needs no extra thread handoff.
		queue.add(stringRequest);

	}

	/**
	 * Left empty; the like request uses its own inline listeners rather than these callbacks.
	 */
	@Override
	public void onSuccessResponse(String json, int requestedReference) {

	}

	@Override
	public void onFailureResponse(VolleyError error, int requestedReference) {

	}

	/**
	 * The input is parsed with a literal Z and no time zone set, so it is read in the device's
	 * default zone. On a ParseException the raw input string is returned unchanged.
	 */
	private String getFormattedDate(String date_str) {
		// Both formatters are built inside each call, so no formatter state is shared between
		// binds.
		@SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		@SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf_out = new SimpleDateFormat("EEE MMM, yyyy", Locale.ENGLISH);
		try {
			Date date = sdf_in.parse(date_str);
			return sdf_out.format(date);
		} catch (ParseException e) {
			Log.d("exception=", e.getMessage());
			e.printStackTrace();
		}
		return date_str;
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so the adapter can be created before any data exists.
		if (feedList != null) {
			return feedList.size();
		}
		return 0;
	}

	/**
	 * Looks up each child view once per inflated row so that binding can reuse the references.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView comment_user_pic_iv;
		TextView comment_user_speciality;
		TextView comment_user_name_tv,comment_likes_tv,comment_date_tv,
				comment_description_tv,search_not_found_tv;
		Button ask_question_button;
		RelativeLayout ask_question_layout,comment_layout;
		View comment_divider;

		public MyViewHolder(View view) {
			super(view);

			comment_divider=view.findViewById(R.id.comment_divider);
			comment_user_pic_iv =  view.findViewById(R.id.comment_user_pic_iv);
			comment_user_speciality =  view.findViewById(R.id.comment_user_speciality);
			comment_user_name_tv = (TextView) view.findViewById(R.id.comment_user_name_tv);
			comment_date_tv = (TextView) view.findViewById(R.id.comment_date_tv);
			comment_description_tv = (TextView) view.findViewById(R.id.comment_description_tv);
			comment_likes_tv = (TextView) view.findViewById(R.id.comment_likes_tv);
			ask_question_layout = (RelativeLayout) view.findViewById(R.id.ask_question_layout);
			search_not_found_tv =  view.findViewById(R.id.search_not_found_tv);
			ask_question_button = (Button) view.findViewById(R.id.ask_question_button);
			comment_layout = (RelativeLayout) view.findViewById(R.id.comment_layout);

		}
	}

	/**
	 * onClickResult comes from taps on a row in search mode, and askQuestionClick comes from the
	 * button under the last search row.
	 */
	public interface itemClickListner
	{
		public void onClickResult(int position);
		public void askQuestionClick(int position);
	}
}
