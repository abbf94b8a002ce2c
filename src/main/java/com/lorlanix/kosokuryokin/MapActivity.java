/*
 * Lets the user pick an interchange on a map, or view a route, and returns the choice to the
 * caller as an activity result. onCreate reads the mode, plus the route names in mode 3, and
 * requests the map. onMapReady centres the camera on the saved or default point, wires the
 * listeners and starts location. Outside mode 3, each camera move rebuilds mUrl from the camera
 * target and a search radius, saves the target, and getIC adds a marker for each new interchange;
 * tapping a marker's info window returns its title. In mode 3, disp sends the route request once
 * the map has loaded, and getRoute places start, middle and goal markers and fits the camera
 * around them.
 */
package com.lorlanix.kosokuryokin;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements LocationListener, OnMapReadyCallback {

	/**
	 * Holds the last chosen point, set from map taps, location fixes or saved preferences; the
	 * values pass through float, so they keep only float precision.
	 */
	double mLat;
	double mLng;
	private GoogleMap mMap;
	/**
	 * Holds the interchange names passed under the "route" extra in mode 3; disp joins them into
	 * the route request.
	 */
	String[] maRoute;
    String strs;
    /**
     * Serves as the zoom for the first camera move in setUpMap and for centring on a location fix.
     */
    float mZoom = 13;
	private SharedPreferences mSp;
	private LocationManager mLocationManager;
	/**
	 * Shared by getIC and getRoute, which each read it when they build a request, so callers set
	 * it just before the call.
	 */
	String mUrl;
	private RequestQueue queue;
	private Handler mHandler = new Handler();
	/**
	 * Holds the search ids of interchanges already drawn, with the same id as key and value.
	 * Entries are only added, so each id gets one marker for the life of the screen.
	 */
	private HashMap<String, String> mMarkers =  new HashMap<String, String>();
	private float mDensity;
	/**
	 * 1 picks a departure interchange, 3 shows a route, and any other value picks an arrival one;
	 * it comes from the "mode" extra, with 1 as the default.
	 */
	int mode=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		queue = Volley.newRequestQueue(this); 
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mDensity = getResources().getDisplayMetrics().density;
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 1);
		if ( mode == 3 ) {
		    // In mode 3 the caller supplies both the route names and the bar title; other modes
		    // get the fixed map-selection title.
		    maRoute=(String[]) intent.getSerializableExtra("route");
		    String title = intent.getStringExtra("title");
			getSupportActionBar().setTitle(title);
		}else{
			getSupportActionBar().setTitle("地図から選択");			
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later through onMapReady, which does all of the map setup.
		mapFragment.getMapAsync(this);
	}

	private void setUpMapIfNeeded(){
		if (mMap == null) {
			if (mMap != null) {
				setUpMap();
				mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					public void onMapClick(LatLng ll) {
						mLat = (float)ll.latitude;
						mLng = (float)ll.longitude;
					}
				});
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					public void onCameraChange(CameraPosition position) {
						if ( mode == 3) {

						}else{
							LatLng ll = position.target;
							double u1 = 3000 / position.zoom ;
							Display disp=((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

							int y = disp.getHeight();
							double u2=y/100  ;
							int u=(int)(u1*u2);
							mUrl = String.format("http://kousoku-search.example/Search/mapKousoku.php?meisyo=&start=0&len=300&sort=distance&lat=%f&lng=%f&hani=%d",ll.latitude, ll.longitude,u);
							mSp.edit().putFloat("Lat", (float) position.target.latitude).commit();
							mSp.edit().putFloat("Lng", (float) position.target.longitude).commit();
							getIC();
						}
					}
				});

				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					// 情報が表示されたのでクリック処理を登録
					public void onInfoWindowClick(Marker marker) {

						String stationName = marker.getTitle();
						// メインのActivityを起動するのはもちろんですが、起動中のもの以外を全部終了
						Intent intent = new Intent(MapActivity.this, MainActivity.class);
						intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

						intent.putExtra("rireki", stationName);
						Bundle extras = new Bundle();
						extras.putString("rireki", stationName);
					    extras.putInt("mode", mode);
					    intent.putExtras(extras);


						setResult(RESULT_OK,intent);
						finish();
					}
				});
			}
		}
	}
	private void setUpMap() {
		// A saved latitude of exactly 0 counts as nothing saved, so the fixed default coordinates
		// are used; otherwise both saved values are read back.
		if ( mSp.getFloat("Lat", 0) == 0 ){
			mLat = 35.681968688964844;
			mLng = 139.76348876953125;
		}else{
			mLat = mSp.getFloat("Lat",0);
			mLng = mSp.getFloat("Lng",0);
		}
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		CameraPosition cp = new CameraPosition.Builder().target(new LatLng(mLat,mLng)).zoom(mZoom).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
				// Up returns RESULT_CANCELED with only a placeholder "tmp" extra, so the caller
				// gets no interchange.
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

				intent.putExtra("tmp", "");
				setResult(RESULT_CANCELED,intent);
				finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	private void locationActivity() {
	}
 	/**
 	 * Fetches interchanges near the camera from mUrl and adds a marker for each one not drawn yet;
 	 * on failure a short toast is shown and the markers stay as they are.
 	 */
 	public void getIC()
	{
 		// リクエストを送る
 		JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, mUrl, (String) null,
			new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					try {
						for (int i = 0; i < response.length(); i++) {
							JSONObject jsonobj = (JSONObject) response.get(i);
							String name = jsonobj.getString("name");
							// Names without JCT are kept, along with any that contain IC: "A JCT"
							// is skipped, while "B IC" and "C JCT IC" are kept.
							if ( name.indexOf("JCT")== -1 || name.indexOf("IC") > -1 ) {
								String sid = jsonobj.getString("sid");
								// Requests from successive camera moves overlap and return the
								// same sid, and this check keeps a second marker off the map.
								if (mMarkers.containsKey(sid) == false) {
									mMarkers.put(sid,sid);
									// The coordinates arrive as JSON strings, so they are parsed
									// here rather than read as numbers.
									double lat = Double.valueOf(jsonobj.getString("lat"));
									double lng = Double.valueOf(jsonobj.getString("lng"));
									MarkerOptions mo = new MarkerOptions();
									mo.position(new LatLng(lat, lng));
									mo.title(name);
									Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic);

									float ratio = 1.6f;
									// The icon scales with density; at 3.0, scale is 1.6 and the
									// icon is 96x128 px, and at 2.0 it is 64x85.
									float scale = ratio*mDensity/3.0f;
									mo.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon, (int)(60* scale), (int)(80*scale), false)));
									// The snippet shows in the info window, and tapping it returns
									// this marker's title to the caller.
									if ( mode == 1) {
										mo.snippet("出発ICにする");
									}else{
										mo.snippet("到着ICにする");
									}
									mMap.addMarker(mo);

								}
							}
						}
						if (response.length() > 0) {
							mHandler.post(new Runnable() {
								public void run() {
								}
							});
						}
					} catch (JSONException e) {
						// A malformed element ends the loop, so markers already added stay and
						// later elements are skipped.
						e.printStackTrace();
					}

				}
			} ,
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(MapActivity.this, "通信できませんでした", Toast.LENGTH_SHORT).show();
				}
			}
                );
// RetryPolicyを適用
				req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// リクエストキューに追加
				queue.add(req);
	}

	/**
	 * Fetches the route's points from mUrl, as set by disp, marks them in response order and fits
	 * the camera around them.
	 */
	public void getRoute()
	{
 		// リクエストを送る
 		JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, mUrl, (String) null,
			new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {

					// These are sentinels beyond any real coordinate, so the first point replaces
					// all four.
					double minLat = 9999;
					double minLng = 9999;
					double maxLat = -9999;
					double maxLng = -9999;
					try {
						for (int i = 0; i < response.length(); i++) {
							JSONObject jsonobj = (JSONObject) response.get(i);

							String name = jsonobj.getString("name");
							double lat = Double.valueOf(jsonobj.getString("lat"));
							double lng = Double.valueOf(jsonobj.getString("lng"));

							MarkerOptions mo = new MarkerOptions();
							mo.position(new LatLng(lat, lng));
							mo.title(name);
							Bitmap icon;
							Resources res=getResources();
							// The first point gets the start icon, the last gets the goal icon and
							// the rest get the junction icon; a one-point route takes the start
							// icon because the first test wins.
							if  (i==0 ){
								// 初回のみアイコンを変更する
								icon = BitmapFactory.decodeResource(res, R.drawable.start);
							}else{
								if  (i== (response.length()-1) ){
									// 終点のみアイコンを変更する
									icon = BitmapFactory.decodeResource(res, R.drawable.goal);
								}else {
									icon = BitmapFactory.decodeResource(res, R.drawable.jct);
								}
							}
							float ratio = 1.6f;
							float scale = ratio*mDensity/3.0f;
							mo.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon, (int)(60* scale), (int)(80*scale), false)));

							mMap.addMarker(mo);
							minLat = Math.min(minLat,lat);
							maxLat = Math.max(maxLat,lat);
							minLng = Math.min(minLng,lng);
							maxLng = Math.max(maxLng,lng);

							// Longitude is widened by 0.2 degrees on each side but latitude is
							// not, so points at 135.0 and 136.5 give 134.8 to 136.7. The camera
							// moves after every point, so the last move fits them all, with zero
							// pixels of padding.
							LatLngBounds llb = new LatLngBounds(new LatLng(minLat, minLng-0.2), new LatLng(maxLat, maxLng+0.2));
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(llb, 0));
						}

						if (response.length() > 0) {
							mHandler.post(new Runnable() {
								public void run() {
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} ,
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(MapActivity.this, "通信できませんでした", Toast.LENGTH_SHORT).show();
				}
			}
                );
// RetryPolicyを適用
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// リクエストキューに追加
		queue.add(req);
	}

	/**
	 * Builds the route request from maRoute and sends it through getRoute.
	 */
	void disp(){

		strs="";
		for (int i=0; i < maRoute.length; i++ ){
			String dt=maRoute[i];
			// Full-width JCT letters are turned into ASCII before joining.
			dt=dt.replace("ＪＣＴ","JCT");

			strs += dt;
			if ( i < (maRoute.length -1 )){
				strs += ",";
			}
		}
		// Uri.encode leaves commas as they are, so the separators survive: {"AＪＣＴ", "B IC"}
		// becomes "AJCT,B%20IC".
		mUrl = String.format("http://kousoku-search.example/Search/Kousoku.php?name=%s",Uri.encode(strs, ","));
		getRoute();
	}

	/**
	 * The same code is passed to requestPermissions and checked in onRequestPermissionsResult,
	 * which is how the reply is matched.
	 */
	private final int REQUEST_PERMISSION = 10;
	/**
	 * onMapReady calls this only on API 23 and later. Location starts at once if fine location is
	 * already granted; otherwise the user is asked.
	 */
	public void checkPermission() {
		// 既に許可している
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			StartLocation();
		}
		// 拒否していた場合
		else{
			requestLocationPermission();
		}
	}
	// 許可を求める
	private void requestLocationPermission() {
		// Both branches ask for the permission; when the platform says no rationale is due, a
		// toast first says the app cannot run without it.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_PERMISSION);
		}
		else {
			Toast toast = Toast.makeText(this,
					"許可されないとアプリが実行できません",
					Toast.LENGTH_SHORT);
			toast.show();
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_PERMISSION);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION) {
			// 使用が許可された
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				StartLocation();
				return;
			}else{
				// それでも拒否された時の対応
				Toast toast = Toast.makeText(this,
						"これ以上なにもできません",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Turns on the my-location layer if the map exists, then subscribes to the best enabled
	 * provider for coarse accuracy and low power. With no provider enabled, getBestProvider
	 * returns null and no updates are requested.
	 */
	void StartLocation(){
		if ( mMap != null ) {
			mMap.setMyLocationEnabled(true);
		}
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// 位置情報サービスから、精度や電池消費量などをもとに最適なプロバイダを選択
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 精度
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 電池消費量
		String provider = mLocationManager.getBestProvider(criteria, true);
		// 位置情報の変化を通知するためのリスナーを登録
		if ( provider != null ) {
			// Zero time and distance limits ask for every fix, and onLocationChanged unsubscribes
			// after the first one.
			mLocationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Left before the first fix: updates stop here. Pending requests end with the screen.
		if ( mLocationManager != null ) {
			mLocationManager.removeUpdates(this);
		}
		// The filter accepts every request, so all queued and running fetches are cancelled and
		// their listeners are not called.
		queue.cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
		super.onDestroy();
	}

	/**
	 * Handles a single fix: it stores the point and, outside mode 3, centres the camera there at
	 * mZoom, while mode 3 keeps the route framing.
	 */
	public void onLocationChanged(Location location) {

		// 緯度・経度をGoogleMap上の点にして、ポップアップに表示
		mLat =  (float)location.getLatitude();
		mLng =  (float)location.getLongitude();

		if ( mode == 3) {
		}else {

			CameraPosition cp = new CameraPosition.Builder().target(
					new LatLng(location.getLatitude(),location.getLongitude())).zoom(mZoom).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
		// 位置情報の更新を停止します
		mLocationManager.removeUpdates(this);
	}

	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Sets up the map and wires its listeners, then starts location, asking for permission
		// first on API 23 and later.
		mMap = googleMap;
		if (mMap!= null){
			setUpMap();
			// The route goes out once the map is laid out, as fitting the camera to it needs its size.
			if ( mode == 3 ){
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					public void onMapLoaded() {
						disp();
					}
				});
			}
			// A tap only records the point; the choice itself is made through a marker's info
			// window.
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				public void onMapClick(LatLng ll) {
					mLat = (float)ll.latitude;
					mLng = (float)ll.longitude;
				}
			});
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				public void onCameraChange(CameraPosition position) {
					if ( mode == 3) {

					}else{
						LatLng ll = position.target;
						// Works out the search radius from zoom and screen height: 3000 / zoom is
						// float division, but height / 100 is integer division. At zoom 13 and
						// 1920 px this gives 230.77 × 19 = 4384.6, which is sent as 4384.
						double u1 = 3000 / position.zoom ;
						Display disp=((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

						int y = disp.getHeight();
						double u2=y/100 ;
						int u=(int)(u1*u2);
						mUrl = String.format("http://kousoku-search.example/Search/mapKousoku.php?meisyo=&start=0&len=300&sort=distance&lat=%f&lng=%f&hani=%d",ll.latitude, ll.longitude,u);
						// The camera target is saved so that setUpMap reopens at the last view.
						mSp.edit().putFloat("Lat", (float) position.target.latitude).commit();
						mSp.edit().putFloat("Lng", (float) position.target.longitude).commit();
						// Each camera move sends a new request without cancelling earlier ones;
						// mMarkers keeps the duplicates off the map.
						getIC();
					}
				}
			});

			// Returns the marker's title under "rireki" with the current mode as RESULT_OK; the
			// title is put both directly and through the Bundle under the same key.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				// 情報が表示されたのでクリック処理を登録
				public void onInfoWindowClick(Marker marker) {

					String stationName = marker.getTitle();

					// メインのActivityを起動するのはもちろんですが、起動中のもの以外を全部終了
					Intent intent = new Intent(MapActivity.this, MainActivity.class);
					intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

					intent.putExtra("rireki", stationName);
					Bundle extras = new Bundle();
					extras.putString("rireki", stationName);
					extras.putInt("mode", mode);
					intent.putExtras(extras);

					setResult(RESULT_OK,intent);
					finish();
				}
			});
		}
		// Runtime permission requests exist only from API 23; on older versions location is
		// granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermission();
		}else{
			StartLocation();
		}


	}

}
