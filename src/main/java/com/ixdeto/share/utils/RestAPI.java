/*
 * Retrofit interface for the backend. Each method POSTs its body, converted by whatever converter
 * the Retrofit instance was built with, to a path relative to the base URL. The caller passes the
 * Content-Type header value, and the tests pass "application/json". Nothing is sent until the
 * returned Call is executed or enqueued. Several calls share response types: four return
 * ResponseOfServiece, and getApps, updateApps and updateContacts return SignResponse.
 */
package com.ixdeto.share.utils;

import com.ixdeto.share.request.AppsRequest;
import com.ixdeto.share.request.ForgotPasswordPayload;
import com.ixdeto.share.request.MobilePayload;
import com.ixdeto.share.request.MultiAppsUpdateModel;
import com.ixdeto.share.request.ProfileRequest;
import com.ixdeto.share.request.SharePostModel;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.response.ContactAppsResponse;
import com.ixdeto.share.response.ResponseOfLogin;
import com.ixdeto.share.response.ResponseOfServiece;
import com.ixdeto.share.response.SignResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The backend's calls, each a JSON POST relative to Constants.BASE_URL.
 */
public interface RestAPI {

    /**
     * The paths have no leading slash, so they resolve under the base URL's path; the tests rely
     * on this when they set the base URL to backend.baseUrl() + "missing/".
     */
    @POST("login")
    Call<ResponseOfLogin> login(@Header("Content-Type") String contentType, @Body SignupPayload body);

    @POST("forgotSendOTP")
    Call<ResponseOfServiece> forgotSendOTP(@Header("Content-Type") String contentType, @Body MobilePayload body);

    @POST("resendOTP")
    Call<ResponseOfServiece> resendOTP(@Header("Content-Type") String contentType, @Body MobilePayload body);

    @POST("forgotPassword")
    Call<ResponseOfServiece> forgotPassword(@Header("Content-Type") String contentType, @Body ForgotPasswordPayload body);

    @POST("updateProfile")
    Call<ResponseOfServiece> updateProfile(@Header("Content-Type") String contentType, @Body ProfileRequest body);

    /**
     * The tests send only a customer id in this payload. They read the shown packages from
     * getContacts().getApps() and the shown contact numbers from getContacts().getContact().
     */
    @POST("getApps")
    Call<SignResponse> getApps(@Header("Content-Type") String contentType, @Body SignupPayload body);

    /**
     * The model carries parallel arrays, one entry per app: package, name, icon, date and status.
     * The tests send "S" as the status when they mark packages as shown.
     */
    @POST("updateApps")
    Call<SignResponse> updateApps(@Header("Content-Type") String contentType, @Body MultiAppsUpdateModel body);

    @POST("updateContacts")
    Call<SignResponse> updateContacts(@Header("Content-Type") String contentType, @Body SignupPayload body);

    @POST("postApp")
    Call<ResponseOfServiece> postApp(@Header("Content-Type") String contentType, @Body SharePostModel body);

    @POST("contactApps")
    Call<ContactAppsResponse> contactApps(@Header("Content-Type") String contentType, @Body AppsRequest body);
}
