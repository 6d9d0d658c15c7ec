/*
 * Robolectric tests of the downloads gallery and its image viewer, run on real JPEG files in the
 * app folder on emulated external storage. Each test writes files with place and opens
 * MyGalleryActivity with gallery. It then drives both activities by clicks and idles the main
 * looper after each one. The Scanner shadow answers media scans with one fixed content Uri.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.StandIn;
import com.pelvavex.photosuit.util.PrefKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyDownloadsTest.Scanner.class)
public class MyDownloadsTest {
    /**
     * The app folder on emulated storage; storage() creates it before each test and clean()
     * empties it after.
     */
    private File dir;

    /** The system media scanner: answers a scan with the file's content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener done) {
            // Calls back at once with one fixed Uri for the first path, which the wallpaper test
            // then expects in the ATTACH_DATA intent.
            done.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/5"));
        }
    }

    @Before
    public void storage() {
        // Both storage permissions are granted and the storage is mounted before the activities
        // look for files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage points at PrefKeys.STORAGE_PATH, so the folder made below is the one
        // the gallery lists.
        ShadowEnvironment.setExternalStorageDirectory(new File(PrefKeys.STORAGE_PATH).toPath());
        dir = new File(PrefKeys.STORAGE_PATH, "Learn How To Draw Tattoo");
        dir.mkdirs();
    }

    @After
    public void clean() {
        // Only files are removed, and each test starts from an empty folder; the no-downloads test
        // relies on that.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    /** Downloads q1x .. q<n>x, each newer than the one before. */
    private void place(int n) throws IOException {
        for (int i = 1; i <= n; i++) {
            // The file name is the folder name followed by _q<i>x_rose.jpg, and the tests expect
            // the image id q<i>x from it.
            File f = new File(dir, "Learn How To Draw Tattoo_q" + i + "x_rose.jpg");
            ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "jpg", f);
            // Times 1 s apart make q<n>x the newest, so for n = 7 the newest-first order runs from
            // q7x down to q1x.
            assertTrue(f.setLastModified(1500000000000L + i * 1000L));
        }
    }

    /** The gallery as the tattoo grid's gallery button opens it. */
    private MyGalleryActivity gallery(boolean pick) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGalleryActivity.class);
        // The action and isHandleimage extras are the ones the tattoo grid passes; pick true puts
        // the viewer in pick mode.
        intent.putExtra("action", Intent.ACTION_PICK);
        intent.putExtra("isHandleimage", pick);
        MyGalleryActivity g = Robolectric.buildActivity(MyGalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return g;
    }

    /** Taps a slot and opens the viewer with the intent the gallery started. */
    private ImageDetailsGalleryActivity open(MyGalleryActivity g, View slot) {
        slot.performClick();
        // The viewer is built from the exact intent the tap started, so its extras come from the
        // gallery.
        Intent i = shadowOf(g).getNextStartedActivity();
        ImageDetailsGalleryActivity d = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private static int icon(Activity a, int id) {
        // Returns the drawable resource id the ImageView was created from, used to tell enabled
        // arrows from disabled ones.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String id(View v) {
        // Each filled slot is tagged with its ImageData, and an empty slot has no tag.
        return ((ImageData) v.getTag()).id;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryPagesTheDownloadsNewestFirstAndATapOpensTheViewer() throws Exception {
        place(7);
        MyGalleryActivity g = gallery(false);
        // Six slots per page: page one holds q7x to q2x, which leaves q1x for page two.
        assertEquals("q7x", id(g.firstImage));
        assertEquals("q2x", id(g.sixthImage));
        assertEquals(R.drawable.ic_back_disable, icon(g, R.id.img_previous));
        // 37 is the width place() writes, so this waits until the real file has been decoded into
        // the slot.
        assertTrue(StandIn.idleUntil(() -> g.firstImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) g.firstImage.getDrawable()).getBitmap().getWidth() == 37));

        click(g, R.id.frm_next);
        assertEquals("q1x", id(g.firstImage));
        // Page two has only one file, so the second slot stays empty and the next arrow is
        // disabled.
        assertNull(g.secondImage.getTag());
        assertEquals(R.drawable.ic_next_disable, icon(g, R.id.img_next));

        g.firstImage.performClick();
        ShadowActivity.IntentForResult started = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(ImageDetailsGalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        // start 6 is q1x's index in the newest-first list q7x..q1x, out of a total of 7.
        assertEquals(9876, started.requestCode);
        assertEquals("6", started.intent.getStringExtra("start"));
        assertEquals("7", started.intent.getStringExtra("total"));
        assertTrue(started.intent.getStringExtra("Category").contains("q1x"));

        click(g, R.id.frm_previous);
        assertEquals("q7x", id(g.firstImage));
        assertEquals(R.drawable.ic_back_disable, icon(g, R.id.img_previous));
    }

    @Test
    public void withoutDownloadsTheGalleryShowsTheNoDownloadText() {
        MyGalleryActivity g = gallery(false);
        // With an empty folder the no_download text is shown and no slot is filled.
        assertEquals(View.VISIBLE, g.noMediaView.getVisibility());
        assertEquals(g.getString(R.string.no_download), g.noMediaView.getText().toString());
        assertNull(g.firstImage.getTag());
    }

    /** Waits until the viewer has loaded its picture and enabled its action buttons. */
    private static void shown(ImageDetailsGalleryActivity d, String id) {
        // The download button is enabled only once the picture has loaded, so waiting on it avoids
        // reading currentImage too early.
        assertTrue(StandIn.idleUntil(() -> d.findViewById(R.id.frmDownload).isEnabled()));
        assertEquals(id, d.currentImage.id);
    }

    private static Intent chosen(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share and set-as both go through a chooser, and the real intent is its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void viewerStepsSharesAndSetsTheFileAsWallpaper() throws Exception {
        place(3);
        MyGalleryActivity g = gallery(false);
        ImageDetailsGalleryActivity d = open(g, g.secondImage);
        shown(d, "q2x");
        click(d, R.id.frm_next);
        shown(d, "q1x");
        assertEquals(R.drawable.ic_next_disable, icon(d, R.id.img_next));
        click(d, R.id.frm_previous);
        shown(d, "q2x");

        click(d, R.id.frmShare);
        Intent share = chosen(d);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is the file itself, not a content Uri.
        assertEquals(new File(dir, "Learn How To Draw Tattoo_q2x_rose.jpg").getAbsolutePath(), stream.getPath());

        click(d, R.id.frmSetAsWallpaper);
        Intent setAs = chosen(d);
        assertEquals("android.intent.action.ATTACH_DATA", setAs.getAction());
        // Set-as-wallpaper uses the content Uri that the Scanner shadow returned for the file.
        assertEquals("content://media/external/images/media/5", setAs.getDataString());
    }

    @Test
    public void deletingShowsTheNeighbourAndDeletingTheLastFileClosesTheViewer() throws Exception {
        place(3);
        MyGalleryActivity g = gallery(false);
        ImageDetailsGalleryActivity d = open(g, g.firstImage);
        shown(d, "q3x");
        // Outside pick mode frmDownload deletes the shown file; once q3x is gone the viewer shows
        // q2x.
        click(d, R.id.frmDownload);
        assertFalse(new File(dir, "Learn How To Draw Tattoo_q3x_rose.jpg").exists());
        shown(d, "q2x");
        click(d, R.id.frm_next);
        shown(d, "q1x");
        // Deleting q1x, now the last file, falls back to q2x before it.
        click(d, R.id.frmDownload);
        shown(d, "q2x");
        assertFalse(d.isFinishing());
        // Deleting the only remaining file finishes the viewer with result code 9876, the
        // gallery's request code.
        click(d, R.id.frmDownload);
        assertEquals(0, dir.list().length);
        assertTrue(d.isFinishing());
        assertEquals(9876, shadowOf(d).getResultCode());
    }

    @Test
    public void inPickModeTheViewerReturnsThePathAndKeepsTheFile() throws Exception {
        place(2);
        MyGalleryActivity g = gallery(true);
        ImageDetailsGalleryActivity d = open(g, g.secondImage);
        shown(d, "q1x");
        // In pick mode the share button is hidden.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.frmShare).getVisibility());
        // Here frmDownload returns the file's path with RESULT_OK instead of deleting the file.
        click(d, R.id.frmDownload);
        File file = new File(dir, "Learn How To Draw Tattoo_q1x_rose.jpg");
        assertTrue(file.exists());
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(d).getResultIntent().getStringExtra("sdcardPath"));
    }
}
