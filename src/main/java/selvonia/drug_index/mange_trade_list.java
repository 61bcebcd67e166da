package selvonia.drug_index;

import torrotra.egptiandrugindex.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the trade products whose generic_name contains the chosen scientific name.
 */
public class mange_trade_list extends ActionBarActivity {
	ListView  list ;
	TextView  notfounTextView ,trade_nameTextView,ingreadiantsTextView,formTextView,companyTextView;
	SQLiteDatabase trade_database;
	Cursor trades_cursor;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.show_trade_list);
            scientific_name.drug_name=getIntent().getStringExtra("drug_name");
            notfounTextView =(TextView) findViewById(R.id.textView1);
            // The search term is the "drug_name" extra that onshow_trades puts in, kept in the
            // static scientific_name.drug_name. One trailing carriage return is cut first, then
            // trailing spaces, so "Aspirin \r" becomes "Aspirin".
            if(scientific_name.drug_name.endsWith("\r")){
            	scientific_name.drug_name=scientific_name.drug_name.substring(0, scientific_name.drug_name.length()-1);
            }
            //remove space at last of the text 
            while(scientific_name.drug_name.endsWith(" ")){
            	scientific_name.drug_name=scientific_name.drug_name.substring(0,scientific_name.drug_name.length()-1);
            }
            trade_database =SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null,SQLiteDatabase.OPEN_READONLY);
            // The rowid is aliased as _id because SimpleCursorAdapter needs a column of that name.
            String qu = "select rowid _id, * from trade_index where generic_name like ?"
                    + " or generic_name like ? or generic_name like ?"
                    + " or generic_name like ? or generic_name like ?"
                    + " or generic_name like ? or generic_name like ?"
                    + " or generic_name like ? or generic_name like ?"
                    + " COLLATE NOCASE ORDER BY trade_name COLLATE NOCASE";
            // Nine patterns, one for each LIKE above and in the same order, match the name only
            // as a whole part of generic_name, bounded by '+', a space or the ends of the text.
            // For "Paracetamol" they hit "Caffeine+Paracetamol", "Paracetamol 500" and
            // "Paracetamol", but not "Paracetamols".
            String[] patterns = new String[]{"%+" + scientific_name.drug_name + "+%", "%+" + scientific_name.drug_name + " %",
                    scientific_name.drug_name + "+%", "%+" + scientific_name.drug_name, scientific_name.drug_name,
                    "% " + scientific_name.drug_name + " %", scientific_name.drug_name + " %", "% " + scientific_name.drug_name,
                    "% " + scientific_name.drug_name + "+%"};
                    trades_cursor = trade_database.rawQuery(qu, patterns);
            
            // The column headers stay hidden unless at least one row matched.
            if(trades_cursor.moveToNext()){
            	                      //if found show the main lable 
            	 trade_nameTextView =(TextView) findViewById(R.id.textView2);
            	trade_nameTextView.setVisibility(View.VISIBLE);
            	
            	      ingreadiantsTextView=(TextView) findViewById(R.id.textView3);
            	      ingreadiantsTextView.setVisibility(View.VISIBLE);
            	      formTextView=(TextView) findViewById(R.id.textView4);
            	      formTextView.setVisibility(View.VISIBLE);
            	      companyTextView=(TextView) findViewById(R.id.textView5);
            	      companyTextView.setVisibility(View.VISIBLE);
            	      //make list
            	           list=(ListView) findViewById(R.id.show_listView1);
            	           String[] from =new String[]{"trade_name","generic_name","dosage_form","company"};

                           SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list, trades_cursor, from, new int[] {

                                  R.id.list_textView1, R.id.list_textView2, R.id.list_textView3, R.id.list_textView4});
                           list.setAdapter(adapter);

            	}//end if cursor true 
            else{
            		notfounTextView.setText("Sorry, There is no trade product " +
                			" that contains the drug name that you have entered. This may be due to syntax error " +
                			"or this drug my not be found in Egyptian market.");
            
            }//end else 
            
             
          
            
        }//end on create

        // The list's adapter reads the cursor for as long as the screen is shown, so the cursor
        // and its database are closed only here.
        @Override
        protected void onDestroy() {
            super.onDestroy();
            trades_cursor.close();
            trade_database.close();
        }
        
}
