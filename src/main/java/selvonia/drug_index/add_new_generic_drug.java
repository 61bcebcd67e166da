/*
 * Collects a generic drug's name, brief info and note from three text fields and stores them in
 * the drugs_by_active table of the database at MainActivity.sientific_IndexPath. on_save rejects
 * an empty name, shows a progress dialog the user cannot cancel, and does the database work on a
 * background thread. That thread looks for a row with the same name, ignoring case. If there is
 * none, add_generic_drug inserts a new row; if there is one, a replace question is posted to the
 * UI thread through handler, and its OK button runs over_write_existing_generic_drug on a second
 * thread. Both write methods report their outcome with toasts posted through handler, because they
 * run off the UI thread.
 */
package selvonia.drug_index;

import torrotra.egptiandrugindex.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class add_new_generic_drug extends ActionBarActivity {
	Handler            handler ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_generic_drug);
		// Created on the UI thread, so it is bound to that thread's looper; every runnable the
		// worker threads post through it (dialogs, toasts) then runs on the UI thread. on_save
		// depends on this having run first.
		handler =new Handler();
	}//end on create
	public void on_cancel(View view){
		finish();
	}
	
	public void on_save(View view){
		final EditText drug_name_EditText =(EditText) findViewById(R.id.editText1);
		EditText brief_info_EditText  =(EditText) findViewById(R.id.editText2);
		EditText note_EditText =(EditText)findViewById(R.id.editText3);
		// The text is read on the UI thread before any worker starts, and held in final locals so
		// the anonymous runnables and listeners can capture it.
		final String DrugNameString =drug_name_EditText.getText().toString();
		final String BriefInfoString =brief_info_EditText.getText().toString();
		final String NoteString =note_EditText.getText().toString();
		
		// An empty name skips all database work and only shows a toast.
		if(DrugNameString.length()>0){
			final ProgressDialog progressDialog =  new ProgressDialog(this);
			progressDialog.setMessage("please wait");
			 progressDialog.setCancelable(false);
			 progressDialog.show();
			 Thread thread =new Thread(new Runnable() {
				
				@Override
				public void run() {
//check if there is a drug with the same name
				  SQLiteDatabase sientific_DataBase =SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
				  String[] coulmns= new String[]{"name"};
				  // The match ignores case, so typing "aspirin" finds an existing "Aspirin" row
				  // and leads to the replace question rather than an insert.
				  Cursor qurey =sientific_DataBase.query("drugs_by_active", coulmns, "name=? COLLATE NOCASE", new String[]{DrugNameString}, null, null, null);
				  // The progress dialog stays up while the replace question is open. OK's worker,
				  // Cancel, or backing out of the question dismisses it.
				  if(qurey.moveToFirst()){
					  // The cursor and connection are closed before the question is asked, because
					  // the dialog may stay open indefinitely; the overwrite opens its own
					  // connection.
					  qurey.close();
					  sientific_DataBase.close();
					  final AlertDialog.Builder alertDialog =new AlertDialog.Builder(add_new_generic_drug.this);
					  alertDialog.setMessage("There is already a drug with the same name in the application database. Do you want to replace it?");
					  alertDialog.setTitle(R.string.app_name);
					  alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					  alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Thread thread2 =new Thread(new Runnable() {
								
								@Override
								public void run() {
									over_write_existing_generic_drug(DrugNameString,BriefInfoString,
											NoteString);
									progressDialog.dismiss();
									
								}
							});
							thread2.start();
							
						}
					});
					  alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.dismiss();
							
						}
					});
					  alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							progressDialog.dismiss();
							
						}
					});
					// This code runs on the worker thread, so showing the dialog is handed to the
					// UI thread through handler.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							alertDialog.show();
						}
					});
				  
				  }
				  
				  else{
					  qurey.close();
					  sientific_DataBase.close();
					  // The insert runs on this same worker thread, and the progress dialog is
					  // dismissed only after it returns.
					  add_generic_drug(DrugNameString, BriefInfoString, NoteString);
					  progressDialog.dismiss();
				  }
				 
				 
			}//end run
		});
			 thread.start();
			
		}
		else{
			Toast.makeText(this, "please enter a drug name", Toast.LENGTH_LONG).show();
		}
		
		
	}
	/**
	 * Opens its own read-write connection and inserts one row with the three values. insert
	 * returns -1 on failure, and that value decides which toast is posted. The connection is
	 * closed after either outcome.
	 */
	public void add_generic_drug(String drug_nameString,String breif_infoString,String notes_String){
		
		SQLiteDatabase drug_data =SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null,SQLiteDatabase.OPEN_READWRITE);
		ContentValues  values =new ContentValues();
		values.put("name",drug_nameString);
		values.put("brief_info", breif_infoString);
		values.put("comment",notes_String);
		if(drug_data.insert("drugs_by_active", null,values)==-1){
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(add_new_generic_drug.this,"Sorry, an error occurred while adding the new drug" , Toast.LENGTH_LONG).show();
					
				}
			});
		
			
		}
		else{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(add_new_generic_drug.this,
							"The new drug has been saved", Toast.LENGTH_LONG).show();
					
				}
			});
		}
		drug_data.close();
	}
	
	
	/**
	 * Rewrites every row whose name matches without regard to case, and also rewrites the name
	 * itself. For example, a stored "ASPIRIN" becomes "Aspirin" when the user typed "Aspirin".
	 */
	public void over_write_existing_generic_drug(String drug_nameString,String breif_infoString,String notes_String){
		//open the database 
		SQLiteDatabase drug_data =SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null,SQLiteDatabase.OPEN_READWRITE);
		ContentValues  values =new ContentValues();
		values.put("name",drug_nameString);
		values.put("brief_info", breif_infoString);
		values.put("comment",notes_String);
		// An exception from update closes the connection, posts the error toast and returns early.
		// This keeps the success toast from also being shown.
		try{
			drug_data.update("drugs_by_active",values,"name=? COLLATE NOCASE",new String[]{drug_nameString});
			
		}
		catch(Exception expetion_error){
			drug_data.close();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(add_new_generic_drug.this,"Sorry, an error occurred while saving the modifications" ,Toast.LENGTH_LONG).show();
					
				}
			});
			return;
		}
		drug_data.close();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(add_new_generic_drug.this,"the modifications have been saved" ,Toast.LENGTH_LONG).show();
				
			}
		});
	}


}
