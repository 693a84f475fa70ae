/*
 * Builds the reader's Retrofit service interfaces and plain OkHttp requests. Each get…Api call
 * joins the base URL setting with a service path, such as "reader/3/" for distribution and
 * "search/" for search. It then builds a fresh Retrofit over the shared HTTP kit's client and
 * Gson. getBaseValues gives the app and device fields that calls send. getRequest, postRequest and
 * postRequestGzip build raw requests for calls made outside Retrofit.
 */
package com.allalin.articlelibrary.data.retrofit.base;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformApi;
import com.allalin.articlelibrary.data.retrofit.TWXDistributionPlatformBufferedApi;
import com.allalin.articlelibrary.data.retrofit.TWXSearchPlatformApi;
import com.allalin.articlelibrary.data.retrofit.TWXSearchPlatformBufferedApi;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.TWXGsonKit;
import com.allalin.articlelibrary.kits.TWXHttpKit;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The server APIs (distribution, search, analytics), built on the server base URL setting, and the
 * requests and values that every call sends.
 */
public class TWXRetrofitBase {

    /**
     * This JSON type is used both for plain JSON bodies and for gzip bodies.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * The setting is read on every call, so a changed server URL applies to the next service
     * built.
     */
    private static String serverBaseUrl() {
        return TWXReaderSettings.INSTANCE.getServerBaseUrl();
    }

    /**
     * A new Retrofit and a new client builder are made on each call; nothing is kept between
     * services.
     */
    private static Retrofit retrofit(Context context, String baseUrl, boolean useCache) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(TWXHttpKit.INSTANCE.getOkHttpClient(context, true, useCache).build())
                .addConverterFactory(GsonConverterFactory.create(TWXGsonKit.INSTANCE.getGson()))
                // Answers reach the main thread, as Retrofit does on Android by itself
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }

    protected static TWXDistributionPlatformApi getDistributionApi(Context context, String projectId, boolean useCache) {
        // The setting is joined without a separator, so it must end with a slash to form a valid
        // base URL.
        return retrofit(context, serverBaseUrl() + "reader/3/", useCache).create(TWXDistributionPlatformApi.class);
    }

    protected static TWXDistributionPlatformBufferedApi getDistributionBufferedApi(Context context, String projectId) {
        // The buffered distribution service is always built without the response cache.
        return retrofit(context, serverBaseUrl() + "reader/3/", false).create(TWXDistributionPlatformBufferedApi.class);
    }

    protected static TWXSearchPlatformApi getSearchApi(Context context) {
        return retrofit(context, serverBaseUrl() + "search/", false).create(TWXSearchPlatformApi.class);
    }

    protected static TWXSearchPlatformBufferedApi getSearchBufferedApi(Context context) {
        return retrofit(context, serverBaseUrl() + "search/", false).create(TWXSearchPlatformBufferedApi.class);
    }

    /**
     * Prefix of the analytics-submit endpoint; every environment submits to the distribution
     * server.
     */
    protected static String getApi(String environment) {
        return serverBaseUrl() + "reader/3/";
    }

    public static String getNewAnalyticsApi() {
        return serverBaseUrl() + "analytics/";
    }

    /**
     * The values sent with every request: which app, which device.
     */
    public static Map<String, String> getBaseValues(Context context) {
        // A new map is made on each call, so callers may add their own fields to it.
        HashMap<String, String> values = new HashMap<>();
        values.put("app_key", TWXReaderSettings.INSTANCE.applicationId());
        values.put("app_id", TWXReaderSettings.INSTANCE.appIdentifier(context));
        values.put("app_version", TWXReaderSettings.INSTANCE.appVersion(context));
        values.put("udid", TWXDeviceKit.INSTANCE.getUUID(context));
        values.put("device_type", TWXDeviceKit.INSTANCE.twxDeviceType(context));
        values.put("device_model", TWXDeviceKit.INSTANCE.twxDeviceModel());
        // The SDK level is sent as a decimal string, for example API level 34 as "34".
        values.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        return values;
    }

    public static Request.Builder getRequest(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        // With null headers the builder carries only the URL. Builder.header replaces any earlier
        // value of the same name.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // The builder is returned unbuilt, so the caller still picks the method and body.
        return builder;
    }

    /**
     * A POST of the JSON body when one is given, else of the form fields.
     */
    public static Request postRequest(Context context, String url, Map<String, String> form, String json) {
        RequestBody body;
        // A JSON string takes precedence, and the form map is then ignored even if it is not null.
        if (json != null) {
            body = RequestBody.create(json, JSON);
        } else {
            FormBody.Builder formBody = new FormBody.Builder();
            // A null form still gives a POST, with an empty form body.
            if (form != null) {
                for (Map.Entry<String, String> field : form.entrySet()) {
                    formBody.add(field.getKey(), field.getValue());
                }
            }
            body = formBody.build();
        }
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * A POST of gzip-compressed JSON bytes.
     */
    public static Request postRequestGzip(String url, byte[] data) {
        // The bytes are sent exactly as given; only the header says gzip, so callers must compress
        // the data first.
        return new Request.Builder().url(url)
                .header("Content-Encoding", "gzip")
                .post(RequestBody.create(data, JSON))
                .build();
    }
}
