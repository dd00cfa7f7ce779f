/*
 * Lists consultations for one CType and service type in a swipe-refresh RecyclerView, fetching 20
 * at a time from a remote GetList endpoint. onCreateView builds the views and adapter, then
 * initLoad fetches page 1. Pull-to-refresh restarts at page 1, and the load-more gesture asks for
 * nextPage. Each response is parsed off the main thread by AsynHelper, whose callback replaces or
 * extends the adapter, updates nextPage and isHasLoadedAll, toggles the no-data text and sets the
 * unread dot on the tab given through setTabs. setServiceType should be called before a load,
 * since it picks both the filter and the ordering.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.ConversationTopicEntity;
import com.alderen.mobile.android.base.lib.util.AsynHelper;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.FullyLinearLayoutManager;
import com.alderen.mobile.android.fzzs.doctor.ConversationContentListActivity;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.ConversationTopicAdapter;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.lib.view.CusSwipeRefreshLayout;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class FeedbackCheckResultFragment extends Fragment{
	
	/**
	 * Fixed per instance: cType goes into the CType filter, and tabIndex picks which tab setUnRead
	 * marks.
	 */
	private final int cType;
	private final int tabIndex;
	private int serviceType;
	private CusLoadingProgress mProgress;
	private View parentView;
	private CusSwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private TextView tvNoData;
	private ConversationTopicAdapter adapter;
	/**
	 * Page to request on the next load-more. It stays 0 until the first successful parse, so
	 * onLoad ignores the gesture until then, and afterwards it becomes page+1.
	 */
	private int nextPage;
	/**
	 * Set when the last page came back with other than 20 rows, which stops load-more until a
	 * refresh clears it.
	 */
	private boolean isHasLoadedAll = false;
	private SmartTabLayout tabs;
	
	/**
	 * Android re-creates fragments through the public no-argument constructor, which here gives
	 * CType 2 and tab 1.
	 */
	public FeedbackCheckResultFragment() {
		this(2, 1);
	}

	/** The consultations of one CType, listed in the tab at tabIndex. */
	protected FeedbackCheckResultFragment(int cType, int tabIndex) {
		this.cType = cType;
		this.tabIndex = tabIndex;
	}

	/**
	 * Host-owned. mProgress is null-checked at every use, so leaving it unset only skips the
	 * dialog.
	 */
	public void setProgress(CusLoadingProgress mProgress) {
		this.mProgress = mProgress;
	}
	public void setTabs(SmartTabLayout tabs) {
		this.tabs = tabs;
	}

    private CusSwipeRefreshLayout.OnRefreshListener onRefreshListener = new CusSwipeRefreshLayout.OnRefreshListener() {
         
        @Override
        public void onRefresh() {
        	// Refresh always reloads page 1, which clears the adapter, so the all-loaded flag is
        	// reset first.
        	isHasLoadedAll = false;
        	getData(1);
        }
    };
    
    private CusSwipeRefreshLayout.OnLoadListener onLoadListener = new CusSwipeRefreshLayout.OnLoadListener() {
        
        @Override
        public void onLoad() {
        	// Requests the next page only after at least one success and while the last page was
        	// full. Otherwise the loading footer is stopped at once, so it does not spin with
        	// nothing pending.
        	if(!isHasLoadedAll && nextPage > 1){
        		getData(nextPage);
        	}else{
				if (swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) {
					swipeRefreshLayout.setLoading(false);
				}
        	}
        }

    };
    
    private ConversationTopicAdapter.OnItemClickListener onConversationTopicItemClickListener = new ConversationTopicAdapter.OnItemClickListener() {

		@Override
		public void onClick(View view, int position) {
			try {
				// Opens the conversation for the tapped item, passing the entity as extra_data. A
				// failed lookup or start is caught and only printed.
				ConversationTopicEntity entity = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), ConversationContentListActivity.class);
				intent.putExtra("extra_data", entity);
				startActivityForResult(intent, Constants.DOCTOR_CONVERSATION_POST_REQUEST_CODE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused across view destruction. The child views, listeners
		// and a new adapter are still set up on every call, and page 1 is fetched each time.
		if(parentView == null) {
			parentView = inflater.inflate(R.layout.common_conversation_list_layout, container, false);
		} 
		
		swipeRefreshLayout = (CusSwipeRefreshLayout)parentView.findViewById(R.id.common_conversation_list_layout_swipe_refresh);
		swipeRefreshLayout.setColor(R.color.doctor_primary_theme_color, R.color.patient_primary_theme_color, R.color.common_swipelayout_red_color, R.color.common_swipelayout_orange_color);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setOnLoadListener(onLoadListener);
		
		recyclerView = (RecyclerView)parentView.findViewById(R.id.common_conversation_list_layout_lv_list);
		
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		
		tvNoData = (TextView)parentView.findViewById(R.id.common_conversation_list_layout_tv_nodata);
		
		initData();
		initLoad();
		
		return parentView;
	}
	
	private void initLoad(){
		getData(1); 
        // Shows the host's dialog only if it is not already visible. The response handlers dismiss
        // it.
        if(mProgress !=null && !mProgress.isShowing()) {
        	mProgress.show();
        }
	}
	
	public void setServiceType(int serviceType){
		this.serviceType = serviceType;
	}
	
	private void initData() {
		adapter = new ConversationTopicAdapter(getActivity());
		adapter.setOnItemClickListener(onConversationTopicItemClickListener);
		recyclerView.setAdapter(adapter);			
	}

	/**
	 * Builds an OData-style query that filters on CType, serviceType and ConsultingStatus 1 or 2,
	 * requests a count, and uses an order chosen by serviceType.
	 */
	public void getData(final int page) {
		String strOrderby = "";
		// Service types 0, 1, 2 and 4 sort unread first, then unanswered, then newest. Type 8 also
		// ranks by price descending and earliest urgent expiry. Any other value sorts by newest
		// only.
		switch (serviceType) {
			case 0:
				strOrderby = "DoctorUnReadCount desc, HasReply asc, UpdateTime desc";
				break;
			case 1:
				strOrderby = "DoctorUnReadCount desc, HasReply asc, UpdateTime desc";
				break;
			case 2:
				strOrderby = "DoctorUnReadCount desc, HasReply asc, UpdateTime desc";
				break;
			case 4:
				strOrderby = "DoctorUnReadCount desc, HasReply asc, UpdateTime desc";
				break;
			case 8:
				strOrderby = "DoctorUnReadCount desc, HasReply asc, Price desc, UrgentExpirationTime asc, UpdateTime desc ";
				break;
			default:
				strOrderby = "UpdateTime desc ";
		}
		
		// Each request starts with the list shown and the no-data text hidden. The callbacks hide
		// the list again if the adapter ends up empty.
		tvNoData.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		final int pageNo = 20;
		
		// Paging uses skip/top: page 1 reads rows 0-19, and page 3 skips 40 and takes 20. CType is
		// fixed per fragment (2 here, 1 in VisitAndConversationFragment); only serviceType varies.
		AsyncHttpClientUtil.get(getActivity(), 
		  		String.format("%s/GetList?$expend=LastReply&$filter=CType eq '%s' and ServiceType eq '%s' and (ConsultingStatus eq '1' or ConsultingStatus eq '2') "
	    				+ "&$skip=%s&$top=%s&$count=true&$orderby=%s",
	    				"http://office.example:8866/api/Consulting",cType,serviceType,(page-1)*pageNo,pageNo,strOrderby), 
	    				new NormalHttpResponseHandler(getActivity()) {
                         
            @Override
            public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object extra) {
                // Only 200 and 201 are parsed; any other success code leaves the list, dialog and
                // indicators as they are.
                if (statusCode == 200 || statusCode == 201) {
                	
        			//数据解析异步处理
        			AsynHelper asynHelper = new AsynHelper(getActivity(), 278);
        			asynHelper.setOnTaskFinishedListener(new AsynHelper.TaskFinishedListener() {
        				@SuppressWarnings("unchecked")
						@Override
        				public void back(Object result) {        				
							List<ConversationTopicEntity> lstDatas = (List<ConversationTopicEntity>)result;
							// Page 1 replaces the list; later pages append to it.
							if(page == 1){adapter.clear();}
							adapter.update(lstDatas);
							// A full page of 20 means more rows may follow, while 7 rows, say,
							// marks everything loaded.
							isHasLoadedAll = pageNo!=lstDatas.size();
               			   if(mProgress !=null && mProgress.isShowing()) mProgress.dismiss();                                	               			   
                           // Stops the indicator that matches the request: the pull-to-refresh
                           // spinner for page 1, the load-more footer otherwise.
                           if(page == 1){if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);}
                           else{if(swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) swipeRefreshLayout.setLoading(false);}
                           // For example, after page 2 succeeds, the next load-more asks for page
                           // 3.
                           nextPage = page+1;    
                           if(adapter.getItemCount() == 0) {
                        	   tvNoData.setVisibility(View.VISIBLE);
                        	   swipeRefreshLayout.setVisibility(View.GONE);
                           }else{
                        	   swipeRefreshLayout.setVisibility(View.VISIBLE);
                        	   tvNoData.setVisibility(View.GONE);
                           }
                           // The unread dot is recomputed from the whole adapter after every page,
                           // so unread items on appended pages count too.
                           setUnRead();
        				}
        			});
        			// From API 11 the task runs on a newly created cached pool rather than the
        			// default serial executor. Older releases use execute.
        			if(Build.VERSION.SDK_INT >= 11){
        				asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), responseBody);
        			}else{
        				asynHelper.execute(responseBody);
        			}
                }
            }
                     
            @Override
            public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object extra) {
            	// Each 408 reissues the same page. Other failures stop the dialog and the matching
            	// indicator, and show the no-data text only if nothing is loaded.
            	if (statusCode == 408) {
					getData(page);
				} else {
					if(mProgress !=null && mProgress.isShowing()) mProgress.dismiss();
					if(page == 1){if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);}
	                else{if(swipeRefreshLayout != null && swipeRefreshLayout.isLoading()) swipeRefreshLayout.setLoading(false);}
	                if(adapter.getItemCount() == 0) {
	                	tvNoData.setVisibility(View.VISIBLE);
	         	   		swipeRefreshLayout.setVisibility(View.GONE);
	                }
				}
            }
        });
	}
	
	
	/**
	 * Marks the tab at tabIndex when any loaded item is unread. If tabs was never set or the tab
	 * lacks that child, nothing changes, since exceptions are only printed.
	 */
	private void setUnRead(){
		 try {
			 View visitItemTabView = tabs.getTabAt(tabIndex);
		      // Only a ViewGroup tab is searched for the unread dot view.
		      if (visitItemTabView instanceof ViewGroup) {
		    	  visitItemTabView.findViewById(R.id.conversation_topic_list_tab_layout_v_unread)
						.setVisibility(adapter.getUnReadItemCount() > 0 ? View.VISIBLE : View.GONE);
		      }
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
	}
	
	/**
	 * Public hook for the host: clears the all-loaded flag and fetches page 1 with the dialog.
	 * Called before onCreateView, getData fails on the unset views and the exception is only
	 * printed.
	 */
	public void refreshData() {
		try {
			isHasLoadedAll = false;
			initLoad();
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissed here so that a load still pending when the view goes away does not leave the
		// dialog on screen.
		if(mProgress != null && mProgress.isShowing()) mProgress.dismiss();
	}

}
