/*
 * Robolectric tests of the doctors' circle feed in Main's circle tab, the post editor and upload
 * queue, and the web share page, run against the StubServer that Host.boot returns. openCircle
 * signs in and waits for the feed's first page. row then scrolls the RecyclerView one position at
 * a time to find a post's view holder by its text, since only laid-out rows have holders. Actions
 * go through real touch events, popups and dialogs. A log mark is taken before each one, so the
 * waits and checks on the StubServer log count only later requests. Started activities are
 * followed with Host.follow, and their results go back through returnResult.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.WebShareActivity;
import com.alderen.mobile.android.fzzs.doctor.adapter.CircleAdapter;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.fragment.DoctorCircleFragment;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import io.realm.Realm;
import stubs.host.Host;
import stubs.server.StubServer;

/** The doctors' circle, its posts and the upload queue, and the web share page. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * main and list are set by openCircle and read by every feed helper, so feed tests must call
     * it first.
     */
    private FZZSDApplication app;
    private StubServer server;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void boot() throws Exception {
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        // Host.boot returns the StubServer whose request log the tests read.
        server = Host.boot(app);
    }

    /** Logs in, opens Main and its circle tab, and waits for the feed's first page. */
    private void openCircle() throws Exception {
        // Login happens here rather than in boot, so the web share test runs without a session.
        StartTest.logIn("13800000000", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_layout_rb_circle)).setChecked(true);
        list = (RecyclerView) main.findViewById(R.id.doctor_circle_layout_rv_list);
        // More than one item and child means at least one post below the header at position 0 has
        // been laid out.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1, 15000));
    }

    /**
     * Returns null when Main holds no circle fragment.
     */
    private DoctorCircleFragment circle() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DoctorCircleFragment) return (DoctorCircleFragment) f;
        }
        return null;
    }

    private CircleAdapter adapter() {
        return (CircleAdapter) list.getAdapter();
    }

    /** The row (scrolled into view) whose text is the given one, or null. */
    private CircleAdapter.ViewHolder row(String content) throws Exception {
        // Starts at 1 because position 0 is the header. Each position is scrolled to, and the zero
        // wait runs the app once so the row is laid out before its holder is read. This way posts
        // off screen are found too, and null comes back when no post has the text.
        for (int i = 1; i < adapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.waitFor(() -> true, 0);
            CircleAdapter.ViewHolder h = (CircleAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            if (h != null && content.equals(h.tvContent.getText().toString())) return h;
        }
        return null;
    }

    /** A finger's drag over the view from one height to another. */
    private static void drag(View v, float fromY, float toY) throws Exception {
        // Ten equal moves 10 ms apart at x = 100, then the up at 120 ms. For example, a drag from
        // 400 to 100 moves 30 px per step.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        Host.waitFor(() -> true, 0);
    }

    @Test
    public void feedShowsPostsAndRefreshesAndLoadsMoreOnScroll() throws Exception {
        openCircle();
        // The first page: 20 posts under the header, newest first; a colleague's post with its two
        // pictures, the like and the comment.
        assertEquals(21, adapter().getItemCount());
        CircleAdapter.ViewHolder post = row(COLLEAGUE_POST);
        assertEquals("张医生", post.tvNickName.getText().toString());
        assertEquals(View.VISIBLE, post.llFirstPhotoRow.getVisibility());
        // The two pictures fill cells 0 and 1 of the first row; cell 2 is INVISIBLE, keeping its
        // space in the row.
        assertEquals(View.VISIBLE, post.llFirstPhotoRow.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, post.llFirstPhotoRow.getChildAt(2).getVisibility());
        assertTrue(post.tvLike.getText().toString().endsWith("刘医生"));
        // Child 2 of the comments panel is the comment line: the name, a full-width colon, then
        // the text.
        assertEquals("刘医生：很有参考价值，谢谢分享！", ((TextView) post.llCommonsPanel.getChildAt(2)).getText().toString());

        // Dragging up at the end of the list loads the older posts.
        final CusSwipeRefreshLayout swipe = (CusSwipeRefreshLayout) main.findViewById(R.id.doctor_circle_layout_swipeRefresh);
        // Position 20 is the last post of the first page; dragging up from there is the load-more
        // gesture.
        list.scrollToPosition(20);
        Host.waitFor(() -> true, 0);
        drag(swipe, 400, 100);
        assertTrue(Host.waitFor(() -> adapter().getItemCount() > 21 && !swipe.isLoading(), 15000));
        CircleAdapter.ViewHolder oldest = row("病例讨论第1期：高血压患者的晨峰现象");
        // The older page is appended, so the oldest post must be the last item.
        assertEquals(adapter().getItemCount() - 1, oldest.getAdapterPosition());

        // Pulling down at the top asks for the newest page again, which the list goes back to.
        final int from = server.log.size();
        list.scrollToPosition(0);
        Host.waitFor(() -> true, 0);
        drag(swipe, 50, 450);
        assertTrue(swipe.isRefreshing());
        // The spinner's animation, which Robolectric doesn't run, ends in the circle's listener.
        circle().onRefresh();
        assertTrue(Host.waitFor(() -> adapter().getItemCount() == 21, 15000));
        assertTrue(server.logSince(from).contains(
                "GET :8855/api/Show/Shows?$orderby=Show/CreateTime%20desc%20&$skip=0&$top=20 -> 200"));
    }

    /** Closes the screen's result back to the screen that started it, as the system does. */
    private static void returnResult(Activity finished, Activity caller) throws Exception {
        // The finished activity's own intent stands in the request's place, and its result code
        // and data go to the caller.
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        Host.waitFor(() -> true, 0);
    }

    /** A picture of the given colour. */
    private static void picture(OutputStream out, int rgb) throws Exception {
        // A 160 by 120 JPEG of a single colour; the stream is closed here, so callers always pass
        // a new one.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "jpg", out);
        out.close();
    }

    /** A picture put on the device, as a download puts it: the file, then its media store entry. */
    private String devicePicture(String name, int rgb) throws Exception {
        // The file is written first, then a media store row pointing at its path, so the album
        // lists the picture by that path.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        picture(new FileOutputStream(file), rgb);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** The file of a media store picture. */
    private String file(Uri picture) {
        String path = null;
        // Scans the rows for the one whose _ID equals the uri's id and keeps its path; the result
        // is null when none matches.
        Cursor c = app.getContentResolver().query(picture, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        while (c.moveToNext()) {
            if (c.getLong(0) == ContentUris.parseId(picture)) path = c.getString(1);
        }
        c.close();
        return path;
    }

    /** Ticks the album's picture with this path. */
    private static void tick(GridView grid, String path) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are compared to the path, so only String items equal to it are ticked; each
            // click gets a fresh view from getView.
            if (path.equals(grid.getAdapter().getItem(i))) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
    }

    @Test
    public void publishedPostGoesThroughTheQueueAndShowsInTheFeed() throws Exception {
        openCircle();
        String ward = devicePicture("ward.jpg", 0x3366AA), xray = devicePicture("xray.jpg", 0x999999);

        circle().getView().findViewById(R.id.common_head_layout_tv_right).performClick();
        PublishCircleActivity publish = (PublishCircleActivity) Host.follow(main);
        String text = "查房记录：今日新收患者三名，均已完成检查。";
        ((EditText) publish.findViewById(R.id.publish_layout_et_message)).setText(text);
        ViewGroup cells = (ViewGroup) publish.findViewById(R.id.i_publish_circle_photos_layout_tr_first_row);

        // A photo from the camera, which writes it where the app asked.
        cells.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cus_photo_from_dialog_layout_btn_take_photo).performClick();
        Intent camera = Shadows.shadowOf(publish).getNextStartedActivityForResult().intent;
        picture(new FileOutputStream(file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 0xCC3333);
        Shadows.shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Host.waitFor(() -> true, 0);

        // Two from the album.
        cells.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cus_photo_from_dialog_layout_btn_album).performClick();
        Activity album = Host.follow(publish);
        // The album's grid and its confirm button are child 0 and child 1 of the content root's
        // first view.
        ViewGroup albumRoot = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) albumRoot.getChildAt(0);
        tick(grid, ward);
        tick(grid, xray);
        albumRoot.getChildAt(1).performClick();
        returnResult(album, publish);
        // With three photos, cell 3 becomes visible for the next pick.
        assertEquals(View.VISIBLE, cells.getChildAt(3).getVisibility());

        // The third is removed again in the preview.
        cells.getChildAt(2).performClick();
        Activity preview = Host.follow(publish);
        preview.findViewById(R.id.common_head_layout_tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_action_dialog_layout_btn_request).performClick();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.common_head_layout_tv_title)).getText().toString());
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(preview, publish);
        assertEquals(View.INVISIBLE, cells.getChildAt(3).getVisibility());

        // Published: the post waits in the feed while the queue uploads the pictures, then sends it.
        final int from = server.log.size();
        publish.findViewById(R.id.common_head_layout_tv_right).performClick();
        returnResult(publish, main);
        // The post shows at once at position 1, with no delete button, before the server has it.
        CircleAdapter.ViewHolder local = (CircleAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(text, local.tvContent.getText().toString());
        assertEquals(View.GONE, local.tvDel.getVisibility());
        assertTrue(Host.waitFor(() -> server.logSince(from).contains("POST :8855/api/Show -> 200"), 15000));
        List<String> sent = server.logSince(from);
        // Exactly two uploads go out for the two pictures, and the Show POST comes only after the
        // last upload.
        assertEquals(2, Collections.frequency(sent, "POST :8855/File/UploadToPublic -> 200"));
        assertTrue(sent.indexOf("POST :8855/api/Show -> 200") > sent.lastIndexOf("POST :8855/File/UploadToPublic -> 200"));

        // After a refresh the feed shows the server's post with its two pictures.
        final int sentAt = server.log.size();
        // A refresh replaces the local post with the server's, which now has a delete button and
        // two picture cells.
        circle().onRefresh();
        assertTrue(Host.waitFor(() -> server.log.size() > sentAt && !((CusSwipeRefreshLayout) main.findViewById(
                R.id.doctor_circle_layout_swipeRefresh)).isRefreshing(), 15000));
        CircleAdapter.ViewHolder post = row(text);
        assertEquals(View.VISIBLE, post.tvDel.getVisibility());
        assertEquals(View.VISIBLE, post.llFirstPhotoRow.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, post.llFirstPhotoRow.getChildAt(2).getVisibility());
        // The stored record for the sent post holds two attachments with thumbnail addresses
        // ending in _s.jpg; the realm opened here is closed at the end.
        Realm realm = app.getSystemRealm();
        CircleEntity sentPost = realm.where(CircleEntity.class).equalTo("content", text).findFirst();
        assertEquals(2, sentPost.getAttachs().size());
        assertTrue(sentPost.getAttachs().get(0).getAttchThumbnailUrl().endsWith("_s.jpg"));
        realm.close();
    }

    private static final String OWN_POST = "今天门诊遇到一例不典型心梗，提醒大家注意老年患者的胸闷症状。";
    private static final String COLLEAGUE_POST = "病例讨论第21期：痛风急性期的处理";

    /** Opens the post's like / comment / collect popup and taps one of its panels. */
    private void popup(String content, int panel) throws Exception {
        // ibComment opens the popup window, and the panel id picks like, comment or collect.
        row(content).ibComment.performClick();
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(panel).performClick();
        Host.waitFor(() -> true, 0);
    }

    private void waitForRow(String content, Predicate<CircleAdapter.ViewHolder> shown) throws Exception {
        // The row is found again on each check, since holders are rebound as the list updates.
        assertTrue(Host.waitFor(() -> row(content) != null && shown.test(row(content)), 15000));
    }

    @Test
    public void postsAreCommentedLikedCollectedDeletedAndTheirPicturesViewed() throws Exception {
        openCircle();
        // A picture opens full screen, among the post's others.
        row(COLLEAGUE_POST).llFirstPhotoRow.getChildAt(1).performClick();
        Activity photos = Host.follow(main);
        assertTrue(photos instanceof RealmPhotoViewActivity);
        assertEquals("2/2", ((TextView) photos.findViewById(R.id.photo_view_layout_tv_num)).getText().toString());
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.photo_view_layout_viewpager)).getCurrentItem());

        // Like, then unlike.
        popup(OWN_POST, R.id.circle_comment_window_layout_rl_like_panel);
        waitForRow(OWN_POST, h -> h.tvLike.getVisibility() == View.VISIBLE && h.tvLike.getText().toString().endsWith("Dr. Li Wei"));
        popup(OWN_POST, R.id.circle_comment_window_layout_rl_like_panel);
        waitForRow(OWN_POST, h -> h.tvLike.getVisibility() == View.GONE);

        // A comment, then deleting it.
        popup(OWN_POST, R.id.circle_comment_window_layout_rl_comment_panel);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.cus_chat_edit_text_layout_et_message)).setText("同意，胸闷要警惕。");
        input.findViewById(R.id.cus_chat_edit_text_layout_btn_send).performClick();
        // The new comment makes the panel's third child, prefixed with the current doctor's name;
        // long-pressing it and choosing the dialog item removes it, and the panel hides.
        waitForRow(OWN_POST, h -> h.llCommonsPanel.getChildCount() == 3);
        TextView comment = (TextView) row(OWN_POST).llCommonsPanel.getChildAt(2);
        assertEquals("Dr. Li Wei：同意，胸闷要警惕。", comment.getText().toString());
        comment.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_item_layout_tv_item).performClick();
        waitForRow(OWN_POST, h -> h.llCommonsPanel.getVisibility() == View.GONE);

        // Collected.
        final int from = server.log.size();
        popup(COLLEAGUE_POST, R.id.circle_comment_window_layout_rl_collection_panel);
        assertTrue(Host.waitFor(() -> app.getString(R.string.collecting_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(server.logSince(from).contains("POST :8866/api/Collection -> 200"));

        // Deleted, after the confirmation.
        row(OWN_POST).tvDel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_action_dialog_layout_btn_request).performClick();
        // The post is deleted once its row can no longer be found, and the DELETE request carries
        // its showId.
        assertTrue(Host.waitFor(() -> row(OWN_POST) == null, 15000));
        assertTrue(server.logSince(from).stream().anyMatch(l -> l.startsWith("DELETE :8855/api/Show?showId=") && l.endsWith("-> 200")));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        openCircle();
        popup(COLLEAGUE_POST, R.id.circle_comment_window_layout_rl_comment_panel);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.cus_chat_edit_text_layout_et_message)).setText("   ");
        final int from = server.log.size();
        input.findViewById(R.id.cus_chat_edit_text_layout_btn_send).performClick();
        // Runs the app for 500 ms; a whitespace-only comment leaves the input dialog open, and no
        // reply request is sent in that time.
        Host.waitFor(() -> false, 500);
        assertTrue(input.isShowing());
        assertTrue(server.logSince(from).stream().noneMatch(l -> l.contains("/api/Show/Reply")));
    }

    @Test
    public void sharedLinkOpensAndItsAddressIsCopiedOrOpened() throws Exception {
        String address = "http://portal.example:8866/articles/hypertension.html";
        Intent intent = new Intent(app, WebShareActivity.class);
        intent.putExtra("extra_web_share_title", "高血压患者的家庭血压监测");
        intent.putExtra("extra_web_share_address", address);
        // The thumbnail address is empty. The title goes to the head, and the address is loaded in
        // the WebView.
        intent.putExtra("extra_web_share_thumbnail_address", "");
        Activity web = Robolectric.buildActivity(WebShareActivity.class, intent).setup().get();
        assertEquals("高血压患者的家庭血压监测", ((TextView) web.findViewById(R.id.common_head_layout_tv_title)).getText().toString());
        assertEquals(address, Shadows.shadowOf((WebView) web.findViewById(R.id.web_share_layout_webview)).getLastLoadedUrl());

        // The right icon opens the menu each time. Copy puts the address in the clipboard's first
        // item as a URI and shows a toast; open in browser starts an ACTION_VIEW intent with it.
        web.findViewById(R.id.common_head_layout_iv_right).performClick();
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.web_share_menu_window_layout_btn_copy_address).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals(app.getString(R.string.has_been_copy_to_the_cipboard), ShadowToast.getTextOfLatestToast());

        web.findViewById(R.id.common_head_layout_iv_right).performClick();
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.web_share_menu_window_layout_btn_open_in_brower).performClick();
        Intent browser = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(address, browser.getDataString());
    }
}
