/*
 * Fills a departure and an arrival field, by typing or by a pick from MapActivity or
 * RirekiActivity, and then opens MapActivity for the route between the two. Each button sends a
 * mode as both the "mode" extra and the request code: 1 for departure, 2 for arrival, 3 for route.
 * A pick button also sends the history as read at click time. onActivityResult takes the picked
 * name from the returned intent, puts it in a field, and moves it to the head of the
 * newline-joined "rireki" string in the default SharedPreferences.
 */
package com.lorlanix.kosokuryokin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: the departure and arrival IC fields, filled from the map or the history, and the
 * route between them. Every pick goes to the head of the history, kept as lines in "rireki".
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Package-private, so the tests in this package set and read the fields directly.
	 */
	EditText mDeparture;
	EditText mArrival;
	private SharedPreferences mSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mDeparture = findViewById(R.id.departure);
		mArrival = findViewById(R.id.arrival);

		// Final so the anonymous listener can capture it; the row is hidden only while the
		// keyboard is reported open.
		final View buttons = findViewById(R.id.buttons);
		new KeyboardVisibility(this).setKeyboardVisibilityListener(new KeyboardVisibility.OnKeyboardVisibilityListener() {
			public void onVisibilityChanged(boolean visible) {
				buttons.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		});

		// A pick button's mode comes back in the result and decides which field is filled.
		setPick(R.id.map_departure, MapActivity.class, 1);
		setPick(R.id.map_arrival, MapActivity.class, 2);
		setPick(R.id.rireki_departure, RirekiActivity.class, 1);
		setPick(R.id.rireki_arrival, RirekiActivity.class, 2);
		findViewById(R.id.route).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String departure = mDeparture.getText().toString();
				String arrival = mArrival.getText().toString();
				// Only empty text is refused, so a field holding just spaces still starts a route.
				if (departure.length() == 0 || arrival.length() == 0) {
					Toast.makeText(MainActivity.this, "出発ICと到着ICを入れてください", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(MainActivity.this, MapActivity.class);
				intent.putExtra("mode", 3);
				// The array is ordered departure first, then arrival.
				intent.putExtra("route", new String[]{departure, arrival});
				intent.putExtra("title", departure + " → " + arrival);
				startActivityForResult(intent, 3);
			}
		});
	}

	private void setPick(int id, final Class<?> activity, final int mode) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, activity);
				intent.putExtra("mode", mode);
				intent.putExtra("rireki", getRireki());
				startActivityForResult(intent, mode);
			}
		});
	}

	String[] getRireki() {
		String rireki = mSp.getString("rireki", "");
		// The empty check is needed because "".split("\n") gives one empty string, which would
		// list a blank entry; "神田橋\n呉服橋" gives two entries.
		return rireki.length() == 0 ? new String[0] : rireki.split("\n");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick (for example, Up) returns here, so neither the fields nor the history
		// change.
		if (resultCode != RESULT_OK) {
			return;
		}
		String name = data.getStringExtra("rireki");
		// The mode is read from the returned intent, not from requestCode: 1, or no extra, fills
		// departure, and any other value fills arrival.
		if (data.getIntExtra("mode", 1) == 1) {
			mDeparture.setText(name);
		} else {
			mArrival.setText(name);
		}
		// The copy is needed because Arrays.asList is fixed-size, and the remove and add below
		// would throw on it.
		ArrayList<String> rireki = new ArrayList<String>(Arrays.asList(getRireki()));
		// Removing the first equal entry keeps names unique: with ["神田橋","呉服橋"], picking 呉服橋 gives
		// ["呉服橋","神田橋"].
		rireki.remove(name);
		rireki.add(0, name);
		// A name that holds "\n" would read back as two entries.
		mSp.edit().putString("rireki", TextUtils.join("\n", rireki)).commit();
	}
}
