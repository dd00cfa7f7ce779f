/*
 * Shows the signed-in doctor's profile page: portrait, name, account number, a QR code button and
 * a menu list that opens other screens. onCreateView inflates the layout only once and keeps it,
 * but runs init on every call; onDestroyView detaches the kept view so it can be attached again.
 * init loads the account from Realm using the user id saved in the session preferences, and the
 * click listeners and broadcast receiver later reuse that cached account. The receiver is
 * registered in onStart and unregistered in onDestroy, and reloads the portrait when a
 * portrait-edit broadcast arrives.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.activity.CollectionActivity;
import com.alderen.mobile.android.base.lib.activity.QRCodeInfoActivity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CircleImageView;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.IntegralActivity;
import com.alderen.mobile.android.fzzs.doctor.PersonInfoActivity;
import com.alderen.mobile.android.fzzs.doctor.QuestionnaireListActivity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.ServicePriceSettingActivity;
import com.alderen.mobile.android.fzzs.doctor.SettingActivity;
import com.alderen.mobile.android.fzzs.doctor.adapter.PersonAdapter;
import com.alderen.mobile.android.fzzs.doctor.entity.AccountEntity;
import com.alderen.mobile.android.lib.view.CusHeadView;

import io.realm.Realm;

/**
 * 个人中心
 *
 */
public class PersonFragment extends Fragment {

    private Activity activity;
    private View parentView;
    private CircleImageView ivPortrait; // 头像
    private TextView tvNickname; // 昵称
    private TextView tvPhoneNum; // 账号
    private ListView listview;
    private PersonAdapter adapter;
    private ImageView ivQrcode;
    private CusHeadView chHead;

    /**
     * Session preferences, set in init and read again by the list click handler when it retries
     * the account lookup.
     */
    private SharedPreferences preference;
    /**
     * Account matched to the stored user id; stays null when no record matches, and every handler
     * checks or catches for that case.
     */
    private AccountEntity accountEntity;

    //进度条
    private CusLoadingProgress mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The inflated view outlives the fragment's view, so controls are looked up only the first
        // time, while init refreshes the data each time.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.person_layout, container, false);
            initControls();
        }
        init();
        return parentView;
    }

    private void initControls() {
        ivPortrait = (CircleImageView) parentView.findViewById(R.id.person_layout_iv_portrait);
        listview = (ListView) parentView.findViewById(R.id.person_layout_lv_list);
        tvNickname = (TextView) parentView.findViewById(R.id.person_layout_tv_nickname);
        tvPhoneNum = (TextView) parentView.findViewById(R.id.person_layout_tv_phonenum);
        ivQrcode = (ImageView) parentView.findViewById(R.id.person_layout_v_qr_code_image);
        chHead = (CusHeadView) parentView.findViewById(R.id.person_layout_ch_head);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        registerReceiver();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (activity != null) {
            activity.unregisterReceiver(personInfoReceiver);
        }
        super.onDestroy();
    }

    /**
     * Fills the header from the account record, then always attaches the menu adapter, even when
     * the lookup fails.
     */
    private void init() {
        // 获取并设置个人信息
        Realm accountsRealm = null;
        try {
            accountsRealm = FZZSDApplication.getInstance().getAccountsRealm();
            preference = activity.getSharedPreferences("session_table", Context.MODE_PRIVATE);
            // A missing "user_id" becomes "", which normally matches no record; the null result
            // then throws at getPortraitUrl, is caught, and leaves the name and phone fields
            // unchanged.
            accountEntity = accountsRealm.where(AccountEntity.class).equalTo("id", preference.getString("user_id", "")).findFirst();
            // The QR button is set up before the account is read, so it appears even when the
            // lookup fails.
            ivQrcode.setVisibility(View.VISIBLE);
            ivQrcode.setOnClickListener(onQRCodeClickListener);

            String url = accountEntity.getPortraitUrl();
            // A stored path without "http" is treated as relative and prefixed with the portal
            // base, e.g. "img/a.png" becomes base + "img/a.png"; full URLs pass through unchanged.
            if (url != null && !url.contains("http")) {
                url = String.format("%s%s", "http://portal.example:8855/", accountEntity.getPortraitUrl());
            }
            if (url != null && url.length() > 0) {
                Utils.loadPortrait(activity, ivPortrait, "", url);
            } else {
                // Only a null portrait URL reaches this fallback, because any non-null value is at
                // least as long as the prefix.
                ivPortrait.setImageResource(R.drawable.default_portrait);
            }
            tvNickname.setText(accountEntity.getAccountName());
            tvPhoneNum.setText(String.format("%s%s", getString(R.string.user_account), accountEntity.getPhoneNum()));

            parentView.findViewById(R.id.person_layout_rl_person_infor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PersonInfoActivity.class);
                    activity.startActivity(intent);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The Realm instance is closed in finally so that a failed lookup does not leave it
            // open.
            if (accountsRealm != null) {
                accountsRealm.close();
            }
        }

        // Runs outside the try block, so the menu is always usable; clicks then decide whether to
        // navigate or to retry the account lookup.
        adapter = new PersonAdapter(activity);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (accountEntity != null) {
                            Intent intent = new Intent();
                            // The list position picks the screen: 0 integral, 1 questionnaires, 2
                            // service price, 3 collection, 4 settings. Positions 1 to 3 pass the
                            // account id as "extra_data", and any other position does nothing.
                            switch (position) {
                                case 0:
                                    intent.setClass(activity, IntegralActivity.class);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent.setClass(activity, QuestionnaireListActivity.class);
                                    intent.putExtra("extra_data", accountEntity.getId());
                                    startActivity(intent);
                                    break;
                                case 2:
                                    intent.setClass(activity, ServicePriceSettingActivity.class);
                                    intent.putExtra("extra_data", accountEntity.getId());
                                    startActivity(intent);
                                    break;
                                case 3:
                                    intent = new Intent(activity, CollectionActivity.class);
                                    intent.putExtra("extra_data", accountEntity.getId());
                                    startActivity(intent);
                                    break;
                                case 4:
                                    intent.setClass(activity, SettingActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                        } else {
                            // 重新读取账号信息，读取失败则跳转登录
                            Realm accountsRealm = null;
                            // Re-reads the account. If it is still missing or the read throws, the
                            // user is sent to login; a successful re-read only stores the account,
                            // so the user must tap again to navigate.
                            try {
                                accountsRealm = FZZSDApplication.getInstance().getAccountsRealm();
                                accountEntity = accountsRealm.where(AccountEntity.class).equalTo("id", preference.getString("user_id", "")).findFirst();
                                if (accountEntity == null) {
                                    FZZSDApplication.getInstance().toLoginActivity(getActivity());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                FZZSDApplication.getInstance().toLoginActivity(getActivity());
                            } finally {
                                if (accountsRealm != null) {
                                    accountsRealm.close();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

    private View.OnClickListener onQRCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent showQRCodeIntent = new Intent(activity, QRCodeInfoActivity.class);
                // With no account loaded this throws, the exception is caught, and no screen
                // opens.
                showQRCodeIntent.putExtra("QRCode", accountEntity.getQrCodeUrl());
                startActivity(showQRCodeIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // All three actions are registered, but onReceive acts only on the portrait-edit action;
        // the other two are received and ignored.
        filter.addAction("edit_person_info_portrait_receiver");
        filter.addAction("push_membership_expires_action");
        filter.addAction("clear_recharge_unread");
        activity.registerReceiver(personInfoReceiver, filter);
    }

    private BroadcastReceiver personInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            if ("edit_person_info_portrait_receiver".equals(intent.getAction()) && accountEntity != null) {
                // Builds the URL from the cached account with the same relative-path prefixing as
                // init. A null URL is passed on as is, with no default-image fallback.
                String url = accountEntity.getPortraitUrl();
                if (url != null && !url.contains("http")) {
                    url = String.format("%s%s", "http://portal.example:8855/", accountEntity.getPortraitUrl());
                }
                Utils.loadPortrait(content, ivPortrait, "", url);
            }
        }
    };

    @Override
    public void onDestroyView() {
        try {
            ((ViewGroup) parentView.getParent()).removeView(parentView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    public void onRefreshUnRead(int newFriendCount) {
        if (adapter != null) {
            // A positive count turns on the adapter's new-message flag, and 0 or a negative count
            // turns it off; e.g. 3 gives true. Calls made before init has created the adapter are
            // ignored.
            adapter.setHasNewMessage(newFriendCount > 0 ? true : false);
        }
    }
}
