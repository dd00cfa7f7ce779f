/*
 * Shows the messages of one conversation, each row with the owner's portrait, nickname and time,
 * and either text or a voice clip. Taps on a row's voice panel go through the ViewHolder to the
 * adapter's own audio listener. That listener finds the clip locally or through DownLoadFileCache
 * and hands it to playVoice; other taps and long presses go to listeners set by the caller.
 * playVoice and stopVoicePlayAnim share playingPath and the static path-to-animation map.
 * stopVoicePlayAnim, called from outside with a clip's path, stops that clip's animation and
 * clears playingPath.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.audio.AudioPlayerHandler;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.entity.ConversationContentItemEntity;
import com.alderen.mobile.android.base.lib.util.DownLoadFileCache;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.lib.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationContentListAdapter extends RecyclerView.Adapter<ConversationContentListAdapter.ViewHolder> {

    /**
     * Static, so every instance of this adapter shares it. playVoice adds a clip path and its
     * AnimationDrawable here. stopVoicePlayAnim removes the entry, but only when that animation is
     * still running.
     */
    private static volatile HashMap<String, AnimationDrawable> audioPathAnimMap = new HashMap<String, AnimationDrawable>();
    private List<ConversationContentItemEntity> lstFeedbackItems = new ArrayList<ConversationContentItemEntity>();
    private Context mContext;
    /**
     * Path of the clip most recently passed to playVoice. It is null before any playback and
     * becomes "" once stopVoicePlayAnim clears it. playVoice compares it to a new tap to decide
     * between stop and play, and showAudioAnimation compares it to decide whether to animate.
     */
    private String playingPath = null;
    /**
     * Passed to AudioPlayerHandler when starting and stopping playback. Only the first constructor
     * sets it.
     */
    private Handler handler;

    public ConversationContentListAdapter(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
    }

    /**
     * Uses the caller's list object itself, so later changes to that list appear here after a
     * notify call.
     */
    public ConversationContentListAdapter(Context context, List<ConversationContentItemEntity> items) {
        this.mContext = context;
        this.lstFeedbackItems = items;
    }

    /**
     * Replaces the list reference with the caller's list rather than copying it. A null list is
     * tolerated by getItemCount, which then reports 0 rows.
     */
    public void update(List<ConversationContentItemEntity> entityList) {
        lstFeedbackItems = entityList;
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying RecyclerView, so the caller must refresh afterwards.
     */
    public void clear() {
        if (null != lstFeedbackItems) {
            lstFeedbackItems.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Looks up every view of a message row once. It routes taps on the voice panel to the audio
     * listener and all other taps to the item listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView tvTime;
        public TextView tvQuestionOrOwner;
        public TextView tvComment;
        public CircleImageView civProfile;
        public TextView tvReplyTag;
        public View audioView;
        public View audioChatView;
        public View audioAnim;

        private TextView tvAudioDuration;
        public View headerGap;
        private OnItemClickListener mOnItemClickListener;
        private OnItemLongClickListener mOnItemLongClickListener;

        public ViewHolder(View rootView, OnItemClickListener listener,
                OnItemLongClickListener longListener, OnAudioClickListener audioListener) {
            super(rootView);

            tvTime = (TextView) rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_tv_time);
            tvQuestionOrOwner = (TextView) rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_tv_rule);
            tvComment = (TextView) rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_tv_reply_value);
            civProfile = (CircleImageView) rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_civ_profile);
            tvReplyTag = (TextView) rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_tv_creator_tag);
            audioView = rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_ll_audio_panel);
            audioChatView = rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_ll_chat_audio);
            audioAnim = rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_v_chat_audio);
            tvAudioDuration = (TextView) rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_tv_chat_audio_duration);
            headerGap =  rootView
                    .findViewById(R.id.conversation_content_list_item_feedback_item_layout_v_header_gap);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            // The voice panel gets its own click listener so that onClick can tell a tap on it
            // from a tap on the rest of the row by view id.
            audioView.setOnClickListener(this);
            mOnItemClickListener = listener;
            mOnItemLongClickListener = longListener;
            onAudioClickListener = audioListener;
        }

        private OnAudioClickListener onAudioClickListener;

        @Override
        public void onClick(View v) {

            if (R.id.conversation_content_list_item_feedback_item_layout_ll_audio_panel == v.getId()) {
                if (null != onAudioClickListener) {
                    onAudioClickListener.onClick(v, getAdapterPosition());
                }
            } else {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onClick(v, getAdapterPosition());
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is reported but returns false, so it is not consumed and releasing
            // the finger can also deliver onClick to the same row.
            if (null != mOnItemLongClickListener) {
                mOnItemLongClickListener.onLongClickListener(v, getAdapterPosition());
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onLongClickListener(View view, int position);
    }

    public interface OnAudioClickListener {
        public void onClick(View view, int position);
    }

    /**
     * The adapter's own audio handler, shared by every holder. It plays the attachment's local
     * file when that path is non-blank and the file exists. Otherwise it asks DownLoadFileCache,
     * plays a non-null path returned at once, and also plays the file path the callback reports
     * when it finishes. Any exception, such as an item without an attachment, is printed and the
     * tap is ignored.
     */
    private OnAudioClickListener onAudioClickListener = new OnAudioClickListener() {

        @Override
        public void onClick(final View v, int position) {
            try {
                ConversationContentItemEntity item = lstFeedbackItems.get(position);
                final AttachEntity attach = item.getAttachment();

                String audioPath = attach.getAttachLocalPath();

                if (audioPath != null && audioPath.trim().length() != 0
                        && new File(audioPath).exists()) {
                    playVoice(audioPath, v);
                } else {
                    String path = DownLoadFileCache.getInstance().getPath(mContext, attach,
                            new DownLoadFileCache.FileCallback() {

                                @Override
                                public void onFinished(String fileUrl, String filePath,
                                        Object... params) {
                                    playVoice(filePath, v);
                                }
                            });
                    if (path != null) {
                        playVoice(path, v);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.conversation_content_list_item_feedback_item_layout, parent, false);

        // Every holder receives the same outer onAudioClickListener, which resolves the clip from
        // the position it is given.
        ViewHolder viewHolder = new ViewHolder(v, mOnItemClickListener, mOnItemLongClickListener,
                onAudioClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            ConversationContentItemEntity feedbackItem = lstFeedbackItems.get(position);
            
            // Only the first row shows the header gap, so a recycled holder must hide it again for
            // every other position.
            if(position == 0){
                holder.headerGap.setVisibility(View.VISIBLE);
            } else {
                holder.headerGap.setVisibility(View.GONE);
            }
            
            ImageLoader.getInstance().displayImage(feedbackItem.getOwner().getPortraitUrlForDownLoad(),
                    holder.civProfile);
            holder.tvTime.setText(Utils.getDateFmtFromShortTime(feedbackItem.getCreateTime()));
            holder.tvComment.setText(feedbackItem.getFeedbackContent());
            // A creator whose role is 2 shows the reply tag. For any other role the tag is
            // INVISIBLE, so it still takes its space and rows stay aligned.
            if (feedbackItem.getCreator().getUserRole() == 2) {
                holder.tvReplyTag.setVisibility(View.VISIBLE);
            } else {
                holder.tvReplyTag.setVisibility(View.INVISIBLE);
            }

            holder.tvQuestionOrOwner.setText(feedbackItem.getOwner().getNickname());

            // A row with an attachment is drawn as a voice message: the text is hidden and the
            // voice panel is shown.
            if (feedbackItem.getAttachment() != null) {
                holder.tvComment.setVisibility(View.GONE);
                holder.audioView.setVisibility(View.VISIBLE);

                int length = feedbackItem.getAttachment().getAudioLenth();
                // A length of 6 shows as 6".
                holder.tvAudioDuration.setText(String.format("%s\"", length));
                // The bubble grows one default_audio_width step per second and is capped at 8
                // steps. For example, 6 seconds gives 6 steps and 12 seconds gives 8. Lengths of 4
                // or less leave the current width as it is.
                if (length > 4) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.audioChatView
                            .getLayoutParams();
                    int width = 0;
                    if (length < 8) {

                        width = length
                                * mContext.getResources().getDimensionPixelSize(
                                        R.dimen.default_audio_width);

                    } else {
                        width = 8
                                * mContext.getResources().getDimensionPixelSize(
                                        R.dimen.default_audio_width);
                    }

                    lp.width = width;
                    holder.audioChatView.setLayoutParams(lp);
                }

                // Tags the panel with its animation view, because the panel is the view passed to
                // playVoice, which reads the AnimationDrawable from the tagged view's background.
                holder.audioView.setTag(holder.audioAnim);

            } else {
                holder.tvComment.setVisibility(View.VISIBLE);
                holder.audioView.setVisibility(View.GONE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.audioChatView
                        .getLayoutParams();
                // A text row puts the voice bubble back to WRAP_CONTENT, so a recycled holder does
                // not keep the width it was given for an earlier voice row.
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                holder.audioChatView.setLayoutParams(lp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing when update was given null.
        return lstFeedbackItems != null ? lstFeedbackItems.size() : 0;
    }

    /**
     * A tap works as a toggle. If clip A is playing and A is tapped again, playback stops and the
     * method returns. If B is tapped, A stops and B starts.
     */
    private void playVoice(final String audioPath, View v) {
        if (AudioPlayerHandler.getInstance().isPlaying()) {
            AudioPlayerHandler.getInstance().stopPlayer(handler);
            if (audioPath != null && playingPath.equals(audioPath)) {
                return;
            }
        }

        // v is the voice panel, whose tag was set in onBindViewHolder to the animation view. That
        // view's background must be an AnimationDrawable, or the cast throws ClassCastException.
        final AnimationDrawable animationDrawable = (AnimationDrawable) ((View) v.getTag())
                .getBackground();
        audioPathAnimMap.put(audioPath, animationDrawable);
        playingPath = audioPath;

        // Playback and the animation start on a new thread after the pause, so playVoice returns
        // to its caller at once. Any failure is printed and logged instead of being thrown.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    // 等待前一个语音播放完毕
                    Thread.sleep(500);
                    AudioPlayerHandler.getInstance().startPlay(audioPath, handler);
                    animationDrawable.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(e.toString());
                }
            };
        };
        myThread.start();
    }

    /**
     * Stops the clip's animation and shows its first frame again. Setting playingPath to "" means
     * the next tap on the same clip starts it instead of being taken as a stop.
     */
    public void stopVoicePlayAnim(String mPlayingVoicePath) {
        if (mPlayingVoicePath != null) {
            if (audioPathAnimMap.containsKey(mPlayingVoicePath)) {
                AnimationDrawable anim = audioPathAnimMap.get(mPlayingVoicePath);
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                    anim.selectDrawable(0);
                    audioPathAnimMap.remove(mPlayingVoicePath);

                }
            }
            if (playingPath != null && playingPath.equals(mPlayingVoicePath)) {
                playingPath = "";
            }
        }
    }

    /**
     * Sets a voice row's animation view for the attachment. It calls showAudioAnimation when the
     * clip is already local, when DownLoadFileCache returns a path, or when the download callback
     * fires. Each call passes the attachment's local path for comparison with playingPath.
     */
    private void loadVoice(final View vAudioAnim, AttachEntity attach) {
        final String audioPath = attach.getAttachLocalPath();
        if (audioPath != null) {

            if (audioPath != null && audioPath.trim().length() > 0
                    && new File(audioPath).exists()) {
                showAudioAnimation(vAudioAnim, audioPath);

            } else {
                String path = DownLoadFileCache.getInstance().getPath(mContext, attach,
                        new DownLoadFileCache.FileCallback() {

                            @Override
                            public void onFinished(String fileUrl, String filePath,
                                    Object... params) {
                                showAudioAnimation(vAudioAnim, audioPath);
                            }
                        });
                if (path != null) {
                    showAudioAnimation(vAudioAnim, audioPath);
                }
            }

        } else {
            String path = DownLoadFileCache.getInstance().getPath(mContext, attach,
                    new DownLoadFileCache.FileCallback() {

                        @Override
                        public void onFinished(String fileUrl, String filePath, Object... params) {
                            showAudioAnimation(vAudioAnim, audioPath);
                        }
                    });
            if (path != null) {
                showAudioAnimation(vAudioAnim, audioPath);
            }
        }
    }

    /**
     * Resets the view's background to the voice animation. The animation runs only when audioPath
     * is the clip currently recorded in playingPath; otherwise any running animation is stopped on
     * its first frame.
     */
    private void showAudioAnimation(final View vAudioAnim, String audioPath) {

        vAudioAnim.setBackgroundResource(R.anim.voice_play_mine_theme_green);
        AnimationDrawable animationDrawable = (AnimationDrawable) vAudioAnim.getBackground();
        if (playingPath != null && playingPath.equals(audioPath)) {
            animationDrawable.start();
        } else {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }
    }
}
