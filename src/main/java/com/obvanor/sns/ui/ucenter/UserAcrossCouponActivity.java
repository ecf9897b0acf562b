/*
 * Lets the user pick a city by panning a map, then asks the server for that city's scene after the
 * user confirms. Each time panning stops, the map's centre becomes chooseLatLng and is
 * reverse-geocoded. A successful result sets chooseAddress to the city name. If the geocoder
 * returns no address, a background thread fetches the text through sendGet instead. The record
 * button opens a confirm dialog only once chooseAddress is non-empty. Command 5024 stores the
 * returned scene and leaves the screen, and command 5027 only logs its content.
 */
package com.obvanor.sns.ui.ucenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ScenesListResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * 记录 页面
 *
 */
public class UserAcrossCouponActivity extends SNavigationActivity{
	private SNSApplication app;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker marker;
	// 搜索模块
    private GeoCoder mSearch = null;
    /**
     * Set to the map centre each time panning finishes; it is null until the map has moved once.
     */
    private LatLng chooseLatLng = null;
    /**
     * Empty means nothing is chosen yet; the record button checks this before opening the dialog.
     */
    private String chooseAddress = "";
    /**
     * Endpoint for the fallback lookup in sendGet; the coordinates are added as a latlng query
     * parameter.
     */
    private String getUrl = "http://203.0.113.10:8080/myWeb2/Google.do";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_user_across_coupon);
		registerHeadComponent();
		setHeadTitle("积分穿越");
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
	}
	
	private void registerComponent() {
		mMapView = (MapView) findViewById(R.id.across_coupon_mapView);
		mBaiduMap = mMapView.getMap();
		// Zoom is limited to between 6 and 13, and the map opens at 9 once it has loaded.
		mBaiduMap.setMaxAndMinZoomLevel(6.0f, 13.0f);
		mMapView.removeViewAt(2);
		mMapView.removeViewAt(1);
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// Centres on the location held by the application's location helper; this runs
				// only after the map reports it has loaded.
				MapStatus maps = new MapStatus.Builder(mBaiduMap.getMapStatus())
                .target(new LatLng(app.locaitonUtil.latitude, app.locaitonUtil.longitude)).zoom(9f).build();
				MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(maps);
				mBaiduMap.setMapStatus(update);
			}
		});
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				
			}
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The target of the final map status, that is the point under the screen centre,
				// is the chosen location.
				LatLng latLng = mBaiduMap.getMapStatus().target;
				System.out.println("--------------"+latLng.latitude+"\n---------------"+latLng.longitude);
				chooseLatLng = latLng;
				// The geocoder result arrives through the listener registered below, which fills
				// chooseAddress.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(latLng));
			}
		});
		// 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // A failed lookup shows a toast but leaves the previous chooseAddress as it was.
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("抱歉，未能找到结果");
                    return;
                }else {
                	chooseAddress = result.getAddress();
                	// Only the city from the address detail is kept, not the full address. When
                	// the address is empty, the raw response text from sendGet is assigned on
                	// another thread. Until that thread finishes, chooseAddress stays empty and
                	// the button asks the user to choose.
                	if (StringTools.isNull(chooseAddress)) {
                		chooseAddress = "";
                		new Thread(new Runnable() {
            				@Override
            				public void run() {
            					//获取地址
            					chooseAddress = sendGet(getUrl, "latlng="+chooseLatLng.latitude+","+chooseLatLng.longitude);
            				}
            			}).start();
					}else {
						chooseAddress = result.getAddressDetail().city;
					}
                }
            }
        });
		findViewById(R.id.btn_recorder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringTools.isNull(chooseAddress)) {
					showToast("请选择想要穿越的城市啦");
				}else {
					showCouponDialog();
				}
			}
		});
	}
	
	private void addMarkers(LatLng point){
		BitmapDescriptor bitmap = BitmapDescriptorFactory
			    .fromResource(R.mipmap.icon_marker);
		final MarkerOptions option = new MarkerOptions()
			    .position(point)
			    .icon(bitmap);
		marker = (Marker) mBaiduMap.addOverlay(option);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 5024) {
			ScenesListResponse resp = (ScenesListResponse)response;
			if (resp.getStatusCode() == 0) {
				// An empty scene list with status 0 does nothing: no toast, and the screen stays
				// open.
				if (resp.dataArr.size() > 0) {
					Session.getSession().put("sceneel", resp.dataArr.get(0));
					Intent intent = new Intent();
					intent.setAction("scene");
					sendBroadcast(intent);
					onBackAction(189);
				}
			}else {
				showToast(resp.getMsg());
			}
		}else if (cmd == 5027) {
			ResultStatusResponse resp = (ResultStatusResponse)response;
			if (resp.getStatusCode() == 0) {
				System.out.println("@@@@@@@@@@"+resp.content);
			}else {
				showToast(resp.getMsg());
			}
		}
	}
	
	private void showCouponDialog()
	{
		 PopupDialog dialog = new PopupDialog(this);
		 dialog.setMessage("\n确定要穿越到"+chooseAddress+"场景吗？\n");
		 dialog.setNegativeButton("取消",new PopupDialog.DialogOnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		 dialog.setPositiveButton("确定",new PopupDialog.DialogOnClickListener() {
				@Override
				public void onClick(View v) {
					// The city name, or the fallback response text, is sent as the scene name.
					ConnectionManager.getInstance().requestCouponScenesByName(chooseAddress, UserAcrossCouponActivity.this);
				}
			});
		 dialog.show(getWindow().getDecorView(), -1, -1);
	}
	
	/**
	 * 向指定URL发送GET方法的请求
	 * 
	 * @param url 发送请求的URL
	 * @param params 请求参数，请求参数应该是name1=value1&name2=value2的形式。
	 * @return URL 所代表远程资源的响应结果
	 */
	public static String sendGet(String url, String params) {
		// The response is built line by line, each line prefixed with a newline, so lines "a" and
		// "b" give "\na\nb". On any exception the error is printed and the text read so far is
		// returned, which is "" if nothing was read.
		String result = "";
		BufferedReader in = null;
		try {
			String urlNameString = url + "?" + params;
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			URLConnection connection = realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// 建立实际的连接
			connection.connect();
			// 获取所有响应头字段
			Map<String, List<String>> map = connection.getHeaderFields();
			// 遍历所有的响应头字段
			for (String key : map.keySet()) {
				// Every response header is written to standard output before the body is read.
				System.out.println(key + "--->" + map.get(key));
			}
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += "\n" + line;
			}
		} catch (Exception e) {
			System.out.println("发送GET请求出现异常！" + e);
			e.printStackTrace();
		}
		// 使用finally块来关闭输入流
		finally {
			// The reader is closed whether or not the request failed; a close error is only
			// printed.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		System.out.println("--------------"+result);
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each lifecycle callback forwards to the MapView, which the map library needs to manage
		// its rendering resources.
		mMapView.onDestroy();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        mMapView.onResume();  
                }  
    @Override  
    protected void onPause() {  
        super.onPause();  
        mMapView.onPause();  
        }
}
