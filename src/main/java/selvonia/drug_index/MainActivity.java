/*
 * Main screen that prepares two bundled SQLite databases and opens the search and browse screens.
 * When external storage is mounted they live in a "data bases" folder under the app's external
 * files dir, otherwise in "databases" under its internal files dir; their paths go into static
 * fields read by the browse activities. Empty marker files record two one-time passes, a quote
 * rewrite of trade names and a trim of scientific names; each runs on its own worker behind a
 * non-cancelable progress dialog when its database exists without its marker. Missing databases
 * are copied from assets only after the user accepts the agreement, and cancelling exits the
 * process.
 */
package selvonia.drug_index;

import torrotra.egptiandrugindex.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends ActionBarActivity {

	/**
	 * Static so the browse activities can read them without an intent; null until onCreate assigns
	 * them, and they point at whichever storage branch was taken.
	 */
	public static String sientific_IndexPath, trade_IndexPath;

	/**
	 * Receives this activity's resume, pause and back events in the overrides below.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState,
				new SplashConfig().setLogo(R.drawable.ic_launcher_logo));
		setContentView(R.layout.activity_main);

		// Picks the storage location; both branches use the same file and marker names and differ
		// only in the folder.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			final File data_base_directoryfile = new File(
					getExternalFilesDir(null), "data bases");
			// The result of mkdir is not checked; if the folder is missing, createNewFile in the
			// copy worker throws IOException, which reaches show_error.
			if (!data_base_directoryfile.exists()) {
				data_base_directoryfile.mkdir();
			}

			final File sientific_indexFile = new File(data_base_directoryfile,
					"sientific_index");
			final File trade_indexFile = new File(data_base_directoryfile,
					"trade_index");
			sientific_IndexPath = sientific_indexFile.getAbsolutePath();
			trade_IndexPath = trade_indexFile.getAbsolutePath();
			// Markers carry no content; only their existence is tested. v_three marks the trade
			// quote rewrite as done, no_s the trimming of scientific names.
			final File versionFile = new File(data_base_directoryfile,
					"v_three");
			final File no_space_database_indicatorFile = new File(
					data_base_directoryfile, "no_s");

			// this takes care of users that have older versions
			if (trade_indexFile.exists() && !versionFile.exists()) {
				final ProgressDialog updatingProgressDialog = new ProgressDialog(
						this);
				updatingProgressDialog.setMessage("updating......");
				updatingProgressDialog.setCancelable(false);
				final Thread updatingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						update_trade_database();
						try {
							// The marker is written after the pass returns whether or not it
							// changed anything, so later starts skip the pass.
							versionFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Guards against dismissing a dialog that is no longer showing.
						if (updatingProgressDialog.isShowing()) {
							updatingProgressDialog.dismiss();
						}
					}
				});
				// Showing before starting the worker means the worker's isShowing check sees the
				// dialog; if the order were reversed, a fast pass could finish first and leave the
				// dialog up with nothing to dismiss it.
				updatingProgressDialog.show();
				updatingThread.start();
			}

			// this removes spaces at the end and start of the drug name
			if (sientific_indexFile.exists()
					&& !no_space_database_indicatorFile.exists()) {
				// This pass can run alongside the quote rewrite; each has its own thread and
				// dialog and works on a different database.
				final ProgressDialog updatingProgressDialog = new ProgressDialog(
						this);
				updatingProgressDialog.setMessage("updating......");
				updatingProgressDialog.setCancelable(false);
				final Thread remove_spaces_from_sien_databseThread = new Thread(
						new Runnable() {

							@Override
							public void run() {
								// As in the quote rewrite, the pass catches its own exceptions, so
								// the marker is written even after a failed pass.
								remove_spaces_from_scientific_database();
								try {
									no_space_database_indicatorFile
											.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (updatingProgressDialog.isShowing()) {
									updatingProgressDialog.dismiss();
								}
							}
						});
				updatingProgressDialog.show();
				remove_spaces_from_sien_databseThread.start();
			}

			// Either file missing brings up the agreement; the worker copies only the missing
			// ones, so an existing database and its edits are kept.
			if (!sientific_indexFile.exists() || !trade_indexFile.exists()) {

				final ProgressDialog sdProgressDialog = new ProgressDialog(this);
				sdProgressDialog.setMessage("Creating databases on sd card");
				sdProgressDialog.setCancelable(false);

				AlertDialog.Builder sdalertDialog = new AlertDialog.Builder(
						this);
				sdalertDialog.setTitle("End User Agreement");
				sdalertDialog
						.setMessage("To use this application you must accept the following :"
								+ "\n- The developer of this application is not responsible for any mistakes of any type or any problems of any type that may occur due to using of this application."
								+ "\n - The developer of this application is not responsible for the validity of the medical informations of this application."
								+ "\n - The developer of this application is not responsible for the validity of any informations in this application."
								+ "\n - The developer of this application is not responsible for any wrong informations that may be found in this application."
								+ "\n - You (the end user) will use this application on your own responsibility.");
				sdalertDialog.setCancelable(false);
				sdalertDialog.setPositiveButton("accept",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Nothing is copied until acceptance; the dialog is not
								// cancelable, so only accept or cancel moves on.
								sdProgressDialog.show();
								Thread sdThread = new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											if (!sientific_indexFile.exists()) {
												sientific_indexFile
														.createNewFile();
												// If the copy fails, copy deletes the file, so it is
												// missing again and the agreement returns on the
												// next start.
												copy(getBaseContext()
														.getAssets().open(
																"sientific_index"),
														sientific_indexFile);
												// Marking a fresh copy as done means the trimming
												// pass is never run on it.
												if (!no_space_database_indicatorFile
														.exists()) {
													no_space_database_indicatorFile
															.createNewFile();
												}
											}
											// This shares the try with the scientific copy, so an
											// IOException there skips the trade copy; the toast
											// shows and the dialog is still dismissed.
											if (!trade_indexFile.exists()) {
												trade_indexFile.createNewFile();
												copy(getBaseContext()
														.getAssets().open(
																"trade_index"),
														trade_indexFile);
												if (!versionFile.exists()) {
													versionFile.createNewFile();
												}
											}

										} catch (IOException e) {
											// The error goes through show_error because this runs
											// on the worker and a toast needs the UI thread.
											show_error(e);
										}

										if (sdProgressDialog.isShowing()) {
											sdProgressDialog.dismiss();
										}
									}
								});
								sdThread.start();
							}
						});
				sdalertDialog.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Ends the whole process, not just this activity.
								System.exit(0);
							}
						});
				sdalertDialog.show();
			}

		} else {
			// Used when external storage is not mounted; the same files and markers are kept under
			// the app's internal files dir.
			String sien_path = getFilesDir().getAbsolutePath() + "/databases";
			File data_base_directory = new File(sien_path);
			if (!data_base_directory.exists()) {
				data_base_directory.mkdir();
			}
			final File sientific_File = new File(data_base_directory,
					"sientific_index");
			final File tradeFile = new File(data_base_directory, "trade_index");
			sientific_IndexPath = sientific_File.getAbsolutePath();
			trade_IndexPath = tradeFile.getAbsolutePath();
			final File no_space_database_indicatorFile = new File(
					data_base_directory, "no_s");
			final File versionFile = new File(data_base_directory, "v_three");

			// this takes care of users that have older versions
			if (tradeFile.exists() && !versionFile.exists()) {
				final ProgressDialog updatingProgressDialog = new ProgressDialog(
						this);
				updatingProgressDialog.setMessage("updating......");
				updatingProgressDialog.setCancelable(false);
				final Thread updatingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						update_trade_database();
						try {
							versionFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (updatingProgressDialog.isShowing()) {
							updatingProgressDialog.dismiss();
						}
					}
				});
				updatingProgressDialog.show();
				updatingThread.start();
			}

			// this removes spaces at the end and start of the drug name
			if (sientific_File.exists()
					&& !no_space_database_indicatorFile.exists()) {
				final ProgressDialog updatingProgressDialog = new ProgressDialog(
						this);
				updatingProgressDialog.setMessage("updating......");
				updatingProgressDialog.setCancelable(false);
				final Thread remove_spaces_from_sien_databseThread = new Thread(
						new Runnable() {

							@Override
							public void run() {
								remove_spaces_from_scientific_database();
								try {
									no_space_database_indicatorFile
											.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (updatingProgressDialog.isShowing()) {
									updatingProgressDialog.dismiss();
								}
							}
						});
				updatingProgressDialog.show();
				remove_spaces_from_sien_databseThread.start();
			}
			// Same agreement and copy flow as the external branch, with slightly different dialog
			// text.
			if (!sientific_File.exists() || !tradeFile.exists()) {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("creating application data base");
				progressDialog.setCancelable(false);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("End User Agreement");
				alertDialog
						.setMessage("To use this application you must accept the following :"
								+ "\n- The developer of this application is not responsible for any mistakes of any type that may occur due to using of this application."
								+ "\n - The developer of this application is not responsible for the validity of the medical informations of this application."
								+ "\n - The developer of this application is not responsible for the validity of any informations in this application."
								+ "\n - The developer of this application is not responsible for any wrong informations that may be found in this application."
								+ "\n - You (the end user) will use this application on your own responsibility. ");
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("accept",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is shown before the worker starts, so the
								// worker's dismiss check sees it.
								progressDialog.show();

								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											// Each file is checked on its own, so only what is
											// missing is copied.
											if (!sientific_File.exists()) {
												sientific_File.createNewFile();
												copy(getBaseContext()
														.getAssets().open(
																"sientific_index"),
														sientific_File);
												if (!no_space_database_indicatorFile
														.exists()) {
													no_space_database_indicatorFile
															.createNewFile();
												}
											}
											if (!tradeFile.exists()) {
												tradeFile.createNewFile();
												copy(getBaseContext()
														.getAssets().open(
																"trade_index"),
														tradeFile);
												// A freshly copied trade database gets its marker,
												// so the quote rewrite is skipped for it.
												if (!versionFile.exists()) {
													versionFile.createNewFile();
												}
											}
										} catch (IOException e) {
											show_error(e);
										}
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								});
								thread.start();
							}
						});
				alertDialog.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
						});
				alertDialog.show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Opens scientific_name with no extra, unlike the browse list, which passes the tapped name as
	 * "active".
	 */
	public void onscientific_click(View view) {
		Intent intent = new Intent(this, scientific_name.class);
		startActivity(intent);
	}

	/**
	 * Opens trade_name with no extra, unlike the browse list, which passes the tapped name as
	 * "trade".
	 */
	public void ontrade_click(View view) { 
		Intent intent = new Intent(this, trade_name.class);
		startActivity(intent);
	}

	/**
	 * Copies the stream into the file byte by byte; the buffered wrappers keep each byte from
	 * becoming its own read or write call. The destination is truncated first, so existing content
	 * is replaced. On an error the partial file is deleted, so that the next start copies it again,
	 * and the error is rethrown for the caller to report. Both streams are closed either way.
	 */
	public void copy(InputStream source_InputStream, File destintion_File) throws IOException {
		BufferedInputStream br = new BufferedInputStream(
				source_InputStream);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(
					destintion_File);
			BufferedOutputStream bw = new BufferedOutputStream(fileOutputStream);
			int x;
			// read() returns one byte as 0 to 255, or -1 at end of stream, which ends the loop.
			while ((x = br.read()) != -1) {
				bw.write(x);
			}
			br.close();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			destintion_File.delete();
			throw e;
		} finally {
			// Closing the buffered wrapper also closes the asset stream passed in.
			br.close();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
	}

	/** Shows a first start's copy error; the workers call it, and a toast needs the UI thread. */
	private void show_error(final IOException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates the main layout for the new configuration; Android calls this instead of
		// restarting the activity only for the changes the activity declares it handles.
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item shows the help dialog; every item still reaches the superclass.
		if (item.getItemId() == R.id.action_settings) {

			AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(
					this);
			alertdialogBuilder.setTitle("Help");
			alertdialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
			alertdialogBuilder
					.setMessage("- This application is designed to allow you to modify its contents."
							+ "\n- The trade products database contains the licensed pharmaceutical products in Egyptian market only.");
			alertdialogBuilder.setPositiveButton("Ok", null);
			alertdialogBuilder.show();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	public void onBackPressed() {
		// The ad SDK sees the back press before the activity handles it.
		startAppAd.onBackPressed();
		super.onBackPressed();

	}

	/**
	 * Replaces each double quote in trade names with an apostrophe, e.g. Drug "X" becomes Drug
	 * 'X'. Each update matches rows by their old name, so all rows that share a name change at
	 * once. A failed row update is ignored and the loop goes on; any other exception ends the pass
	 * without a message, and the database is closed in finally.
	 */
	public void update_trade_database() {

		// Null until onCreate assigns the path, in which case nothing is done.
		if (trade_IndexPath != null) {
			File trade_inex_DataBaseFile = new File(trade_IndexPath);
			if (trade_inex_DataBaseFile.exists()) {
				SQLiteDatabase trade_index_SQLiteDatabase = null;
				try {
					trade_index_SQLiteDatabase = SQLiteDatabase.openDatabase(
							trade_IndexPath, null, SQLiteDatabase.OPEN_READWRITE);
					Cursor cursor = trade_index_SQLiteDatabase.query(
							"trade_index", null, null, null, null, null, null);
					int trade_name_colunm_index = cursor
							.getColumnIndex("trade_name");
					while (cursor.moveToNext()) {
						String drug_name = cursor
								.getString(trade_name_colunm_index);
						// Only names containing a double quote are written; others are left
						// unchanged.
						if (drug_name.contains("\"")) {
							try {
								String new_drug_name = drug_name
										.replaceAll("\"", "'");
								ContentValues values = new ContentValues();
								values.put("trade_name", new_drug_name);
								String where = "trade_name =?";
								trade_index_SQLiteDatabase.update(
										"trade_index", values, where,
										new String[] { drug_name });
							} catch (Exception e) {

							}
						}
					}
					cursor.close();

				} catch (Exception e) {
				}

				finally {
					if (trade_index_SQLiteDatabase != null) {
						trade_index_SQLiteDatabase.close();
					}
				}
			}
		}
	}

	/**
	 * Trims names that start or end with a space, e.g. " Aspirin  " becomes "Aspirin". trim() also
	 * drops other leading and trailing characters up to U+0020, such as tabs, but only rows with a
	 * space at either end are touched, and rows without a name are skipped. Rows are matched by old
	 * name, as in update_trade_database, whose handling of a failed pass this shares.
	 */
	public void remove_spaces_from_scientific_database() {
		// Null until onCreate assigns the path, in which case nothing is done.
		if (sientific_IndexPath != null) {
			SQLiteDatabase sientific_IndexSQLiteDatabase = null;
			Cursor cursor = null;
			try {
				sientific_IndexSQLiteDatabase = SQLiteDatabase
						.openDatabase(sientific_IndexPath, null,
								SQLiteDatabase.OPEN_READWRITE);
				String[] columns = new String[] { "name" };
				cursor = sientific_IndexSQLiteDatabase.query(
						"drugs_by_active", columns, null, null, null, null, null);
				int nameColumnId = cursor.getColumnIndex("name");
				String nameString;
				while (cursor.moveToNext()) {
					nameString = cursor.getString(nameColumnId);
					// The null check skips rows without a name; only a space at one end selects a
					// row, so a name with only a tab at its end stays as it is.
					if (nameString != null
							&& (nameString.endsWith(" ") || nameString.startsWith(" "))) {
						try {
							String no_space_nameString = nameString.trim();
							ContentValues values = new ContentValues();
							values.put("name", no_space_nameString);
							String where = "name =?";
							sientific_IndexSQLiteDatabase.update("drugs_by_active",
									values, where, new String[] { nameString });
						} catch (Exception e) {
							// A failed row is logged and the loop moves on to the next name.
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally, so an exception anywhere still releases the cursor and then
				// the database.
				if (cursor != null) {
					cursor.close();
				}
				if (sientific_IndexSQLiteDatabase != null) {
					sientific_IndexSQLiteDatabase.close();
				}
			}
		}
	}
	/**
	 * Takes a View so it can serve as a click handler; opens the scientific-name browse list.
	 */
	public void on_browse_generic(View view) {
		Intent intent = new Intent(this, Browse_generic_activity.class);
		startActivity(intent);
	}
	/**
	 * Takes a View so it can serve as a click handler; opens the trade-name browse list.
	 */
	public void on_browse_trade(View view) {
		Intent intent = new Intent(this, Browse_trade_activity.class);
		startActivity(intent);
	}
}
