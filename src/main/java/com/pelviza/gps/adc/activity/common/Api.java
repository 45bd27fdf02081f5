/*
 * Declares the server endpoints as a Retrofit service interface. Each method returns a Call that
 * the caller executes or enqueues, and the relative paths are resolved against the base URL
 * configured on the Retrofit instance that creates it. Every call except login carries the session
 * token in the X-Auth-Token header. JSON endpoints take either a typed request object, converted
 * by the configured converter, or a prebuilt RequestBody. Note, visit and package uploads are
 * multipart, with one data part plus a list of image parts.
 */
package com.pelviza.gps.adc.activity.common;

import com.pelviza.gps.adc.activity.model.RequestChangePasswordObject;
import com.pelviza.gps.adc.activity.model.RequestLoginObject;
import com.pelviza.gps.adc.activity.model.RequestMessageObject;
import com.pelviza.gps.adc.activity.model.RequestReportObject;
import com.pelviza.gps.adc.activity.model.ResponseBackgroundPackage;
import com.pelviza.gps.adc.activity.model.ResponseChangePasswordObject;
import com.pelviza.gps.adc.activity.model.ResponseLocationObject;
import com.pelviza.gps.adc.activity.model.ResponseLoginObject;
import com.pelviza.gps.adc.activity.model.ResponseLogoutObject;
import com.pelviza.gps.adc.activity.model.ResponseMessageFullObject;
import com.pelviza.gps.adc.activity.model.ResponsePackageObject;
import com.pelviza.gps.adc.activity.model.ResponseQuickNoteObject;
import com.pelviza.gps.adc.activity.model.ResponseReportObject;
import com.pelviza.gps.adc.activity.model.ResponseSendMessageObject;
import com.pelviza.gps.adc.activity.model.ResponseVisitObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Api {
    
    String VERSION = "v3.0/";

    String URL_BASE = "https://service.example/gapi/";

    String CLIENT_OS = "ANDROID";
    /**
     * JSON media type with UTF-8 charset, matching the Content-Type the JSON endpoints declare,
     * for building the RequestBody arguments below.
     */
    MediaType JSON_FORMAT = MediaType.parse("application/json; charset=utf-8");

    String URL_SEND_LOCATION = "track";
    String URL_GET_MESSAGE = "getmessage";
    String URL_LOGIN = "login";
    String URL_LOGOUT = "logout";
    String URL_SEND_QUICK_NOTE = "quicknote";
    String URL_SEND_VISIT = "visit";
    String URL_GET_PACKAGE = "getpackage";
    String URL_CONFIRM_PACKAGE = "package";
    String URL_REPORT = "report";
    String URL_SEND_MESSAGE = "sendmessage";
    String URL_CHANGE_PASSWORD = "changepass";

    @Headers("Content-Type:application/json")
    @POST(URL_LOGIN)
    Call<ResponseLoginObject> login(@Body RequestLoginObject object);

    /**
     * Logout is a GET with no body, yet the JSON Content-Type header is still sent.
     */
    @Headers("Content-Type:application/json")
    @GET(URL_LOGOUT)
    Call<ResponseLogoutObject> logout(@Header("X-Auth-Token") String token);

    /**
     * Posts to the same path as login, but sends the session token and a prebuilt body instead of
     * a RequestLoginObject.
     */
    @Headers("Content-Type:application/json")
    @POST(URL_LOGIN)
    Call<ResponseLoginObject> sync(@Header("X-Auth-Token") String token, @Body RequestBody body);

    @Headers("Content-Type:application/json")
    @POST(URL_SEND_LOCATION)
    Call<ResponseLocationObject> sendLocation(
            @Header("X-Auth-Token") String token,
            @Body RequestBody body);

    @Headers("Content-Type:application/json")
    @POST(URL_GET_MESSAGE)
    Call<ResponseMessageFullObject> getFullMessageContent(
            @Header("X-Auth-Token") String token,
            @Body RequestBody body);

    /**
     * Each element of the image list is sent as its own part, so an empty list adds no image
     * parts.
     */
    @Multipart
    @POST(URL_SEND_QUICK_NOTE)
    Call<ResponseQuickNoteObject> sendNote(
            @Header("X-Auth-Token") String token,
            @Part MultipartBody.Part body,
            @Part ArrayList<MultipartBody.Part> images);

    @Multipart
    @POST(URL_SEND_VISIT)
    Call<ResponseVisitObject> sendVisit(
            @Header("X-Auth-Token") String token,
            @Part MultipartBody.Part body,
            @Part ArrayList<MultipartBody.Part> images);

    /**
     * A POST that carries only the token header and no body.
     */
    @Headers("Content-Type:application/json")
    @POST(URL_GET_PACKAGE)
    Call<ResponseBackgroundPackage> getPackages(@Header("X-Auth-Token") String token);

    @Multipart
    @POST(URL_CONFIRM_PACKAGE)
    Call<ResponsePackageObject> confirmPackage(
            @Header("X-Auth-Token") String token,
            @Part MultipartBody.Part body,
            @Part ArrayList<MultipartBody.Part> image);

    /**
     * Posts the report request object and returns the report in the response object.
     */
    @Headers("Content-Type:application/json")
    @POST(URL_REPORT)
    Call<ResponseReportObject> getReport(
            @Header("X-Auth-Token") String token,
            @Body RequestReportObject object);

    @Headers("Content-Type:application/json")
    @POST(URL_SEND_MESSAGE)
    Call<ResponseSendMessageObject> sendMessage(
            @Header("X-Auth-Token") String token,
            @Body RequestMessageObject object);

    @Headers("Content-Type:application/json")
    @POST(URL_CHANGE_PASSWORD)
    Call<ResponseChangePasswordObject> changePassword(
            @Header("X-Auth-Token") String token,
            @Body RequestChangePasswordObject object);
}
