package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.RetrofitService.RetrofitClientInstance;
import com.torbedex.RetrofitService.RetrofitWebServices;
import com.torbedex.VO.FeedbackListResponseVo;
import com.torbedex.VO.FeedbackVOItem;
import com.torbedex.adapters.FeedbackAdapter;
import com.torbedex.utils.AppUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The feedback the signed-in user has sent, newest as the server orders it, with a button to send
 * more through FeedBackFormActvity. A tapped attachment opens in PDFView.
 */
public class FeedbackListActivity extends BaseActivity implements FeedbackAdapter.OnItemClickListener {

    private static final int NEW_FEEDBACK_REQUEST = 1;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        setTitle(R.string.title_activity_feedback_list);
        recyclerView = findViewById(R.id.rv_feedback);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvEmpty = findViewById(R.id.tv_empty);
        findViewById(R.id.btn_new_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FeedbackListActivity.this, FeedBackFormActvity.class), NEW_FEEDBACK_REQUEST);
            }
        });
        loadFeedbackList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The form returns RESULT_OK once the feedback was received.
        if (requestCode == NEW_FEEDBACK_REQUEST && resultCode == RESULT_OK) {
            loadFeedbackList();
        }
    }

    private void loadFeedbackList() {
        if (!AppUtil.isOnline(this)) {
            AppUtil.showToast(this, getString(R.string.network_error));
            return;
        }
        RetrofitWebServices service = RetrofitClientInstance.getRetrofitInstance().create(RetrofitWebServices.class);
        service.getFeedbackList(AppUtil.getLoggedPatientVO(this).getUserProfileId())
                .enqueue(new Callback<FeedbackListResponseVo>() {
                    @Override
                    public void onResponse(Call<FeedbackListResponseVo> call, Response<FeedbackListResponseVo> response) {
                        if (!response.isSuccessful()) {
                            AppUtil.RetrofitServerErrorHandler(response.code(), FeedbackListActivity.this);
                            return;
                        }
                        List<FeedbackVOItem> feedbackList = response.body() != null ? response.body().getFeedbackList() : null;
                        recyclerView.setAdapter(new FeedbackAdapter(FeedbackListActivity.this, feedbackList, FeedbackListActivity.this));
                        tvEmpty.setVisibility(feedbackList == null || feedbackList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<FeedbackListResponseVo> call, Throwable t) {
                        AppUtil.RetrofitFailedErrorHandler(t, FeedbackListActivity.this);
                    }
                });
    }

    @Override
    public void onItemClick(FeedbackVOItem history) {
        startActivity(new Intent(this, PDFView.class)
                .putExtra("fileid", history.getFileId())
                .putExtra("content_type", history.getContentType()));
    }
}
