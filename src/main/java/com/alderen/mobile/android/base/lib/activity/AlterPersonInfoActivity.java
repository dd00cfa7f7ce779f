/*
 * Lets the user edit one text value, either a member name or an age on a numeric keyboard, and
 * hands it back to the calling activity as a result. initControls binds the views, then init reads
 * the intent's action to pick the title and input type, prefills the field from "extra_data" and
 * records the trimmed starting text in name. When the head's left button is clicked,
 * onClickListener looks up members whose nickname equals the input through the application's read
 * DAO. A match blocks saving unless the input still equals name, and an empty input is refused.
 * Any other input is returned under "extra_data" with RESULT_OK.
 */
package com.alderen.mobile.android.base.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.MemberEntity;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.CommonHelper;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.util.List;

public class AlterPersonInfoActivity extends Activity {

    private GenericReadDao readDao;
    private CusHeadView cusHeadView;
    private EditText etName;

    private String name;

    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_person_info_layout);

        initControls();
        init();
    }

    private void initControls() {
        cusHeadView = (CusHeadView) findViewById(R.id.alter_person_info_layout_ch_head);
        etName = (EditText) findViewById(R.id.alter_person_info_layout_et_name);
        // This runs before init() copies "extra_data" into the field, so name holds the layout's
        // initial text until init() replaces it with the passed-in value.
        name = etName.getText().toString().trim();
    }

    private void init() {
        try {
            // The DAO is taken before the action is read, so a failure further down still leaves
            // it set for onClickListener.
            readDao = ((FZZSApplication) getApplication()).getGenericReadDao();

            action = getIntent().getAction();

            // A null action makes equals throw; the catch below only logs it, so the title and the
            // prefill are both skipped.
            if (action.equals("alter_user_age_action")) {
                cusHeadView.getTvTitle().setText(getString(R.string.age));

                // Only the age action switches to a number keyboard; the name action and any other
                // action keep the layout's input type.
                etName.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (action.equals("alter_user_name_action")) {
                cusHeadView.getTvTitle().setText(
                        getString(R.string.member_name));
            }
            String data = getIntent().getStringExtra("extra_data");
            if (data != null) {
                etName.setText(data);
                // Puts the cursor after the prefilled text so typing continues at its end.
                etName.setSelection(etName.getText().length());
                name = etName.getText().toString().trim();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickListener(View view) {
        try {
            // Any failure to collapse the keyboard is only logged, so the click is still handled.
            CommonHelper.clapseSoftInputMethod(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (view.getId() == R.id.common_head_layout_iv_left) {
            String inputName = etName.getText().toString().trim();

            // Builds "nickname=?" so the input is passed as a bound argument rather than spliced
            // into the criteria.
            String crit = String.format("%s=?", "nickname");
            String[] critArgs = new String[]{inputName};
            List<MemberEntity> lstNames = readDao.select(MemberEntity.class, crit, critArgs);
            // A taken nickname that differs from name shows a toast; the unchanged name is saved.
            if (lstNames != null && lstNames.size() > 0 && !inputName.equals(name)) {
                Toast.makeText(this, R.string.nickname_has_exsit, Toast.LENGTH_LONG).show();
            } else {
                // Reached when no other member has the input as name.
                if (inputName.equals("")) {
                    // An empty or all-blank input shows a fixed message and keeps the activity
                    // open.
                    Toast.makeText(this, "未填写姓名", Toast.LENGTH_LONG).show();
                } else {
                    // The result uses the same "extra_data" key the caller used to pass the
                    // starting value in.
                    Intent it = new Intent();
                    it.putExtra("extra_data", inputName);
                    setResult(Activity.RESULT_OK, it);
                    finish();
                }
            }

        }
    }

}
