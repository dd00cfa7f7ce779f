/*
 * Previews local images, given as a list of paths, in a swipeable pager and lets the user delete
 * the one on screen. init reads the list and the starting index from the intent and keeps the
 * title in "n/total" form. currentPosition follows page changes and deletions, and deletions go to
 * the adapter. On back, goBack compares the adapter's list size with the received list. If the
 * sizes differ, it returns the remaining paths with RESULT_OK; otherwise it returns
 * RESULT_CANCELED. Taps below the header toggle the header's visibility.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.fzzs.doctor.adapter.PreviewLocalAdapter;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.alderen.mobile.android.lib.view.photoview.PhotoViewAttacher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 本地图片预览界面Activity.
 */
public class PreviewLocalActivity extends Activity {
    private CusHeadView chHead;
    private PreviewLocalAdapter adapter;
    private ViewPager viewPager;
    private int currentPosition = 0;
    /**
     * Holds the list as received. goBack compares its size against the adapter's list to decide
     * whether anything changed.
     */
    private List<String> listData = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_local_layout);
        initControls();
        init();
    }

    private void initControls() {
        chHead = (CusHeadView) findViewById(R.id.preview_local_layout_ch_head);
        viewPager = (ViewPager) findViewById(R.id.preview_local_layout_viewpager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void init() {
        try {
            Intent data = getIntent();
            Bundle bundle = data.getExtras();
            if (null != data && null != bundle) {
                listData = (List<String>) bundle.getSerializable("imagelist");

                // Without this key the pager opens on the first image.
                if (bundle.containsKey("current_position")) {
                    currentPosition = bundle.getInt("current_position");
                }

                adapter = new PreviewLocalAdapter(this, listData, onShortTouchListener);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(currentPosition);

                // Positions are 0-based, so a start index of 2 in a list of 5 shows "3/5".
                chHead.getTvTitle().setText(String.format("%s/%s", currentPosition + 1, listData.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument is the header's current visibility: true slides it out and hides it, false
     * slides it in and shows it.
     */
    private void showOrHidePanel(boolean isShown) {
        if (isShown) {
            Animation headHideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
            Animation bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);

            headHideAnim.setDuration(400);
            bottomHideAnim.setDuration(400);

            chHead.startAnimation(headHideAnim);

            chHead.setVisibility(View.GONE);
        } else {
            Animation headShowAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
            Animation bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);

            headShowAnim.setDuration(400);
            bottomShowAnim.setDuration(400);

            chHead.startAnimation(headShowAnim);

            chHead.setVisibility(View.VISIBLE);
        }
    }

    public void onClickListener(View v) {
        if (v.getId() == R.id.common_head_layout_iv_left) {
            goBack();
        } else if (v.getId() == R.id.common_head_layout_tv_right) {
            Utils.showNoTitleHintDialog(this, null, getString(R.string.are_you_sure_to_delete),
                    new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {

                        @Override
                        public void onClick(Object args) {
                            // Example: with 3 images and the third shown (index 2), the count
                            // drops to 2. The index then equals the count, so it steps back to 1
                            // and the title reads "2/2". Deleting index 0 keeps index 0, which now
                            // shows the next image.
                            adapter.remove(currentPosition);
                            // When the last remaining image is deleted, the screen closes with
                            // RESULT_OK and no data.
                            if (adapter.getCount() == 0) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // The last picture was removed: the one before it is shown.
                                if (currentPosition == adapter.getCount()) {
                                    currentPosition--;
                                    viewPager.setCurrentItem(currentPosition);
                                    viewPager.invalidate();
                                    chHead.getTvTitle().setText(String.format("%s/%s", currentPosition + 1, adapter.getCount()));
                                } else {
                                    viewPager.setCurrentItem(currentPosition);
                                    viewPager.invalidate();
                                    chHead.getTvTitle().setText(String.format("%s/%s", currentPosition + 1, adapter.getCount()));
                                }
                            }
                        }
                    });
        }
    }

    private void goBack() {
        Intent data = new Intent();
        List<String> result = adapter.getList();
        // Equal sizes are read as "nothing deleted" and return RESULT_CANCELED. Otherwise the
        // adapter's remaining paths go back under the same "imagelist" key that was read in init.
        if (listData.size() == result.size()) {
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra("imagelist", (Serializable) result);
            setResult(RESULT_OK, data);
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return true;
    }

    private PhotoViewAttacher.OnShortTouchListener onShortTouchListener = new PhotoViewAttacher.OnShortTouchListener() {
        @Override
        public void back(float upX, float upY) {
            // Only taps below the header's measured height toggle it, so taps on the header itself
            // don't hide it.
            if (chHead.getMeasuredHeight() < upY) {
                showOrHidePanel(chHead.isShown());
            }
        }

        @Override
        public void doubleTab() {
            // A double tap always hides the header, even if it is already hidden.
            showOrHidePanel(true);
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (null != listData) {
                // Keeps currentPosition matched to the visible page, so a later delete removes the
                // image on screen.
                currentPosition = position;
                chHead.getTvTitle().setText(String.format("%s/%s", currentPosition + 1, adapter.getCount()));
            }
        }
    };
}
