package com.pelvavex.photosuit.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.pelvavex.photosuit.util.AppUtils;

/**
 * Server addresses and request parameters. The server address is the "base_url" preference; the
 * methods that get a Context read it and remember it for the ones that do not.
 */
public class RequestFactory {
    private static final String PAGE_PATH = "cYf4QLwZwtyY";
    private static final String LEADING_SEGMENT = "nIlYrJCyxW2f";
    private static String baseUrl;

    public static String getPublicApiUrl() {
        return "http://localhost:8080/";
    }

    static String currentBaseUrl() {
        return baseUrl != null ? baseUrl : getPublicApiUrl();
    }

    private static String readBaseUrl(Context context) {
        baseUrl = AppUtils.loadString(context, "base_url", getPublicApiUrl());
        return baseUrl;
    }

    /** Prefix of the how-to-draw pictures: base + category + "/" + drawing + "/" + file. */
    public static String getBaseUrlSetting(Context context) {
        return readBaseUrl(context) + StringDecoder.getAccountDirPath();
    }

    /** The settings request sends no parameters. */
    public static RequestParams buildRequestParams(Context context) {
        readBaseUrl(context);
        return new RequestParams();
    }

    public static RequestParams buildAuthParams(Context context, String offset, String count) {
        readBaseUrl(context);
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("count", count);
        return params;
    }

    /** The page of tattoo ideas (statuscode, total_count, imageData). */
    public static String getServiceUrl() {
        return currentBaseUrl() + PAGE_PATH;
    }

    public static String getFileDirUrl() {
        return getServiceUrl();
    }

    /** A downloaded picture is read from its file; a server one is asked for at size x size. */
    public static String buildImageUrl(ImageData imageData, int size, boolean local) {
        if (local) {
            return "file://" + imageData.sdcardPath;
        }
        return StringDecoder.getBaseHostPath() + StringDecoder.decode(new String(EncodedStrings.thumbnailPath))
                + "/" + imageData.id + "/" + size + "x" + size + "/" + StringDecoder.getPlatformName() + "/wallpaper.jpg";
    }

    /** Name of the server folder that is not a how-to-draw category. */
    public static String getLeadingSegment() {
        return LEADING_SEGMENT;
    }
}
