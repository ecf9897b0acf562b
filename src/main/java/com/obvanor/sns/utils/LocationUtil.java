/*
 * Keeps one process-wide holder for the latest device position and address, fed by a Baidu
 * LocationClient callback. startLocation or goToMyLocation builds and starts the client with
 * periodic options, and the inner listener writes coordinates, city code and address parts into
 * public fields that other code reads directly. When the reported city changes it updates cityName
 * and, if the application flags its main screen as showing, sends a broadcast so receivers can
 * reload. The context from the first getInstance call is kept in a static field and used for the
 * client, toasts and the broadcast.
 */
package com.obvanor.sns.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;

public class LocationUtil {
	private static LocationUtil instance;
	private static Context context;
	//声明LocationClient类实例
	private LocationClient mLocClient;
	//获取位置
	public double latitude;
	public double longitude;
	public String address="";
	public String street="";
	public String streetNumber="";
	public String district="";
	public String cityName="";
	public String cityCode;
	
	private LocationUtil(Context context){
		this.context = context;
	}
	
	/**
	 * Lazily creates the single instance; only the context from the first call is kept, and later
	 * arguments are ignored.
	 */
	public static LocationUtil getInstance(Context context){
		if(LocationUtil.instance == null){
			LocationUtil.instance = new LocationUtil(context);
		}
		return instance;
	}
	

	/**
	 * Reuses a running client by asking it for an immediate fix; otherwise, never started or
	 * stopped, it builds a fresh one. The result arrives later in MyLocationListenner, not as a
	 * return value.
	 */
	public void goToMyLocation(){
		if(mLocClient != null && mLocClient.isStarted()){
			mLocClient.requestLocation();
		}else{
			startLocation();
		}
	}
	
	//开始定位
	public void startLocation(){
		// Each call creates and registers a new client and listener and replaces mLocClient, so
		// stopLocation only reaches the latest client.
		mLocClient = new LocationClient(this.context);     //声明LocationClient类
		mLocClient.registerLocationListener(new MyLocationListenner());
		setLocationOption(mLocClient);
		mLocClient.start();
	}
	
	//停止定位
	public void stopLocation(){
		// Does nothing if startLocation was never called or the client is already stopped.
		if(mLocClient != null && mLocClient.isStarted()){
			mLocClient.stop();
		}
	}
	
	/***
	 * 设置相关参数
	 */
	private void setLocationOption(LocationClient mLocClient){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//设置坐标类型
		// 900 * 1000 = 900000 ms, so a running client reports a new position about every 15
		// minutes.
		option.setScanSpan(900 * 1000);//设置发起定位请求的间隔时间为900000ms 多久定位一次
		mLocClient.setLocOption(option);
		
	}

	/**
	 * 实现定位回调监听
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			Log.i("roman",LocationUtil.this.cityName+"/"+location.getCity()+"/"+location.getLatitude()+"/"+location.getLongitude());
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			cityCode = location.getCityCode();
			String city = location.getCity();
			// Double.MIN_VALUE in either coordinate is treated as no fix and replaced by a fixed
			// fallback pair, so readers of the fields never see that value.
			if(latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE){
				latitude = 40.046948;
				longitude = 116.312665;
			}
			// A null city is replaced by a fixed fallback city name and a toast, which also keeps
			// the change check below working on a non-null name.
			if(city == null){
				city = "北京市";
				Toast.makeText(LocationUtil.this.context, "定位失败，将为您切换到北京市", Toast.LENGTH_SHORT).show();
			}
			String streetTmp = location.getStreet();
			String streetNumberTmp = location.getStreetNumber();
			String addressTmp = location.getAddrStr();
			String districtTmp = location.getDistrict();
			// Address parts replace the stored ones only when StringTools.isNull does not flag
			// them, so values from an earlier fix persist when a later fix omits them.
			if(!StringTools.isNull(streetTmp)){
				LocationUtil.this.street = streetTmp;
			}
			if(!StringTools.isNull(streetNumberTmp)){
				LocationUtil.this.streetNumber = streetNumberTmp;
			}
			if(!StringTools.isNull(addressTmp)){
				LocationUtil.this.address = addressTmp;
			}
			if(!StringTools.isNull(districtTmp)){
				LocationUtil.this.district = districtTmp;
			}
			// cityName starts as "", so the first callback always counts as a change; later ones
			// count only when the city differs ignoring case.
			if(!LocationUtil.this.cityName.equalsIgnoreCase(city)){
				LocationUtil.this.cityName = city;
				Intent i = new Intent();
				i.setClassName(context.getPackageName(), QuestionAnswerActivity.class.getName());
				// This cast needs the context from the first getInstance call to be the
				// SNSApplication; any other context throws ClassCastException here.
				SNSApplication application=(SNSApplication) context;


				if(application.mainShow){
					Log.i("roman","定位发广播");
					// The broadcast carries no extras; receivers read this singleton's public
					// fields instead.
					Intent intent=new Intent("com.gps.location.notify");
					context.sendBroadcast(intent);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
