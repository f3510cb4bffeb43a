/*
 * Lets the user pick a province, then a city, then a zone, and sends the combined names back to
 * whoever registered a MessageCenter callback. A LocalAreaFragment is shown first, and deeper
 * levels are pushed with showFragment, so Back steps up one level. Fragments call getAreas to read
 * each level from the local address SQLite tables, and they call the setters to record each
 * choice. onAddImage joins the recorded names, delivers them as a message and closes the screen.
 */
package com.ixtelin.online;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.data.AddressInfo;
import com.ixtelin.online.fragment.LocalAreaFragment;
import com.ixtelin.online.util.AddressDbHelper;
import com.ixtelin.online.util.MessageCenter;

import java.util.ArrayList;

/**
 * 地址选择
 */
public class LocalAreaActivity extends BaseActivity {

	public static final int TYPE_PROVINCE = 1;
	public static final int TYPE_CITY = 2;
	public static final int TYPE_ZONE = 3;

	private AddressDbHelper dbHelper;
	private SQLiteDatabase database;
	
	/**
	 * Empty rather than null, so a level that was never set adds nothing to the joined address.
	 */
	private String provinceName = "";
	private String cityName = "";
	private String zoneName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_switch);
		setTitleWithLeftIcon(
				getString(R.string.add_address),
				R.drawable.icon_nav_back);
		// The first fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing stack itself.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new LocalAreaFragment()).commit();
	}

	@Override
	public void onNavigationAction(int index) {
		// Index 0 is the back icon: it leaves one level if any were pushed, otherwise it closes
		// the picker.
		if (index == 0) {// 返回
			if (getSupportFragmentManager().getBackStackEntryCount() == 0)
				finish();
			else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * Replacing and adding to the back stack lets popBackStack return to the previous level's
	 * list.
	 */
	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	/**
	 * Any type other than the three constants returns null.
	 */
	public ArrayList<AddressInfo> getAreas(int type, int parent) {
		ArrayList<AddressInfo> areas = null;
		switch (type) {
		case TYPE_PROVINCE:
			areas = initRegistry();
			break;
		case TYPE_CITY:
			areas = loadCities(parent);
			break;
		case TYPE_ZONE:
			areas = loadZones(parent);
			break;
		}
		return areas;
	}

	/**
	 * Creates `dbHelper`, which loadCities and loadZones reuse without creating it, so provinces
	 * must be loaded before either of them. Query errors are logged and give a partial or empty
	 * list.
	 */
	private ArrayList<AddressInfo> initRegistry() {
		Cursor cursor = null;
		dbHelper = new AddressDbHelper(this);
		dbHelper.open();
		database = dbHelper.getDatabase();
		ArrayList<AddressInfo> provinceModels = new ArrayList<AddressInfo>();
		try {
			String sql = "SELECT * FROM T_Province";
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				AddressInfo provinceModel = new AddressInfo();
				provinceModel.setCityName(cursor.getString(cursor.getColumnIndex("ProName")));
				provinceModel.setIndex(cursor.getInt(cursor.getColumnIndex("ProSort")));
				provinceModels.add(provinceModel);
			}
		} catch (Exception e) {
			Log.e("WineStock", "getProvince:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			// The helper and database are closed after every query, and the next call reopens them
			// through `dbHelper.open()`.
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return provinceModels;
	}

	private ArrayList<AddressInfo> loadCities(int provinceId) {
		Cursor cursor = null;
		dbHelper.open();
		database = dbHelper.getDatabase();
		// The parent value is joined directly into the SQL and matched against ProID; each city's
		// index comes from CitySort.
		String sql = "select CitySort,CityName from T_City where ProID= " + provinceId;
		ArrayList<AddressInfo> cityModels = new ArrayList<AddressInfo>();
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				AddressInfo city = new AddressInfo();
				city.setCityName(cursor.getString(cursor.getColumnIndex("CityName")));
				city.setIndex(cursor.getInt(cursor.getColumnIndex("CitySort")));
				cityModels.add(city);
			}
		} catch (Exception e) {
			Log.d("WineStock", "getCityByPid:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return cityModels;
	}

	public ArrayList<AddressInfo> loadZones(int cityId) {
		Cursor cursor = null;
		dbHelper.open();
		database = dbHelper.getDatabase();
		ArrayList<AddressInfo> zoneModel = new ArrayList<AddressInfo>();
		try {
			String sql = "select ZoneName,ZoneID from T_Zone where CityID= " + cityId;
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				AddressInfo zone = new AddressInfo();
				zone.setCityName(cursor.getString(cursor.getColumnIndex("ZoneName")));
				// Unlike provinces and cities, a zone's index is its ZoneID rather than a sort
				// column. Errors here are swallowed silently.
				zone.setIndex(cursor.getInt(cursor.getColumnIndex("ZoneID")));
				zoneModel.add(zone);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return zoneModel;
	}
	
	public void onAddImage(){
		Message message = Message.obtain();
		message.what = 554766624;
		// The names are joined with no separator, e.g. "A" + "B" + "" gives "AB" when no zone was
		// chosen.
		message.obj = new StringBuilder().append(provinceName).append(cityName).append(zoneName).toString();
		Handler.Callback callback = MessageCenter.getInstance().getCallback();
		if(callback != null){
			callback.handleMessage(message);
		}
		// The picker closes even when no callback is registered, and in that case the address goes
		// nowhere.
		finish();
	}

}
