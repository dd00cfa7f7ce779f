package com.alderen.mobile.android.fzzs.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.adapter.AlbumListPopupWindowAdapter;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.audio.AudioPlayerHandler;
import com.alderen.mobile.android.base.lib.audio.AudioRecordHandler;
import com.alderen.mobile.android.base.lib.audio.TaskCallback;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.entity.ChatMsgEntity;
import com.alderen.mobile.android.base.lib.entity.CommonActionSheetDialogEntity;
import com.alderen.mobile.android.base.lib.entity.ConversationTopicEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.util.UploadHelper;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.AlbumListPopupWindow;
import com.alderen.mobile.android.base.lib.view.CommonActionSheetDialog;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.CusReplyEditText;
import com.alderen.mobile.android.base.lib.view.PhotoPreviewDialog;
import com.alderen.mobile.android.fzzs.doctor.adapter.ConversationContentListAdapter;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationContentListActivity extends BaseActivity {
    private ConversationTopicEntity conversationTopicEntity;
    private CusHeadView chHeader;
    private TextView tvNoData;
    private RecyclerView recyclerView;
    private CusReplyEditText replyEditText;
    private ConversationContentListAdapter adapter;
    private CusLoadingProgress mProgress;
    private boolean isInitLoad = true;
    private View typeAndImagePanel;
    private TextView tvQuestionTitle;
    private TextView tvQuestionValue;
    private TextView tvComment;
    private TextView tvTime;
    private TextView tvReplyTimes;
    private TextView tvPrice;
    private TextView tvReplyTime;
    private View questionPanel;
    private View pricePanel;
    private View imagePanel;
    private AlbumListPopupWindow albumListPopupWindow;
    private int from;
    private View systemMsgPanel;
    private TextView tvSystemMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_content_list_layout);
        Intent intent = getIntent();
        if (intent != null) {
            conversationTopicEntity = (ConversationTopicEntity) intent.getSerializableExtra("extra_data");
            if (intent.hasExtra("extra_from")) {
                from = intent.getIntExtra("extra_from", 0);
            }
        }
        initHandler();
        initViews();
    }

    private void initViews() {
        initSoundVolumeDlg();
        mProgress = new CusLoadingProgress(this);
        chHeader = (CusHeadView) findViewById(R.id.conversation_content_list_layout_ch_head);
        tvNoData = (TextView) findViewById(R.id.conversation_content_list_layout_tv_nodata);
        systemMsgPanel = findViewById(R.id.conversation_content_list_layout_ll_system_msg);
        tvSystemMsg = (TextView) findViewById(R.id.conversation_content_list_layout_tv_system_msg);
        recyclerView = (RecyclerView) findViewById(R.id.conversation_content_list_layout_lv_list);
        replyEditText = (CusReplyEditText) findViewById(R.id.conversation_content_list_layout_cus_message);
        replyEditText.setServiceType(conversationTopicEntity.getServiceType());
        replyEditText.getBtnReject().setOnClickListener(onRejectClickListener);
        replyEditText.getBtnSend().setOnClickListener(onSendMessageClickListener);
        replyEditText.getBtnQuicklyReply().setOnClickListener(onQuicklyReplyClickListener);
        btnAudio = replyEditText.getBtnAudio();
        btnAudio.setOnTouchListener(onTouchListener);
        typeAndImagePanel = findViewById(R.id.conversation_content_list_layout_ll_panel_type_and_image);
        questionPanel = findViewById(R.id.conversation_content_list_layout_ll_question_panel);
        tvQuestionTitle = (TextView) findViewById(R.id.conversation_content_list_layout_tv_question_title);
        tvQuestionValue = (TextView) findViewById(R.id.conversation_content_list_layout_tv_question_value);
        tvComment = (TextView) findViewById(R.id.conversation_content_list_layout_tv_comment);
        tvTime = (TextView) findViewById(R.id.conversation_content_list_layout_tv_time);
        tvReplyTimes = (TextView) findViewById(R.id.conversation_content_list_layout_tv_reply_times);
        tvPrice = (TextView) findViewById(R.id.conversation_content_list_layout_tv_cost_value);
        tvReplyTime = (TextView) findViewById(R.id.conversation_content_list_layout_tv_reply_time_value);
        pricePanel = findViewById(R.id.conversation_content_list_layout_panel_cost);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .color(getResources().getColor(R.color.commen_line_grey_color))
                .sizeResId(R.dimen.common_recyclerview_divider_height)
                .build());
        adapter = new ConversationContentListAdapter(this, uiHandler);
        recyclerView.setAdapter(adapter);
        imagePanel = findViewById(R.id.conversation_content_list_layout_panel_image);
        imagePanel.setOnClickListener(onImageListClickListener);
        if (from == 0) {
            chHeader.getRightBtn().setVisibility(View.VISIBLE);
        } else {
            chHeader.getRightBtn().setVisibility(View.GONE);
        }
        initData();
        getData();
    }

    private void initData() {
        try {
            if (conversationTopicEntity.getConsultingStatus() == 4) { //已完结
                tvReplyTimes.setText(R.string.reply_status_finished);
            } else if (conversationTopicEntity.getConsultingStatus() == 8) { //已刷新
                tvReplyTimes.setText(R.string.reply_status_refreshed);
            } else if (conversationTopicEntity.getConsultingStatus() == 16) { //超时
                tvReplyTimes.setText(R.string.reply_status_overtime);
            } else {
                if (conversationTopicEntity.getReplyTimes() > 0) {
                    tvReplyTimes.setText(String.format("%s%s", conversationTopicEntity.getReplyTimes(), getString(R.string.reply_time_title)));
                } else {
                    tvReplyTimes.setText(R.string.conversation_waitting_reply);
                }
            }
            replyEditText.setServiceType(conversationTopicEntity.getServiceType());
            if (conversationTopicEntity.getCreateUser() != null) {
                chHeader.getTvTitle().setText(conversationTopicEntity.getCreateUser().getNickname());
            }
            tvTime.setText(conversationTopicEntity.getCreateTimeForDetail());
            //设置问题模版信息
            if (conversationTopicEntity.getType() == 2) {
                //检查单问题模板
                tvQuestionTitle.setVisibility(View.VISIBLE);
                tvQuestionValue.setVisibility(View.VISIBLE);
                questionPanel.setVisibility(View.VISIBLE);
                tvQuestionTitle.setText(R.string.conversation_title_check);
                tvQuestionValue.setText(conversationTopicEntity.getCheckType());
                tvComment.setText(String.format("%s%s", getResources().getString(R.string.consult_doctor_item_question_title), conversationTopicEntity.getProblemDescription()));
            } else {
                tvQuestionTitle.setVisibility(View.GONE);
                tvQuestionValue.setVisibility(View.GONE);
                questionPanel.setVisibility(View.GONE);
                tvComment.setText(String.format("%s%s", getResources().getString(R.string.consult_doctor_item_question_title), conversationTopicEntity.getProblemDescription()));
            }
            if (conversationTopicEntity.getServiceType() == 8) {
                pricePanel.setVisibility(View.VISIBLE);
                tvPrice.setText(String.format("%.2f元", ConvertUtil.strToDoubleValue(conversationTopicEntity.getPrice())));
                tvReplyTime.setText(String.format("%s小时", conversationTopicEntity.getReplyTime()));
            } else {
                pricePanel.setVisibility(View.GONE);
            }
            if (conversationTopicEntity.getConsultingStatus() == 4 || conversationTopicEntity.getConsultingStatus() == 8 || conversationTopicEntity.getConsultingStatus() == 16) {
                replyEditText.setVisibility(View.GONE);
            } else {
                replyEditText.setVisibility(View.VISIBLE);
            }
            if (conversationTopicEntity.getAttachs() != null && conversationTopicEntity.getAttachs().size() > 0) {
                typeAndImagePanel.setVisibility(View.VISIBLE);
                imagePanel.setVisibility(View.VISIBLE);
                albumListPopupWindow = new AlbumListPopupWindow(this, conversationTopicEntity.getAttachs(), onPhotoItemClickListener);
            } else {
                imagePanel.setVisibility(View.GONE);
                if (conversationTopicEntity.getServiceType() != 8) { //无附件且服务类型不是8时隐藏顶部功能板块
                    typeAndImagePanel.setVisibility(View.GONE);
                } else {
                    typeAndImagePanel.setVisibility(View.VISIBLE);
                    imagePanel.setVisibility(View.GONE);
                    pricePanel.setVisibility(View.VISIBLE);
                }
            }
            if (conversationTopicEntity.getConsultingStatus() == 4 || conversationTopicEntity.getConsultingStatus() == 8 || conversationTopicEntity.getConsultingStatus() == 16) {
                replyEditText.setVisibility(View.GONE);
            } else {
                replyEditText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onClickListener(View v) {
        if (v.getId() == R.id.common_head_layout_iv_left) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
            finish();
        } else if (v.getId() == R.id.common_head_layout_iv_right) {
            Intent intent = new Intent();
            intent.setClass(this, ConversationHistoryListActivity.class);
            intent.putExtra("extra_data", conversationTopicEntity);
            startActivity(intent);
        }
    }

    private void getData() {
        AsyncHttpClientUtil.get(this, String.format("%s/%s", "http://server.example:8866/api/Consulting", conversationTopicEntity.getId()), new NormalHttpResponseHandler(this) {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                AsynHelper helper = new AsynHelper(ConversationContentListActivity.this, 279);
                helper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object object) {
                        conversationTopicEntity = (ConversationTopicEntity) object;
                        initData();
                        if (conversationTopicEntity.getReplies() != null && conversationTopicEntity.getReplies().size() > 0) {
                            adapter.update(conversationTopicEntity.getReplies());
                            if (!isInitLoad) {
                                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                            }
                            isInitLoad = false;
                        }
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    helper.executeOnExecutor(Executors.newCachedThreadPool(), responseBody);
                } else {
                    helper.execute(responseBody);
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
                    //请求超时，重发
                    getData();
                } else if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }
        });
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    private View.OnClickListener onSendMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (replyEditText.getEtMessage().getText().toString().trim().length() > 0) {
                JSONObject args = new JSONObject();
                try {
                    args.put("ConsultingId", conversationTopicEntity.getId());
                    args.put("Description", replyEditText.getEtMessage().getText().toString().trim());
                    args.put("IsRefuse", false);
                    args.put("Attachment", new JSONArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                submitReply(args);
            } else {
                Toast.makeText(ConversationContentListActivity.this, R.string.chat_cant_send_empty_message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onRejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (conversationTopicEntity.getServiceType() == 8) {
                CommonActionSheetDialog dialog = new CommonActionSheetDialog(ConversationContentListActivity.this);
                dialog.setOnActionSheetItemClickListener(onRejectActionSheetItemClickListener);
                dialog.show();
                dialog.setTitle(R.string.select_content);
                dialog.setData(initRejectTestData());
            } else {
                Toast.makeText(ConversationContentListActivity.this, R.string.reject_service_unvaliable_hint, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onQuicklyReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getQuickReplyData();
        }
    };

    private CommonActionSheetDialog.OnActionSheetItemClickListener onQuicklyReplyActionSheetItemClickListener = new CommonActionSheetDialog.OnActionSheetItemClickListener() {
        @Override
        public void onClick(Object callBackArgs, Object selectArgs) {
            JSONObject args = new JSONObject();
            try {
                args.put("ConsultingId", conversationTopicEntity.getId());
                args.put("Description", selectArgs.toString());
                args.put("IsRefuse", false);
                args.put("Attachment", new JSONArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            submitReply(args);
        }
    };

    private CommonActionSheetDialog.OnActionSheetItemClickListener onRejectActionSheetItemClickListener = new CommonActionSheetDialog.OnActionSheetItemClickListener() {
        @Override
        public void onClick(Object callBackArgs, Object selectArgs) {
            JSONObject args = new JSONObject();
            try {
                args.put("ConsultingId", conversationTopicEntity.getId());
                args.put("Description", selectArgs.toString());
                args.put("IsRefuse", true);
                args.put("Attachment", new JSONArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            submitReply(args);
        }
    };

    private View.OnClickListener onImageListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!albumListPopupWindow.isShowing()) {
                albumListPopupWindow.showAsDropDown(v, getResources().getDimensionPixelOffset(R.dimen.common_preview_popowindow_offset_x),
                        (int) v.getY() - getResources().getDimensionPixelOffset(R.dimen.common_preview_popowindow_offset_y_for_doctor));
                albumListPopupWindow.update();
            } else {
                albumListPopupWindow.dismiss();
            }
        }
    };

    private AlbumListPopupWindowAdapter.OnItemClickListener onPhotoItemClickListener = new AlbumListPopupWindowAdapter.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            final PhotoPreviewDialog dialog = new PhotoPreviewDialog(ConversationContentListActivity.this,
                    from == 1 ? PhotoPreviewDialog.PhotoPreviewDialogMode.VIEW : PhotoPreviewDialog.PhotoPreviewDialogMode.REPLY,
                    conversationTopicEntity.getAttachs(), position);
            dialog.show();
            dialog.getCusReplyEditText().setServiceType(conversationTopicEntity.getServiceType());
            dialog.getCusReplyEditText().getBtnReject().setOnClickListener(onRejectClickListener);
            dialog.getCusReplyEditText().getBtnSend().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.getCusReplyEditText().getEtMessage().getText().toString().trim().length() > 0) {
                        JSONObject args = new JSONObject();
                        try {
                            args.put("ConsultingId", conversationTopicEntity.getId());
                            args.put("Description", dialog.getCusReplyEditText().getEtMessage().getText().toString().trim());
                            args.put("IsRefuse", false);
                            args.put("Attachment", new JSONArray());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        submitReply(args);
                    } else {
                        Toast.makeText(ConversationContentListActivity.this, R.string.chat_cant_send_empty_message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.getCusReplyEditText().getBtnQuicklyReply().setOnClickListener(onQuicklyReplyClickListener);
            dialog.getCusReplyEditText().getBtnAudio().setOnTouchListener(onTouchListener);
        }
    };

    private void submitReply(JSONObject args) {
        StringEntity params = null;
        try {
            params = new StringEntity(args.toString(), "utf-8");
            params.setContentType("application/json");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        AsyncHttpClientUtil.post(this, "http://server.example:8866/api/ReplyConsulting", params, new NormalHttpResponseHandler(this, getMainLooper(), args) {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                setResult(RESULT_OK);
                Toast.makeText(ConversationContentListActivity.this, R.string.reply_success, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
                    //请求超时，重发
                    submitReply((JSONObject) args);
                } else if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }
        });
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    private List<Object> initRejectTestData() {
        List<Object> lstData = new ArrayList<>();
        lstData.add(new CommonActionSheetDialogEntity("不好意思，我正在急诊，无法回复。"));
        lstData.add(new CommonActionSheetDialogEntity("请选择其它时间过来咨询。"));
        lstData.add(new CommonActionSheetDialogEntity("您咨询的问题超出了我的研究领域。"));
        lstData.add(new CommonActionSheetDialogEntity("请将您的问题描述清楚。"));
        lstData.add(new CommonActionSheetDialogEntity("请重新发起咨询并附带上传图片。"));
        return lstData;
    }

    private void getQuickReplyData() {
        AsyncHttpClientUtil.get(this, String.format("%s/GetList", "http://server.example:8866/api/QuickReply"), new NormalHttpResponseHandler(this) {
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                AsynHelper helper = new AsynHelper(ConversationContentListActivity.this, 281);
                helper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object object) {
                        CommonActionSheetDialog dialog = new CommonActionSheetDialog(ConversationContentListActivity.this);
                        dialog.setOnActionSheetItemClickListener(onQuicklyReplyActionSheetItemClickListener);
                        dialog.show();
                        dialog.setTitle(R.string.select_content);
                        dialog.setData((List<Object>) object);
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    helper.executeOnExecutor(Executors.newCachedThreadPool(), responseBody);
                } else {
                    helper.execute(responseBody);
                }
            }

            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
                    //请求超时，重发
                    getQuickReplyData();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 语音相关
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected Handler uiHandler = null;

    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg); // handle message
                mHandlerMessage(msg);
            }
        };
    }

    protected float x1 = 0;
    protected float x2 = 0;
    protected float y1 = 0;
    protected float y2 = 0;

    protected Button btnAudio;

    protected Dialog soundVolumeDialog = null;
    protected ImageView soundVolumeImg = null;
    protected LinearLayout soundVolumeLayout = null;

    protected void initSoundVolumeDlg() {
        // 创建自定义样式dialog
        soundVolumeDialog = new Dialog(ConversationContentListActivity.this, R.style.SoundVolumeStyle);
        soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        soundVolumeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        soundVolumeDialog.setContentView(R.layout.sound_volume_dialog);
        soundVolumeDialog.setCanceledOnTouchOutside(true);
        soundVolumeImg = (ImageView) soundVolumeDialog.findViewById(R.id.sound_volume_img);
        soundVolumeLayout = (LinearLayout) soundVolumeDialog.findViewById(R.id.sound_volume_bk);
    }

    private boolean audioReady = false;
    protected AudioRecordHandler audioRecorderInstance = null;
    private Thread audioRecorderThread = null;
    protected String audioSavePath;
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 如果音频正在播放,则停止
                if (AudioPlayerHandler.getInstance().isPlaying()) {
                    AudioPlayerHandler.getInstance().stopPlayer(uiHandler);
                }
                y1 = event.getY();
                y2 = y1;
                btnAudio.setText(getResources().getString(R.string.release_to_send_voice));
                soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
                soundVolumeImg.setVisibility(View.VISIBLE);
                soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_default_bk);
                if ((soundVolumeDialog != null) && (!soundVolumeDialog.isShowing())) {
                    soundVolumeDialog.show();
                }
                audioSavePath = Utils.getAudioSavePath("0001");
                audioRecorderInstance = new AudioRecordHandler(audioSavePath, uiHandler, new TaskCallback() {

                    @Override
                    public void callback(Object result) {
                        if (audioReady) {
                            // 录音有效，通知发送语音
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 5;
                            msg.obj = audioRecorderInstance.getRecordTime();
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
                audioRecorderThread = new Thread(audioRecorderInstance);
                // 开始录音
                audioReady = false;
                audioRecorderInstance.setRecording(true);
                audioRecorderThread.start();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                y2 = event.getY();
                if (y1 - y2 > 50) {
                    soundVolumeImg.setVisibility(View.GONE);
                    soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_cancel_bk);
                } else {
                    soundVolumeImg.setVisibility(View.VISIBLE);
                    soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_default_bk);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // 录音结束
                if (audioRecorderInstance.isRecording()) {
                    audioRecorderInstance.setRecording(false);
                }
                if (soundVolumeDialog.isShowing()) {
                    soundVolumeDialog.dismiss();
                }
                btnAudio.setText(getResources().getString(R.string.click_to_speak));
                if (y1 - y2 <= 50) {
                    if (audioRecorderInstance.getRecordTime() >= 0.5) {
                        // 录音时长小于60秒时标记为可发送
                        if (audioRecorderInstance.getRecordTime() < 60) {
                            audioReady = true;
                        }
                    } else {
                        // 录音时间过短，提示并取消发送
                        soundVolumeImg.setVisibility(View.GONE);
                        soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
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
            return false;
        }
    };

    protected void doFinishRecordAudio() {
        try {
            if (audioRecorderInstance.isRecording()) {
                // 如果录音没有结束,则停止
                audioRecorderInstance.setRecording(false);
            }
            // 取消下面的AudioDialog
            if (soundVolumeDialog.isShowing()) {
                soundVolumeDialog.dismiss();
            }

            // 通知录音超时,并且予以发送
            audioRecorderInstance.setRecordTime(60.0f);

            // 大于指定时长
            onRecordVoiceEnd(60.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRecordVoiceEnd(float audioLen) {
        int tLen = (int) (audioLen + 0.5);
        if (tLen < 1)
            tLen = 1;
        if (tLen < audioLen)
            tLen = tLen + 1;
        final String uuID = UUID.randomUUID().toString().replace("-", "");
        ChatMsgEntity entity = new ChatMsgEntity(uuID);
        entity.setDateTime(ConvertUtil.getCurrentTime());
        entity.setMsgCategory(2);
        entity.setAttachCategory(3);
        AttachEntity attach = new AttachEntity(uuID, 1, 3, 3);
        attach.setAttachLocalPath(audioSavePath);
        attach.setAudioLenth(tLen);
        submitAudio(audioSavePath, tLen);
    }

    private void submitAudio(String filePath, int length) {
        AttachEntity attachEntity = new AttachEntity();
        attachEntity.setAudioLenth(length);
        attachEntity.setAttachCategory(3);
        attachEntity.setAttachLocalPath(filePath);
        MessageInfoEntity entity = new MessageInfoEntity();
        entity.setAttachList(false);
        entity.setAttachObj(attachEntity);
        UploadHelper uploadHelper = new UploadHelper(FZZSDApplication.getInstance(), entity);
        uploadHelper.setFileUploadedCallbackListener(onAudioUploadedListener);
        uploadHelper.uploadAttach();
    }

    private UploadHelper.FileUploadedCallbackListener onAudioUploadedListener = new UploadHelper.FileUploadedCallbackListener() {
        @Override
        public void onUploaded(Object args) {
            AttachEntity attach = (AttachEntity) args;
            JSONObject params = new JSONObject();
            try {
                params.put("ConsultingId", conversationTopicEntity.getId());
                params.put("Description", "");
                params.put("IsRefuse", false);
                JSONArray attachs = new JSONArray();
                JSONObject attachItem = new JSONObject();
                attachItem.put("Url", attach.getAttachUrl());
                JSONObject extras = new JSONObject();
                extras.put("length", attach.getAudioLenth());
                attachItem.put("Extra", extras.toString());
                attachItem.put("AttachmentType", 1);
                attachs.put(attachItem);
                params.put("Attachment", attachs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            submitReply(params);
        }
    };


    protected void stopVoicePlayAnim(String path) {
        adapter.stopVoicePlayAnim(path);
    }

    /**
     * 语音播放UI线程handler放到主Activity或主Fragment中
     *
     * @param msg
     */
    protected void mHandlerMessage(Message msg) {
        try {
            switch (msg.what) {
                case 2:
                    // 停止动画
                    stopVoicePlayAnim((String) msg.obj);
                    break;
                case 3:
                    // 如果到达60秒结束录音
                    doFinishRecordAudio();
                    break;
                case 4:
                    // 根据录音振幅大小设置image对应的大小
                    onReceiveMaxVolume((Integer) msg.obj);
                    break;
                case 5:
                    // 录音结束后，要发送语音
                    onRecordVoiceEnd((Float) msg.obj);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onReceiveMaxVolume(int voiceValue) {
        if (voiceValue < 200.0) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
        } else if (voiceValue > 200.0 && voiceValue < 600) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_02);
        } else if (voiceValue > 600.0 && voiceValue < 1200) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_03);
        } else if (voiceValue > 1200.0 && voiceValue < 2400) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_04);
        } else if (voiceValue > 2400.0 && voiceValue < 10000) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_05);
        } else if (voiceValue > 10000.0 && voiceValue < 28000.0) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_06);
        } else if (voiceValue > 28000.0) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_07);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        //如果音频正在播放,则停止
        if (AudioPlayerHandler.getInstance().isPlaying()) {
            AudioPlayerHandler.getInstance().stopPlayer(uiHandler);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
