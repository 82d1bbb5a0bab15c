/*
 * Shows the signed-in user's orders as a paged list, fetched with Volley GET requests built from
 * the status tab, the stored userid, the app's city id and a page number. getdata fetches the
 * first page and replaces the whole list, while loadmore fetches the page after the rows already
 * held and hands them to JSONResolve together with the current list. The flags finish_load and
 * isover decide whether a pull gesture starts a request, and they are reset by getdata and by the
 * loadmore listeners. When no userid is stored, either path opens the login screen, and returning
 * from login or from an order with a matching result reloads the list.
 */
package com.talrinex.aixinpeihu.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrinex.aixinpeihu.MyApp;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.LoginActivity;
import com.talrinex.aixinpeihu.activities.MainActivity;
import com.talrinex.aixinpeihu.activities.OrderActivity;
import com.talrinex.aixinpeihu.adapters.OrderListAdapter;
import com.talrinex.aixinpeihu.data.JSONDATA;
import com.talrinex.aixinpeihu.tools.GetKey;
import com.talrinex.aixinpeihu.views.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yeyclude.tools.JSONResolve;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements OnClickListener{
	/**
	 * Request codes for started activities. onActivityResult reloads only when the result code
	 * equals the same constant.
	 */
	private final int LOGIN=1;
	private final int HOME=2;
	private final int ORDER=3;
	/**
	 * These pieces are joined in this order: base, query, status (type), userid, cityid, page,
	 * then the GetKey.getkey() suffix.
	 */
	private final String APP="http://t7.server.example/";
	private final String USERID="&userid=";
	private final String urls="?action=app&do=orderlist&status=";
	private final String CITYID="&cityid=";
	private final String PAGE="&page=";
	/**
	 * Key arrays passed to every JSONResolve call to turn each JSON item into a row map.
	 */
	private final String[] itemname1=JSONDATA.OrderList1;
	private final String[] itemname2=JSONDATA.OrderList2;
	/**
	 * Both are derived from the current list size just before a load-more. nextpage is the page
	 * that gets requested.
	 */
	private int currentpage;
	private int nextpage;
	/**
	 * Page number used by getdata. It is never changed in this class, so getdata always asks for
	 * page 1.
	 */
	private int count=1;
	private int pagesize=10;
	/**
	 * Set once a page returns fewer than pagesize rows or no data, and cleared at the start of
	 * getdata. While it is true, pull-up does not request.
	 */
	private boolean isover=false;
	/**
	 * False only while a loadmore request is outstanding. It blocks both pull-down reloads and
	 * further pull-ups until a loadmore listener sets it back.
	 */
	private boolean finish_load=true;
	private final String SP_NAME="aixinpeihu";//在SharedPreferences文件中，用来记录userid的文件
	private final String USERid="userid";
	private String userid="";
	private String cityid="";
	private View view1;
	private View view2;
	private RelativeLayout rl_none;
	private Button btn_new;
	private Button btn_tobe;
	private Button btn_none;
	private PullToRefreshListView mPullRefreshListView;
	private OrderListAdapter myAdapter=null;
	private Toast mToast;
	private RequestQueue mQueue;
	private ListView list;
	private ToastUtils tu;
	private List<Map<String, Object>> listItems;
	private SharedPreferences shared;
	/**
	 * Value of the status parameter: "" for the all-orders tab, "4" for the other tab.
	 */
	private String type="";
	private MyApp app;
    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_order, container,
                false);
        getActivity().getActionBar().hide();
        
        btn_new=(Button) mainView.findViewById(R.id.btn_new);
		btn_new.setOnClickListener(this);
		view1=mainView.findViewById(R.id.view1);
		btn_tobe=(Button) mainView.findViewById(R.id.btn_tobe);
		btn_tobe.setOnClickListener(this);
		view2=mainView.findViewById(R.id.view2);
		
		rl_none=(RelativeLayout) mainView.findViewById(R.id.rl_none);
		btn_none=(Button) mainView.findViewById(R.id.btn_none);
		btn_none.setOnClickListener(this);
        mPullRefreshListView=(PullToRefreshListView) mainView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down (reload) and pull-up (load more). The proxies with (true,false)
        // set the top labels, and those with (false,true) set the bottom labels.
        mPullRefreshListView.setMode(Mode.BOTH);
        mPullRefreshListView.setShowIndicator(false);
        mPullRefreshListView.getLoadingLayoutProxy(true,false).setPullLabel("下拉刷新...");//下拉
        mPullRefreshListView.getLoadingLayoutProxy(true,false).setReleaseLabel("放开刷新...");
        mPullRefreshListView.getLoadingLayoutProxy(true,false).setRefreshingLabel("正在刷新...");
        mPullRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多...");//上拉
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel("放开加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// While a load-more is pending, a reload is refused and the indicator is just
				// closed after one second.
				if(finish_load){
					getdata();
				}else{
					mPullRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 1000);
				}
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The userid is reread so a login made elsewhere is seen. Here login is opened
				// with startActivity, not for a result, so returning from it does not reload the
				// list.
				userid=shared.getString("userid", "");
				if(TextUtils.isEmpty(userid)){
					// Completion is posted, so it runs after this refresh callback returns.
					mPullRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 0);
					Intent it = new Intent(getActivity(), LoginActivity.class);
		            startActivity(it);
		            getActivity().overridePendingTransition(R.anim.push_buttom_in,
		                    R.anim.push_buttom_out);
				}else{
					int size =0;
					if(listItems==null){
						
					}else{
						size =listItems.size();
					}
					if(!isover&&finish_load){
						// Loads more only when at least one full page is held. For example, size
						// 10 gives currentpage 1 and nextpage 2, and size 25 gives currentpage 3
						// and nextpage 4.
						if(size>pagesize||size==pagesize){
							currentpage=size%pagesize==0?(size/pagesize):(size/pagesize+1);
							nextpage=currentpage+1;
							// Cleared before sending, so repeated pulls are ignored until the
							// response or error listener sets it back.
							finish_load=false;
							loadmore();
						}else{
							mPullRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 1000);
						}
						
					}else{
						mPullRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPullRefreshListView.onRefreshComplete();
							}
						}, 1000);
					}
				}
			}
		});
        
        list=mPullRefreshListView.getRefreshableView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            	// List position n is read from listItems index n-1, one lower than the position.
            	String id=listItems.get(position-1).get("id").toString();
                // A literal "null" id is treated like an empty one, and nothing opens.
                if (!(TextUtils.isEmpty(id) || id.equals("null"))) {
                	Intent it = new Intent(getActivity(), OrderActivity.class);
					it.putExtra("id", id);
					it.putExtra("from", "list");
					startActivityForResult(it, ORDER);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        // These are set before the first getdata, which reads shared and mQueue. The listeners
        // above only use them after user input.
        shared=getActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mQueue = Volley.newRequestQueue(getActivity());
        app=(MyApp) getActivity().getApplication();
        cityid=app.getCityid();
        getdata();
        return mainView;
    }
    
    private void getdata(){
    	if(TextUtils.isEmpty(urls)){
    		rl_none.setVisibility(View.VISIBLE);
        }else{
        	userid=shared.getString(USERid, "");
			if(TextUtils.isEmpty(userid)){
				mPullRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				}, 0);
				Intent it = new Intent(getActivity(), LoginActivity.class);
	            startActivityForResult(it,LOGIN);
	            getActivity().overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
			}else{
				// With type "4" and userid "u", this gives
				// "...?action=app&do=orderlist&status=4&userid=u&cityid=<cityid>&page=1" followed
				// by the key suffix.
				String url=APP+urls+type+USERID+userid+CITYID+cityid+PAGE+count+GetKey.getkey();
	        	// A loading toast is shown for each request, and both the response and error
	        	// listeners cancel it.
	        	tu=new ToastUtils(getActivity());
	    		tu.showToastAlong();
	    		// A fresh first page starts a new paging run, so the end-of-list flag is reset and a
	    		// pending next page of the last run is dropped.
	    		isover=false;
	    		// This cancels every request tagged with the activity, including a pending
	    		// loadmore, whose listeners then do not run. That is why finish_load is set back
	    		// here.
	    		mQueue.cancelAll(getActivity());
	    		finish_load=true;
				StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
					@Override
					public void onResponse(String result) {
						// The pull indicator is closed first, whatever the outcome.
						mPullRefreshListView.onRefreshComplete();
						try {
							JSONObject json=new JSONObject(result);
							String code=json.getString("code");
							if(code.equals("000")){
								String dd=json.getString("data");
								// An empty string, "null" or "[]" as data all count as no orders:
								// the empty view is shown and the list is hidden.
								if(TextUtils.isEmpty(dd)||dd.equals("null")||dd.equals("[]")){
									rl_none.setVisibility(View.VISIBLE);
									mPullRefreshListView.setVisibility(View.GONE);
								}else{
									rl_none.setVisibility(View.GONE);
									JSONResolve jr=new JSONResolve(dd, itemname1, itemname2);
									listItems=jr.getlistItems();
									// A new adapter over the new list replaces the old one, so
									// earlier loaded pages are dropped.
									myAdapter=new OrderListAdapter(getActivity(), listItems);
									mPullRefreshListView.setVisibility(View.VISIBLE);
									list.setAdapter(myAdapter);
									// A short first page means there is nothing further. For
									// example, 7 rows against pagesize 10 sets isover.
									if(jr.numberofadd()<pagesize){
										isover=true;
									}
								}
							}else if(!TextUtils.isEmpty(code)){
								// Any other non-empty code shows the server's message, and both
								// the empty view and the list are hidden.
								showToast(json.getString("message"));
								rl_none.setVisibility(View.INVISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
							}else{
								showToast("返回状态值错误");
								rl_none.setVisibility(View.INVISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							Log.e("json","==>"+e.getMessage());
							showToast("返回值解析错误");
							rl_none.setVisibility(View.INVISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
						tu.cancel();
					}
				}, 
	    		new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						Log.d("error","==>"+e.toString());
						tu.cancel();
						showToast(getResources().getString(R.string.http_client_false));
						rl_none.setVisibility(View.INVISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
					}
				});
				stringRequest.setTag(getActivity());
				mQueue.add(stringRequest);
			}
        }
    }
    
    private void loadmore(){
    	if(!TextUtils.isEmpty(urls)){
    		// Uses nextpage where getdata uses count, with the userid already checked by
    		// onPullUpToRefresh.
    		String url=APP+urls+type+USERID+userid+CITYID+cityid+PAGE+nextpage+GetKey.getkey();
        	StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject json=new JSONObject(result);
						String code=json.getString("code");
						if(code.equals("000")){
							String dd=json.getString("data");
							if(TextUtils.isEmpty(dd)||dd.equals("null")||dd.equals("[]")){
								// An empty next page ends paging.
								showToast("没有更多了");
								isover=true;
							}else{
								// The current list is passed in. The adapter is only notified and
								// not rebuilt, so it keeps showing the list object it was created
								// with in getdata.
								JSONResolve jr=new JSONResolve(dd, itemname1, itemname2, listItems);//接口数据
				    			listItems=jr.getlistItems();
				    			myAdapter.notifyDataSetChanged();
								if(jr.numberofadd()<pagesize){
									isover=true;
								}
							}
						}
					} catch (JSONException e) {
						Log.e("json","==>"+e.getMessage());
					}
					// Reset after every parsed or unparsed response, including non-"000" codes, so
					// pulling works again.
					finish_load=true;
					mPullRefreshListView.onRefreshComplete();
				}
			}, 
    		new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					Log.d("error","==>"+e.toString());
					showToast(getResources().getString(R.string.http_client_false));
					finish_load=true;
					mPullRefreshListView.onRefreshComplete();
				}
			});
			stringRequest.setTag(getActivity());
			mQueue.add(stringRequest);
    	}else{
    		finish_load=true;
			mPullRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 1000);
    	}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_none:
			Intent it = new Intent(getActivity(), MainActivity.class);
			it.putExtra("to", HOME);
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_new:
			// type starts as "", the all-orders tab the layout shows selected. Tapping the
			// already-selected tab does nothing. This tab sends an empty status.
			if(!TextUtils.isEmpty(type)){
				type="";
				btn_new.setTextColor(getActivity().getResources().getColor(R.color.color_green));
				btn_tobe.setTextColor(getActivity().getResources().getColor(R.color.word_gray));
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.INVISIBLE);
				getdata();
			}
			break;
		case R.id.btn_tobe:
			// Same pattern for the status "4" tab: it swaps the highlight and underline, then
			// reloads page 1.
			if(!type.equals("4")){
				type="4";
				btn_new.setTextColor(getActivity().getResources().getColor(R.color.word_gray));
				btn_tobe.setTextColor(getActivity().getResources().getColor(R.color.color_green));
				view1.setVisibility(View.INVISIBLE);
				view2.setVisibility(View.VISIBLE);
				getdata();
			}
			break;
		}
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after an order screen or the login screen returns with its own code as the
		// result.
		if(requestCode==ORDER&&resultCode==ORDER){
			getdata();
		}else if(requestCode==LOGIN&&resultCode==LOGIN){
			getdata();
		}
	}

    @Override  
    public void onDestroyView() {  
        super.onDestroyView();  
        // The queue is stopped with the view. onCreateView builds a new one when the view is
        // recreated.
        if (mQueue != null) {  
            mQueue.cancelAll(getActivity());  
            mQueue.stop();
        }  
    }  

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// onResume and onPause bracket the "OrderList" page for analytics, so each start is paired
		// with an end.
		MobclickAgent.onPageStart("OrderList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderList");
	}

    private void showToast(String msg) {
        // A single Toast is reused, so a new message replaces the text of one still showing
        // instead of queuing another.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    
}
