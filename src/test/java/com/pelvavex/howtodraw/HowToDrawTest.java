/*
 * Walks the drawing lessons under Robolectric: DashActivity's start button leads to the category
 * list, then to one category's drawings, then to the steps pager, with content served by StandIn.
 * setUp keeps StandIn's base URL so the image request can be checked. Other tests give
 * CategoryListActivity JSON directly to check offline behaviour, level and name parsing, and how
 * the splash broadcast's update and no-service replies are handled. The helpers open activities,
 * take the next started intent, and read a list row's texts or level badge, idling the main looper
 * after each step.
 */
package com.pelvavex.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.DashActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.StandIn;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HowToDrawTest {
    /**
     * Returned by StandIn.start(); the pager test builds the expected image URL from it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        base = StandIn.start();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted main-thread work so views and lists are filled before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.lstlist);
    }

    /** The texts of a row: name, count and, in a drawing row, the level. */
    private static String row(Activity activity, int position) {
        // Reads the holder at that adapter position, so the row must already be laid out; a null
        // level view marks a category row, which shows no level.
        View item = list(activity).findViewHolderForAdapterPosition(position).itemView;
        TextView level = (TextView) item.findViewById(R.id.txt_category_level);
        return ((TextView) item.findViewById(R.id.txt_category_name)).getText() + "|"
                + ((TextView) item.findViewById(R.id.txt_category_step)).getText()
                + (level == null ? "" : "|" + level.getText());
    }

    private static void tap(Activity activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int badge(Activity activity, int position) {
        // The resource id the level icon was created from, one of btn_easy, btn_normal or
        // btn_hard.
        return shadowOf(((ImageView) list(activity).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.img_category_level)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeButtonCategoriesDrawingsAndTheStepsPager() {
        DashActivity dash = open(DashActivity.class, new Intent());
        dash.findViewById(R.id.lyStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AllCategoryListActivity all = open(AllCategoryListActivity.class, next(dash, AllCategoryListActivity.class));
        assertTrue(StandIn.idleUntil(() -> list(all).getAdapter().getItemCount() > 0));
        // the leading-segment folder and the empty "skulls" are hidden; lily still counts as a sketch
        assertEquals(2, list(all).getAdapter().getItemCount());
        assertEquals("Animals|3 Sketches", row(all, 0));
        assertEquals("Flowers|3 Sketches", row(all, 1));

        // Each tap starts a new CategoryListActivity, read from all's queued started intents;
        // position 1 is Flowers and position 0 is Animals.
        tap(all, 1);
        CategoryListActivity flowers = open(CategoryListActivity.class, next(all, CategoryListActivity.class));
        assertEquals(2, list(flowers).getAdapter().getItemCount());
        assertEquals("Rose|3 Steps|Easy", row(flowers, 0));
        assertEquals("Lotus|2 Steps|Medium", row(flowers, 1));

        tap(all, 0);
        CategoryListActivity animals = open(CategoryListActivity.class, next(all, CategoryListActivity.class));
        assertEquals("Cat|3 Steps|Easy", row(animals, 0));
        assertEquals("Sea Animals|4 Steps|Medium", row(animals, 1));
        assertEquals("Dragon|5 Steps|Hard", row(animals, 2));
        // Levels 1, 2 and 3 map to the Easy, Medium and Hard texts and to the btn_easy, btn_normal
        // and btn_hard badges.
        assertEquals(R.drawable.btn_easy, badge(animals, 0));
        assertEquals(R.drawable.btn_normal, badge(animals, 1));
        assertEquals(R.drawable.btn_hard, badge(animals, 2));

        tap(animals, 1);
        Intent steps = next(animals, DashboardActivity.class);
        // The pager receives the parent category's folder name in lower case.
        assertEquals("animals", steps.getStringExtra("main_category_name"));
        DashboardActivity pager = open(DashboardActivity.class, steps);
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(4, viewPager.getAdapter().getCount());
        ImageView first = (ImageView) viewPager.getChildAt(0).findViewById(R.id.img_category);
        assertTrue(StandIn.idleUntil(() -> first.getDrawable() != null));
        // The folder keeps the level prefix and underscore, 2-sea_animals, while the row shows Sea
        // Animals. Universal Image Loader keys its memory cache by URI plus an underscore and the
        // size, hence the prefix match on the first step image.
        String url = base + "yKpO1niQKz6J/animals/2-sea_animals/step1.jpg";
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_")));
    }

    @Test
    public void offlineBothListsShowTheConnectionAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network both lists count as offline, so each shows its alert dialog
        // and loads no rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        AllCategoryListActivity all = open(AllCategoryListActivity.class, new Intent());
        // The extra carries the category as JSON; only a name is given here.
        CategoryListActivity one = open(CategoryListActivity.class, new Intent()
                .putExtra("categoryAllDatInfoClass", "{\"name\":\"animals\"}"));
        for (Activity a : new Activity[]{all, one}) {
            assertTrue(((com.pelvavex.photosuit.LocalBaseActivity) a).alert.dialog.isShowing());
            assertEquals(0, list(a).getAdapter().getItemCount());
        }
    }

    @Test
    public void levelsOutsideOneToThreeAreEasyAndNamesNotSplittingInTwoAreDropped() {
        String drawing = "{\"name\":\"%s\",\"steps\":{\"images\":[\"s.jpg\"]}}";
        // Four drawings: 4-owl, 1-big-owl and 2- each have one step image, and 3-bat has no steps
        // object.
        String json = "{\"name\":\"birds\",\"sub_dir\":{\"categoryInfoClasses\":["
                + String.format(drawing, "4-owl") + "," + String.format(drawing, "1-big-owl") + ","
                + String.format(drawing, "2-") + ",{\"name\":\"3-bat\"}]}}";
        CategoryListActivity birds = open(CategoryListActivity.class, new Intent().putExtra("categoryAllDatInfoClass", json));
        // Only two rows remain: 1-big-owl has three hyphen parts and 2- has nothing after the
        // hyphen, so both are dropped. Level 4 falls back to Easy, and the name shows as Owl.
        assertEquals(2, list(birds).getAdapter().getItemCount());
        assertEquals("Owl|1 Steps|Easy", row(birds, 0));
        // a drawing with no steps object lists with no count and opens an empty pager
        assertEquals("Bat||Hard", row(birds, 1));
        tap(birds, 1);
        DashboardActivity pager = open(DashboardActivity.class, next(birds, DashboardActivity.class));
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void theSplashBroadcastShowsTheUpdateOfferOrTheNoServiceMessage() throws Exception {
        CategoryListActivity list = open(CategoryListActivity.class, new Intent()
                .putExtra("categoryAllDatInfoClass", "{\"name\":\"animals\"}"));
        // Reads StandIn's settings file and builds three variants by text replacement, so the
        // spacing in the file must match the replaced patterns exactly.
        String settings = new String(Files.readAllBytes(new File(StandIn.data, "settings.json").toPath()), "UTF-8");
        String pkg = list.getPackageName();
        String[] cases = {
                settings.replace("\"update_app\": 0", "\"update_app\": 1"),           // same version: nothing
                settings.replace("\"update_app\": 0", "\"update_app\": 2")
                        .replace("\"current_version_code\": 1", "\"current_version_code\": 2"),
                settings.replace("\"statuscode\": 1", "\"statuscode\": 3")};
        for (String sent : cases) {
            LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent(pkg + ".UPDATE_ACTION")
                    .putExtra(pkg + ".SPLASH_DATA", sent));
            shadowOf(Looper.getMainLooper()).idle();
            // Compared by reference to tell which array element was just sent.
            if (sent == cases[0]) {
                assertNull(list.alert.dialog);
            } else if (sent == cases[1]) {
                // The update offer's dialog shows and is not cancelable, so back or an outside tap
                // cannot dismiss it.
                assertTrue(list.alert.dialog.isShowing());
                assertFalse(shadowOf(list.alert.dialog).isCancelable());
            }
        }
        // The third case, statuscode 3, is checked after the loop, through the latest toast and
        // the KEY_SERVICE_DISABLED preference.
        assertEquals(list.getString(R.string.no_service_available), ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtils.loadBoolean(list, PrefKeys.KEY_SERVICE_DISABLED, false));
    }
}
