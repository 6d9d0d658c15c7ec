/*
 * Drives the ideas screens end to end under Robolectric. grid() starts from DashActivity's button
 * and waits for the first page. detail() taps a grid slot and builds ImageDetailsDashActivity from
 * the intent that tap starts, and the tests then step pages, download, share and pick through
 * these screens. Pictures come from StandIn, which setUp starts fresh, or from answering(), which
 * points base_url at a local HttpServer with a fixed reply to force empty, unavailable or failed
 * responses. Downloads land in dir, which setUp empties first, and saved is the file the first
 * picture is written to.
 */
package com.app.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.pelvavex.photosuit.DashActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.StandIn;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TattooIdeasTest.Wallpapers.class)
public class TattooIdeasTest {
    private final File dir = new File(PrefKeys.STORAGE_PATH, "Learn How To Draw Tattoo");
    /**
     * The path that downloading picture 1001 produces; tests compare its bytes with the source
     * file ideas/1001-navy.jpg.
     */
    private final File saved = new File(dir, "Learn How To Draw Tattoo_1001_navy.jpg");

    @Before
    public void setUp() throws Exception {
        // Granted before every test so downloads can write files; the permission test later
        // revokes write permission itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One external storage for the whole run, as on a phone (PrefKeys keeps the first one).
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(PrefKeys.STORAGE_PATH));
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Emptied before each test so a file left by an earlier download neither starts the viewer
        // in its delete state nor makes saved.exists() true early. listFiles gives null when the
        // folder does not exist yet, and the loop condition covers that.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Started after storage is set up; tests call it again after stopping a local server, and
        // later requests then reach StandIn's pictures again.
        StandIn.start();
    }

    /**
     * Kept between grid() and detail() so the grid can be paused and stopped once its detail
     * intent has been taken, before the viewer is built.
     */
    private static ActivityController<DashboardActivity> gridShown;

    /** The grid, built with the intent DashActivity's "Tattoo ideas" button starts. */
    private static DashboardActivity grid() {
        // setup() runs create, start and resume, so the button already has its click listener.
        DashActivity home = Robolectric.buildActivity(DashActivity.class).setup().get();
        home.findViewById(R.id.lyIdeas).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        gridShown = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        DashboardActivity grid = gridShown.get();
        // Slot 1 holding 1001 marks the first page as loaded; the assert fails the test if
        // idleUntil gives up first.
        assertTrue(StandIn.idleUntil(() -> "1001".equals(id(grid, R.id.image01))));
        return grid;
    }

    /** The viewer, built with the intent a tap on the grid's slot starts. */
    private static ImageDetailsDashActivity detail(int slot, boolean pick) {
        DashboardActivity grid = grid();
        grid.findViewById(slot).performClick();
        // Lets the click's pending work run so the detail intent has been started; the condition
        // is always true.
        StandIn.idleUntil(() -> true);
        // isHandleimage switches the viewer to pick mode, where the download button saves the
        // picture and returns its path.
        Intent intent = shadowOf(grid).getNextStartedActivity().putExtra("isHandleimage", pick);
        gridShown.pause().stop();
        return Robolectric.buildActivity(ImageDetailsDashActivity.class, intent).setup().get();
    }

    private static String id(Activity a, int view) {
        // Each slot's tag holds the ImageData it shows; a null tag means an empty slot, as slots 3
        // to 6 on the two-picture last page.
        ImageData data = (ImageData) a.findViewById(view).getTag();
        return data == null ? null : data.id;
    }

    private static int icon(Activity a, int view) {
        // The resource id the drawable was created from, so tests can tell enabled from disabled
        // arrows and download from delete icons.
        return shadowOf(((ImageView) a.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shows(ImageDetailsDashActivity d, String id) {
        // True only once the viewer holds the wanted id, its download button is enabled and the
        // full picture is a decoded bitmap; used as the wait condition after every step.
        return id.equals(d.imageData.id) && d.findViewById(R.id.frmDownload).isEnabled()
                && ((ImageView) d.findViewById(R.id.imgFullPhoto)).getDrawable() instanceof BitmapDrawable;
    }

    private static void click(Activity a, int view) {
        a.findViewById(view).performClick();
    }

    @Test
    public void gridShowsSixAPageStepsThroughThePagesAndOpensGalleryAndDetail() {
        DashboardActivity grid = grid();
        assertEquals("1006", id(grid, R.id.image06));
        // On page 1 the previous arrow shows its disabled icon.
        assertEquals(R.drawable.ic_back_disable, icon(grid, R.id.img_previous));
        // With eight pictures and six slots a page, page 1 holds 1001 to 1006 and page 2 holds
        // 1007 and 1008, leaving slot 3 onward empty.
        click(grid, R.id.frm_next);
        assertTrue(StandIn.idleUntil(() -> "1007".equals(id(grid, R.id.image01))));
        assertEquals("1008", id(grid, R.id.image02));
        assertNull(id(grid, R.id.image03));
        assertEquals(R.drawable.ic_next_disable, icon(grid, R.id.img_next));
        // Next on the last page changes nothing, so slot 1 still shows 1007.
        click(grid, R.id.frm_next);
        assertEquals("1007", id(grid, R.id.image01));
        click(grid, R.id.frm_previous);
        assertEquals("1001", id(grid, R.id.image01));
        assertEquals(R.drawable.ic_back_disable, icon(grid, R.id.img_previous));
        assertEquals(R.drawable.ic_next_white, icon(grid, R.id.img_next));

        click(grid, R.id.gallery);
        StandIn.idleUntil(() -> true);
        assertEquals(MyGalleryActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        click(grid, R.id.image02);
        StandIn.idleUntil(() -> true);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageDetailsDashActivity.class.getName(), open.getComponent().getClassName());
        // Slot 2 gives start "1", the zero-based index of 1002 among the eight pictures, and the
        // Category extra carries the pictures as JSON text.
        assertEquals("1", open.getStringExtra("start"));
        assertEquals("8", open.getStringExtra("total"));
        assertTrue(open.getStringExtra("Category").contains("\"1002\""));
    }

    @Test
    public void aFullLastPageIsTheLastOne() throws Exception {
        File ideas = new File(StandIn.data, "ideas");
        // Four copies named 1009 to 1012 raise the count to twelve, filling page 2 with six
        // pictures; the finally block removes them so other tests keep eight.
        for (int i = 1009; i <= 1012; i++) {
            Files.copy(new File(ideas, "1001-navy.jpg").toPath(), new File(ideas, i + "-x.jpg").toPath());
        }
        try {
            DashboardActivity grid = grid();
            click(grid, R.id.frm_next);
            assertTrue(StandIn.idleUntil(() -> "1012".equals(id(grid, R.id.image06))));
            // Next is disabled even though page 2 is full, and a further tap keeps 1007 in slot 1.
            assertEquals(R.drawable.ic_next_disable, icon(grid, R.id.img_next));
            click(grid, R.id.frm_next);
            assertEquals("1007", id(grid, R.id.image01));
        } finally {
            for (int i = 1009; i <= 1012; i++) {
                new File(ideas, i + "-x.jpg").delete();
            }
        }
    }

    @Test
    public void statusZeroOrThreeShowsTheNoMediaTextAndUndoesThePageStep() throws Exception {
        DashboardActivity grid = grid();
        TextView noMedia = grid.findViewById(R.id.imgNoMedia);
        // Each pass points base_url at a server replying with that statuscode, then expects the
        // no-media text and slot 1 still on 1001, so the step to page 2 is reverted.
        for (String status : new String[]{"0", "3"}) {
            HttpServer server = answering(200, "{\"statuscode\":" + status + "}", new AtomicInteger());
            // Hidden first so isShown() can only turn true from this pass's reply.
            noMedia.setVisibility(android.view.View.GONE);
            click(grid, R.id.frm_next);
            assertTrue(StandIn.idleUntil(() -> noMedia.isShown()));
            server.stop(0);
            assertEquals("1001", id(grid, R.id.image01));
        }
        // The status replies also leave the SERVICE_UNAVAILABLE preference true and the no-service
        // text as the latest toast.
        assertTrue(AppUtils.loadBoolean(grid, PrefKeys.SERVICE_UNAVAILABLE, false));
        assertEquals(grid.getString(R.string.no_service_available), ShadowToast.getTextOfLatestToast());
        // a failed request undoes its step too: page 1 is back and next asks for page 2 again
        HttpServer failing = answering(500, "", new AtomicInteger());
        click(grid, R.id.frm_next);
        assertTrue(StandIn.idleUntil(() -> "1001".equals(id(grid, R.id.image01))));
        failing.stop(0);
        // StandIn is started again once the failing server stops, and a second tap on next then
        // reaches page 2, showing that the reverted step is requested again.
        StandIn.start();
        click(grid, R.id.frm_next);
        assertTrue(StandIn.idleUntil(() -> "1007".equals(id(grid, R.id.image01))));
    }

    /**
     * A server on a free local port, set as base_url, that answers every request with this status
     * and body and counts them.
     */
    private static HttpServer answering(int code, String body, AtomicInteger hits) throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local;
        // a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Counted before replying so a test can wait until the app has actually sent a
            // request.
            hits.incrementAndGet();
            byte[] bytes = body.getBytes();
            // A length of -1 tells HttpServer there is no body, so a 500 with an empty body ends
            // the response at once.
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // Stored under base_url so the app's next requests go to this server; callers stop it, and
        // StandIn.start() is called again when later steps need real pictures.
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "base_url",
                "http://localhost:" + server.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void detailStepsToEveryPictureUpToTheLastFetchingTheNextPage() {
        // Starts on slot 6, the last picture of page 1, so next has to fetch page 2 to reach 1007.
        ImageDetailsDashActivity d = detail(R.id.image06, false);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1006")));
        click(d, R.id.frm_next);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1007")));
        click(d, R.id.frm_next);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1008")));
        // On 1008, the eighth and last picture, next is disabled; the extra tap stays on 1008, and
        // previous returns to 1007.
        assertEquals(R.drawable.ic_next_disable, icon(d, R.id.img_next));
        click(d, R.id.frm_next);
        click(d, R.id.frm_previous);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1007")));
    }

    @Test
    public void aFailedFetchInTheDetailStepsBackSoNextAsksForTheSamePictureAgain() throws Exception {
        ImageDetailsDashActivity d = detail(R.id.image06, false);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1006")));
        AtomicInteger hits = new AtomicInteger();
        HttpServer failing = answering(500, "", hits);
        click(d, R.id.frm_next);
        // Waiting for the hit makes sure the request has been made before checking the download
        // button, which is enabled again once the viewer has stepped back to 1006.
        assertTrue(StandIn.idleUntil(() -> hits.get() > 0));
        assertTrue(StandIn.idleUntil(() -> d.findViewById(R.id.frmDownload).isEnabled()));
        failing.stop(0);
        StandIn.start();
        click(d, R.id.frm_next);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1007")));
    }

    @Test
    public void downloadSavesThePictureAndATapAgainDeletesIt() throws Exception {
        ImageDetailsDashActivity d = detail(R.id.image01, false);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1001")));
        click(d, R.id.frmDownload);
        assertTrue(StandIn.idleUntil(() -> icon(d, R.id.imgDownload) == R.drawable.btn_delete));
        // The saved bytes must match the source picture exactly, and the icon flips to delete once
        // the file exists.
        assertArrayEquals(Files.readAllBytes(new File(StandIn.data, "ideas/1001-navy.jpg").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertEquals(d.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        // A second tap deletes the file and restores the download icon.
        click(d, R.id.frmDownload);
        assertFalse(saved.exists());
        assertEquals(R.drawable.ic_down_white, icon(d, R.id.imgDownload));
    }

    @Test
    public void closingTheProgressDialogCancelsAndRemovesTheFile() throws Exception {
        ImageDetailsDashActivity d = detail(R.id.image01, false);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1001")));
        click(d, R.id.frmDownload);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls on the test thread for up to 500 × 10 ms, five seconds in all, so the close tap
        // comes only after the download has created the file.
        for (int i = 0; i < 500 && !saved.exists(); i++) {
            Thread.sleep(10);
        }
        assertTrue(saved.exists());
        // Closing the progress dialog must remove the file, dismiss the dialog and restore the
        // download icon.
        progress.findViewById(R.id.imgClose).performClick();
        assertTrue(StandIn.idleUntil(() -> !saved.exists()));
        assertFalse(progress.isShowing());
        assertEquals(R.drawable.ic_down_white, icon(d, R.id.imgDownload));
    }

    /** Robolectric's own WallpaperManager shadow names an SDK 36 class and cannot load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        @Implementation
        protected int getDesiredMinimumWidth() {
            return 0;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 0;
        }
    }

    /** The media scanner answers with a content Uri from its own thread, as on a phone. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(android.content.Context c, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener done) {
            // Calls back on a new thread with the first path and a fixed content Uri, so the app
            // receives the scan result off the main thread.
            new Thread(() -> done.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/7"))).start();
        }
    }

    @Test
    @Config(shadows = {Scanner.class, Wallpapers.class})
    public void setAsWallpaperAndShareDownloadFirstThenOfferTheSavedPicture() {
        ImageDetailsDashActivity d = detail(R.id.image01, false);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1001")));
        click(d, R.id.frmSetAsWallpaper);
        // Waits with peek so the intent stays queued for getNextStartedActivity below.
        assertTrue(StandIn.idleUntil(() -> shadowOf(d).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set as wallpaper downloaded the picture first, and the chooser wraps an ATTACH_DATA
        // intent.
        assertTrue(saved.isFile());

        // Deleting the file makes share download again, and the shared stream is a file Uri of the
        // saved path.
        saved.delete();
        click(d, R.id.frmShare);
        assertTrue(StandIn.idleUntil(() -> shadowOf(d).peekNextStartedActivity() != null));
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pickModeDownloadsAndReturnsTheSavedPath() {
        ImageDetailsDashActivity d = detail(R.id.image01, true);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1001")));
        // In pick mode the download button shows the save icon; tapping it finishes with RESULT_OK
        // and the saved path in sdcardPath.
        assertEquals(R.drawable.ic_save, icon(d, R.id.imgDownload));
        click(d, R.id.frmDownload);
        assertTrue(StandIn.idleUntil(d::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(saved.getAbsolutePath(), shadowOf(d).getResultIntent().getStringExtra("sdcardPath"));
    }

    @Test
    public void aConnectivityChangeClosesTheViewerWithResult9876() {
        ImageDetailsDashActivity d = detail(R.id.image01, false);
        // The connectivity broadcast alone closes the viewer, without waiting for a picture to
        // load, and the result code is 9876.
        d.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StandIn.idleUntil(d::isFinishing));
        assertEquals(9876, shadowOf(d).getResultCode());
    }

    @Test
    public void withoutStoragePermissionTheActionsAskForIt() {
        ImageDetailsDashActivity d = detail(R.id.image01, false);
        assertTrue(StandIn.idleUntil(() -> shows(d, "1001")));
        // Only write permission is revoked, after the picture has loaded. Download then requests
        // permissions with code READ_WRITE_PERMISSION, share shows a dialog, and no file is
        // written.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(d, R.id.frmDownload);
        assertEquals(PrefKeys.READ_WRITE_PERMISSION, shadowOf(d).getLastRequestedPermission().requestCode);
        click(d, R.id.frmShare);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StandIn.idleUntil(() -> true);
        assertFalse(saved.exists());
    }
}
