/*
 * Talks to the SDK server about payments and keeps a local SQLite record of created orders. Each
 * network method fills an MKPayRequest with a method name and a 10-character random string, turns
 * it into a string map, signs it with getSignWith and posts it to MKSERVER_URL. The response's
 * errorCode then decides which callback method runs. createOrder stores each new server order id
 * through saveOrderStatus, while getOrderStatusArray and deleteOrderStatus read and remove those
 * rows. All three open the same MKOrderStatus.DB file at version 3.
 */
package com.mk.sdk.manager.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mk.sdk.MkSDK;
import com.mk.sdk.common.MkConstant;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.models.biz.MKOrderIdStatusModel;
import com.mk.sdk.models.biz.MKPayTypeMenu;
import com.mk.sdk.models.biz.MKPayWay;
import com.mk.sdk.models.biz.output.MKOrder;
import com.mk.sdk.models.request.MKPayRequest;
import com.mk.sdk.utils.MKHttp;
import com.mk.sdk.utils.biz.MKBizUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MKPayManager extends MKBaseManager{
	
	/**
	 * Asks the server which payment channel to use. Only payWay 2 and 3 map to a callback, so any
	 * other value with errorCode 0 ends with no callback at all.
	 */
	public static void getPayWay(final MKCallback.IMKGetPayWayCallback getPayWayCallback) {
		MKBizUtils.mkPrivateLogE("MKPayManager getPayWay");
		
		String url = MkConstant.MKSERVER_URL;
		
		MKPayRequest payRequest = new MKPayRequest();
		payRequest.setMethod(MkConstant.MK_GETPAYWAY_METHOD);
		payRequest.setRandomStr(MKBizUtils.getRandomString(10));
		
		// Gson serializes the request and reads it back as a flat string map for signing. Fields
		// that Gson skips as null by default never enter the map.
		Map<String, String> map = new Gson().fromJson(new Gson().toJson(payRequest) , new TypeToken<Map<String, String>>() {}.getType());

		MKHttp.asyncHttpPost(url, payRequest.getSignWith(map), new MKHttp.IMKHttpCallback() {

			@Override
			public void httpSucceed(JSONObject result) {
				try {
					
					
					// A missing errorCode, data or payWay throws JSONException, which is reported
					// with the data-error message rather than the server's text.
					if(result.getInt("errorCode") == 0)
					{
						
						int payWay = result.getJSONObject("data").getInt("payWay");
						if(payWay == 2){
							getPayWayCallback.getPayWaySuccess(MKPayWay.PayWayByWFT);
						}else if(payWay == 3){
							getPayWayCallback.getPayWaySuccess(MKPayWay.PayWayByIAPPPAY);
						}
					}
					else {
						String errorMsg = result.getString("errorMsg");
						getPayWayCallback.managerFail(errorMsg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					getPayWayCallback.managerFail(MkConstant.MKAPI_JSONExceptionMessage);
				}
			}

			@Override
			public void httpFailed(int errorCode, JSONObject result) {
				getPayWayCallback.managerFail(MkConstant.MKAPI_NETERRORMESSAGE);
			}
		});
	}
	/**
	 * Copies the game's order into a request and maps the channel and pay type to server codes. On
	 * success it records the order locally before handing payInfo to the caller.
	 */
	public static void createOrder(MKOrder orderInfo, final MKPayWay payWay, final MKPayTypeMenu payTypeMenu, final MKCallback.IMKCreateOrderCallback createOrderCallback){

		MKBizUtils.mkPrivateLogE("MKPayManager createOrder");
		
		String url = MkConstant.MKSERVER_URL;
		
		final MKPayRequest payRequest = new MKPayRequest();
		payRequest.setMethod(MkConstant.MK_CREATEORDER_METHOD);
		payRequest.setTotalFee(orderInfo.getTotalFee());
		payRequest.setServerId(orderInfo.getServerId());
		payRequest.setServerName(orderInfo.getServerName());
		payRequest.setProductId(orderInfo.getProductId());
		payRequest.setRoleId(orderInfo.getRoleId());
		payRequest.setRoleName(orderInfo.getRoleName());
		payRequest.setProductName(orderInfo.getProductName());
		payRequest.setProductDescription(orderInfo.getProductDescription());
		payRequest.setCpOrderId(orderInfo.getOrderId());
		payRequest.setCustomInfo(orderInfo.getCustomInfo());
		payRequest.setRandomStr(MKBizUtils.getRandomString(10));
		payRequest.setRandomStr(MKBizUtils.getRandomString(10));
		
		// Channels other than WFT (2) and IAPPPAY (3), and pay types other than WECHATPAY (1) and
		// PayTypeByUnknow (0), leave the field unset on the request.
		if(payWay == MKPayWay.PayWayByWFT){
			payRequest.setPayWay(2);
		}else if(payWay == MKPayWay.PayWayByIAPPPAY){
			payRequest.setPayWay(3);
		}
		
		if(payTypeMenu == MKPayTypeMenu.WECHATPAY){
			payRequest.setPayType(1);
		}else if(payTypeMenu == MKPayTypeMenu.PayTypeByUnknow){
			payRequest.setPayType(0);
		}
		Map<String, String> map = new Gson().fromJson(new Gson().toJson(payRequest) , new TypeToken<Map<String, String>>() {}.getType());
		
		MKHttp.asyncHttpPost(url, payRequest.getSignWith(map), new MKHttp.IMKHttpCallback() {
			
			@Override
			public void httpSucceed(JSONObject result) {
				try {
								
					if(result.getInt("errorCode") == 0)
					{
						String orderId = result.getJSONObject("data").getString("orderId");
						MKOrderIdStatusModel statusModel = new MKOrderIdStatusModel();
						// Dividing system time by 1000 keeps whole seconds, so 1500 ms is stored
						// as 1.
						statusModel.setTime(System.currentTimeMillis()/1000);
						statusModel.setOrderId(orderId);
						statusModel.setCount(1);
						statusModel.setTotalFee(payRequest.getTotalFee());
						statusModel.setProductName(payRequest.getProductName());
						
						// The row is saved before payInfo is read. A success response without
						// payInfo therefore still leaves the order in the local table, while the
						// caller receives managerFail.
						MKPayManager.saveOrderStatus(statusModel);
						
						// Both branches pass data.payInfo through unchanged.
						if(payTypeMenu == MKPayTypeMenu.WECHATPAY){
							//处理微信支付
							String payInfo = result.getJSONObject("data").getString("payInfo");
							createOrderCallback.createOrderSuccess(payInfo);
						}else{
							String payInfo = result.getJSONObject("data").getString("payInfo");
							createOrderCallback.createOrderSuccess(payInfo);
						}
						
					}
					else{
						
						String errorMsg = result.getString("errorMsg");
						// getJSONObject throws if data is absent, so an error response without
						// data reaches managerFail with the data-error text. optInt turns a
						// missing idCard into -1.
						int status = result.getJSONObject("data").optInt("idCard",-1);

						// Example: errorMsg "x" with data {idCard: 2} calls noRealNameTip(2, "x").
						// With data {} the status is -1 and managerFail("x") runs.
						if (status == 2) {
							createOrderCallback.noRealNameTip(status,errorMsg);
						}else {
							createOrderCallback.managerFail(errorMsg);
						}

					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					createOrderCallback.managerFail(MkConstant.MKAPI_JSONExceptionMessage);
				}
			}
			
			@Override
			public void httpFailed(int errorCode, JSONObject result) {
				createOrderCallback.managerFail(MkConstant.MKAPI_NETERRORMESSAGE);
			}
		});
		
	}
	/**
	 * orderIds is sent as one unchanged string. On success the raw data array is passed to the
	 * caller to parse.
	 */
	public static void getOrderStatus(String orderIds, final MKCallback.IMKgetOrderStatus getOrderStatusCallback){
		MKBizUtils.mkPrivateLogE("MKPayManager getOrderStatus");
		
		String url = MkConstant.MKSERVER_URL;
		
		MKPayRequest payRequest = new MKPayRequest();
		payRequest.setOrderIds(orderIds);
		payRequest.setMethod(MkConstant.MK_GETORDERSTATUS_METHOD);
		payRequest.setRandomStr(MKBizUtils.getRandomString(10));
		
		Map<String, String> map = new Gson().fromJson(new Gson().toJson(payRequest) , new TypeToken<Map<String, String>>() {}.getType());
		
		MKHttp.asyncHttpPost(url, payRequest.getSignWith(map), new MKHttp.IMKHttpCallback() {
			
			@Override
			public void httpSucceed(JSONObject result) {
				try {
								
					if(result.getInt("errorCode") == 0)
					{
						JSONArray jsonArray = result.getJSONArray("data");
						getOrderStatusCallback.getOrderStatusSuccess(jsonArray);
					}
					else {
						String errorMsg = result.getString("errorMsg");
						getOrderStatusCallback.managerFail(errorMsg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					getOrderStatusCallback.managerFail(MkConstant.MKAPI_JSONExceptionMessage);
				}
			}
			
			@Override
			public void httpFailed(int errorCode, JSONObject result) {
				getOrderStatusCallback.managerFail(MkConstant.MKAPI_NETERRORMESSAGE);
			}
		});
		
	}
	
	/**
	 * Each call opens its own helper and closes the database afterwards. The file name and version
	 * 3 must match those in the other two table methods.
	 */
	public static void saveOrderStatus(MKOrderIdStatusModel statusModel) {
		
		MKSQLiteOpenHelper sqLiteOpenHelper = new MKSQLiteOpenHelper(MkSDK.getInstance().getContext(), "MKOrderStatus.DB", null, 3);
		
		SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
		
		// The count and status columns are written as the fixed strings "1" and "0", ignoring
		// whatever the model holds. time and totalFee are turned into strings by concatenation.
		sqLiteDatabase.execSQL("insert into MKOrderStatus(orderId , productName, time, count, totalFee, status) values(?, ? ,? ,? ,? ,? )", 
				new String[] {statusModel.getOrderId(), statusModel.getProductName(), "" + statusModel.getTime(), "1" , "" + statusModel.getTotalFee(), "0"});
		
		sqLiteDatabase.close();
		
	}
	
	/**
	 * Removes every row with this orderId; an unknown id changes nothing.
	 */
	public static void deleteOrderStatus(String orderId) {
		MKSQLiteOpenHelper sqLiteOpenHelper = new MKSQLiteOpenHelper(MkSDK.getInstance().getContext(), "MKOrderStatus.DB", null, 3);
		
		SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
		
		sqLiteDatabase.execSQL("delete from MKOrderStatus where orderId=?", 
				new Object[] {orderId});
		
		sqLiteDatabase.close();	
	}
	
	/**
	 * Builds one model per row of MKOrderStatus in cursor order and returns an empty list when the
	 * table has no rows.
	 */
	public static List<MKOrderIdStatusModel> getOrderStatusArray(){
		List<MKOrderIdStatusModel> orderIdStatusArray = new ArrayList<MKOrderIdStatusModel>();
		
		MKSQLiteOpenHelper sqLiteOpenHelper = new MKSQLiteOpenHelper(MkSDK.getInstance().getContext(),"MKOrderStatus.DB", null, 3);
		
		SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
		
		Cursor cursor = sqLiteDatabase.rawQuery("select * from MKOrderStatus", null);
		while (cursor.moveToNext()) {
			String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
			String productName = cursor.getString(cursor.getColumnIndex("productName"));
			long time = cursor.getInt(cursor.getColumnIndex("time"));
			int count = cursor.getInt(cursor.getColumnIndex("count"));
			int totalFee = cursor.getInt(cursor.getColumnIndex("totalFee"));
			int statusInt = cursor.getInt(cursor.getColumnIndex("status"));
			
			MKOrderIdStatusModel statusModel = new MKOrderIdStatusModel();
			statusModel.setStatus(statusInt);
			statusModel.setTime(time);
			statusModel.setOrderId(orderId);
			statusModel.setCount(count);
			statusModel.setTotalFee(totalFee);
			statusModel.setProductName(productName);
			
			orderIdStatusArray.add(statusModel);
		}
		
		sqLiteDatabase.close();
		cursor.close();

		return orderIdStatusArray;
	}
	
	
}
