/*
 * Shows one address on a Baidu map with a name label drawn above a pin. onCreate gets the shared
 * BMapManager and MKSearch from MyLocationUtil and registers a search callback. It then builds a
 * query from the intent's province, city and detail extras and tries Android's Geocoder first.
 * When that finds nothing or throws, it falls back to a Baidu geocode, and a null geocode result
 * triggers a POI search in the stored city. Each success sets mGeoPoint and calls showMap, which
 * centres the map and installs a MapOverlay that reads mGeoPoint and mName on every draw, so both
 * must be set before showMap runs.
 */
package com.ralbera.cardboo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.MyLocationUtil;
import com.ralbera.middleware.map.MySearchCallBack;
import com.ralbera.middleware.ui.BaseActivity;

import java.io.IOException;
import java.util.List;

public class BMapMapActivity extends MapActivity {
	private BMapManager mBMapMgr = null;

	private MKSearch mSearch = null;

	/**
	 * Target location in integer microdegrees, written by whichever lookup succeeds and read by
	 * MapOverlay on each draw.
	 */
	private GeoPoint mGeoPoint = null;

	private String mName = null;

	public static final String MAP_PROVINCE = "province";

	public static final String MAP_CITY = "city";

	public static final String MAP_DETAIL_ADDRESS = "detail_addr";

	/**
	 * City part passed to the Baidu geocode and POI-search fallback; getFromLocationName may
	 * overwrite it and mDetailAdd.
	 */
	private String mCity = null;

	private String mDetailAdd = null;

	public static final String MAP_NAME = "name";

	private MyLocationUtil mLocationUtil = null;

	private Handler mHandler = null;

	public final int JHH_ZOOM_LEVEL = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapabc_map);
		mHandler = new Handler();
		mLocationUtil = MyLocationUtil.getInstance(getApplicationContext());
		initBMap();
	}

	private void initBMap() {
		if (mLocationUtil != null) {
			// Without a manager nothing else here runs, so the map is never centred and no label
			// is drawn.
			mBMapMgr = mLocationUtil.getBMapManager();
		}
		if (mBMapMgr != null) {
			super.initMapActivity(mBMapMgr);
			mBMapMgr.start();
			mSearch = mLocationUtil.getMKSearch();
			// Registered before any search starts so that results from the searches below reach
			// this activity.
			mLocationUtil.setSearchCallBack(new MySearchCallBack() {
				@Override
				public void onGetPoiResult(MKPoiResult result, int type, int error) {
					if (result != null) {
						// Only the first POI hit is used.
						MKPoiInfo info = result.getPoi(0);
						if (info != null) {
							mGeoPoint = info.pt;
							showMap();
						}
					}
				}

				@Override
				public void onGetAddrResult(MKAddrInfo res, int error) {
					if (res != null) {
						mGeoPoint = res.geoPt;
						showMap();
					} else {
						// A null geocode result leads to a second try, a keyword POI search of
						// mDetailAdd within mCity, posted through mHandler instead of run inside
						// the callback.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mSearch.poiSearchInCity(mCity, mDetailAdd);
							}
						});
					}
				}
			});
			String province = getIntent().getStringExtra(MAP_PROVINCE);
			String city = getIntent().getStringExtra(MAP_CITY);
			String detailAddress = getIntent().getStringExtra(MAP_DETAIL_ADDRESS);
			// Joins the non-empty parts with no separator in province, city, detail order, so "A",
			// null and "C" give "AC".
			StringBuffer sb = new StringBuffer();
			if (sb != null) {
				if (province != null && province.length() > 0) {
					sb.append(province);
				}
				if (city != null && city.length() > 0) {
					sb.append(city);
				}
				if (detailAddress != null && detailAddress.length() > 0) {
					sb.append(detailAddress);
				}
				String address = sb.toString();
				// A missing city becomes an empty string, so mCity is never null when it is handed
				// to the searches.
				if (city == null) {
					city = "";
				}
				mCity = city;
				mDetailAdd = detailAddress;
				mName = getIntent().getStringExtra(MAP_NAME);
				// A null or empty name becomes one space, so the overlay's measureText and
				// drawText always get a string.
				if (mName == null || mName.length() <= 0) {
					mName = " ";
				}
				Geocoder geocoder = new Geocoder(this);
				try {
					List<Address> addresses = geocoder.getFromLocationName(address, 1);
					if (addresses.size() > 0) {
						// Geocoder gives degrees, while GeoPoint takes integer microdegrees, so
						// 39.9 becomes 39900000.
						mGeoPoint = new GeoPoint((int) (addresses.get(0).getLatitude() * 1E6),
								(int) (addresses.get(0).getLongitude() * 1E6));
						showMap();
					} else {
						// With both province and city present they go to the Baidu geocode as
						// given; otherwise the detail address is first split by its suffixes into
						// mCity and mDetailAdd.
						if (province != null && province.length() > 0 && city != null && city.length() > 0) {
							mSearch.geocode(detailAddress, city);
							mLocationUtil.setIsSearchForMap(true);
						} else {
							getFromLocationName(detailAddress);
							mSearch.geocode(mDetailAdd, mCity);
							mLocationUtil.setIsSearchForMap(true);
						}
					}
				} catch (IOException e) {
					// An IOException from Geocoder takes the same Baidu fallback as an empty
					// result.
					if (province != null && province.length() > 0 && city != null && city.length() > 0) {
						mSearch.geocode(detailAddress, city);
						mLocationUtil.setIsSearchForMap(true);
					} else {
						getFromLocationName(detailAddress);
						mSearch.geocode(mDetailAdd, mCity);
						mLocationUtil.setIsSearchForMap(true);
					}
				}
			}
		}
	}

	// Splits the address into city and detail parts by the province and city suffixes
	private void getFromLocationName(String address) {
		// A null or empty address leaves mCity and mDetailAdd unchanged.
		if (address != null && address.length() > 0) {
			int nIndexPrv1 = -1;
			int nIndexPrv2 = -1;
			int nIndexPrv3 = -1;
			int nIndexCity1 = -1;
			int nIndexCity2 = -1;
			int nIndexCity3 = -1;

			nIndexPrv1 = address.indexOf("省");
			nIndexPrv2 = address.indexOf("自治区");
			nIndexPrv3 = address.indexOf("特别行政区");
			nIndexCity1 = address.indexOf("市");
			nIndexCity2 = address.indexOf("县");
			nIndexCity3 = address.indexOf("区");

			// A province marker wins: the city is the text between it and the first 市, else 县,
			// else 区, and the detail is what follows that character; "X省Y市Z路" gives mCity "Y" and
			// mDetailAdd "Z路".
			if (-1 != nIndexPrv1) {
				if (-1 != nIndexCity1) {
					mCity = address.substring(nIndexPrv1 + 1, nIndexCity1);
					mDetailAdd = address.substring(nIndexCity1 + 1);
				} else if (-1 != nIndexCity2) {
					mCity = address.substring(nIndexPrv1 + 1, nIndexCity2);
					mDetailAdd = address.substring(nIndexCity2 + 1);
				} else if (-1 != nIndexCity3) {
					mCity = address.substring(nIndexPrv1 + 1, nIndexCity3);
					mDetailAdd = address.substring(nIndexCity3 + 1);
				}
			} else if (-1 != nIndexPrv2) {
				// The 区 search restarts after this marker because the marker itself contains 区.
				int nStart = nIndexPrv2 + "自治区".length();
				nIndexCity3 = address.indexOf("区", nStart);
				if (-1 != nIndexCity1) {
					mCity = address.substring(nStart, nIndexCity1);
					mDetailAdd = address.substring(nIndexCity1 + 1);
				} else if (-1 != nIndexCity2) {
					mCity = address.substring(nStart, nIndexCity2);
					mDetailAdd = address.substring(nIndexCity2 + 1);
				} else if (-1 != nIndexCity3) {
					mCity = address.substring(nStart, nIndexCity3);
					mDetailAdd = address.substring(nIndexCity3 + 1);
				}
			} else if (-1 != nIndexPrv3) {
				// This marker also contains 区, so the district search again starts past it.
				int nStart = nIndexPrv3 + "特别行政区".length();
				nIndexCity3 = address.indexOf("区", nStart);
				if (-1 != nIndexCity1) {
					mCity = address.substring(nStart, nIndexCity1);
					mDetailAdd = address.substring(nIndexCity1 + 1);
				} else if (-1 != nIndexCity2) {
					mCity = address.substring(nStart, nIndexCity2);
					mDetailAdd = address.substring(nIndexCity2 + 1);
				} else if (-1 != nIndexCity3) {
					mCity = address.substring(nStart, nIndexCity3);
					mDetailAdd = address.substring(nIndexCity3 + 1);
				}
			} else if (-1 != nIndexCity1) {
				mCity = address.substring(0, nIndexCity1);
				mDetailAdd = address.substring(nIndexCity1 + 1);
			} else if (-1 != nIndexCity2) {
				mCity = address.substring(0, nIndexCity2);
				mDetailAdd = address.substring(nIndexCity2 + 1);
			} else if (-1 != nIndexCity3) {
				mCity = address.substring(0, nIndexCity3);
				mDetailAdd = address.substring(nIndexCity3 + 1);
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn; MapActivity requires this answer.
		return false;
	}

	private void showMap() {
		MapView mapView = (MapView) findViewById(R.id.jhh_mapView);
		if (mapView != null) {
			mapView.setBuiltInZoomControls(true);

			MapController mc = mapView.getController();
			if (mc != null) {
				mc.animateTo(mGeoPoint);
				mc.setZoom(JHH_ZOOM_LEVEL);
			}

			MapOverlay mapOverlay = new MapOverlay();
			if (mapOverlay != null) {
				List<Overlay> listOfOverlays = mapView.getOverlays();
				if (listOfOverlays != null) {
					// Clearing first means repeated showMap calls, one per successful lookup,
					// leave a single marker.
					listOfOverlays.clear();
					listOfOverlays.add(mapOverlay);
				}
			}

			mapView.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The static flag in BaseActivity is cleared here and set again in onResume, so it tracks
		// whether this screen is in front.
		BaseActivity.mAppIsActive = false;
		if (mBMapMgr != null) {
			// The manager is stopped while paused and restarted in onResume.
			mBMapMgr.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		BaseActivity.mAppIsActive = true;
		if (mBMapMgr != null) {
			mBMapMgr.start();
		}
		super.onResume();
	}

	/**
	 * Draws a label box with the name and an arrow bitmap whose tip sits on mGeoPoint.
	 */
	class MapOverlay extends Overlay {
		private int textSize = 20;

		/**
		 * Pixel offsets that place the label box and arrow above the point.
		 */
		private int arrowHeight = 62;

		private int arrowWidth = 33;

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);
			Point screenPts = new Point();
			// Projected again on every draw so the marker follows panning and zooming.
			mapView.getProjection().toPixels(mGeoPoint, screenPts);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(textSize);
			// The measured text width sets the width of both the background rectangle and the
			// outline path.
			float textLength = paint.measureText(mName);

			float mBrushSize = 2;
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(0x00000000);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(mBrushSize);
			Path path = createPathByLength(screenPts.x, screenPts.y, textLength, textSize);
			Rect rect = createRectByLength(screenPts.x, screenPts.y, textLength, textSize);
			path.setFillType(Path.FillType.INVERSE_WINDING);
			canvas.drawPath(path, mPaint);
			Bitmap bmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.gmap_name_bg);
			// The background bitmap is stretched to fill the rectangle above the arrow.
			canvas.drawBitmap(bmpBackground, null, rect, null);
			Bitmap bmpArrow = BitmapFactory.decodeResource(getResources(), R.drawable.gmap_arrow);
			// With arrowWidth 33, integer division gives 16, so the bitmap's left edge is x minus
			// 17 and its top is 64 px above the point.
			canvas.drawBitmap(bmpArrow, screenPts.x - arrowWidth / 2 - 1, screenPts.y - arrowHeight - 2, null);
			// The text is centred on x, with its baseline 4 px above the arrow's top offset.
			canvas.drawText(mName, screenPts.x - textLength / 2, screenPts.y - arrowHeight - 4, paint);
			return true;
		}

		private Rect createRectByLength(int x, int y, float textLength, int textSize) {
			// Adds 2 px of padding on each side; textLength 40, textSize 20 and point (100,200)
			// give l=78, t=114, r=122, b=138.
			float fRectWidth = textLength + 4;
			float fRectHeight = textSize + 4;
			int l = (int) (x - fRectWidth / 2);
			int t = (int) (y - arrowHeight - fRectHeight);
			int r = (int) (l + fRectWidth);
			int b = y - arrowHeight;
			Rect rect = new Rect(l, t, r, b);
			return rect;
		}

		public Path createPathByLength(int x, int y, float textLength, float textSize) {
			float fRectWidth = textLength + 4;
			float fRectHeight = textSize + 4;

			Path path = new Path();
			// Traces a callout outline from the point out to both arrow corners, around the label
			// box, and back to the point.
			path.moveTo(x, y);
			path.lineTo(x - arrowWidth, y - arrowHeight);
			path.lineTo(x - fRectWidth / 2, y - arrowHeight);
			path.lineTo(x - fRectWidth / 2, y - arrowHeight - fRectHeight);
			path.lineTo(x + fRectWidth / 2, y - arrowHeight - fRectHeight);
			path.lineTo(x + fRectWidth / 2, y - arrowHeight);
			path.lineTo(x + arrowWidth, y - arrowHeight);
			path.lineTo(x, y);
			return path;
		}
	}
}
