/*
 * Gathers device identifiers, network addresses, user agent, model data and location, and
 * serializes them as a DeviceInfo JSON string. getDeviceInfo fills every field synchronously
 * except the OAID, which comes from a background lookup whose result is kept in a static volatile
 * field and shows up only in the JSON of a later call. Location uses a permission flow: getGEO
 * either reads it at once or requests permissions and parks the context and callback in static
 * fields until the host Activity forwards onRequestPermissionsResult here. Many helpers return an
 * empty string when data is unavailable or a lookup fails.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.model.LoginInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.UUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.model.DeviceInfo;

import wendu.dsbridge.CompletionHandler;

public class DeviceInfoCollect {

	/**
	 * Pending location request state, set by getGEO before asking for permissions and read back in
	 * onRequestPermissionsResult; each new request overwrites it, so only the latest pending
	 * caller gets a result.
	 */
	private static Context mContext;
	private static DataCallback mGeoCallback;
	public static interface DataCallback {
		void onResult(String data);
	}
	public static interface DeviceInfoCallback {
		void onResult(DeviceInfo deviceInfo);
	}



	public static String getDeviceInfo(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();

		// Reads whatever the static cache holds now, so the first call in a process sends an empty
		// OAID because the lookup below has not finished yet.
		deviceInfo.setOaid(OAID);

		deviceInfo.setGeo("");
		deviceInfo.setImei(getIMEI(context));
		deviceInfo.setAndroidid(getANDROIDID(context));


		deviceInfo.setIp(getIP(context));
		// Empty unless the context is an Activity, so passing an application context drops the
		// user agent from the JSON.
		deviceInfo.setUa(getUA(context));
		deviceInfo.setNet(UUtils.getNetworkType(context));

		deviceInfo.setCaid1("");
		deviceInfo.setCaid2("");
		deviceInfo.setMac(getMAC(context));
		deviceInfo.setModel(Build.MODEL);
		deviceInfo.setBrand(Build.BRAND);
		deviceInfo.setOsver(UUtils.getOsver());
		deviceInfo.setSdkver(Build.VERSION.SDK);
		deviceInfo.setOpenid(UUtils.getAndroidTempOpenId(context));
		// Openid and userid both take the same temporary id; serverOpenid is only set once a login
		// has been persisted, otherwise it stays at the model's default.
		deviceInfo.setUserid(UUtils.getAndroidTempOpenId(context));
		LoginInfo loginInfo = PersistenceData.getInstance().getLoginInfo();
		if (loginInfo != null) {
			deviceInfo.setServerOpenid(loginInfo.getOpenId());
		}




		// The OAID is fetched asynchronously and cached for the next call
		getOAID(context, new DataCallback() {
			@Override
			public void onResult(String data) {
				OAID = data;
			}
		});


		return JSON.toJSONString(deviceInfo);
	}

	/**
	 * Any exception, such as a SecurityException when the phone-state permission is missing, is
	 * swallowed and yields an empty string, as does a null result from the telephony call.
	 */
	private static String getIMEI(Context context) {
		String mImei = "";
		try {
			String temp = "";
			TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				temp = telephonyManager.getDeviceId();
			} else {
				temp = telephonyManager.getMeid();
			}

			if (temp != null) {
				mImei = temp;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mImei;
	}

	/**
	 * Prefers the eth1 interface and falls back to wlan0; each byte is printed as two uppercase
	 * hex digits plus a colon, e.g. bytes 0A and FF become "0A:FF:", and the trailing colon is
	 * then removed to give "0A:FF".
	 */
	private static String getMAC(Context context) {
		StringBuffer buffer = new StringBuffer();
		try {
			NetworkInterface iface = NetworkInterface.getByName("eth1");
			if(iface == null){
				iface = NetworkInterface.getByName("wlan0");
			}
			if (iface == null) {
				return "";
			}
			byte[] macBytes = iface.getHardwareAddress();
			if (macBytes == null) {
				return "";
			}
			for(byte b : macBytes){
				buffer.append(String.format("%02X:", b));
			}
			if(buffer.length() > 0){
				buffer.deleteCharAt(buffer.length() - 1);
			}
			return buffer.toString();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}



    /**
     * The lowest byte becomes the first octet, so 0x0100A8C0 gives 192.168.0.1.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


    private static String getIP(Context context) {
       String ip = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       android.net.NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        android.net.NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Mobile data is checked first, so when both links report connected the interface scan
        // wins over the Wi-Fi address; with neither connected the result is empty.
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
            //打开蜂窝网络，打印内网IP
            ip = getLocalIpAddress();
            System.out.println("本地ip-----" + ip);
        } else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            //打开WiFi，打印局域网IP
            android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
             ip = intToIp(wifiInfo.getIpAddress());
        }

        return ip;
    }

	private static boolean isIPv4Address(String ipString) {
		final String IPV4_REGEX = "\\A(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}\\z";
		return Pattern.matches(IPV4_REGEX, ipString);
	}

    /**
     * Walks every interface and returns the first non-loopback IPv4 address; if none qualifies, ip
     * still holds the last address examined, so the result can be a loopback or IPv6 string rather
     * than empty.
     */
    public static String getLocalIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                for (InetAddress ipAddress : Collections.list(ni.getInetAddresses())) {
					ip = ipAddress.getHostAddress();
					if (!ipAddress.isLoopbackAddress() && isIPv4Address(ip)) {
						return ip;
					}
				}

            }
        } catch (SocketException e) {
            Log.e("localip", e.toString());
        }
        return ip;
    }

	public static String getUA(Context context) {

		if (context == null || !(context instanceof Activity)){
			return "";
		} else {
			return System.getProperty("http.agent");
		}

	}

	public static String getMODEL(Context context) {
		return Build.MODEL;
	}

	/**
	 * Request code that onRequestPermissionsResult compares against to recognize its own location
	 * request.
	 */
	private static final int REQUEST_PERMISSION_LOCATION = 0x4444;
	private static void getGEO(final Context mContext, DataCallback mGeoCallback) {
		if(mContext == null || !(mContext instanceof  Activity)){
			return;
		}
		final List<String> permissions = new ArrayList<>();
		// Only permissions not yet granted are collected, so an empty list means location can be
		// read immediately without a prompt.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}



		if (permissions.size() == 0) {
			_getGEO(mContext, mGeoCallback);
		} else {
			DeviceInfoCollect.mGeoCallback = mGeoCallback;
			DeviceInfoCollect.mContext = mContext;
			ActivityCompat.requestPermissions((Activity) mContext,
				permissions.toArray(new String[permissions.size()]),
				REQUEST_PERMISSION_LOCATION);
		}

	}

	/**
	 * Returns without calling the callback when the context is null or the Activity is finishing.
	 */
	private static void _getGEO(Context mContext, DataCallback mGeoCallback) {
		if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
			return;
		}
		Location bestLocation = null;
		LocationManager locationManager = ((LocationManager) mContext.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE));
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			// A smaller accuracy value is a tighter radius, so among enabled providers the most
			// precise last known fix is kept.
			if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}

		if (bestLocation != null) {
			///经纬度数据如 23.4x101.3x100.0，表示纬度＝23.4；经度＝101.3；精度100.0（米）
			mGeoCallback.onResult(String.format(Locale.US, "%.1fx%.1fx100.0", bestLocation.getLatitude(), bestLocation.getLongitude()));
		} else {
			mGeoCallback.onResult("");
		}
	}

	private static String getCAID1(Context context) {
		return "";
	}

	private static String getCAID2(Context context) {
		return "";
	}

	private static String getMAC1(Context context) {
		return "";
	}

	private static String getANDROIDID(Context context) {
		return UUtils.getAndroidReal(context);
	}

	/**
	 * Volatile because the background lookup writes it while callers on other threads read it in
	 * getDeviceInfo.
	 */
	private static volatile String OAID = "";
	private static void getOAID(final Context context, final DataCallback callback) {
		// Every call made while the cache is still empty starts another thread, so several lookups
		// can run before the first one completes.
		if (TextUtils.isEmpty(OAID)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ReflectionCallUtil.getOaid(context, new CompletionHandler<String>() {

							@Override
							public void complete(String value) {
								Log.d("TAG", "complete: " + value);
								OAID = value;
								callback.onResult(value);
							}

							@Override
							public void complete() {

							}

							@Override
							public void setProgressData(String value) {

							}
						});




					} catch (Exception ex) {
						// An exception thrown while starting the lookup still reports an empty
						// string, so the callback always receives some result on that path.
						callback.onResult("");
					}
				}
			}).start();
		} else {
			callback.onResult(OAID);
		}
	}

	/**
	 * Must be called from the host Activity's own permission callback; only the first grant result
	 * is checked, and a denial or an empty result array reports an empty location.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		if (requestCode == REQUEST_PERMISSION_LOCATION) {
			if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
				_getGEO(DeviceInfoCollect.mContext, DeviceInfoCollect.mGeoCallback);
			} else {
				if (DeviceInfoCollect.mGeoCallback != null){
					DeviceInfoCollect.mGeoCallback.onResult("");
				}
			}
		}
	}

}
