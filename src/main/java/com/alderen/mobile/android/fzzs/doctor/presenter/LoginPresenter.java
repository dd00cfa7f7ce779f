/*
 * Drives a three-step sign-in for a login view. The credentials are posted, then the same
 * credentials go to the IM login, then the account is fetched. Only after the account data has
 * been parsed in a background task is the view told that login succeeded. Each step starts from
 * the previous step's success callback, so a failure at any step ends the chain there. Progress is
 * shown at the start and dismissed on each failure path, with a toast whose text comes from the
 * HTTP status or the server's message.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.ILoginModel;
import com.alderen.mobile.android.fzzs.doctor.model.impl.LoginModel;
import com.alderen.mobile.android.fzzs.doctor.util.AsynHelper;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ILoginView;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginPresenter {
    private ILoginView mView;
    private ILoginModel mModel;

    private SharedPreferences preference;
    /**
     * Set by requestSignIn and read by the account callback, which is a field and cannot see that
     * method's parameters; each new sign-in overwrites it.
     */
    private String password = "";
    private AsynHelper asynHelper;

    public LoginPresenter(ILoginView v) {
        this.mView = v;
        // Preferences are taken from the view during construction, so the view must be able to
        // supply them by then.
        this.preference = mView.getSharedPreferences();
        this.mModel = new LoginModel();
    }

    /**
     * Progress is shown once here for the whole chain of three requests.
     */
    public void requestSignIn(final String userName, final String password) {
        this.password = password;
        mView.showProgress();
        mModel.requestSignIn(userName, password, new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // The IM step reuses this method's final parameters rather than the password
                // field.
                mModel.requestIM(userName, password, onIMFinishedListener);
            }

            @Override
            public void onFailed(VolleyError error) {
                Context context = FZZSDApplication.getInstance().getApplicationContext();
                try {
                    // A response-less error throws here and lands in the outer catch, which picks
                    // the toast by connectivity.
                    int hs = error.networkResponse.statusCode;
                    if (hs == 408) {
                        mView.dismissProgress();
                        Toast.makeText(context, FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    } else if (hs == 0) {
                        mView.dismissProgress();
                        Toast.makeText(context, R.string.request_timeout_with_try, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            mView.dismissProgress();
                            // Starts empty so a missing body falls through to the invalid-login
                            // text below.
                            String data = "";
                            if (error.networkResponse.data != null) {
                                data = new String(error.networkResponse.data);
                                // Shows the server's own Message text when present. An empty
                                // result gets the generic text below, and any exception while
                                // reading the body is caught and gives the same invalid-login
                                // toast.
                                data = JSONUtil.getJSONValue(JSONUtil.getJSONObject(data), "Message");
                            }
                            if (data.length() == 0)
                                data = context.getString(R.string.invalid_login_infor);
                            Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Progress was already dismissed above, so this branch only shows the
                            // toast.
                            Toast.makeText(context, R.string.invalid_login_infor, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    mView.dismissProgress();
                    Toast.makeText(context, FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Second step. The listener is a field, created with the presenter and reused by every
     * sign-in.
     */
    private VolleyUtils.OnFinishedListener onIMFinishedListener = new VolleyUtils.OnFinishedListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object) {
            // Third step: fetch the account now that both logins succeeded.
            mModel.requestAccount(onAccountFinishedListener);
        }

        @Override
        public void onFailed(VolleyError error) {
            Context context = FZZSDApplication.getInstance().getApplicationContext();
            try {
                int hs = error.networkResponse.statusCode;
                if (hs == 408) {
                    mView.dismissProgress();
                    Toast.makeText(context, FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                } else if (hs == 0) {
                    mView.dismissProgress();
                    Toast.makeText(context, R.string.request_timeout_with_try, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        mView.dismissProgress();
                        // A null body makes this throw, and the catch below turns that into the
                        // invalid-login toast.
                        String data = new String(error.networkResponse.data);
                        data = JSONUtil.getJSONValue(JSONUtil.getJSONObject(data), "Message");
                        if (data.length() == 0)
                            data = context.getString(R.string.invalid_login_infor);
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.invalid_login_infor, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                mView.dismissProgress();
                Toast.makeText(context, FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Final step. The account response and the stored password go together to the account parse
     * task. Failures are mapped by status in showErro rather than read from the body.
     */
    private VolleyUtils.OnFinishedListener onAccountFinishedListener = new VolleyUtils.OnFinishedListener<String>() {
        @Override
        public void onSuccess(String data) {
            startAsynTask(AsynHelper.AsynHelperTag.ANALYSIS_ACCOUNT_TAG, new AsynHelper.TaskFinishedListener() {
                @Override
                public void back(Object object) {
                    // Progress is shown again just before the view's success handling.
                    mView.showProgress();
                    mView.loginSuccess();
                }
            }, data, password);
        }

        @Override
        public void onFailed(VolleyError error) {
            showErro(error);
        }
    };

    /**
     * Maps a failed account request to a toast. 408 and response-less errors depend on
     * connectivity, 500/502/503 mean the service is unavailable, and 401/400 mean bad login data.
     * 0 is a timeout and anything else is an unexpected error. Each branch dismisses progress
     * first.
     */
    private void showErro(VolleyError error) {
        Context context = FZZSDApplication.getInstance().getApplicationContext();
        try {
            int hs = error.networkResponse.statusCode;
            if (hs == 408) {
                mView.dismissProgress();
                Toast.makeText(context, FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
            } else if (hs == 502 || hs == 503 || hs == 500) {
                mView.dismissProgress();
                Toast.makeText(context, R.string.service_not_available, Toast.LENGTH_SHORT).show();
            } else if (hs == 401 || hs == 400) {
                mView.dismissProgress();
                Toast.makeText(context, R.string.invalid_login_infor, Toast.LENGTH_SHORT).show();
            } else if (hs == 0) {
                mView.dismissProgress();
                Toast.makeText(context, R.string.request_timeout_with_try, Toast.LENGTH_SHORT).show();
            } else {
                mView.dismissProgress();
                Toast.makeText(context, R.string.unexpected_errors, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            mView.dismissProgress();
            Toast.makeText(context, FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps at most one parse task: a running one is cancelled with interruption and replaced, and
     * the listener is set before execution. On API 11 and later each task gets a new cached thread
     * pool; any exception while starting is only printed.
     */
    private void startAsynTask(AsynHelper.AsynHelperTag tag, AsynHelper.TaskFinishedListener listener, Object... params) {
        try {
            if (asynHelper != null) {
                if (asynHelper.getStatus() == AsyncTask.Status.RUNNING) {
                    asynHelper.cancel(true);
                }
                asynHelper = null;
            }
            asynHelper = new AsynHelper(tag);
            asynHelper.setOnTaskFinishedListener(listener);
            if (Build.VERSION.SDK_INT >= 11) {
                asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), params);
            } else {
                asynHelper.execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the model's in-flight requests for the sign-in chain.
     */
    public void onDestory(){
        mModel.stopAllReuqst();
    }
}
