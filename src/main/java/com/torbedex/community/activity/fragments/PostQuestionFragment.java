/*
 * Shows a full-screen dialog that either composes a new community question (title, description,
 * optional gallery image, and a patient profile or anonymous) or posts a comment on an existing
 * feed item, chosen by the "is_post_comment" argument. onCreateView builds the views and the
 * PostQuestionPresenter, picks the mode and wires the listeners. The submit button checks
 * connectivity and routes to sendNewQuestionToServer or sendCommentForQuestion, and both hand
 * their data to the presenter. The presenter answers through the PostView callbacks: the progress
 * bar methods and updateData, which confirms, dismisses and can ask a FeedFragmentPresenter to
 * reload. The params map, patientUserVOS, selected_position and isAnnonymous are shared across
 * these calls and together decide what is uploaded and who it is posted as.
 */
package com.torbedex.community.activity.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.community.activity.adapter.ProfileAdapter;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.presenter.FeedFragmentPresenter;
import com.torbedex.community.activity.presenter.PostQuestionPresenter;
import com.torbedex.community.activity.utils.CommunityUtil;
import com.torbedex.utils.AppHelper;
import com.torbedex.utils.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostQuestionFragment extends DialogFragment implements ProfileAdapter.ItemClickListner, PostQuestionPresenter.PostView {
    /**
     * Set in onAttach, so it is null until the fragment is attached; the permission checks and the
     * permission alert use it.
     */
    public AppCompatActivity mActivity;
    ImageView comment_back;
    TextView page_title_tv;
    Button write_answer_tv;
    EditText post_title_ET;
    EditText post_description_ET;
    EditText question_comment;
    ImageView post_image_view;
    TextView post_anonymous_tv, add_attachment_tv, question_title, question_description, question_profile_description;
    private LinearLayout post_question_layout;
    List<PatientUserVO> patientUserVOS;
    RecyclerView recyclerView;
    /**
     * Read from the arguments once in onCreateView; it chooses the submit path in the button
     * listener and the success message in updateData.
     */
    boolean isComment = false;
    /**
     * Decides postedAsType in sendNewQuestionToServer (2 when true, 1 when false) and which
     * selection icon post_anonymous_tv shows.
     */
    boolean isAnnonymous = false;
    private LinearLayout post_comment_layout;
    /**
     * Index into patientUserVOS of the chosen profile; it starts at 0, which matches the entry
     * that getFirstPatient marks as selected.
     */
    int selected_position;
    /**
     * Lives as long as the fragment, so keys build up across calls: "path" comes from an image
     * pick, and the question fields are added at submit time, where a repeated submit overwrites
     * the same keys.
     */
    Map<String, String> params = new HashMap<String, String>();
    PostQuestionPresenter postQuestionPresenter;
    ProgressBar question_progressbar;
    /**
     * Optional and injected through setFeedPresenter; when it is null, a successful post does not
     * trigger a reload.
     */
    FeedFragmentPresenter feedFragmentPresenter;
    TextView switchUserName;

    public PostQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window only exists once the dialog is created, so it is sized here: it fills
        // the parent both ways, and ColorDrawable(0) gives it a fully transparent background.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_post_question, container, false);
        initViews(view);
        postQuestionPresenter = new PostQuestionPresenter(this, getActivity());
        // Shows the name of the currently selected patient id; a null lookup leaves the label
        // empty.
        if (AppUtil.getCurrentSelectedPatientName(getActivity(), AppUtil.getCurrentSelectedPatientId(getActivity())) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(getActivity(), AppUtil.getCurrentSelectedPatientId(getActivity())));
        } else {
            switchUserName.setText("");
        }
        // Without arguments, isComment stays false and changeLayoutView is never called, so
        // patientUserVOS stays null and both layouts keep their inflated visibility.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isComment = bundle.getBoolean("is_post_comment");
            changeLayoutView(isComment);
        }
        comment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        post_anonymous_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving anonymous mode reselects the first patient in the list, not the earlier
                // selection; entering it passes null, which clears every highlight.
                isAnnonymous = !isAnnonymous;
                PatientUserVO patientUserVO = null;
                if (!isAnnonymous) {
                    if (patientUserVOS != null && patientUserVOS.size() > 0) {
                        patientUserVO = patientUserVOS.get(0);
                    }
                }

                updateAnonymusClick(patientUserVO);
            }
        });

        write_answer_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged on every tap, before the connectivity and input checks, and
                // in comment mode as well.
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "COMMUNITY_QUESTION_POSTED");
                if (AppUtil.isOnline(getActivity())) {
                    if (isComment) {
                        sendCommentForQuestion();
                    } else {
                        sendNewQuestionToServer();
                    }
                } else {
                    AppUtil.showToast(getActivity(), getString(R.string.offlineMode));
                }
            }
        });

        add_attachment_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 5 is the one handled in onRequestPermissionsResult, which opens
                    // the picker once access is granted.
                    if (AppUtil.checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 5)) {
                        pickImage();
                    } else {
                        AppUtil.showAlertDialogForPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_grant_storage_permission));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When access is granted, the picker opens; when it is denied and no rationale should be
        // shown, the settings-style alert is shown; in every other case the permission is
        // requested again with the same code.
        switch (requestCode) {
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();

                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppUtil.showAlertDialogForPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_grant_storage_permission));
                } else {
                    ActivityCompat.requestPermissions(mActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Swaps the left drawable (red tick when anonymous, plain circle otherwise), marks the given
     * patient as selected (null clears all), then redraws the profile list so the highlights
     * follow.
     */
    private void updateAnonymusClick(PatientUserVO patientUserVO) {
        if (isAnnonymous) {
            post_anonymous_tv.setCompoundDrawablesWithIntrinsicBounds(post_anonymous_tv.getContext().getResources().getDrawable(R.drawable.ic_circle_redtick_community), null, null, null);
        } else {
            post_anonymous_tv.setCompoundDrawablesWithIntrinsicBounds(post_anonymous_tv.getContext().getResources().getDrawable(R.drawable.ic_circle_community), null, null, null);
        }
        if (patientUserVOS != null) {
            updateSelectedPAtient(patientUserVO);
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    // Choose an image from Gallery
    private void pickImage() {
        // Below KitKat a GET_CONTENT chooser is used with request code 1; from KitKat on,
        // ACTION_OPEN_DOCUMENT is used with code 2, and onActivityResult turns that code into a
        // stored path and a preview.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "choose File to Upload"), 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a result without an Intent leaves the attachment state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            data.getData();
        } else if (requestCode == 2) {
            Uri selectFileUri = data.getData();
            int takeFlags = data.getFlags();
            // Keeps only the read and write grant bits, because takePersistableUriPermission
            // accepts only those; for example, returned flags 0x41 (read plus persistable) masked
            // with 0x03 give 0x01.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ContentResolver resolver = getContext().getContentResolver();
                resolver.takePersistableUriPermission(selectFileUri, takeFlags);
            }

            // Stored under "path" so that the next question upload carries the attachment; a later
            // pick overwrites it.
            String path = AppHelper.getPath(getActivity(), selectFileUri);
            params.put("path", path);
            setImage(data);
        }
    }

    /**
     * Decodes the full image through MediaStore and shows it as a preview; on an IOException the
     * preview keeps its previous state while the stored path remains.
     */
    private void setImage(Intent data) {
        Uri imageUri = data.getData();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
            post_image_view.setVisibility(View.VISIBLE);
            post_image_view.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty trimmed title or description sets an error and a hint on that field and returns
     * before params is touched, so nothing is sent.
     */
    private void sendNewQuestionToServer() {
        String title = post_title_ET.getText().toString().trim();
        String description = post_description_ET.getText().toString().trim();
        if (title.isEmpty()) {
            post_title_ET.setError("Please Enter Title");
            post_title_ET.setHint("Please Enter Title");
            return;
        }
        if (description.isEmpty()) {
            post_description_ET.setError("Please Enter Description");
            post_description_ET.setHint("Please Enter Description");
            return;
        }
        params.put("sponsorType", "0");
        if (isAnnonymous) {
            params.put("postedAsType", "2");
        } else {
            params.put("postedAsType", "1");
        }
        // Subject and message are passed through the UTF-8 conversion helper before upload.
        params.put("subject", "" + AppUtil.convertStringToUTF8(title));
        params.put("message", "" + AppUtil.convertStringToUTF8(description));
        // patientId is added only when the list exists and selected_position is inside it.
        if (patientUserVOS != null && selected_position < patientUserVOS.size()) {
            PatientUserVO patientUserVO = patientUserVOS.get(selected_position);
            if (patientUserVO != null) {
                params.put("patientId", "" + patientUserVO.getPatientId());
            }
        }
        postQuestionPresenter.uploadQuestion(params);
    }


    /**
     * The feed comes from the same "feed_fata" argument used by updateViews; without it the tap
     * does nothing, and an empty trimmed comment only shows a field error.
     */
    private void sendCommentForQuestion() {
        Feed feed = getArguments().getParcelable("feed_fata");
        if (feed != null) {
            String comment = question_comment.getText().toString().trim();
            if (comment.isEmpty()) {
                question_comment.setError("Please Enter Comment");
                return;
            }
            postQuestionPresenter.postComment(feed, comment);
        }

    }

    /**
     * Switches between the comment layout and the question layout, sets the title and the button
     * label, and then fills the mode-specific content.
     */
    private void changeLayoutView(boolean isComment) {
        if (isComment) {
            post_comment_layout.setVisibility(View.VISIBLE);
            post_question_layout.setVisibility(View.GONE);
            page_title_tv.setText(getString(R.string.question));
            write_answer_tv.setText(getString(R.string.text_submit));
            updateViews();
        } else {
            post_question_layout.setVisibility(View.VISIBLE);
            post_comment_layout.setVisibility(View.GONE);
            page_title_tv.setText(getString(R.string.ask_a_question));
            write_answer_tv.setText(getString(R.string.title_post));
            updateViewForQuestionFeed();
        }
    }

    /**
     * A null patient list becomes an empty one; only a non-empty list gets its first entry
     * selected and an adapter, so an empty list leaves the recycler without one, which
     * updateAnonymusClick checks before refreshing.
     */
    private void updateViewForQuestionFeed() {
        patientUserVOS = getPatientList(CommunityUtil.getAllPatients(getActivity()));
        if (patientUserVOS.size() > 0) {
            getFirstPatient();
            recyclerView.setAdapter(new ProfileAdapter(patientUserVOS, this));
        }
    }

    /**
     * Sets the selected flag on index 0 in place; set writes the same object back to that slot.
     */
    private PatientUserVO getFirstPatient() {
        if (patientUserVOS.size() > 0) {
            PatientUserVO patientUserVO = patientUserVOS.get(0);
            patientUserVO.setSelected(true);
            patientUserVOS.set(0, patientUserVO);
            return patientUserVO;
        }
        return null;
    }

    private List<PatientUserVO> getPatientList(List<PatientUserVO> patientUserVOS) {
        if (patientUserVOS == null) {
            return new ArrayList<>();
        }
        return patientUserVOS;
    }

    private void updateViews() {
        Feed feed = getArguments().getParcelable("feed_fata");
        if (feed != null) {
            question_title.setText("" + feed.getSubject());

            // FROM_HTML_MODE_LEGACY is passed on Android N and later, where that overload exists;
            // older releases use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                question_description.setText(Html.fromHtml("" + feed.getMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                question_description.setText(Html.fromHtml("" + feed.getMessage()));
            }

            question_profile_description.setText(getString(R.string.asked_by) + " " + feed.getAuthorDisplayName());
        }
    }

    private void initViews(View view) {
        comment_back = (ImageView) view.findViewById(R.id.comment_back);
        page_title_tv = (TextView) view.findViewById(R.id.page_title_tv);
        write_answer_tv = (Button) view.findViewById(R.id.write_answer_tv);
        post_title_ET = (EditText) view.findViewById(R.id.post_title_ET);
        post_description_ET = (EditText) view.findViewById(R.id.post_description_ET);
        add_attachment_tv = (TextView) view.findViewById(R.id.add_attachment_tv);
        AppUtil.setVectorForPreLollipop(add_attachment_tv, R.drawable.ic_pin, getActivity(), 0);
        post_anonymous_tv = (TextView) view.findViewById(R.id.post_anonymous_tv);
        AppUtil.setVectorForPreLollipop(post_anonymous_tv, R.drawable.ic_circle_community, getActivity(), 0);
        post_image_view = (ImageView) view.findViewById(R.id.post_image_view);
        post_question_layout = (LinearLayout) view.findViewById(R.id.post_question_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.profile_reculerView);
        // Profiles scroll horizontally; item taps come back through onRecyclerItemClick.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        post_comment_layout = (LinearLayout) view.findViewById(R.id.post_comment_layout);

        question_title = (TextView) view.findViewById(R.id.question_title);
        question_description = (TextView) view.findViewById(R.id.question_description);
        question_profile_description = (TextView) view.findViewById(R.id.question_profile_description);
        question_comment = (EditText) view.findViewById(R.id.question_comment);
        question_progressbar = (ProgressBar) view.findViewById(R.id.question_progressbar);
        switchUserName = (TextView) view.findViewById(R.id.switch_user_name);
    }

    /**
     * The position is stored even when it is out of range, but a highlight change happens only for
     * a valid index; picking a profile always ends anonymous mode.
     */
    @Override
    public void onRecyclerItemClick(int position) {
        selected_position = position;
        if (patientUserVOS.size() > position) {
            PatientUserVO patientUserVO = patientUserVOS.get(position);
            isAnnonymous = false;
            updateAnonymusClick(patientUserVO);
        }
    }

    /**
     * Compares patientId values, so every entry with the same id as the given patient is marked
     * selected and all others are cleared; a null argument clears them all.
     */
    private void updateSelectedPAtient(PatientUserVO patientUserOrignal) {
        for (int i = 0; i < patientUserVOS.size(); i++) {
            PatientUserVO patientUserVO = patientUserVOS.get(i);
            if (patientUserOrignal != null && patientUserOrignal.getPatientId() == patientUserVO.getPatientId()) {
                patientUserVO.setSelected(true);
            } else {
                patientUserVO.setSelected(false);
            }
            patientUserVOS.set(i, patientUserVO);
        }
    }

    @Override
    public void updateData(Feed feed) {
        String success = getString(R.string.text_post_successfully);
        if (isComment) {
            success = getString(R.string.text_comment_successfully);
        }
        if (getActivity() != null) {
            AppUtil.showToastShort(getActivity(), success);
        }
        dismiss();
        if (feedFragmentPresenter != null) {
            feedFragmentPresenter.loadWithPosition(feedFragmentPresenter.getPosition());
        }

    }

    @Override
    public void showProgressBar() {
        question_progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        question_progressbar.setVisibility(View.GONE);
    }

    /**
     * Call this before showing the dialog so that a successful post can refresh the feed.
     */
    public void setFeedPresenter(FeedFragmentPresenter feedFragmentPresenter) {
        this.feedFragmentPresenter = feedFragmentPresenter;
    }
}
