/*
 * Adds a trade product row to the trade_index table at MainActivity.trade_IndexPath from five text
 * fields bound in onCreate. on_save builds a progress dialog and a worker thread, but starts them
 * only when the trade-name field is not empty. The worker rejects a name that already exists
 * (ignoring case) and otherwise inserts the row. Each outcome is shown as a toast posted to the UI
 * thread through handler, and the worker then closes the database and dismisses the dialog.
 */
package selvonia.drug_index;

import torrotra.egptiandrugindex.R;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class add_new_trade_name extends ActionBarActivity {
EditText 	druge_namEditText,activesEditText,companyEditText,dosage_formEditText,not_EditText ;
Handler     handler ;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_new_trade_name);
            druge_namEditText=(EditText) findViewById(R.id.name_editText);
             activesEditText =(EditText)findViewById(R.id.active_in_editText);
            companyEditText=(EditText)findViewById(R.id.company_editText);
            dosage_formEditText=(EditText)findViewById(R.id.dsage_form_editText);
             not_EditText=(EditText)findViewById(R.id.not_editText);
            // Bound to the UI thread's looper, so toasts posted from the worker appear on the UI
            // thread.
            handler =new Handler();
        }
        
        public void on_cancel(View view){
        	
        	finish();
        }
        
        public void on_save(View view){
        	final ProgressDialog progressDialog =new ProgressDialog(this);
        	progressDialog.setMessage("please wait");
        	progressDialog.setCancelable(false);
        // This copy is used only for the empty check before the thread is started; the worker
        // reads the field again itself.
        String DrugString =druge_namEditText.getText().toString();
         
        Thread thread =new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The field values are taken when the worker runs, not when Save is pressed.
				String  drug_name_String=druge_namEditText.getText().toString();
				String activesString=activesEditText.getText().toString();
				String       companyString=companyEditText.getText().toString();
				String 		dose_form_String =dosage_formEditText.getText().toString();
				String 	note_String=not_EditText.getText().toString();
			SQLiteDatabase trade_database =SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
			String []        columns = new String[]{"trade_name"};
	           // The duplicate check ignores case, so "panadol" is refused when "Panadol" is
	           // already stored.
	           Cursor cursor =trade_database.query("trade_index", columns, "trade_name =? COLLATE NOCASE", new String[]{drug_name_String}, null, null, null);
	           if (cursor.moveToNext()){
	        	   cursor.close();
	        	   handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(add_new_trade_name.this,
								"Sorry, adding failed. There is already a trade product with the same name in the application database", Toast.LENGTH_LONG).show();
						
					}
				});
	        		   
	           }//end if there is a row with the same name 
	           
	           
	           else{//else there is no trade with the same name
	        	   cursor.close();
	          // The actives text goes into generic_name, the column mange_trade_list searches with
	          // patterns such as "%+name+%". Listing actives separated by '+' or spaces is what
	          // lets each one be found there.
	          ContentValues content =new ContentValues();
	           content.put("trade_name", drug_name_String);
	           content.put("generic_name", activesString);
	           content.put("dosage_form", dose_form_String);
	           content.put("company", companyString);
	           content.put("comment", note_String);
	           // insert returns -1 on failure, which selects the failure toast.
	           if(trade_database.insert("trade_index", null, content) ==-1){
	        	   handler.post(new Runnable() {
					
					@Override
					public void run() {
						   Toast.makeText(add_new_trade_name.this, "sorry, adding failed",
								   Toast.LENGTH_LONG).show();
						
					}
				});
	        	   
	           }//end insert is not done
	           
	           else{
	        	   handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(add_new_trade_name.this,
								"The new trade product has been added to the database",
								Toast.LENGTH_LONG).show();
						
					}
				});
	        	   
	           }//end insert is done 
	           
	        }//end else there is no trade with th same name 
	          
	        // These two steps run after either branch, so the connection is closed and the dialog
	        // dismissed whether the name was a duplicate, the insert failed or it succeeded.
	        trade_database.close();
	           progressDialog.dismiss();
             	
			}//end run method 
		});//end new thread ()
          // The thread object is always built, but it and the dialog only start here, when a name
          // was entered.
          if(DrugString.length()>0){
          progressDialog.show();
        thread.start();
          }//end if 
          else{
        	  Toast.makeText(this, "Please enter a trade name", 
        			  Toast.LENGTH_LONG).show();
          }
        }//end on save method
}
