/*
 * Lets the user record a voice note by pressing and holding an image, then play it back, delete
 * it, or save it with a question as a new problem entry in Realm. Touch events drive recording:
 * each press starts an AudioRecordHandler on its own thread, and release or a cancelled dialog
 * decides whether the recording is kept. The recorder, its callback and the player report back as
 * messages to a Handler created on the UI thread, which updates the volume image, the prompt text
 * and the recorded length. The file path and rounded length are shared fields read by playback,
 * delete and publish. onStart must run before the first touch, since it attaches the listeners and
 * builds the Handler and the volume dialog.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.audio.AudioPlayerHandler;
import com.alderen.mobile.android.base.lib.audio.AudioRecordHandler;
import com.alderen.mobile.android.base.lib.audio.TaskCallback;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;

import io.realm.Realm;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ProblemAudioFragment extends Fragment {
    private View parentView;
    private Activity activity;
    private ImageView ivAudio;
    private View vDel;
    private ImageView ivPlayAudio;
    public TextView tvClickSpeak;
    private Realm mRealm;
    /**
     * Read from the launching intent's "extra_data" extra (0 when absent) and stored as the order
     * number of the problem that publish creates.
     */
    private int maxOrderNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Any exception is swallowed; if inflation fails, parentView stays null and null is
        // returned as the view.
        try {
            activity = getActivity();
            this.maxOrderNum = this.activity.getIntent().getIntExtra("extra_data", 0);
            // The inflated view is kept across view recreation, so inflation and view lookup
            // happen only once per fragment instance.
            if (null == parentView) {
                parentView = inflater.inflate(R.layout.problem_audio_layout, container, false);
                initControls();
            }
        } catch (Exception e) {
        }
        return parentView;
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) parentView.getParent()).removeView(parentView);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the listeners, Handler and dialog are rebuilt each time the
        // fragment becomes visible.
        init();
        initSoundVolumeDlg();
    }

    private void initControls() {
        vDel = parentView.findViewById(R.id.problem_audio_layout_v_del);
        ivAudio = (ImageView) parentView.findViewById(R.id.problem_audio_layout_iv_audio);
        ivPlayAudio = (ImageView) parentView.findViewById(R.id.problem_audio_layout_iv_audio_play);
        tvClickSpeak = (TextView) parentView.findViewById(R.id.problem_audio_layout_tv_click_title);
    }

    /**
     * Shared by the play image and the delete view; the touch listener on ivAudio handles
     * recording.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.problem_audio_layout_iv_audio_play:
                    startPlay();
                    break;
                case R.id.problem_audio_layout_v_del:
                    // Deleting removes the file and clears audioSavePath, so startPlay does
                    // nothing and publish returns false until a new recording exists; the record
                    // image is shown again.
                    File file = new File(audioSavePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    audioSavePath = null;
                    ivAudio.setVisibility(View.VISIBLE);
                    ivPlayAudio.setVisibility(View.GONE);
                    vDel.setVisibility(View.GONE);
                    tvClickSpeak.setText(getResources().getString(
                            R.string.click_to_speak));
                    break;
                default:
                    break;
            }
        }
    };

    private void init() {
        mRealm = FZZSDApplication.getInstance().getSystemRealm();
        vDel.setOnClickListener(onClickListener);
        ivPlayAudio.setOnClickListener(onClickListener);
        // The no-argument Handler binds to the Looper of the thread calling onStart, so messages
        // posted from the recorder thread and callbacks are handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mHandleMessage(msg);
            }
        };
        ivAudio.setOnTouchListener(onTouchListener);
    }

    /**
     * Returns false and writes nothing unless a positive length, a non-null path and an existing
     * file are all present; on success the hosting activity is finished, so callers see true only
     * as the screen closes.
     */
    public synchronized boolean publish(String question) {
        boolean result = false;
        if (audioLenth > 0 && audioSavePath != null && new File(audioSavePath).exists()) {
            result = true;
            commonProblemEntity = new CommonProblemEntity();
            mRealm.beginTransaction();
            // IDs are random UUIDs with the hyphens removed, 32 hex characters.
            commonProblemEntity.setId(UUID.randomUUID().toString().replace("-", ""));
            commonProblemEntity.setQuestion(question);
            commonProblemEntity.setOrderNum(this.maxOrderNum);
            AttachEntity attach = new AttachEntity();
            attach.setId(UUID.randomUUID().toString().replace("-", ""));
            attach.setAudioLenth(audioLenth);
            attach.setAttachLocalPath(audioSavePath);
            attach.setAttachType(3);
            attach.setBelongId(commonProblemEntity.getId());
            attach.setBelongType(3);
            attach.setAttchState(1);
            // The attachment is stored first, then linked into the problem's attachment list
            // before the problem itself is stored, all inside one transaction.
            mRealm.copyToRealmOrUpdate(attach);
            commonProblemEntity.getAttachs().add(attach);
            mRealm.copyToRealmOrUpdate(commonProblemEntity);
            // The queue row uses the problem's id, so the problem, its attachment and the queue
            // entry become visible together at commit.
            QueueEntity queue = mRealm.createObject(QueueEntity.class);
            queue.setId(commonProblemEntity.getId());
            queue.setAction(2);
            mRealm.commitTransaction();
            // After the commit, a separate QueueEntity with the same id and action is pushed to
            // the message service.
            FZZSDApplication.getInstance().getMessageService().push(new QueueEntity(commonProblemEntity.getId(), 2));
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
        return result;
    }

    private float x1, x2, y1 = 0, y2 = 0;
    /**
     * Cleared at each press and set only when a release or cancel accepts a length in [0.5, 60)
     * seconds; the recorder callback posts message 5 only while it is true.
     */
    private boolean audioReday = false;
    private Dialog soundVolumeDialog = null;
    private ImageView soundVolumeImg = null;
    private LinearLayout soundVolumeLayout = null;
    private String audioSavePath;
    /**
     * Length in whole seconds; 0 means no usable recording and is reset at each press.
     */
    private int audioLenth = 0;
    private CommonProblemEntity commonProblemEntity = null;
    private Handler handler;

    private void initSoundVolumeDlg() {

        // A full-screen, untitled dialog shows the volume level while recording; touching outside
        // it cancels it, which ends recording like a release.
        soundVolumeDialog = new Dialog(this.activity, R.style.SoundVolumeStyle);
        soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        soundVolumeDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        soundVolumeDialog.setContentView(R.layout.sound_volume_dialog);
        soundVolumeDialog.setCanceledOnTouchOutside(true);
        soundVolumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Stops recording, hides the dialog and resets the prompt, then applies the same
                // length checks as ACTION_UP.
                if (audioRecorderInstance.isRecording()) {
                    audioRecorderInstance.setRecording(false);
                }
                if (soundVolumeDialog.isShowing()) {
                    soundVolumeDialog.dismiss();
                }
                tvClickSpeak.setText(getResources().getString(
                        R.string.click_to_speak));

                // Example: 0.3 s shows the short tip, 12.4 s sets audioReday so the callback posts
                // the length, and 60 s or more returns, leaving the length to doFinishRecordAudio.
                if (audioRecorderInstance.getRecordTime() >= 0.5D) {
                    if (audioRecorderInstance.getRecordTime() >= 60.0F)
                        return;
                    audioReday = true;
                } else {
                    soundVolumeImg.setVisibility(View.GONE);
                    soundVolumeLayout
                            .setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
                    soundVolumeDialog.show();
                    // The dialog is reopened with the short tip and a timer dismisses it after 700
                    // ms; cancel() ends the timer task after its single run.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (soundVolumeDialog.isShowing()) {
                                soundVolumeDialog.dismiss();
                            }
                            cancel();
                        }
                    }, 700);
                }
            }
        });
        // Looked up only after setContentView, since the dialog's views exist only then.
        soundVolumeImg = (ImageView) soundVolumeDialog
                .findViewById(R.id.sound_volume_img);
        soundVolumeLayout = (LinearLayout) soundVolumeDialog
                .findViewById(R.id.sound_volume_bk);
    }

    private Thread audioRecorderThread = null;
    private AudioRecordHandler audioRecorderInstance = null;
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each press discards the previous length, stops any playback, records the start
                // y, shows the dialog at the lowest volume image and starts recording to a new
                // path from Utils.
                audioLenth = 0;
                if (AudioPlayerHandler.getInstance().isPlaying()) {
                    AudioPlayerHandler.getInstance().stopPlayer(handler);
                }
                y1 = event.getY();
                y2 = y1;
                tvClickSpeak.setText(getResources().getString(
                        R.string.release_to_send_voice));
                soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
                soundVolumeImg.setVisibility(View.VISIBLE);
                soundVolumeLayout
                        .setBackgroundResource(R.drawable.sound_volume_default_bk);
                soundVolumeDialog.show();
                audioSavePath = Utils.getAudioSavePath("0001");
                audioRecorderInstance = new AudioRecordHandler(audioSavePath,
                        handler, new TaskCallback() {
                    @Override
                    public void callback(Object result) {
                        // audioReday is checked when the callback runs, not when it is created, so
                        // the release decision made later controls whether the length is posted.
                        if (audioReday) {
                            Message msg = handler.obtainMessage();
                            msg.what = 5;
                            msg.obj = audioRecorderInstance.getRecordTime();
                            handler.sendMessage(msg);
                        }
                    }
                });
                // Cleared before the recording thread starts, so this recording's callback posts
                // nothing until a release accepts it.
                audioReday = false;
                audioRecorderInstance.setRecording(true);
                // The recorder runs as a Runnable on its own thread; release, cancel and
                // doFinishRecordAudio call setRecording(false) on it.
                audioRecorderThread = new Thread(audioRecorderInstance);
                audioRecorderThread.start();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only vertical movement counts: a finger more than 50 px above the press point
                // shows the cancel background, otherwise the normal volume view returns.
                y2 = event.getY();
                // sliding up more than 50px marks the recording as cancelled
                if (y1 - y2 > 50) {
                    soundVolumeImg.setVisibility(View.GONE);
                    soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_cancel_bk);
                } else {
                    soundVolumeImg.setVisibility(View.VISIBLE);
                    soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_default_bk);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Recording stops and the dialog closes on every release, whether or not the
                // gesture was cancelled.
                if (audioRecorderInstance.isRecording()) {
                    audioRecorderInstance.setRecording(false);
                }
                if (soundVolumeDialog.isShowing()) {
                    soundVolumeDialog.dismiss();
                }
                tvClickSpeak.setText(getResources().getString(R.string.click_to_speak));
                // Example: y1 = 800, y2 = 730 gives 70 > 50, so the recording is dropped and
                // audioReday stays false; y2 = 770 gives 30 and the length is checked.
                if (y1 - y2 <= 50) {
                    Log.e("ACTION_UP recourdTime=" + audioRecorderInstance.getRecordTime(), "raleigh_test");
                    if (audioRecorderInstance.getRecordTime() >= 0.5D) {
                        // At 60 s or more, audioReday is left false and the fixed 60 s length from
                        // doFinishRecordAudio applies.
                        if (audioRecorderInstance.getRecordTime() >= 60)
                            return true;
                        audioReday = true;
                    } else {
                        Log.e("ACTION_UP isShow=" + soundVolumeDialog.isShowing(), "raleigh_test");
                        soundVolumeImg.setVisibility(View.GONE);
                        soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
                        // The dialog was dismissed just above, so it is shown again with the short
                        // tip for 700 ms.
                        soundVolumeDialog.show();
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (soundVolumeDialog.isShowing()) {
                                    soundVolumeDialog.dismiss();
                                }
                                cancel();
                            }
                        }, 700);
                    }
                }
            }
            // Every event is consumed, so the listener keeps receiving the rest of the gesture
            // after ACTION_DOWN.
            return true;
        }
    };

    /**
     * Reached through handler message 3; stops recording, closes the dialog, forces the record
     * time to 60 and sets a 60 s length. If that fails, it still tries to set the 60 s length so
     * the play controls appear.
     */
    protected void doFinishRecordAudio() {
        try {
            Log.e("doFinishRecordAudio", "raleigh_test");
            if (audioRecorderInstance != null && audioRecorderInstance.isRecording()) {
                audioRecorderInstance.setRecording(false);
            }
            if (soundVolumeDialog != null && soundVolumeDialog.isShowing()) {
                soundVolumeDialog.dismiss();
            }
            if (audioRecorderInstance != null) {
                audioRecorderInstance.setRecordTime(60.0f);
            }
            onRecordVoiceEnd(60);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                onRecordVoiceEnd(60);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Does nothing without a path, shows a toast when the file is gone, and otherwise toggles: a
     * second tap while playing stops playback and restores the play prompt.
     */
    private void startPlay() {
        if (audioSavePath != null) {
            if (!new File(audioSavePath).exists()) {
                Toast.makeText(this.activity, getResources().getString(R.string.notfound_audio_file), Toast.LENGTH_LONG).show();
                return;
            } else if (AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer(handler);
                tvClickSpeak.setText(getResources().getString(R.string.click_to_play));
                ivPlayAudio.setBackgroundResource(R.drawable.ic_audio_stop_play);
                return;
            } else {
                tvClickSpeak.setText(getResources().getString(R.string.click_to_stop_play));
                ivPlayAudio.setBackgroundResource(R.drawable.ic_audio_playing);
                Thread myThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The 500 ms wait runs on the worker thread, keeping the UI thread
                            // free; audioSavePath is read after the wait, not when the thread is
                            // created.
                            Thread.sleep(500);
                            AudioPlayerHandler.getInstance().startPlay(audioSavePath, handler);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.log(e.toString());
                        }
                    }
                };
                myThread.start();
            }
        }
    }

    private void onRecordVoiceEnd(float audioLen) {
        // Yields max(1, ceil(audioLen)) for non-negative input: 12.4 gives (int)12.9 = 12, then 12
        // < 12.4 adds 1 for 13; 12.6 gives 13 directly; 0.2 gives 0, raised to 1.
        int tLen = (int) (audioLen + 0.5);
        if (tLen < 1) {
            tLen = 1;
        }
        if (tLen < audioLen) {
            tLen += 1;
        }
        audioLenth = tLen;
        // tLen is at least 1, so this block always runs and switches the UI from record mode to
        // play mode.
        if (audioLenth > 0) {
            ivAudio.setVisibility(View.GONE);
            ivPlayAudio.setVisibility(View.VISIBLE);
            vDel.setVisibility(View.VISIBLE);
            ivPlayAudio.setBackgroundResource(R.drawable.ic_audio_stop_play);
            tvClickSpeak.setText(getResources().getString(R.string.click_to_play));
        }
    }

    private void mHandleMessage(Message msg) {
        // Codes 3 and 5 end recording with the length limit or the measured time; 4 updates the
        // volume image and 2 restores the idle play state.
        switch (msg.what) {
            case 2:
                ivPlayAudio.setBackgroundResource(R.drawable.ic_audio_stop_play);
                tvClickSpeak.setText(getResources().getString(R.string.click_to_play));
                if (AudioPlayerHandler.getInstance().isPlaying()) {
                    AudioPlayerHandler.getInstance().stopPlayer(handler);
                }
                break;

            case 3:
                doFinishRecordAudio();
                break;

            case 4:
                onReceiveMaxVolume((Integer) msg.obj);
                break;

            case 5:
                // The cast requires the posted object to be a boxed Float, as getRecordTime's
                // value is when the callback sends it.
                onRecordVoiceEnd((Float) msg.obj);
                break;

            default:

                break;

        }
    }

    @Override
    public void onStop() {
        // Playback is stopped when the fragment stops, so audio does not continue after the screen
        // is hidden.
        if (AudioPlayerHandler.getInstance().isPlaying()) {
            AudioPlayerHandler.getInstance().stopPlayer(handler);
        }
        super.onStop();
    }


    /**
     * Maps a volume level to one of seven images using thresholds 200, 600, 1200, 2400, 10000 and
     * 28000; for example, 1500 selects sound_volume_04.
     */
    private void onReceiveMaxVolume(int voiceValue) {
        if (voiceValue < 200.0) {
            this.soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
        } else if (voiceValue > 200.0 && voiceValue < 600) {
            this.soundVolumeImg.setImageResource(R.drawable.sound_volume_02);
        } else if (voiceValue > 600.0 && voiceValue < 1200) {
            this.soundVolumeImg.setImageResource(R.drawable.sound_volume_03);
        } else if (voiceValue > 1200.0 && voiceValue < 2400) {
            this.soundVolumeImg.setImageResource(R.drawable.sound_volume_04);
        } else if (voiceValue > 2400.0 && voiceValue < 10000) {
            this.soundVolumeImg.setImageResource(R.drawable.sound_volume_05);
        } else if (voiceValue > 10000.0 && voiceValue < 28000.0) {
            this.soundVolumeImg.setImageResource(R.drawable.sound_volume_06);
        } else if (voiceValue > 28000.0) {
            this.soundVolumeImg.setImageResource(R.drawable.sound_volume_07);
        }
    }
}
