/*
 * Settings payload read by the splash screen: a status, an ad-disable flag, and meta_values with
 * per-network ad ids, ad ratios, timing counters and update info.
 */
package com.android.objects;

/** The app settings the server sends to the splash screen. */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public AdIds admob_ad_id;
        public AdIds fb_ad_id;
        public AdRatio ad_ratio;
        public int rate_us_count;
        public int progress_delay;
        public int rotate_data;
        public int show_progress;
        public int reload_ad_view;
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        /**
         * AlertHelper.showUpdateDialog reads 2 as a forced update and any other value as optional.
         */
        public int update_app;
        public String update_url;
        public int current_version_code;
    }

    /**
     * A banner id and an interstitial id for one ad network.
     */
    public static class AdIds {
        public String banner;
        public String interstitial;
    }

    public static class AdRatio {
        public int google_ad_ratio;
        public int facebook_ad_ratio;
    }
}
