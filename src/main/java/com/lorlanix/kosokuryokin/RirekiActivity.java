/*
 * Shows the strings passed under the "rireki" extra as a tappable list and hands the chosen one
 * back to MainActivity as an activity result. A tap returns RESULT_OK with the string under
 * "rireki" and the mode received from the caller, while the Up button returns RESULT_CANCELED. The
 * mode defaults to 1 when the caller sends none.
 */
package com.lorlanix.kosokuryokin;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class RirekiActivity extends AppCompatActivity {

	ListView listView;
	ArrayAdapter<String> mAdapter;
	int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rireki);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        //リストビュー準備
        listView = findViewById(R.id.list); 
        // リスナの登録
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter holds only strings from the array, so the cast always succeeds.
				String stationName = (String) listView.getItemAtPosition(position);
				// メインのActivityを起動するのはもちろんですが、起動中のもの以外を全部終了
				Intent intent = new Intent(RirekiActivity.this, MainActivity.class);
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

				intent.putExtra("rireki", stationName);
				Bundle extras = new Bundle();
				extras.putString("key.StringData", "送り返す文字列");
			    // The caller's mode is sent back unchanged alongside the pick.
			    extras.putInt("mode", mode);
				
				intent.putExtras(extras);
				setResult(RESULT_OK,intent);
				finish();

			}});
        // リストビューにアダプターをセット
        Intent intent=getIntent();
        String[] rireki = (String[])intent.getSerializableExtra("rireki");
        mode=intent.getIntExtra("mode", 1);
        
        mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
        int i=0;
        // Entries appear in array order, and an empty array gives an empty list.
        while ( i < rireki.length ){
            mAdapter.add(rireki[i]);
            i++;
        }
        listView.setAdapter(mAdapter);
		getSupportActionBar().setTitle("履歴から選択");			
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

				// Up cancels with only a placeholder extra, so no history entry is returned.
				intent.putExtra("tmp", "");
				setResult(RESULT_CANCELED,intent);
				finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
