/*
 * Lets the user type or edit one name for a setting item and hands it back to the screen that
 * started it. The intent decides the mode: an add request starts from a new empty entity, and a
 * modify request loads the given entity and fills the text box. Saving puts the entity back into
 * the same incoming intent and returns it as the result, so the action and position extras the
 * caller sent come back with it. Any other click cancels.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.entity.CommonSettingItemEntity;
import com.alderen.mobile.android.lib.util.CommonHelper;
import com.alderen.mobile.android.lib.view.CusHeadView;

/**
 * 添加界面
 *
 */
public class CommonAddForSettingActivity extends Activity {

    /**
     * These are the extra keys and values shared with the calling list screen. The request code is
     * what the caller passes to startActivityForResult and checks in its result handler.
     */
    public static final String COMMON_ADD_FOR_SETTING_ACTION = "common_setting_action";
    public static final String COMMON_ADD_FOR_SETTING_POSITION = "common_setting_position";
    public static final String TITLE = "common_setting_title";
    public static final String EXTRAS = "common_setting_extras";
    public static final int COMMON_ADD_FOR_SETTING_ACTION_ADD = 0x000;
    public static final int COMMON_ADD_FOR_SETTING_ACTION_MODIFY = 0x001;
    public static final int COMMON_ADD_FOR_SETTING_REQUEST_CODE = 0x501;

    private EditText etContent;
    private CusHeadView chHead;
    private CommonSettingItemEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_add_for_setting_layout);
        initViews();
    }


    private void initViews() {
        try {
            etContent = (EditText) this.findViewById(R.id.common_add_for_setting_layout_et_content);
            chHead = (CusHeadView) this.findViewById(R.id.common_add_for_setting_layout_ch_head);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // initData runs only after the views are looked up, since it writes the title and the text
        // box.
        initData();
    }


    private void initData() {
        Intent intent = this.getIntent();
        if (intent.hasExtra(TITLE)) {//标题
            String title = intent.getStringExtra(TITLE);
            chHead.getTvTitle().setText(title);
        }
        if (intent.hasExtra(COMMON_ADD_FOR_SETTING_ACTION)) {//操作
            int action = intent.getIntExtra(COMMON_ADD_FOR_SETTING_ACTION, COMMON_ADD_FOR_SETTING_ACTION_ADD);
            switch (action) {
                case COMMON_ADD_FOR_SETTING_ACTION_ADD:
                    entity = new CommonSettingItemEntity();
                    break;
                case COMMON_ADD_FOR_SETTING_ACTION_MODIFY:
                    entity = (CommonSettingItemEntity) intent.getSerializableExtra(EXTRAS);
                    etContent.setText(entity.getName());
                    // Placing the cursor after the last character lets the user keep typing at the
                    // end of the existing name.
                    etContent.setSelection(entity.getName().length());
                    break;
                default:
                    break;
            }
        }
    }


    public void onClickListener(View v) {
        try {
            switch (v.getId()) {
                case R.id.common_head_layout_tv_right:
                    String content = etContent.getText().toString();
                    // A blank or whitespace-only entry shows a hint and keeps the screen open. The
                    // name saved below is the untrimmed text.
                    if (content == null || content.trim().length() <= 0) {
                        Toast.makeText(this, R.string.add_quick_reply_edit_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CommonHelper.clapseSoftInputMethod(this);
                    entity.setName(etContent.getText().toString());
                    // Reusing the launching intent returns every extra the caller put in, and the
                    // caller reads them to tell an add from an edit.
                    Intent intent = this.getIntent();
                    intent.putExtra(EXTRAS, entity);
                    setResult(Activity.RESULT_OK, intent);
                    CommonAddForSettingActivity.this.finish();
                    break;
                default:
                    // Every other click, such as the header's back icon, hides the keyboard and
                    // returns a cancelled result with no data.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
