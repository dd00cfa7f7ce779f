/*
 * Shows Realm-stored attachment photos full screen in a ViewPager, filtered by the intent's belong
 * id and belong type. It opens at an optional start position. A page listener keeps an "n/total"
 * counter in step with the pager, and a short tap on a photo closes the screen. The Realm taken in
 * init is closed in onDestroy.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alderen.mobile.android.fzzs.doctor.adapter.RealmPhotoViewAdapter;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

import io.realm.Realm;
import io.realm.RealmResults;

public class RealmPhotoViewActivity extends Activity {
    private ViewPager viewPager;
    private RealmPhotoViewAdapter adapter;
    private int currentPosition = 0;
    private int listSize;
    private TextView tvTitle;

    private Realm mRealm;
    private RealmResults<AttachEntity> listData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_layout);

        initControls();
        init();
    }

    private void initControls() {
        viewPager = (ViewPager) findViewById(R.id.photo_view_layout_viewpager);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        tvTitle = (TextView) findViewById(R.id.photo_view_layout_tv_num);
    }

    private void init() {
        // Fetched before the extras check so that onDestroy always has a Realm to close, even when
        // init returns early.
        mRealm = FZZSDApplication.getInstance().getSystemRealm();

        Bundle modifyData = getIntent().getExtras();
        if (modifyData == null)
            return;

        String belongId = modifyData.getString("extra_data");
        // The int under "extra_entity" is used as the belongType filter, not as a request code for
        // a result.
        int requestCode = modifyData.getInt("extra_entity");

        if (modifyData.containsKey("current_position")) {
            currentPosition = modifyData.getInt("current_position");
        }

        listData = mRealm.where(AttachEntity.class)
                .equalTo("belongId", belongId)
                .equalTo("belongType", requestCode)
                .findAll();

        // The count is read once here, so the counter's total does not follow later changes to the
        // query results.
        listSize = listData.size();

        // define adapter
        adapter = new RealmPhotoViewAdapter(this, listData, onShortTouchListener);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);

        String action = getIntent().getAction();
        // The portrait action hides the bottom panel and leaves the counter unset. Any other
        // action, or none, shows "position/total", for example "1/5" for the first of five photos.
        if (action != null && action.equals("view_portrait_action")) {
            findViewById(R.id.photo_view_layout_rl_bottom_panel).setVisibility(View.GONE);
        } else {
            tvTitle.setText(String.format("%d/%d", (currentPosition + 1), listSize));
        }
    }

    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.photo_view_layout_btn_function:
                break;
        }
    }

    private PhotoViewAttacher.OnShortTouchListener onShortTouchListener = new PhotoViewAttacher.OnShortTouchListener() {
        @Override
        public void doubleTab() {

        }

        @Override
        public void back(float x, float y) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Closing the Realm here means listData must not be read after this point, since Realm
        // results cannot be used once their Realm is closed.
        mRealm.close();
        super.onDestroy();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // listData stays null when the intent had no extras, so the counter is not updated in
            // that case.
            if (listData == null)
                return;
            currentPosition = i;
            tvTitle.setText(String.format("%d/%d", (currentPosition + 1), listSize));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
