/*
 * Loads the doctor's service prices from the server, shows each in an editable field and sends
 * back the ones that were edited. getData fetches the list and hands the raw bytes to an
 * AsynHelper task, whose callback passes the parsed entities to bindData. bindData matches each
 * entity to a field by price type and reply time, stores it as that field's tag, then attaches a
 * TextWatcher that copies edits into the entity and flags it as changed. On save, onClickListener
 * checks minimum prices, and submitPrice PUTs the changed entities as one JSON array, closing the
 * screen on success; a 408 failure in either request repeats it.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.ServicePriceEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

/**
 * 
 * 服务设置
 * 
 */
public class ServicePriceSettingActivity extends BaseActivity
{
	/**
	 * 平台指导价
	 */
	private TextView tvPlatformNormal, tvPlatformVIP, tvPlatformUrgent24, tvPlatformUrgent6;

	/**
	 * 普通级别医生价格
	 */
	private EditText etPriceNormal;

	private EditText etPriceVIP;

	/**
	 * 加急（24小时回复）
	 */
	private EditText etPriceUrgent24;

	/**
	 * 加急（6小时内回复）
	 */
	private EditText etPriceUrgent6;

	/**
	 * Shown while a request is pending and dismissed by each response path except a 408 retry.
	 */
	private CusLoadingProgress mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulting_price_setting_layout);

		// initViews also starts the first load through initData, so the views exist before any
		// response binds into them.
		initViews();
	}

	private void initViews()
	{
		mProgress = new CusLoadingProgress(this);

		tvPlatformNormal = (TextView) findViewById(R.id.consulting_price_setting_layout_tv_normal_platform_price_value);
		tvPlatformVIP = (TextView) findViewById(R.id.consulting_price_setting_layout_tv_vip_platform_price_value);
		tvPlatformUrgent24 = (TextView) findViewById(R.id.consulting_price_setting_layout_tv_vip_platform_urgent_24_price_value);
		tvPlatformUrgent6 = (TextView) findViewById(R.id.consulting_price_setting_layout_tv_vip_platform_urgent_6_price_value);

		etPriceNormal = (EditText) findViewById(R.id.consulting_price_setting_layout_et_normal_price_value);
		etPriceVIP = (EditText) findViewById(R.id.consulting_price_setting_layout_et_vip_price_value);
		etPriceUrgent24 = (EditText) findViewById(R.id.consulting_price_setting_layout_et_urgent_24_price_value);
		etPriceUrgent6 = (EditText) findViewById(R.id.consulting_price_setting_layout_et_urgent_6_price_value);

		initData();
	}

	public void onClickListener(View v)
	{
		switch (v.getId())
		{
		case R.id.common_head_layout_iv_left:
			// The keyboard is hidden using the normal price field's window token, which belongs to
			// the window holding all the fields, before the screen closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPriceNormal.getWindowToken(), 0);
			finish();
			break;
		case R.id.common_head_layout_tv_right:
			// 保存
			try
			{
				// Double.valueOf throws on empty or non-numeric text; the catch below swallows it,
				// so nothing is sent and no message is shown. The VIP price must be above 10, e.g.
				// 10 is rejected and 10.5 passes.
				if (Double.valueOf(etPriceVIP.getText().toString()) <= 10)
				{
					// VIP点评价格必须>10元
					Toast.makeText(this, R.string.consulting_price_vip_low_limit_prompt, Toast.LENGTH_SHORT).show();
					return;
				}

				// The 24-hour urgent price must be above 5 and the 6-hour one above 10, and both
				// failures show the same prompt; the normal price is not checked.
				if (Double.valueOf(etPriceUrgent24.getText().toString()) <= 5)
				{
					// 加急点评价格必须>5元
					Toast.makeText(this, R.string.consulting_price_urgent_low_limit_prompt, Toast.LENGTH_SHORT).show();
					return;
				}

				if (Double.valueOf(etPriceUrgent6.getText().toString()) <= 10)
				{
					// 加急点评价格必须>10元
					Toast.makeText(this, R.string.consulting_price_urgent_low_limit_prompt, Toast.LENGTH_SHORT).show();
					return;
				}

				submitPrice();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	private void initData()
	{
		getData();
	}

	/**
	 * 获取配置的价格
	 */
	private void getData()
	{
		String requestUrl = String.format("%s/GetList", "http://app-server.example:8866/api/ServicePrice");
		AsyncHttpClientUtil.get(this, requestUrl, new NormalHttpResponseHandler(this)
		{
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, final byte[] responseBody, Object tag)
			{
				// Parsing runs off the UI thread in the AsynHelper task; its back callback
				// receives the parsed list, binds it and then hides the progress.
				AsynHelper asynHelper = new AsynHelper(ServicePriceSettingActivity.this, 288);
				asynHelper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener()
				{
					@Override
					public void back(Object result)
					{
						bindData((List<ServicePriceEntity>) result);

						if (mProgress != null && mProgress.isShowing())
						{
							mProgress.dismiss();
						}
					}
				});
				// 异步解析价格集合
				if (Build.VERSION.SDK_INT >= 11)
				{
					// executeOnExecutor exists from API level 11; a new cached thread pool is
					// built for this one task, while older versions fall back to execute.
					asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), new Object[] { responseBody });
				}
				else
				{
					asynHelper.execute(new Object[] { responseBody });
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error,
					Object tag)
			{
				// A 408 timeout repeats the whole request; every other failure only hides the
				// progress and leaves the fields unbound.
				if (statusCode == 408)
				{
					getData();
				}
				else
				{
					if (mProgress != null && mProgress.isShowing())
					{
						mProgress.dismiss();
					}
				}
			}

		});
		// Progress is shown after the request is queued; the isShowing check stops a second show
		// when a 408 retry calls getData again.
		if (mProgress != null && (!mProgress.isShowing()))
		{
			mProgress.show();
		}
	}

	/**
	 * 绑定服务价格
	 * 
	 * @param lstPrices
	 */
	private void bindData(List<ServicePriceEntity> lstPrices)
	{
		try
		{
			// Each entity is routed by type: 1 goes to normal, 2 to VIP, and 4 to urgent, split by
			// a reply time of 6 or 24. Other types and reply times are skipped, and any exception,
			// such as from a null list, is printed and ends binding.
			for (int i = 0; i < lstPrices.size(); i++)
			{
				ServicePriceEntity servicePriceEntity = lstPrices.get(i);
				switch (servicePriceEntity.getServicePriceType())
				{
				case 1:
					// 普通点评价格
					etPriceNormal.setText(String.valueOf(servicePriceEntity.getPrice()));
					etPriceNormal.setTag(servicePriceEntity);
					etPriceNormal.addTextChangedListener(onNormalLevelTextEditListener);
					break;
				case 2:
					// VIP点评价格
					etPriceVIP.setText(String.valueOf(servicePriceEntity.getPrice()));
					etPriceVIP.setTag(servicePriceEntity);
					etPriceVIP.addTextChangedListener(onVIPLevelTextEditListener);
					break;
				case 4:
					// 加急点评价格
					if (servicePriceEntity.getReplyTime() == 6)
					{
						etPriceUrgent6.setText(String.valueOf(servicePriceEntity.getPrice()));
						etPriceUrgent6.setTag(servicePriceEntity);
						etPriceUrgent6.addTextChangedListener(onPriceUrgent6LevelTextEditListener);
					}
					else if (servicePriceEntity.getReplyTime() == 24)
					{
						etPriceUrgent24.setText(String.valueOf(servicePriceEntity.getPrice()));
						etPriceUrgent24.setTag(servicePriceEntity);
						etPriceUrgent24.addTextChangedListener(onPriceUrgent24LevelTextEditListener);
					}
					break;
				default:
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	private TextWatcher onVIPLevelTextEditListener = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The raw text is stored as the price without parsing, e.g. typing "12.5" sets "12.5"
			// and marks the entity changed so submitPrice will include it.
			if (etPriceVIP.getTag() != null)
			{
				ServicePriceEntity item = (ServicePriceEntity) etPriceVIP.getTag();
				item.setPrice(s.toString());
				item.setChanged(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	private TextWatcher onPriceUrgent6LevelTextEditListener = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (etPriceUrgent6.getTag() != null)
			{
				ServicePriceEntity item = (ServicePriceEntity) etPriceUrgent6.getTag();
				item.setPrice(s.toString());
				item.setChanged(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	private TextWatcher onPriceUrgent24LevelTextEditListener = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// This watcher is attached only after setTag in bindData, so the tag holds the 24-hour
			// entity whenever it runs.
			ServicePriceEntity item = (ServicePriceEntity) etPriceUrgent24.getTag();
			item.setPrice(s.toString());
			item.setChanged(true);
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (etPriceUrgent24.getTag() != null)
			{

			}
		}
	};

	private TextWatcher onNormalLevelTextEditListener = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (etPriceNormal.getTag() != null)
			{
				ServicePriceEntity item = (ServicePriceEntity) etPriceNormal.getTag();
				item.setPrice(s.toString());
				item.setChanged(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * 保存服务价格到服务器
	 */
	private void submitPrice()
	{
		try
		{
			// Collects the VIP, 6-hour and 24-hour entities whose changed flag is set; a field
			// that was never edited adds nothing.
			JSONArray jsonArr = new JSONArray();
			if (etPriceNormal.getTag() != null)
			{
			}

			if (etPriceVIP.getTag() != null)
			{
				ServicePriceEntity item = (ServicePriceEntity) etPriceVIP.getTag();
				if (item.isChanged())
				{
					jsonArr.put(item.toJSONObject());
				}
			}

			if (etPriceUrgent6.getTag() != null)
			{
				ServicePriceEntity item = (ServicePriceEntity) etPriceUrgent6.getTag();
				if (item.isChanged())
				{
					jsonArr.put(item.toJSONObject());
				}
			}

			if (etPriceUrgent24.getTag() != null)
			{
				ServicePriceEntity item = (ServicePriceEntity) etPriceUrgent24.getTag();
				if (item.isChanged())
				{
					jsonArr.put(item.toJSONObject());
				}
			}

			// With no changes nothing is sent, the progress is not shown and the screen stays
			// open.
			if (jsonArr.length() > 0)
			{
				StringEntity params = null;
				try
				{
					params = new StringEntity(jsonArr.toString(), "utf-8");
					params.setContentType("application/json");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Sent as one PUT to .../api/ServicePrice/batches.
				String requestUrl = String.format("%s/batches", "http://app-server.example:8866/api/ServicePrice");
				AsyncHttpClientUtil.put(this, requestUrl, params, new NormalHttpResponseHandler(this)
				{
					@Override
					public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag)
					{
						// Any success callback, whatever its status code, is taken as saved: it
						// shows a toast, hides the progress and closes the screen.
						Toast.makeText(ServicePriceSettingActivity.this, R.string.submit_serice_price_success,
								Toast.LENGTH_SHORT).show();

						if (mProgress != null && mProgress.isShowing())
						{
							mProgress.dismiss();
						}

						finish();
					}

					@Override
					public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error,
							Object tag)
					{
						// On 408 submitPrice runs again and rebuilds the array from the current
						// tagged entities.
						if (statusCode == 408)
						{
							submitPrice();
						}
						else
						{
							if (mProgress != null && mProgress.isShowing())
							{
								mProgress.dismiss();
							}
						}
					}

				});
				if (mProgress != null && (!mProgress.isShowing()))
				{
					mProgress.show();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
