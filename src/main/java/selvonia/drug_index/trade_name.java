/*
 * Shows one drug product from the trade_index SQLite table at MainActivity.trade_IndexPath and
 * lets the user edit it. onCreate fills an autocomplete box with every trade name, and
 * ontradesearch_click looks up the typed name without regard to case. It shows one button per
 * active ingredient, each opening scientific_name, along with the price, company, comment and a
 * stored photo. The label text set by that search is shared state: saving a comment, updating the
 * price and handling photos all use it as the row key or file name, so they expect a search to
 * have run first. Each handler opens the database, does one query or change and closes it again.
 */
package selvonia.drug_index;

import torrotra.egptiandrugindex.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class trade_name extends ActionBarActivity{

	/**
	 * companyTextView is looked up in ontradesearch_click rather than onCreate, so it is only set
	 * once a search has run.
	 */
	TextView trade_name_lableTextView,form_TextView,companyTextView;
	EditText commentEditText;
	/**
	 * Reassigned by each handler that opens the database and closed by that same handler; no
	 * connection stays open between calls.
	 */
	SQLiteDatabase trade_Database;
	ImageView imageView;
	List <String> tradesList;
	AutoCompleteTextView autoCompleteTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_name); 
		imageView=(ImageView)findViewById(R.id.imageView1);
		trade_name_lableTextView=(TextView) findViewById(R.id.lable_textView1);
		form_TextView=(TextView)findViewById(R.id.dosageform_textView3);
		commentEditText=(EditText)findViewById(R.id.editText1);
		tradesList=new ArrayList<String>();
		// Opened read-only just to collect names; it is closed again after the adapter is built.
		trade_Database=SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null, SQLiteDatabase.OPEN_READONLY);
		String [] columStrings={"trade_name"};
		Cursor cursor=trade_Database.query("trade_index", columStrings, null, null, null, null, null);
		int i=cursor.getColumnIndex("trade_name");
		while(cursor.moveToNext()){
			tradesList.add(cursor.getString(i));
		}
		cursor.close();
		// The adapter holds every trade name in table order, so suggestions come from this one
		// snapshot and names added or deleted later do not appear until the activity is recreated.
		ArrayAdapter<String>adapter=new ArrayAdapter<String>(this, R.layout.drop_list, tradesList);
		autoCompleteTextView=(AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
		autoCompleteTextView.setAdapter(adapter);
		// Suggestions appear only after two characters are typed.
		autoCompleteTextView.setThreshold(2);
		trade_Database.close();
		// A caller can pass a trade name in the "trade" extra to show that product at once; the
		// search is called directly with a null view, which it never reads.
		if(getIntent().getStringExtra("trade")!=null){
			autoCompleteTextView.setText(getIntent().getStringExtra("trade"));
			ontradesearch_click(null);
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.trade_add, menu);
		return true;
	}
	/**
	 * Runs the lookup for the autocomplete text: it rebuilds the ingredient buttons and fills or
	 * clears the detail views depending on whether a row matches.
	 */
	public void ontradesearch_click(View view){
		LinearLayout linearLayout=(LinearLayout)findViewById(R.id.active_ingrediant_linerLayout);
		// Clears the buttons from any earlier search so they do not pile up.
		linearLayout.removeAllViews();
		companyTextView=(TextView)findViewById(R.id.company_textView4);
		Button update_price_Button=(Button)findViewById(R.id.update_price_button3);
		TextView add_imageTextView=(TextView)findViewById(R.id.add_image_textView1);
		
		trade_Database=SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null, SQLiteDatabase.OPEN_READONLY);
		String tradeString=autoCompleteTextView.getText().toString();
		// COLLATE NOCASE lets "panadol" find a row stored as "Panadol"; the label below then shows
		// the stored spelling.
		String qu="select * from trade_index where trade_name = ? COLLATE NOCASE";
		Cursor cursor=trade_Database.rawQuery(qu, new String[]{tradeString});
		int form_index=cursor.getColumnIndex("dosage_form");
		int company_index=cursor.getColumnIndex("company");
		int chimcals_index=cursor.getColumnIndex("generic_name");
		int comment_index=cursor.getColumnIndex("comment");
		
		// Only the first matching row is shown if several share the name.
		if(cursor.moveToNext()){
			String active_ingerdiantString=cursor.getString(chimcals_index);
			// split the generic name into its active ingredients at each '+'
			ArrayList<String>separated_active_ingrediant_ArrayList=new ArrayList<String>();
			// Example: "paracetamol+caffeine" gives ["paracetamol", "caffeine"]. Each '+' closes
			// the current piece even when it is empty, so "a++b" gives ["a", "", "b"], while a
			// trailing "+" adds nothing because of the length check below.
			char[] characters=active_ingerdiantString.toCharArray();
			StringBuilder one_active_ingerdiantString= new StringBuilder();
			for(int i=0;i<characters.length;i++){
				if(characters[i]=='+'){
					separated_active_ingrediant_ArrayList.add(one_active_ingerdiantString.toString());
					one_active_ingerdiantString=new StringBuilder();
				}
				else 
					one_active_ingerdiantString.append(characters[i]);
			}
			if(one_active_ingerdiantString.toString().length()>0){
				separated_active_ingrediant_ArrayList.add(one_active_ingerdiantString.toString());
			}
			// Buttons are made in code because the number of ingredients differs from row to row.
			Button []buttons=new Button[separated_active_ingrediant_ArrayList.size()];
			for(int i=0;i<buttons.length;i++){

				ViewGroup.LayoutParams buttonLayoutParams=
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				buttons[i]=new Button(this);
				buttons[i].setLayoutParams(buttonLayoutParams);
				buttons[i].setText(separated_active_ingrediant_ArrayList.get(i));
				buttons[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent=new Intent(trade_name.this, scientific_name.class);
						// The button's own text is sent as the "active" extra, so the next screen
						// receives exactly the ingredient shown.
						intent.putExtra("active", (((Button)v).getText()));
						startActivity(intent);

					}
				});
				linearLayout.addView(buttons[i]);
				// Adds a bold "+" only between buttons: with three buttons, i = 0 and 1 get one
				// and i = 2 does not.
				if((buttons.length-i)>1){
					TextView textView=new TextView(this);
					textView.setText("+");
					textView.setTypeface(Typeface.DEFAULT_BOLD);
					textView.setTextSize(25);
					textView.setGravity(Gravity.CENTER);
					linearLayout.addView(textView);
				}

			}
			
			
			
			
			// The label is filled from the row rather than the typed text; later save, price and
			// image handlers use it as the key.
			trade_name_lableTextView.setText(cursor.getString(cursor.getColumnIndex("trade_name")));
			
			try{
			// The price is read from the dosage_form column as a float, so a stored 12 is shown as
			// "12.0"; if reading throws, the view keeps its previous text.
			form_TextView.setText(Float.toString(cursor.getFloat(form_index)));
			}
			catch(Exception e){}
			form_TextView.setVisibility(View.VISIBLE);
			
			companyTextView.setText(cursor.getString(company_index));
			companyTextView.setVisibility(View.VISIBLE);
			
			commentEditText.setText(cursor.getString(comment_index));
			
			update_price_Button.setVisibility(View.VISIBLE);
			// The photo is only looked for while external storage is mounted; otherwise the image
			// views keep their earlier state.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File app_imagesDir=new File(getExternalFilesDir(null),"images");
				// The photo file has no extension and is named by the sanitised trade name, the
				// same name on_image_click and onActivityResult build.
				File imageFile=new File(app_imagesDir,remove_invalid_chars(trade_name_lableTextView.getText().toString()));
				
				if(imageFile.exists()){
					Bitmap bitmap=BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					imageView.setImageBitmap(bitmap);
				}
				else 
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.custum_image_button));
				
				imageView.setVisibility(View.VISIBLE);
				add_imageTextView.setText("click image to take a product picture");
			
			}
			
		}
		
		else {
			form_TextView.setText("");
			companyTextView.setText("");
			commentEditText.setText("");
			trade_name_lableTextView.setText("No Available Results");
			// With no match, the price button and image are hidden so their handlers cannot act on
			// the "No Available Results" label.
			update_price_Button.setVisibility(View.INVISIBLE);
			add_imageTextView.setText("");
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.xx));
			imageView.setVisibility(View.INVISIBLE);
		}
		
		trade_Database.close();
		cursor.close();

	}
	/**
	 * Saves the comment box into the row whose trade_name equals the label exactly; the label
	 * holds the spelling read from the database, so the exact match finds that row.
	 */
	public void onsave_click(View view){
		trade_Database=SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
		String string=trade_name_lableTextView.getText().toString();
		ContentValues values=new ContentValues();
		values.put("comment", commentEditText.getText().toString());
		int number_of_raw_affected=trade_Database.update("trade_index", values, "trade_name = ?" , new String[]{string});
		// update returns the number of changed rows; zero means no row had that name, for example
		// before any search has succeeded.
		if(number_of_raw_affected>0)
			Toast.makeText(this, "saved", Toast.LENGTH_LONG).show();
		
		else Toast.makeText(this, "saving failed", Toast.LENGTH_LONG).show();
		trade_Database.close();

	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Both menu cases fall through to the superclass call, whose result is returned.
		switch(id){

		case R.id.add_trade_name:
			Intent intent=new Intent(this, add_new_trade_name.class);
			startActivity(intent);
			break;
			
		case R.id.delete_trade_name:
			// Delete uses the typed text rather than the label, with NOCASE, so every row matching
			// it in any case is removed.
			final String trade_name_to_deleteString=autoCompleteTextView.getText().toString();
			if(trade_name_to_deleteString.length()>0){
				AlertDialog.Builder alertdialogBuilder=new AlertDialog.Builder(this);
				alertdialogBuilder.setMessage("Do you wante to delete "+trade_name_to_deleteString+" from the application database");
				alertdialogBuilder.setTitle(R.string.app_name);
				alertdialogBuilder.setIcon(android.R.drawable.ic_delete);
				alertdialogBuilder.setNegativeButton("Cancel", null);
				alertdialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A local connection is used here, since the dialog callback runs later,
						// after the menu handler has returned.
						SQLiteDatabase sqLiteDatabase=SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
						int result=sqLiteDatabase.delete("trade_index", "trade_name = ? COLLATE NOCASE", new String[]{trade_name_to_deleteString});
						sqLiteDatabase.close();
						if(result!=0)
							Toast.makeText(trade_name.this, "delete success", Toast.LENGTH_LONG).show();
						else Toast.makeText(trade_name.this, "Deletion failed, The trade name that you have entered may not be found in application database", Toast.LENGTH_LONG).show();
										
					}
				});
				alertdialogBuilder.show();
			}
			else Toast.makeText(this, "please enter a trade product name", Toast.LENGTH_LONG).show();

			break;

			
		}

		return super.onOptionsItemSelected(item);
	}



	public void on_update_price(View v){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		// The label text is the row key the Save callback updates.
		builder.setTitle("Update "+ trade_name_lableTextView.getText()+" price");
		builder.setMessage("Please enter the new price");
		final EditText new_priceEditText=new EditText(this);
		// The keyboard offers digits and a decimal point; text such as "." still reaches
		// parseFloat and throws.
		new_priceEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		builder.setView(new_priceEditText);
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				trade_Database=SQLiteDatabase.openDatabase(MainActivity.trade_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
				String string=trade_name_lableTextView.getText().toString();
				ContentValues values=new ContentValues();
				
				// Empty input is refused with a toast. Non-numeric text throws inside the try and
				// is refused with the same toast.
				if(new_priceEditText.getText().toString().length()>0){
					try{
						String new_priceString=new_priceEditText.getText().toString();
						// The price is stored in the dosage_form column, the same column the
						// search reads into form_TextView.
						values.put("dosage_form", Float.parseFloat(new_priceString));
						
					int number_of_raw_affected=trade_Database.update("trade_index", values, "trade_name = ?" , new String[]{string});
					if(number_of_raw_affected>0){
						Toast.makeText(trade_name.this, "saved", Toast.LENGTH_LONG).show();
						// The view shows the text as typed, so "12" appears as "12" now but as
						// "12.0" after the next search.
						form_TextView.setText(new_priceString);
					}
					else Toast.makeText(trade_name.this, "saving failed", Toast.LENGTH_LONG).show();
					}catch(Exception exception){
						Toast.makeText(trade_name.this, "saving failed", Toast.LENGTH_LONG).show();
					}
					
				}
				else Toast.makeText(trade_name.this, "saving failed", Toast.LENGTH_LONG).show();
				
				trade_Database.close();
				
			}
		});
		builder.show();
}
	
	public void on_image_click(View v){
		
		
		// The item order decides the index: 0 deletes and 1 takes a picture, matching the switch
		// below.
		String [] strings={"Delete current picture", "Take a picture"};
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(trade_name_lableTextView.getText());
		builder.setItems(strings, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String image_name_String=trade_name_lableTextView.getText().toString();
				image_name_String=remove_invalid_chars(image_name_String);
				
				switch(which){
				case 0:
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						File app_imagesDir=new File(getExternalFilesDir(null),"images");
						if(app_imagesDir.exists()){
							File imageFile=new File(app_imagesDir, image_name_String);
							// delete also returns false when the folder exists but holds no photo
							// for this name, which leads to the "failed" toast.
							if(imageFile.delete()){
								imageView.setImageDrawable(getResources().getDrawable(R.drawable.custum_image_button));
								Toast.makeText(trade_name.this, "image deleted", Toast.LENGTH_SHORT).show();
							}
							else {Toast.makeText(trade_name.this, "failed", Toast.LENGTH_SHORT).show();}
						}
						else Toast.makeText(trade_name.this, "there is no image to delete", Toast.LENGTH_LONG).show(); 
						
					}
					else Toast.makeText(trade_name.this, "sorry, sdcard is not mounted", Toast.LENGTH_LONG).show();
					
					break;
				case 1:
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						
						File app_imagesDir=new File(getExternalFilesDir(null),"images");
						if(!app_imagesDir.exists()){
							// The images folder is created before the camera runs so the camera
							// app has a place to write the file.
							app_imagesDir.mkdir();
						}
						File imageFile=new File(app_imagesDir,image_name_String);
						Uri imageUri=Uri.fromFile(imageFile);
						Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full picture straight to this file, so nothing
						// comes back in the result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						try{
							// Request code 1 is the value onActivityResult checks; the catch
							// covers a device with no camera app.
							startActivityForResult(intent, 1);
						}catch(Exception exception){
							Toast.makeText(trade_name.this, "Error while opening the camera", Toast.LENGTH_LONG).show();
						}
					}
					else Toast.makeText(trade_name.this, "Please mount the sdcard and try again", Toast.LENGTH_LONG).show();
					break;
				}
				
			}
		});
		builder.show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed capture for request 1 reloads the photo; on cancel the old image stays.
		if(requestCode==1 && resultCode==Activity.RESULT_OK){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File app_imagesDir=new File(getExternalFilesDir(null),"images");
				// The file is read from disk by the same sanitised label name used when the
				// capture started.
				File imageFile=new File(app_imagesDir,remove_invalid_chars(trade_name_lableTextView.getText().toString()));

				if(imageFile.exists()){
					Bitmap bitmap=BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					imageView.setImageBitmap(bitmap);
				}
			}

		}

	}
	
	// replaces characters that are not allowed in file names
	private String remove_invalid_chars(String string){
		// Each replacement only adds underscores and spaces, which no later step matches, so the
		// order of the steps does not change the result. Example: "A/B:C" becomes "A_B______C".
		String image_name_String=new String(string);
		if(image_name_String.contains("\"")){
			image_name_String=image_name_String.replace("\"", "_ _");
		}
		if(image_name_String.contains("/")){
			image_name_String=image_name_String.replace("/", "_");
		}
		if(image_name_String.contains("\\")){
			image_name_String=image_name_String.replace("\\", "__");
		}
		if(image_name_String.contains("|")){
			image_name_String=image_name_String.replace("|", "___");
		}
		if(image_name_String.contains("?")){
			image_name_String=image_name_String.replace("?", "____");
		}
		if(image_name_String.contains("*")){
			image_name_String=image_name_String.replace("*", "_____");
		}
		if(image_name_String.contains(":")){
			image_name_String=image_name_String.replace(":", "______");
		}
		if(image_name_String.contains(">")){
			image_name_String=image_name_String.replace(">", "_______");
		}
		if(image_name_String.contains("<")){
			image_name_String=image_name_String.replace("<", "________");
		}
		return image_name_String;
	}

}
