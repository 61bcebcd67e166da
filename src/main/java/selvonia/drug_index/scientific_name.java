package selvonia.drug_index;

import torrotra.egptiandrugindex.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up a scientific drug name in drugs_by_active and shows its brief info and notes. From here
 * the user can edit those, add a drug, or list its trade products.
 */
public class scientific_name extends ActionBarActivity{
	AutoCompleteTextView  autoCompleteTextView ;
TextView textView1,textView3 ;
Button avalable_tradesButton;
List<String >          drug_namesList ;
SQLiteDatabase  scientific_Database;
TextView info_textView,commenText;
/**
 * mange_trade_list's search term, which it sets from its "drug_name" extra.
 */
static String  drug_name ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scientific_name);
		avalable_tradesButton =(Button) findViewById(R.id.button4);
		 textView1=(TextView) findViewById(R.id.textView1);
		 textView3=(TextView) findViewById(R.id.dosageform_textView3);
		info_textView=(TextView) findViewById(R.id.show_infotextView2);
		commenText=(TextView) findViewById(R.id.comment_textView2);
		autoCompleteTextView =(AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		//fill the autocomplete list with the scientific names from the database
		   drug_namesList =new ArrayList<String>();
		  scientific_Database=SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null, SQLiteDatabase.OPEN_READONLY);
		  String [] columns =new String[]{"name"};
		  Cursor cursor = scientific_Database.query("drugs_by_active", columns, null, null, null, null, null);
		  int name_index = cursor.getColumnIndex("name");
		  while (cursor.moveToNext()){
			  drug_namesList.add(cursor.getString(name_index));//fill the list 
		  }//end while
		  cursor.close();
		 ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,R.layout.drop_list, drug_namesList);
		autoCompleteTextView.setAdapter(adapter);
		// Suggestions appear after two typed characters.
		autoCompleteTextView.setThreshold(2);
		scientific_Database.close();
		// When started with an "active" extra, the name is filled in and searched at once. Passing
		// null works because onsearch_click never reads its view.
		if(getIntent().getStringExtra("active")!=null){//not null
			autoCompleteTextView.setText(getIntent().getStringExtra("active"));
			onsearch_click(null);
		}
		
		
		
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		   MenuInflater inflater = getMenuInflater();		  
	        inflater.inflate(R.menu.sientific_update_menu, menu);
	        return true;

	}
	
	public void onsearch_click(View view){
//...get the drug name 
		String drug_name_String =autoCompleteTextView.getText().toString();
		if(drug_name_String.length()>=1){
			//have a dummy variable to know weather this drug name is for in the list or not
			int indecat=0;
			//start the procces connect to the database and serach
			scientific_Database=SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null, SQLiteDatabase.OPEN_READONLY);
			String qu ="select * from drugs_by_active where name = ? COLLATE NOCASE" ;
			Cursor cursor =scientific_Database.rawQuery(qu, new String[]{drug_name_String});
			int brief_info_index =cursor.getColumnIndex("brief_info");
			int comment_index =cursor.getColumnIndex("comment");
		// Matching ignores case, so several rows could match. The last one read is what stays
		// shown.
		while (cursor.moveToNext()){//while cursor exists
			info_textView.setText(cursor.getString(brief_info_index));
			info_textView.setVisibility(View.VISIBLE);
			
			commenText.setText(cursor.getString(comment_index));
			commenText.setVisibility(View.VISIBLE);
			indecat++;
		}//while cursor
		// indecat counts the matched rows; zero means the name is not in the table.
		if(indecat==0){
			//there is no informations in the database 
			info_textView.setText("no available informations ");
			commenText.setText("not available");
		}
		  textView1.setVisibility(View.VISIBLE);
		  textView3.setVisibility(View.VISIBLE);
		  // A matched row with an empty field still leaves the view empty, so a placeholder is put
		  // in.
		  if(commenText.getText().toString().length()<1){
			  commenText.setText("not available");
		  }
		  if (info_textView.getText().toString().length()<1){
			  info_textView.setText("not available");
		  }
		  avalable_tradesButton.setVisibility(View.VISIBLE);
		  
		  scientific_Database.close();
		  cursor.close();
			
			
		}//end if for at least have 1 name in text box
		
		      
		
	}//end on search 
	
	
	public void onshow_trades(View v){//show the trade names for entered scientific name
          String  drug_nameString =autoCompleteTextView.getText().toString();
          if(drug_nameString.length()>0){
        	   
        	  
  			// Started by action string, so this action must resolve to mange_trade_list.
  			Intent intent =new Intent("com.example.egyptiandrugindex.mange_trade_list");
    		//include the scientific name
    		intent.putExtra("drug_name",autoCompleteTextView.getText().toString());
    		startActivity(intent);
    		
         
        	  
          }//end if 
          else{
        	  Toast.makeText(this, "please enter a drug name", Toast.LENGTH_LONG).show ();
          }
		
	}//end on +++++++++show trades+++++ click
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		String drugNameString =autoCompleteTextView.getText().toString();

		//check if external storage media is available or not 
		String availble =Environment.getExternalStorageState();

		// Every menu action, adding included, is refused with a toast unless external storage is
		// mounted.
		if(availble.equals(Environment.MEDIA_MOUNTED)){


			if(item.getItemId()== R.id.add_new_drug){
				Intent intent = new Intent(this ,add_new_generic_drug.class);
				startActivity(intent);
			}
			else{//else if if not add new drug 

				if(drugNameString.length()>0){
					// Redisplays the stored values for the typed name, so the edit dialogs below
					// start from the saved text.
					refresh();

					//check the drug name exists before starting the update command 
					SQLiteDatabase sientific_DataBase =SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null, SQLiteDatabase.OPEN_READONLY);
					String[] coulmns= new String[]{"name"};
					// Edits are allowed only for a name already in the table, compared without
					// case.
					Cursor qurey =sientific_DataBase.query("drugs_by_active", coulmns, "name=? COLLATE NOCASE", new String[]{drugNameString}, null, null, null);

					if(qurey.moveToFirst()==true){

						sientific_DataBase.close();
						qurey.close();



						if(item.getItemId()==R.id.update_item ){

							AlertDialog.Builder dialog =new AlertDialog.Builder(this);
							dialog.setTitle("Update "+autoCompleteTextView.getText().toString()+" brief informations");

							View view =getLayoutInflater().inflate(R.layout.update_sientific_info, null);
							// The root view of this layout must itself be an EditText, or this
							// cast fails.
							final EditText aEditText = (EditText) view;

							dialog.setView(view);
							dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									String updated_brifInfoString=aEditText.getText().toString();


									// The new text must be longer than the drug name. For
									// "Aspirin" (7 characters) that means at least 8.
									if(updated_brifInfoString.length()>autoCompleteTextView.getText().toString().length()){

										scientific_Database=  SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
										String quString="update drugs_by_active set brief_info = ? where name = ? COLLATE NOCASE";

										Cursor   cursor =scientific_Database.rawQuery(quString, new String[]{updated_brifInfoString,
												autoCompleteTextView.getText().toString()});
										// rawQuery runs the UPDATE only when the cursor is
										// stepped, so this call is what writes the change.
										cursor.moveToFirst();
										cursor.close();
										scientific_Database.close();
										refresh();
									}//end if
									else{

										// Inside the listener "this" is the listener, not a
										// Context, so the toast takes getBaseContext.
										Toast.makeText(getBaseContext(), 
												"sorry,saving can not be done as you have entered a very short brief informations", 
												Toast.LENGTH_LONG).show();

									}//end else 

								}

							});//end inner method
							dialog.setNegativeButton("Cancel", null);

							aEditText.setText(info_textView.getText());
							dialog.show();

						}//end if for update brief info	


						else// else is to show up comment dialog editor 
						{

							if(item.getItemId()==R.id.comment_item1){
								View view =getLayoutInflater().inflate(R.layout.update_sientific_info, null);
								final EditText view2 = (EditText) view;


								final AlertDialog.Builder comment_AlertDialog =new 	AlertDialog.Builder(this);
								comment_AlertDialog.setView(view);

								comment_AlertDialog.setTitle("Update "+autoCompleteTextView.getText()+" notes");
								comment_AlertDialog.setNegativeButton("Cancel", null);
								view2.setText(commenText.getText());
								comment_AlertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										scientific_Database=SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
										String qureyString ="update drugs_by_active set comment = ? where " +
												"name = ? COLLATE NOCASE";
										Cursor cursor0 =scientific_Database.rawQuery(qureyString, new String[]{view2.getText().toString(),
												autoCompleteTextView.getText().toString()});
										// As with brief info, stepping the cursor is what performs
										// the update.
										cursor0.moveToFirst();
										cursor0.close();
										scientific_Database.close();
										refresh();

									}
								});
								comment_AlertDialog.show();


							}

						}//end else for thr comment dialog 

					}//end outer if 

					else{
						sientific_DataBase.close();
						qurey.close();

						Toast.makeText(this,
								"sorry, the drug name you have entered is not found in application database. update failed." +
										" You can select add new drug", Toast.LENGTH_LONG).show();
					}//end else for updat 


				}//end if text is not empty  
				else{            
					if(drugNameString.length()<1){

						Toast.makeText(this,"please enter a drug name",Toast.LENGTH_LONG).show();			}//end if text is enpty
				}
			}//end else for not add new drugname 
		}

		else{
			Toast.makeText(this,"this feature is only available when the sd card is available. " +
					"please insert the sd card then restart the program and try again"	, Toast.LENGTH_LONG).show();
		}
		// Passed to the base class whether or not an action was handled here.
		return super.onOptionsItemSelected(item);

	}//####end onoptin item 
	
	/**
	 * Same lookup as onsearch_click, used after saves to show the stored values. A name not found
	 * gets a longer placeholder.
	 */
	public void refresh(){
	
		String drug_name_String =autoCompleteTextView.getText().toString();
		if(drug_name_String.length()>=1){
			//have a dummy variable to know weather this drug name is for in the list or not
			int indicator=0;
			//start the procces connect to the database and serach
			scientific_Database=SQLiteDatabase.openDatabase(MainActivity.sientific_IndexPath, null, SQLiteDatabase.OPEN_READONLY);
			String qu ="select * from drugs_by_active where name = ? COLLATE NOCASE" ;
			Cursor cursor =scientific_Database.rawQuery(qu, new String[]{drug_name_String});
			int brief_info_index =cursor.getColumnIndex("brief_info");
			int comment_index =cursor.getColumnIndex("comment");
		
		while (cursor.moveToNext()){//while cursor exists
			info_textView.setText(cursor.getString(brief_info_index));
			commenText.setText(cursor.getString(comment_index));
			indicator++;
		}//while cursor
		 if(indicator== 0){
			 info_textView.setText("not available. This drug is not found in the application database");
			 commenText.setText("not available. This drug is not found in the application database");
		 }
		  textView1.setVisibility(View.VISIBLE);
		  textView3.setVisibility(View.VISIBLE);
		  commenText.setVisibility(View.VISIBLE);
		  avalable_tradesButton.setVisibility(View.VISIBLE);
		  
		  scientific_Database.close();
		  cursor.close();
		  // Checked after the loop, so an empty stored field still shows a placeholder.
		  if (info_textView.getText().toString().length()<1){
			  info_textView.setText("not available");
		  }
		  if(commenText.getText().toString().length()<1){
			  commenText.setText("not available");
		  }
		
		  
		 
		}//end if for at least have 1 name in text box
	
		
	}//end refresh
	

	
	

	
	

}
