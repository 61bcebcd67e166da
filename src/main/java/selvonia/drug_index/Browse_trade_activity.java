/*
 * Shows every value of the "trade_name" column of the "trade_index" table, with leading spaces
 * stripped and sorted case-insensitively, and opens trade_name for the tapped name under the
 * "trade" extra. A worker thread reads and sorts, then posts to a Handler made on the UI thread,
 * which attaches the adapter and hides the progress bar. It reads the path MainActivity stores in
 * a static field, so that activity must run first.
 */
package selvonia.drug_index;

import torrotra.egptiandrugindex.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;

public class Browse_trade_activity extends ActionBarActivity {
	ListView listView;
	ProgressBar progressBar;
	/**
	 * Written only by the worker; the adapter receives it only after the adding and sorting are
	 * finished, so the list is never shown mid-change.
	 */
	ArrayList <String> nameArrayList;
	Handler handler;
	ArrayAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_trade);
		listView=(ListView)findViewById(R.id.listView1);
		progressBar=(ProgressBar) findViewById(R.id.progressBar1);
		nameArrayList=new ArrayList<String>();
		// Bound to the main thread's looper because it is created in onCreate; posting through it
		// keeps view changes on the UI thread.
		handler=new Handler();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter holds strings, so the cast holds; the stripped name is what gets
				// passed on.
				String drug_nameString= (String)parent.getItemAtPosition(position);
				Intent intent= new Intent(Browse_trade_activity.this,trade_name.class);
				intent.putExtra("trade", drug_nameString);
				startActivity(intent);
				
			}});
		Thread thread= new Thread(new Runnable(){

			@Override
			public void run() {
				// Read-only open of the path that MainActivity.onCreate assigns.
				SQLiteDatabase  trade_IndexSQLiteDatabase=SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null,SQLiteDatabase.OPEN_READONLY);
				String []columns=new String []{"trade_name"};	
				Cursor cursor=trade_IndexSQLiteDatabase.query("trade_index", columns, null, null, null, null, null);
				int nameColumnId=cursor.getColumnIndex("trade_name");
				String nameString;
				while (cursor.moveToNext()){
					nameString=cursor.getString(nameColumnId);
					
					// Strips leading spaces one by one, e.g. "  Panadol" becomes "Panadol";
					// trailing spaces are kept.
					while (nameString.startsWith(" ")){
						nameString=nameString.substring(1);
					}					
					nameArrayList.add(nameString);
				}
				cursor.close();
				trade_IndexSQLiteDatabase.close();
				// Case-insensitive order keeps names that differ only in case next to each other.
				Collections.sort(nameArrayList, String.CASE_INSENSITIVE_ORDER);
				handler.post(new Runnable(){

					@Override
					public void run() {
					adapter=new ArrayAdapter<String>(Browse_trade_activity.this,android.R.layout.simple_list_item_1,nameArrayList);
					listView.setAdapter(adapter);
					progressBar.setVisibility(View.INVISIBLE);
						
					}});
			
			}});
		thread.start();
	}

}
