/*
 * Runs the per-item actions of a common-problem list for one entity: move up, move down, move to
 * top and delete. Each action shows progress and sends its request through the model. On success a
 * move stores the new order in a Realm transaction before telling the view to move the item, and a
 * delete removes it. All four share one requestTime counter: a first failure with a 408 or with no
 * status code re-runs the whole action once. Other outcomes reset the counter, dismiss progress
 * and show a toast, call unauthorized() or, for a delete answered with 404, remove the item.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.CommonProblemAdapter;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.model.ICommonProblemItemModel;
import com.alderen.mobile.android.fzzs.doctor.model.impl.CommonProblemItemModel;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICommonProblemItemView;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import io.realm.Realm;

import org.json.JSONObject;

public class CommonProblemItemPresenter extends BasePresenter {
    /**
     * The view the item lives in; unlike in CirclePresenter, calls on it are made without null
     * checks.
     */
    private ICommonProblemItemView mView;
    /**
     * The list item these actions apply to; its orderNum is changed in place on success.
     */
    private CommonProblemEntity entity;

    /**
     * Built with the holder and this same entity, so the model's requests refer to this item
     * without it being passed again.
     */
    private ICommonProblemItemModel mModel;
    /**
     * 联网请求申请次数
     */
    private int requestTime = 0;

    /**
     * holder is only forwarded to the model; the presenter itself keeps just the view and the
     * entity.
     */
    public CommonProblemItemPresenter(ICommonProblemItemView mView, CommonProblemAdapter.ViewHolder holder, CommonProblemEntity entity) {
        this.mView = mView;
        this.entity = entity;
        mModel = new CommonProblemItemModel(holder, entity);
    }

    /**
     * 向上移动
     */
    public void requestMoveToUp() {
        // Progress is shown before the neighbour lookup, so the else branch at the end must
        // dismiss it when there is no neighbour.
        mView.showProgress();
        // The item above is the one this entity swaps order numbers with.
        final CommonProblemEntity otherEntity = mView.getAboveItem(entity);
        if (otherEntity != null) {
            mModel.requestMoveToUp(otherEntity, new VolleyUtils.OnFinishedListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Swaps the two order numbers inside one transaction: with entity at 5 and the
                    // item above at 4, entity becomes 4 and the other 5. The old value is saved
                    // first because entity's order is overwritten before the other item is set.
                    int orderNum = entity.getOrderNum();
                    Realm realm = FZZSDApplication.getInstance().getSystemRealm();
                    realm.beginTransaction();
                    entity.setOrderNum(otherEntity.getOrderNum());
                    otherEntity.setOrderNum(orderNum);
                    realm.commitTransaction();
                    // The view is told only after the commit, so it moves items whose stored order
                    // already matches.
                    mView.moveItem(entity, otherEntity);
                    // Reset after a success, so the next action gets its own single retry.
                    requestTime = 0;
                    mView.dismissProgress();
                }

                @Override
                public void onFailed(VolleyError volleyError) {
                    // Counted on failure rather than at the start, so the first failure reads 1
                    // and the failure of the retry reads 2.
                    requestTime++;
                    try {
                        // A missing networkResponse makes this read throw; the catch block then
                        // treats it as a connection failure.
                        int httpCode = volleyError.networkResponse.statusCode;
                        if (httpCode == 408 && requestTime == 1) {
                            // A first 408 sends the whole move again once, which calls showProgress
                            // again and repeats the lookup of the item above.
                            requestMoveToUp();
                        } else if (httpCode == 408) {
                            requestTime = 0;
                            mView.dismissProgress();
                            Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.request_timeout_with_try, Toast.LENGTH_SHORT).show();
                        } else if (httpCode == 502 || httpCode == 503 || httpCode == 500) {
                            /*服务器异常给用户友好提示*/
                            requestTime = 0;
                            mView.dismissProgress();
                            Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                        } else if (httpCode == 401 || httpCode == 407) {
                            /*Token超时，重新登录申请Token*/
                            requestTime = 0;
                            mView.dismissProgress();
                            unauthorized();
                        } else {
                            mView.dismissProgress();
                            /*其他错误信息直接显示*/
                            requestTime = 0;
                            // Shows the server's response body as the message, decoded with the
                            // platform default charset.
                            String hint = new String(volleyError.networkResponse.data);
                            Context mContext = FZZSDApplication.getInstance().getApplicationContext();
                            if (hint == null) {
                                hint = mContext.getString(R.string.unexpected_errors);
                            }
                            Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Status-less failures get the same single retry as a 408; the second one
                        // ends with a toast chosen by connectivity, timeout text when connected
                        // and no-network text otherwise.
                        if (requestTime == 1) {
                            requestMoveToUp();
                        } else {
                            /*其他异常（通常断网/网络连接不通畅）产生下的联网失败*/
                            mView.dismissProgress();
                            requestTime = 0;
                            Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // No item above: nothing is sent and only the progress is dismissed.
            mView.dismissProgress();
        }
    }

    /**
     * 向下移动
     */
    public void requestMoveToDown() {
        // Mirror of requestMoveToUp using the item below, with the same swap, counter and retry
        // rules.
        mView.showProgress();
        final CommonProblemEntity otherEntity = mView.getBelowItem(entity);
        if (otherEntity != null) {
            mModel.requestMoveToDown(otherEntity, new VolleyUtils.OnFinishedListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Same swap as moving up: entity at 4 and the item below at 5 end as 5 and 4.
                    int orderNum = entity.getOrderNum();
                    Realm realm = FZZSDApplication.getInstance().getSystemRealm();
                    realm.beginTransaction();
                    entity.setOrderNum(otherEntity.getOrderNum());
                    otherEntity.setOrderNum(orderNum);
                    realm.commitTransaction();
                    mView.moveItem(entity, otherEntity);
                    requestTime = 0;
                    mView.dismissProgress();
                }

                @Override
                public void onFailed(VolleyError volleyError) {
                    requestTime++;
                    try {
                        int httpCode = volleyError.networkResponse.statusCode;
                        if (httpCode == 408 && requestTime == 1) {
                            // A second 408 here has no branch of its own and reaches the final
                            // else, which shows the response body.
                            requestMoveToDown();
                        } else if (httpCode == 502 || httpCode == 503 || httpCode == 500) {
                            /*服务器异常给用户友好提示*/
                            requestTime = 0;
                            mView.dismissProgress();
                            Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                        } else if (httpCode == 401 || httpCode == 407) {
                            /*Token超时，重新登录申请Token*/
                            requestTime = 0;
                            mView.dismissProgress();
                            unauthorized();
                        } else {
                            /*其他错误信息直接显示*/
                            requestTime = 0;
                            mView.dismissProgress();
                            String hint = new String(volleyError.networkResponse.data);
                            Context mContext = FZZSDApplication.getInstance().getApplicationContext();
                            if (hint == null) {
                                hint = mContext.getString(R.string.unexpected_errors);
                            }
                            Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (requestTime == 1) {
                            requestMoveToDown();
                        } else {
                            /*其他异常（通常断网/网络连接不通畅）产生下的联网失败*/
                            requestTime = 0;
                            mView.dismissProgress();
                            Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // No item below: nothing is sent.
            mView.dismissProgress();
        }
    }

    /**
     * 向上置顶
     */
    public void requestMoveToTop() {
        // Unlike the swaps, this needs no neighbour: the new order comes from the server reply.
        mView.showProgress();
        mModel.requestMoveToTop(new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The new position is read from the reply's Order field and converted to int
                // before it is stored.
                int orderNum = ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonObject, "Order"));
                Realm realm = FZZSDApplication.getInstance().getSystemRealm();
                realm.beginTransaction();
                entity.setOrderNum(orderNum);
                realm.commitTransaction();
                // Only this entity's order is changed locally; no other entity's order is touched
                // before moveToTop is called.
                mView.moveToTop(entity);
                requestTime = 0;
                mView.dismissProgress();
            }

            @Override
            public void onFailed(VolleyError volleyError) {
                // Shares requestTime with the other actions; each action that ends resets it, so a
                // new action starts from 0.
                requestTime++;
                try {
                    int httpCode = volleyError.networkResponse.statusCode;
                    if (httpCode == 408 && requestTime == 1) {
                        // A retry calls showProgress again and resends the same top request.
                        requestMoveToTop();
                    } else if (httpCode == 502 || httpCode == 503 || httpCode == 500) {
                        /*服务器异常给用户友好提示*/
                        requestTime = 0;
                        mView.dismissProgress();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (httpCode == 401 || httpCode == 407) {
                        /*Token超时，重新登录申请Token*/
                        requestTime = 0;
                        mView.dismissProgress();
                        unauthorized();
                    } else {
                        /*其他错误信息直接显示*/
                        requestTime = 0;
                        mView.dismissProgress();
                        String hint = new String(volleyError.networkResponse.data);
                        Context mContext = FZZSDApplication.getInstance().getApplicationContext();
                        if (hint == null) {
                            hint = mContext.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestMoveToTop();
                    } else {
                        /*其他异常（通常断网/网络连接不通畅）产生下的联网失败*/
                        requestTime = 0;
                        mView.dismissProgress();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 请求删除
     */
    public void requestDel() {
        mView.showProgress();
        // The server reply is not read; success just removes the item from the view.
        mModel.requestDel(new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mView.removeItem(entity);
                requestTime = 0;
                mView.dismissProgress();
            }

            @Override
            public void onFailed(VolleyError volleyError) {
                requestTime++;
                try {
                    int httpCode = volleyError.networkResponse.statusCode;
                    if (httpCode == 408 && requestTime == 1) {
                        requestDel();
                    } else if (httpCode == 502 || httpCode == 503 || httpCode == 500) {
                        /*服务器异常给用户友好提示*/
                        requestTime = 0;
                        mView.dismissProgress();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (httpCode == 401 || httpCode == 407) {
                        /*Token超时，重新登录申请Token*/
                        requestTime = 0;
                        mView.dismissProgress();
                        unauthorized();
                    } else if (httpCode == 404) {
                        mView.removeItem(entity);
                        requestTime = 0;
                        mView.dismissProgress();
                    } else {
                        /*其他错误信息直接显示*/
                        requestTime = 0;
                        mView.dismissProgress();
                        String hint = new String(volleyError.networkResponse.data);
                        Context mContext = FZZSDApplication.getInstance().getApplicationContext();
                        if (hint == null) {
                            hint = mContext.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(mContext, hint, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Retried once like a 408; a repeated delete calls showProgress again before
                    // resending.
                    if (requestTime == 1) {
                        requestDel();
                    } else {
                        /*其他异常（通常断网/网络连接不通畅）产生下的联网失败*/
                        requestTime = 0;
                        mView.dismissProgress();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
