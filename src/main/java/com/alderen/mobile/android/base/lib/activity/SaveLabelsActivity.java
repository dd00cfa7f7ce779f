/*
 * Lets the user name a label and manage its member grid, either editing an existing label passed
 * in the intent or creating a new one from friends picked earlier. The intent action, read once in
 * init, sets the mode: edit mode loads the label's contacts with an HTTP GET into memberList and
 * the grid adapter, while create mode shows the passed friend list directly. On save, edit mode
 * hands the changed label back through setResult without any request, whereas create mode posts
 * the label, then posts only the newly added contact IDs found by checkMemberChanged, and finishes
 * with the label once the last request succeeds. Requests failing with status 408 are resent with
 * the same data; other failures only dismiss the progress dialog. memberList, adapter, labelEntity
 * and labelName are shared by the click handler, the text watcher and the HTTP callbacks.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.adapter.SaveLabelsMemberAdapter;
import com.alderen.mobile.android.base.lib.adapter.SaveLabelsMemberAdapter.ModeEnum;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.entity.LabelEntity;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.CusSnestGridView;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SaveLabelsActivity extends BaseActivity {

    private EditText etLabel;
    private CusSnestGridView gvData;
    private Button btnDelete;
    private Button btnClear;

    private SaveLabelsMemberAdapter adapter;
    private CusLoadingProgress mProgress;

    /**
     * Starts as an empty list so the edit-mode contact callback can append to it; create mode and
     * onActivityResult replace it with a list read from an intent, which may be null.
     */
    private List<FriendEntity> memberList = new ArrayList<FriendEntity>();
    /**
     * In edit mode the label read from the intent, changed on save and returned; in create mode
     * built on save and given its server Id by addLabel.
     */
    private LabelEntity labelEntity;
    /**
     * Trimmed text of the name field, kept in step by the text watcher and re-read by getFlagName
     * before it is checked.
     */
    private String labelName = "";
    private String action = "";
    /**
     * Set true by any text change and never reset; because init's setText fires the watcher, it is
     * already true in edit mode before the user types.
     */
    private boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_labels_layout);

        initControls();
        // initControls must run first: init writes to etLabel and btnClear, and the watcher must
        // already be registered so init's setText updates labelName and the clear button.
        init();
    }

    private void init()
    {
        Intent intent = getIntent();
        // The action fixes the mode for the whole screen; any other action leaves the grid without
        // an adapter.
        action = intent.getAction();
        if ("labels_item_to_save_action".equals(action)) {
            btnClear.setVisibility(View.VISIBLE);
            // This extra is required in edit mode; reading the name of a missing label would
            // throw.
            labelEntity = (LabelEntity) intent.getSerializableExtra
                    ("save_back_to_friends_extra");
            etLabel.setText(labelEntity.getLabelName());
            // Puts the cursor after the last character, e.g. at index 4 for "Work".
            etLabel.setSelection(labelEntity.getLabelName().length());
            // The grid gets its adapter only when this asynchronous request answers.
            getContacts();
        } else if ("select_friends_to_save_action".equals(action)) {
            // Deleting applies only to an existing label, so the button is hidden when creating
            // one.
            btnDelete.setVisibility(View.GONE);
            memberList = (List<FriendEntity>) intent.getExtras().getSerializable(
                    "select_friends_to_save_extra");
            // Without the extra list the grid stays empty and adapter stays null.
            if (memberList != null) {
                adapter = new SaveLabelsMemberAdapter(this, memberList);
                gvData.setAdapter(adapter);
            }

        }

        // A touch anywhere on the grid leaves DELETE mode and redraws; returning true consumes
        // every touch event, so the grid's own touch handling does not run.
        gvData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (adapter != null && adapter.getCurrentMode() == ModeEnum.DELETE) {
                    adapter.setCurrentMode(ModeEnum.NORMAL);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    private void initControls()
    {
        mProgress = new CusLoadingProgress(this);

        etLabel = (EditText)findViewById(R.id.save_labels_layout_et_label);
        gvData = (CusSnestGridView) findViewById(R.id.save_labels_layout_gv_data);
        btnDelete = (Button)findViewById(R.id.save_labels_layout_btn_delete);
        btnClear = (Button)findViewById(R.id.save_labels_layout_btn_clear);

        etLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: "  " hides the clear button and stores
                // labelName as "".
                if ("".equals(s.toString().trim())) {
                    btnClear.setVisibility(View.GONE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }
                labelName = s.toString().trim();
                isEditing = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Uses the window's token, so it also works when no view has focus.
     */
    private void hideWindowSoft(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Dispatches on the clicked view's id: header back, header save, delete and clear. Any
     * exception inside a branch is printed and swallowed, leaving the screen open.
     */
    public void onClickListener(View v) {
        try {
            Intent intent = new Intent();
            if (v.getId() == R.id.common_head_layout_iv_left) {
                // 返回
                setResult(1, intent);
                hideWindowSoft();
                finish();
            } else if (v.getId() == R.id.common_head_layout_tv_right) {
                // Re-reads the field so the name checks below use the current text.
                getFlagName(); // 获取标签名
                if ("labels_item_to_save_action".equals(action)) {
                    // Since isEditing is already true after init, this mostly tests for a
                    // non-empty name; an empty name shows the toast below and returns without
                    // finishing.
                    if (isEditing && !"".equals(labelName)) {
                        // 是否有成员变化
                        if (adapter.getMemberList() != null && adapter.getMemberList().size() > 0) {
                            // In both DELETE and NORMAL mode the adapter's members are copied into
                            // a new ArrayList, passed to setNewMembers, and the count set to its
                            // size; any other mode leaves the label's members untouched.
                            if (adapter.getCurrentMode() == ModeEnum.DELETE) {
                                // 编辑模式以成员列表为主
                                ArrayList<FriendEntity> lstMembers = new ArrayList<>();
                                for (FriendEntity entity : adapter.getMemberList()) {
                                    lstMembers.add(entity);
                                }
                                labelEntity.setNewMembers(lstMembers);
                                labelEntity.setCount(adapter.getMemberList().size());
                            } else if (adapter.getCurrentMode() == ModeEnum.NORMAL) {
                                ArrayList<FriendEntity> lstMembers = new ArrayList<>();
                                for (FriendEntity entity : adapter.getMemberList()) {
                                    lstMembers.add(entity);
                                }
                                labelEntity.setNewMembers(lstMembers);
                                labelEntity.setCount(adapter.getMemberList().size());
                            }
                        } else {
                            // With no members left the count is zeroed and the label's member list
                            // is emptied in place.
                            labelEntity.setCount(0);
                            labelEntity.getListMember().clear();
                        }
                        if (!labelName.equals(labelEntity.getLabelName())) {
                            labelEntity.setLabelName(labelName);
                        }
                        // Edit mode sends no request; the caller receives the modified label under
                        // this extra.
                        intent.putExtra("save_back_to_friends_extra", labelEntity);
                        setResult(RESULT_OK, intent);
                    } else if ("".equals(labelName)) {
                        Toast.makeText(this, R.string.label_name_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Also reached when isEditing is false with a non-empty name, in which case
                    // the screen finishes without any setResult call.
                    hideWindowSoft();
                    finish();
                } else if ("select_friends_to_save_action".equals(action) && !"".equals(labelName)) {
                    // 添加一个标签，添加所有成员
                    // 是否有成员变化
                    labelEntity = new LabelEntity(labelName);
                    if (adapter.getMemberList() != null) {
                        if (adapter.getCurrentMode() == ModeEnum.DELETE) {
                            // 编辑模式以成员列表为主
                            ArrayList<FriendEntity> lstMembers = new ArrayList<>();
                            for (FriendEntity entity : adapter.getMemberList()) {
                                lstMembers.add(entity);
                            }
                            labelEntity.setNewMembers(lstMembers);
                            labelEntity.setCount(adapter.getMemberList().size());
                        } else if (adapter.getCurrentMode() == ModeEnum.NORMAL) {
                            ArrayList<FriendEntity> lstMembers = new ArrayList<>();
                            for (FriendEntity entity : adapter.getMemberList()) {
                                lstMembers.add(entity);
                            }
                            labelEntity.setNewMembers(lstMembers);
                            labelEntity.setCount(adapter.getMemberList().size());
                        }
                    } else {
                        labelEntity.setCount(0);
                        labelEntity.getListMember().clear();
                    }
                    if (!labelName.equals(labelEntity.getLabelName())) {
                        labelEntity.setLabelName(labelName);
                    }
                    // addLabel posts only the name first; members are added after the server
                    // returns the new Id.
                    addLabel(labelEntity);
                } else if (!(memberList != null) || "".equals(labelName)) {
                    Toast.makeText(this, R.string.label_name_null, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.save_labels_layout_btn_delete) {
                // 删除
                CommonActionDialog dialog = new CommonActionDialog(this);
                // The empty intent travels as the dialog's callback argument and becomes the
                // result data on confirmation.
                dialog.setCallbackArgs(intent);
                dialog.setOnSureActionExecuteDialogUpdateClickListener(
                        new OnSureActionExecuteDialogUpdateClickListener() {
                            @Override
                            public void onClick(Object args) {
                                // Only edit mode reacts; confirmation is reported as
                                // RESULT_CANCELED, distinct from back's code 1 and save's
                                // RESULT_OK.
                                if ("labels_item_to_save_action".equals(action)) {
                                    setResult(RESULT_CANCELED, (Intent) args);
                                    finish();
                                }
                            }
                        });
                dialog.setTitle(R.string.hint);
                dialog.show();
                dialog.setContent(getString(R.string.delete_hint));
            } else if (v.getId() == R.id.save_labels_layout_btn_clear) {
                // Setting empty text fires the watcher, which already hides the button and blanks
                // labelName; the next two lines repeat that directly.
                etLabel.setText("");
                btnClear.setVisibility(View.GONE);
                getFlagName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; other result codes leave the grid as it is.
        switch (resultCode) {
            case RESULT_OK:
                // For request code 4116 the returned friend list replaces both memberList and the
                // adapter.
                if (4116 == requestCode) {
                    memberList = (List<FriendEntity>) data.getSerializableExtra(
                            "select_friends_back_to_save_extra");
                    adapter = new SaveLabelsMemberAdapter(this, memberList);
                    gvData.setAdapter(adapter);
                }
                // Any RESULT_OK, whatever the request code, returns the adapter to NORMAL mode.
                adapter.setCurrentMode(ModeEnum.NORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * 获取输入的名字
     */
    private void getFlagName() {
        // Trimmed, so "  Work " becomes "Work".
        labelName = etLabel.getText().toString().trim();
    }

    /**
     * Http请求获取标签所属联系人列表，保存到labelEntity中
     */
    private void getContacts() {
        // The GET is sent before the progress shows; the isShowing check keeps a timeout retry,
        // which calls this again while the dialog is still up, from showing it twice.
        AsyncHttpClientUtil.get(this,
                String.format("%s/MyContactsByLabel?labelId=%s",
                        "http://app.example:8855/api/Contact",
                        labelEntity.getId()),
                getContactsResponseHandler);
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    /**
     * One handler shared by the first request and every retry.
     */
    private NormalHttpResponseHandler getContactsResponseHandler = new NormalHttpResponseHandler() {
        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            // A success callback with a status other than 200 skips parsing but still reaches the
            // adapter update below.
            if (statusCode == HttpStatus.SC_OK) {
                JSONArray newFriendsArray = JSONUtil.getJSONArray(new String(responseBody));
                if (newFriendsArray != null && newFriendsArray.length() > 0) {
                    for (int i = 0; i < newFriendsArray.length(); i++) {
                        JSONObject friendItem = JSONUtil.getJSONObjectByIndex(newFriendsArray, i);
                        FriendEntity entity = new FriendEntity();
                        entity.setId(JSONUtil.getJSONValue(friendItem, "UserId"));
                        entity.setNickname(JSONUtil.getJSONValue(friendItem, "DisplayName"));
                        entity.setPortraitUrl(String.format("%s%s",
                                "http://app.example:8855/",
                                JSONUtil.getJSONValue(friendItem, "DisplayImage")));
                        entity.setRequestComment(JSONUtil.getJSONValue(friendItem, "Comment"));
                        entity.setContactId(JSONUtil.getJSONValue(friendItem, "ContactId"));
                        // Appended to the existing memberList, which is then passed to the label
                        // as its member list.
                        memberList.add(entity);
                    }
                    labelEntity.setListMember(memberList);
                }
            }
            // The grid gets an adapter on the first response and is only redrawn after that,
            // whether or not parsing added members.
            if (adapter == null) {
                adapter = new SaveLabelsMemberAdapter(SaveLabelsActivity.this,
                        memberList);
                gvData.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
            // A 408 keeps the progress dialog up and repeats the same GET with no limit on
            // attempts; any other failure shows whatever members are already loaded.
            if (statusCode != HttpStatus.SC_REQUEST_TIMEOUT) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (adapter == null) {
                    adapter = new SaveLabelsMemberAdapter(SaveLabelsActivity.this,
                            memberList);
                    gvData.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                getContacts();
            }
        }
    };

    /**
     * Http请求新加标签
     * @param entity 标签实体类
     */
    private void addLabel(final LabelEntity entity) {
        // Body is {"LabelName": name}; a failing put is only logged.
        JSONObject args = new JSONObject();
        try {
            args.put("LabelName", entity.getLabelName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity params = null;
        try {
            params = new StringEntity(args.toString(), "utf-8");
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncHttpClientUtil.post(this,
                "http://app.example:8855/api/Label",
                params,
                new NormalHttpResponseHandler(this, getMainLooper(), entity) {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                        try {
                            JSONObject result = JSONUtil.getJSONObject(new String(responseBody));
                            // The server's Id must parse as an integer; otherwise the exception is
                            // printed and the screen stays open with no further request.
                            labelEntity.setId(Integer.valueOf(JSONUtil.getJSONValue(result, "Id")));
                            // Only additions ("Label") are posted here. When there is nothing to
                            // add, no request follows and the screen finishes here with the label.
                            Map<String, List<String>> membersMap = checkMemberChanged(labelEntity);
                            if (membersMap.size() > 0 && membersMap.containsKey("Label")) {
                                addUserToLabel(membersMap.get("Label"));
                            } else {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.putExtra("save_back_to_labels_extra",
                                        labelEntity);
                                setResult(RESULT_OK, intent);
                                finish();
                                hideWindowSoft();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                        // A timeout resends the same label; other failures only dismiss the
                        // progress and leave the screen open for another save.
                        if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
                            addLabel((LabelEntity) args);
                        } else if (mProgress!=null && mProgress.isShowing()){
                            mProgress.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Http请求新加标签用户
     * @param lstUserIds 所添加的用户IDs
     */
    private void addUserToLabel(final List<String> lstUserIds) {
        JSONObject args = new JSONObject();

        try {
            // Body is {"LabelId": id, "ContactIds": [...]}; it depends on addLabel having already
            // set labelEntity's Id.
            args.put("LabelId", labelEntity.getId());
            JSONArray contactIds = new JSONArray();
            for (int i = 0; i < lstUserIds.size(); i++) {
                contactIds.put(lstUserIds.get(i));
            }
            args.put("ContactIds", contactIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity params = null;
        try {
            params = new StringEntity(args.toString(), "utf-8");
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncHttpClientUtil.post(this,
                String.format("%s/Label", "http://app.example:8855/api/Contact"),
                params,
                new NormalHttpResponseHandler(this, getMainLooper(), lstUserIds) {
                    @Override
                    public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object args) {
                        // Success ends the create flow, returning the label with its server Id
                        // under save_back_to_labels_extra; the status code is not checked.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        hideWindowSoft();
                        Intent intent = new Intent();
                        intent.putExtra("save_back_to_labels_extra",
                                labelEntity);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object args) {
                        if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
                            addUserToLabel((List<String>) args);
                        } else if (mProgress != null && mProgress.isShowing()){
                            mProgress.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * 保存时检测标签中添加成员列表，区分哪些是删除的成员，哪些是新增的成员
     * @param entity 所需要判断的标签对象
     * @return key_“Label”对应新增的标签成员；key_“UnLabel”对应移除的标签成员
     */
    private Map<String, List<String>> checkMemberChanged (LabelEntity entity) {
        Map<String, List<String>> membersMap = new HashMap<>();
        List<FriendEntity> lstOriginal = entity.getLstPrevMenber();
        List<FriendEntity> lstCurrent = entity.getListMember();
        // With current members, additions are current contact IDs absent from the previous list
        // and removals are previous IDs absent from the current one, e.g. previous A,B and current
        // B,C give Label [C] and UnLabel [A].
        if (lstCurrent != null && lstCurrent.size() > 0) {
            List<String> lstWaitLabelContactIds = new ArrayList<>();
            List<String> lstWaitUnLabelContactIds = new ArrayList<>();
            for (FriendEntity friendEntity : lstCurrent) {
                boolean isExists = false;
                // A null previous list counts as empty, so every current member becomes an
                // addition.
                for (int i = 0; i < (lstOriginal != null ? lstOriginal.size() : 0); i++) {
                    if (friendEntity.getContactId().equals(lstOriginal.get(i).getContactId())) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    lstWaitLabelContactIds.add(friendEntity.getContactId());
                }
            }
            // Keys are added only for non-empty lists, so unchanged membership yields an empty
            // map.
            if (lstWaitLabelContactIds.size() > 0) {
                membersMap.put("Label", lstWaitLabelContactIds);
            }
            for (int i = 0; i <(lstOriginal != null ? lstOriginal.size() : 0); i++) {
                boolean isExists = false;
                for (FriendEntity friendEntity : lstCurrent) {
                    if (friendEntity.getContactId().equals(lstOriginal.get(i).getContactId())) {
                        isExists = true;
                    }
                }
                if (!isExists) {
                    lstWaitUnLabelContactIds.add(lstOriginal.get(i).getContactId());
                }
            }
            if (lstWaitUnLabelContactIds.size() > 0) {
                membersMap.put("UnLabel", lstWaitUnLabelContactIds);
            }
        } else if (lstOriginal != null && lstOriginal.size() > 0) {
            List<String> lstContactIds = new ArrayList<>();
            for (FriendEntity friendEntity : lstOriginal) {
                lstContactIds.add(friendEntity.getContactId());
            }
            membersMap.put("UnLabel", lstContactIds);
        }
        return membersMap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with repeat count 0 returns code 1 like the header back and returns true to consume
        // the key; held repeats and other keys get the default handling.
        boolean bl = true;
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
        } else {
            bl = super.onKeyDown(keyCode, event);
        }
        return bl;
    }
}
