/*
 * Declares the HTTP calls Retrofit turns into requests against the base URL set in
 * RetrofitClientInstance: two JSON lookups by id, two raw-body downloads, and a multipart feedback
 * upload with or without a file.
 */
package com.torbedex.RetrofitService;

import com.torbedex.VO.FeedbackListResponseVo;
import com.torbedex.VO.FeedbackResponseVo;
import com.torbedex.VO.ResponseVO;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitWebServices {

    @GET("rest/misc/getFeedbackList")
    Call<FeedbackListResponseVo> getFeedbackList(
            @Query("userProfileId") long userProfileId
    );

    @GET("patientWebservices/getPatientAppointmentsList")
    Call<ResponseVO> getMyAppointmentList(
            @Query("patientId") long patientId
    );

    /**
     * Returns the raw ResponseBody, so the caller reads the bytes and must close the body itself;
     * preview goes out as "true" or "false".
     */
    @GET("webservices/getUploadedImage")
    Call<ResponseBody> getUploadedImages(
      @Query("id") long id, @Query("patientId") long patientId, @Query("preview") boolean preview
    );

    @GET("webservices/getPatientAttachment")
    Call<ResponseBody> getDownloadFile(
            @Query("id") long id, @Query("patientId") long patientId
    );

    @Multipart
    @POST("rest/misc/submitfeedBack")
    Call<FeedbackResponseVo> SendFeedback(
            @Part("id") RequestBody id,
            @Part("componentType") RequestBody componentType,
            @Part("notes") RequestBody notes
    );

    @Multipart
    @POST("rest/misc/submitfeedBack")
    Call<FeedbackResponseVo> SendFeedback(
            @Part("id") RequestBody id,
            @Part("componentType") RequestBody componentType,
            @Part("notes") RequestBody notes,
            @Part MultipartBody.Part file
    );
}
