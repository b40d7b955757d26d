/*
 * Binds Feed posts into feed rows: title, local time, HTML message, author, tag chips, answer and
 * vote counts, a sponsored label, a learn-more link, like and bookmark icons, and an optional
 * image attachment. Apart from opening the learn-more link and starting the image download, every
 * user action is passed to itemClickListner by position, Feed or tag text. The adapter never
 * changes a Feed itself, so the listener has to update the data and notify the adapter before any
 * icon or count changes. The load-more button sits on the last row, but not when the list has one
 * row or when tabPos is 2.
 */
package com.torbedex.community.activity.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.torbedex.activity.R;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.model.FilePojo;
import com.torbedex.community.activity.utils.CommunityUtil;
import com.torbedex.community.activity.utils.DownloadImageAsync;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {
	List<Feed> data;
	itemClickListner listner;
	/**
	 * Only the value 2 is checked; it suppresses the load-more button on every row.
	 */
	int tabPos=0;
	public FeedAdapter(List<Feed> data,itemClickListner listner,	int tabPos)
	{
		this.data = data;
		this.listner=listner;
		this.tabPos=tabPos;
	}

	@NonNull
	@Override
	public FeedAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false);
		return new FeedAdapter.MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final FeedAdapter.MyViewHolder holder,  final int position) {

		// With 5 rows, only position 4 shows the button. With 1 row, position 0 fails the
		// position>0 test, so no button appears.
		if((position>0) && getItemCount()==(position+1))
		{
			holder.load_more.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.load_more.setVisibility(View.GONE);
		}
		// The load-more visibility is already set above, so it applies even when the entry is
		// null.
		final Feed feed = data.get(position);

		if(feed!=null)
		{
			holder.feed_title_tv.setText(""+feed.getSubject());
			holder.feed_last_updated_time.setText(getFormattedDate(feed.getLastUpdateTime()));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.feed_description_tv.setText(Html.fromHtml("" + feed.getMessage(), Html.FROM_HTML_MODE_COMPACT));
			} else {
				holder.feed_description_tv.setText(Html.fromHtml("" + feed.getMessage()));
			}



			holder.feed_people_description_tv.setText(""+feed.getAuthorDisplayName());
			// A null chip list fails both tests, so the chip view stays visible even though it has
			// no chips.
			List<Chip> mChipList=CommunityUtil.getListOfChips(feed.getTags());
			holder.chipsInput.setChipList(mChipList);
			if(mChipList!=null && mChipList.isEmpty())
			{
				holder.chipsInput.setVisibility(View.GONE);
			}
			else
			{
				holder.chipsInput.setVisibility(View.VISIBLE);
			}

			// A count of zero or less shows as blank, leaving only the message icon.
			if(feed.getAnswerCount()>0)
			{
				holder.feed_comment_count.setText(""+feed.getAnswerCount());
			}
			else
			{
				holder.feed_comment_count.setText("");
			}

			// Only sponsor type 1 is treated as sponsored; any other value gets the "Q&A" label.
			if(feed.getSponsorType()==1)
			{
				holder.feed_sponsered_tv.setText(R.string.text_sponsored);
				Log.e("getSponsorType","Sponsored");
			}
			else
			{
				holder.feed_sponsered_tv.setText("Q&A");
				Log.e("getSponsorType","Q&A");
			}

			Log.e("getLearnMore",""+feed.getLearnMore());

			// The link is shown only when it is non-null and non-empty. A tap builds an
			// ACTION_VIEW intent for it and starts it only if AppUtil.isAvailable accepts the
			// intent; otherwise a toast is shown.
			if(feed.getLearnMore()!=null && feed.getLearnMore().length()>0)
			{
				holder.feed_learn_more_tv.setVisibility(View.VISIBLE);
				holder.feed_learn_more_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(feed.getLearnMore()));
						if(AppUtil.isAvailable(v.getContext(),intent)){
							v.getContext().startActivity(intent);
						}
						else {
							// The toast uses the application context obtained from FacebookSdk,
							// while its text comes from the tapped view's context.
							AppUtil.showToast(FacebookSdk.getApplicationContext(),v.getContext().getString(R.string.toast_app_found_open_url));
						}
					}
				});
			}
			else
			{
				holder.feed_learn_more_tv.setVisibility(View.GONE);
			}

			// A vote count of zero or less shows as blank.
			if(feed.getVotes()>0)
			{
				holder.feed_like_count.setText(""+feed.getVotes());
			}
			else
			{
				holder.feed_like_count.setText("");
			}
			// The selected icon is left with its own colors. The plain icon is tinted blueColor,
			// and the tint has to come after setCompoundDrawablesWithIntrinsicBounds because
			// setTextViewDrawableColor colors whatever drawables are currently set.
			if(feed.getVoted())
			{
				holder.feed_like_count.setCompoundDrawablesWithIntrinsicBounds
						(holder.feed_like_count.getContext().
								getResources().getDrawable(R.drawable.ic_thumbsup_selected), null, null, null);
			}
			else
			{
				holder.feed_like_count.setCompoundDrawablesWithIntrinsicBounds
						(holder.feed_like_count.getContext().
								getResources().getDrawable(R.drawable.thumbsup), null, null, null);

				setTextViewDrawableColor(holder.feed_like_count, R.color.blueColor);
			}

			// The bookmark state comes from isSelected and uses the same set-then-tint order as
			// the like icon.
			if(feed.isSelected())
			{
				holder.feed_bookmark_tv.setCompoundDrawablesWithIntrinsicBounds
						(holder.feed_bookmark_tv.getContext().
								getResources().getDrawable(R.drawable.ic_bookmark_selected), null, null, null);
			}
			else
			{
				holder.feed_bookmark_tv.setCompoundDrawablesWithIntrinsicBounds
						(holder.feed_bookmark_tv.getContext().
								getResources().getDrawable(R.drawable.bookmark), null, null, null);

				setTextViewDrawableColor(holder.feed_bookmark_tv, R.color.blueColor);

			}

			holder.feed_bookmark_tv.setCompoundDrawablePadding(10);



			FilePojo filePojo=feed.getPatientFileVO();

			// The image view is shown whenever an attachment exists, but only image types load
			// anything, so a PDF attachment leaves it visible and empty.
			if(filePojo!=null)
			{
				holder.feed_image_view.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.feed_image_view.setVisibility(View.GONE);
			}
			if(filePojo!=null)
			{
				// Clears the previous image so a recycled row does not show another post's picture
				// while the download runs.
				holder.feed_image_view.setImageDrawable(null);
				// The content type is matched by substring against jpeg, png and jpg.
				if (filePojo.getContentType().contains("image/jpeg") || filePojo.getContentType().contains("image/png") || filePojo.getContentType().contains("image/jpg")) {

					// DownloadImageAsync receives two strings: the attachment URL, built from the
					// file id and the currently selected patient id, and a name string built from
					// the file id.
					new DownloadImageAsync(holder.feed_image_view).execute("https://www.patient-app.example/webservices/getAttachment?id=" + filePojo.getFileId() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(holder.feed_image_view.getContext()),
							filePojo.getFileId() + ".jpg&moduleType=0");

				} else if (filePojo.getContentType().contains("application/pdf")) {

				}
			}


			holder.chipsInput.setOnChipClickListener(new OnChipClickListener() {
				@Override
				public void onChipClick(Chip chip) {
					// A toast with the chip's text is shown first, and then the same text is
					// passed to onTagClick.
					Toast.makeText(holder.chipsInput.getContext(), ""+chip.getText(), Toast.LENGTH_SHORT).show();
					listner.onTagClick(chip.getText());
				}
			});

			holder.feed_description_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The description, author, title and row layout all route to
					// onRecyclerItemClick with the position captured at bind time.
					listner.onRecyclerItemClick(position);
				}
			});

			holder.feed_people_description_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listner.onRecyclerItemClick(position);
				}
			});

			holder.feed_title_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listner.onRecyclerItemClick(position);
				}
			});

			holder.feed_view_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listner.onRecyclerItemClick(position);
				}
			});

			holder.feed_bookmark_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter does not change isSelected; the icon changes only after the
					// listener updates the Feed and rebinds the row.
					listner.onBookMarkClick(position);
				}
			});

			holder.feed_share_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Share passes the Feed object itself rather than its position.
					listner.onShareClick(feed);
				}
			});

			holder.feed_like_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the position is forwarded; no request is sent from this adapter.
					listner.onLikeClick(position);
				}
			});

			holder.feed_comment_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listner.onCommentClick(position);
				}
			});

			holder.load_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set on every row, but the button is visible only on the last row.
					listner.onLoadMoreClick(position);
				}
			});
		}

		// Runs after the earlier load-more decision and overrides it, including for null entries.
		if(tabPos==2)
		{
			holder.load_more.setVisibility(View.GONE);
		}

	}

	/**
	 * getCompoundDrawables returns the start, top, end and bottom slots; empty slots are skipped,
	 * and each drawable present gets an SRC_IN filter in the resolved color.
	 */
	private void setTextViewDrawableColor(TextView textView, int color) {
			for (Drawable drawable : textView.getCompoundDrawables()) {
					if (drawable != null) {
							drawable.setColorFilter( new PorterDuffColorFilter( ContextCompat.getColor(textView.getContext(), color), PorterDuff.Mode.SRC_IN ));
					}
			}
	}


	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		if(data!=null)
		{
			return data.size();
		}
		return 0;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		ChipView chipsInput;
		TextView feed_title_tv;
		private final TextView feed_ic_share;
		TextView feed_share_tv,feed_sponsered_tv,feed_last_updated_time,
		feed_description_tv,feed_people_description_tv,
				feed_comment_count,feed_like_count,feed_bookmark_tv,feed_learn_more_tv
				;
		LinearLayout feed_view_layout;

		Button load_more;
		ImageView feed_image_view;
		public MyViewHolder(View view) {
			super(view);
			chipsInput = (ChipView) view.findViewById(R.id.chipview);

			feed_title_tv = (TextView) view.findViewById(R.id.feed_title_tv);
			// feed_ic_share and feed_share_tv resolve the same view id.
			feed_ic_share = (TextView) view.findViewById(R.id.feed_share_tv);
			feed_share_tv = (TextView) view.findViewById(R.id.feed_share_tv);
			feed_sponsered_tv = (TextView) view.findViewById(R.id.feed_sponsered_tv);
			feed_learn_more_tv = (TextView) view.findViewById(R.id.feed_learn_more_tv);

			feed_last_updated_time = (TextView) view.findViewById(R.id.feed_last_updated_time);
			feed_description_tv = (TextView) view.findViewById(R.id.feed_description_tv);
			feed_comment_count = (TextView) view.findViewById(R.id.feed_comment_count);

			feed_like_count = (TextView) view.findViewById(R.id.feed_like_count);
			feed_bookmark_tv = (TextView) view.findViewById(R.id.feed_bookmark_tv);
			feed_share_tv = (TextView) view.findViewById(R.id.feed_share_tv);
			feed_people_description_tv = (TextView) view.findViewById(R.id.feed_people_description_tv);
			load_more = (Button) view.findViewById(R.id.load_more);
			feed_image_view = (ImageView) view.findViewById(R.id.feed_image_view);
			feed_view_layout = (LinearLayout) view.findViewById(R.id.feed_view_layout);

			// The comment and share icons never change from row to row, so they are set once when
			// the holder is created instead of on every bind.
			AppUtil.setVectorForPreLollipop(feed_comment_count, R.drawable.ic_message,view.getContext(),0);
			AppUtil.setVectorForPreLollipop(feed_share_tv, R.drawable.ic_share,view.getContext(),0);
		}
	}

	/**
	 * Callbacks for every user action on a row. Position-based methods receive the adapter
	 * position captured when the row was bound.
	 */
	public interface itemClickListner
	{
		public void onBookMarkClick(int position);
		public void onLikeClick(int position);
		public void onRecyclerItemClick(int position);
		public void onCommentClick(int position);
		public void onShareClick(Feed feed);
		public void onTagClick(String tag);
		public void onLoadMoreClick(int position);
	}


	/**
	 * Parses the timestamp as UTC and formats it in the device's default zone as a 12-hour time
	 * with AM/PM. For example, 18:30 UTC on a device at UTC+05:30 is shown as 12:00 AM on the
	 * following day. If parsing fails, the raw string is returned.
	 */
	private String getFormattedDate(String date_str) {
		final SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		sdf_in.setTimeZone(TimeZone.getTimeZone("UTC"));
		final SimpleDateFormat sdf_out = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
		Log.d("TimeZone:::", ""+TimeZone.getDefault());
		sdf_out.setTimeZone(TimeZone.getDefault());
		try {
			Date date = sdf_in.parse(date_str);
			return sdf_out.format(date);
		} catch (ParseException e) {
			Log.d("exception=", e.getMessage());
			e.printStackTrace();
		}
		return date_str;
	}
}
