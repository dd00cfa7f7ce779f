/*
 * Drives the FAQ screens end to end under Robolectric against a stub server. Each test logs in,
 * opens the FAQ list from the first row of Main's visit list, acts on the screens, then polls
 * until the titles the server stores for "1" and the rows on screen match in content and order.
 * Publishing goes through the publish screen's head-right button, and returnTo hands its result
 * code back to the list as the system would. Pictures come from a faked camera result, voice from
 * a simulated press on the record button while the looper clock advances, and playback is timed by
 * a duration registered with the shadow media player.
 */
package com.alderen.mobile.android.fzzs.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.audio.AudioPlayerHandler;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.realm.Realm;
import stubs.host.Host;
import stubs.server.CircleFaqApi;

/** The FAQ list and publishing an FAQ, opened from Main's visit list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommonProblemTest {
    /**
     * Question of a seeded FAQ whose first attachment is the voice clip played at the end of the
     * move test; the delete step there picks another row so this one survives.
     */
    private static final String VOICE_SEED = "降压药可以自己停吗？";
    private FZZSDApplication app;
    /**
     * Stub server's FAQ area; its titles are what every on-screen check is compared with.
     */
    private CircleFaqApi faq;

    /**
     * Runs before each test, so every test starts logged in.
     */
    @Before
    public void boot() throws Exception {
        app = (FZZSDApplication) RuntimeEnvironment.getApplication();
        faq = Host.boot(app).area(CircleFaqApi.class);
        Host.follow(StartTest.logIn("13800000000", "123456")); // takes the Main that login opens off the started list
    }

    /**
     * Builds a fresh MainActivity rather than reusing the one login opened, taps the first visit
     * row, follows the activity it starts, and fails the test if the list does not match the
     * server within 15 seconds.
     */
    private CommonProblemActivity openList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView visits = (RecyclerView) main.findViewById(R.id.main_layout_rv_visit);
        // Rows bind asynchronously, so without this wait findViewHolderForAdapterPosition(0) could
        // return null.
        Host.waitFor(() -> visits.getChildCount() > 0, 5000);
        visits.findViewHolderForAdapterPosition(0).itemView.performClick();
        final CommonProblemActivity list = (CommonProblemActivity) Host.follow(main);
        assertTrue(Host.waitFor(() -> shown(list), 15000));
        return list;
    }

    /**
     * Asked afresh on every call, so the polling lambdas always compare against the server's
     * current state.
     */
    private List<String> server() {
        return faq.titles("1");
    }

    /** The list shows the server's questions in the server's order. */
    private boolean shown(CommonProblemActivity list) {
        // A position without a bound holder yields null text, so the comparison fails until every
        // row is laid out; the tall h2000dp screen lets all rows fit at once.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rows(list).getAdapter().getItemCount(); i++) {
            rows.add(text(row(list, i), R.id.common_problem_item_layout_tv_question));
        }
        return rows.equals(server());
    }

    private static RecyclerView rows(Activity list) {
        return (RecyclerView) list.findViewById(R.id.common_problem_layout_rv_list);
    }

    /**
     * Null when the position has no bound holder, for instance before layout.
     */
    private static View row(Activity list, int position) {
        RecyclerView.ViewHolder holder = rows(list).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A null row gives null instead of throwing, so a check inside a poll just reads as a mismatch
     * and is retried.
     */
    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private Activity openPublish(CommonProblemActivity list) {
        list.findViewById(R.id.common_head_layout_tv_right).performClick();
        // Host.follow returns the activity the list started, here the publish screen.
        return Host.follow(list);
    }

    /** The publish screen closed with RESULT_OK, handed back to the list as the system would. */
    private void returnTo(CommonProblemActivity list, Activity publish) {
        assertTrue(publish.isFinishing());
        // receiveResult finds the request code by matching this intent against the list's
        // started-for-result intents, so it has to name the publish activity; the result data is
        // null.
        Intent request = new Intent(list, PublishCommonProblemActivity.class);
        Shadows.shadowOf(list).receiveResult(request, Shadows.shadowOf(publish).getResultCode(), null);
    }

    @Test
    public void publishTextWithPictureAndRecordedVoiceBothShowInList() throws Exception {
        // Publishes two FAQs in turn, a text answer with a camera picture and a voice answer, and
        // checks each row's content.
        final CommonProblemActivity list = openList();

        // A text answer with a picture taken by the camera.
        Activity publish = openPublish(list);
        ((EditText) publish.findViewById(R.id.publish_common_problem_layout_et_question)).setText("孕期血压高怎么办？");
        ((EditText) publish.findViewById(R.id.problem_text_layout_et_answer_text)).setText("请尽快来产科和心内科联合门诊就诊。");
        final LinearLayout photos = (LinearLayout) publish.findViewById(R.id.i_publish_circle_photos_layout_tr_first_row);
        // Child 0 of the first photo row is the add slot; tapping it opens the picture-source
        // dialog.
        photos.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cus_photo_from_dialog_layout_btn_take_photo).performClick();
        // The camera intent's EXTRA_OUTPUT Uri is where the app expects the picture to be written.
        Intent camera = Shadows.shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = publish.getContentResolver().openOutputStream(output)) {
            // Writes a blank 400x300 JPEG there, so the app finds a real image file when the
            // result arrives.
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The empty result Intent is enough because the picture already sits at the output Uri.
        Shadows.shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // A second slot becomes visible once the picture has been added.
        assertTrue(Host.waitFor(() -> photos.getChildAt(1).getVisibility() == View.VISIBLE, 5000));
        publish.findViewById(R.id.common_head_layout_tv_right).performClick();
        returnTo(list, publish);
        assertTrue(Host.waitFor(() -> server().contains("孕期血压高怎么办？") && shown(list), 15000));
        // The server index is also the on-screen position, since shown(list) held just before.
        View row = row(list, server().indexOf("孕期血压高怎么办？"));
        assertEquals("请尽快来产科和心内科联合门诊就诊。", text(row, R.id.common_problem_item_layout_tv_answer));
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle_item_layout_ll_image_panel).getVisibility());

        // A voice answer, recorded by holding the button for two seconds.
        publish = openPublish(list);
        ((EditText) publish.findViewById(R.id.publish_common_problem_layout_et_question)).setText("血压计怎么选？");
        // y = 10 presses near the top of the button; the other test holds it lower.
        assertTrue(holdToRecord(publish, 10));
        // The shadow recorder writes nothing: the microphone's bytes go into the file it opened.
        File clip = null;
        // Takes the newest file in the audio cache; with >= a tie goes to the file listed later.
        for (File f : new File(com.alderen.mobile.android.base.lib.common.Constants.getAudioCacheDir()).listFiles()) {
            if (clip == null || f.lastModified() >= clip.lastModified()) clip = f;
        }
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Writes the header bytes the app will upload as the recording.
            out.write("#!AMR\n".getBytes("ISO-8859-1"));
        }
        publish.findViewById(R.id.common_head_layout_tv_right).performClick();
        returnTo(list, publish);
        assertTrue(Host.waitFor(() -> server().contains("血压计怎么选？") && shown(list), 15000));
        row = row(list, server().indexOf("血压计怎么选？"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.common_problem_item_layout_ll_audio_panel).getVisibility());
        // The shown duration comes from the two seconds the looper advanced while the button was
        // held.
        assertEquals("2''", text(row, R.id.common_problem_item_layout_tv_audio_duration));
    }

    @Test
    public void voiceHeldStillLowOnTheButtonIsKept() throws Exception {
        // Same still press at y = 100, lower on the button, and the clip must still be kept.
        assertTrue(holdToRecord(openPublish(openList()), 100));
    }

    /** On the voice page, holds the record button still at height y for two seconds; true once the clip plays. */
    private static boolean holdToRecord(Activity publish, float y) throws Exception {
        ((ViewPager) publish.findViewById(R.id.publish_common_problem_layout_viewpager)).setCurrentItem(1);
        Host.waitFor(() -> true, 100);
        View record = publish.findViewById(R.id.problem_audio_layout_iv_audio);
        // Both events share one down time so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Advancing the main looper by two seconds is the whole recording time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Released at the same point with no move in between, so the press counts as held still.
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        final View play = publish.findViewById(R.id.problem_audio_layout_iv_audio_play);
        // The play icon appearing is taken as the clip having been kept.
        return Host.waitFor(() -> play.getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void moveUpDownPinDeleteFollowTheServerAndVoicePlays() throws Exception {
        final CommonProblemActivity list = openList();
        // Snapshot of the original order; every later expectation is derived from it.
        List<String> before = server();

        // Moving row 0 down swaps the first two: with before = [A, B, C, …] the server becomes [B,
        // A, C, …].
        row(list, 0).findViewById(R.id.common_problem_item_layout_tv_to_down).performClick();
        assertTrue(Host.waitFor(() -> server().get(1).equals(before.get(0)) && shown(list), 15000));
        assertEquals(before.get(1), server().get(0));

        // Only the first two swapped, so position 2 still holds before[2], and moving it up puts
        // it at index 1.
        row(list, 2).findViewById(R.id.common_problem_item_layout_tv_to_up).performClick();
        assertTrue(Host.waitFor(() -> server().get(1).equals(before.get(2)) && shown(list), 15000));

        // Assumes at least three rows; the last one moved to top must become index 0.
        final String last = server().get(before.size() - 1);
        row(list, before.size() - 1).findViewById(R.id.common_problem_item_layout_tv_to_top).performClick();
        assertTrue(Host.waitFor(() -> server().get(0).equals(last) && shown(list), 15000));

        // Deletes row 1 unless it is the voice FAQ, then row 2, so the voice clip is still there
        // to play.
        final String gone = server().get(1).equals(VOICE_SEED) ? server().get(2) : server().get(1);
        row(list, server().indexOf(gone)).findViewById(R.id.common_problem_item_layout_tv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deletion goes through a confirmation dialog; its request button confirms.
        confirm.findViewById(R.id.common_action_dialog_layout_btn_request).performClick();
        assertTrue(Host.waitFor(() -> !server().contains(gone) && shown(list), 15000));
        assertEquals(before.size() - 1, rows(list).getAdapter().getItemCount());

        // The voice answer downloads and plays to its end.
        Realm realm = app.getSystemRealm();
        String url = realm.where(CommonProblemEntity.class).equalTo("question", VOICE_SEED).findFirst().getAttachs().get(0).getAttachUrl();
        realm.close();
        // The local file name is the part after the last '/', so a url ending in /clip.amr maps to
        // SD_AUDIO_PATH + "clip.amr".
        String clip = Constants.SD_AUDIO_PATH + url.substring(url.lastIndexOf('/') + 1);
        // Registers an 8000 ms duration with no preparation delay for that path, so playback can
        // prepare and later end under looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(8000, 0));
        final View voice = row(list, server().indexOf(VOICE_SEED));
        voice.findViewById(R.id.common_problem_item_layout_ll_audio_panel).performClick();
        assertTrue(Host.waitFor(() -> AudioPlayerHandler.getInstance().isPlaying(), 5000));
        // Looked up again from the current row because the adapter may have rebound it.
        final View anim = row(list, server().indexOf(VOICE_SEED)).findViewById(R.id.common_problem_item_layout_v_audio_anim);
        assertTrue(Host.waitFor(() -> ((AnimationDrawable) anim.getBackground()).isRunning(), 5000));
        // Eight seconds of looper time equals the registered duration, so playback reaches its
        // end.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(AudioPlayerHandler.getInstance().isPlaying());
        assertTrue(Host.waitFor(() -> !((AnimationDrawable) row(list, server().indexOf(VOICE_SEED))
                .findViewById(R.id.common_problem_item_layout_v_audio_anim).getBackground()).isRunning(), 5000));
    }

    @Test
    public void emptyQuestionIsRefused() throws Exception {
        CommonProblemActivity list = openList();
        Activity publish = openPublish(list);
        ((EditText) publish.findViewById(R.id.problem_text_layout_et_answer_text)).setText("多喝水。");
        publish.findViewById(R.id.common_head_layout_tv_right).performClick();
        // A refused publish leaves the screen open.
        assertFalse(publish.isFinishing());
        assertEquals(app.getString(R.string.please_filled_in_the_question_description_hint), ShadowToast.getTextOfLatestToast());
    }
}
