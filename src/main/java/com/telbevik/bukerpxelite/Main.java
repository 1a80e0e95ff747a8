/*
 * Shows the current PXE settings and the device's WLAN address, lets the user change the storage
 * root and boot file name in a popup, and starts or stops PxeService from a toggle. Settings live
 * in the application's shared preferences. updateTxtFields copies them into fields and text views,
 * then starts an unZipIt task. That task extracts the bundled payload zip onto the storage root,
 * off the UI thread, when the TFTP folder check fails. onCreate must set _zip and the widget
 * references before its first updateTxtFields call, because that call writes to the views and the
 * task reads _zip.
 */
package com.telbevik.bukerpxelite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmenix.filetools.FolderChecker;
import com.talmenix.filetools.StorageDevices;
import com.talmenix.filetools.UnzipPayload;
import com.talmenix.networktools.AndroidInterface;

import java.util.ArrayList;

public class Main extends Activity {
	private ToggleButton toggleButton;
	private TextView ipAddressTv;
	private TextView sdcardTv;
	private TextView httpPath;
	private TextView ftppath;
	private TextView tftppath;
	private Context context, mainContext;
	private Dialog _dialog;
	/**
	 * Cached preference values, refreshed by updateTxtFields: _tftppath decides whether the
	 * payload is extracted, and _sdcard is where it is extracted to.
	 */
	private String _sdcard, _tftppath, _pxefile, _ftppath, _http;
	private String DATA_FILE_PATH;
	private String output = "";
	private Intent dnsmasq_intent, pxe_intent;
	/**
	 * Must match the location TalmenixApplication copies the payload to, which is DATA_FILE_PATH
	 * plus /bukerpxe.zip.
	 */
	private String _zip;
	public static Main currentInstance = null;

	private static void setCurrent(Main current) {
		currentInstance = current;
	}

	private TextView pxetv;
	private IntentFilter intentFilter;
	private Button button;
	private TalmenixApplication application = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mainContext = this;
		application = (TalmenixApplication) getApplication();
		// getFilesDir().getParent() is the app's data directory, the same base TalmenixApplication
		// gives TalmenixCoreTask, so _zip names the file it copied.
		DATA_FILE_PATH = getFilesDir().getParent();
		_zip = DATA_FILE_PATH + "/bukerpxe.zip";
		context = this;
		pxe_intent = new Intent(this, PxeService.class);
		// Widgets must exist before listeners are attached and before updateTxtFields sets their
		// text.
		buildAllWidgets();
		configureListeners();
		updateTxtFields();
	}

	/**
	 * False makes unZipIt extract the payload.
	 */
	private Boolean chkPayload(String _tf) {
		return FolderChecker.dirChecker(_tf);
	}

	/**
	 * Each call starts a fresh unZipIt task with its own progress dialog, since an AsyncTask
	 * instance can run only once.
	 */
	private void checkCreateFldrs() {
		new unZipIt().execute();
	}

	private void buildAllWidgets() {
		toggleButton = findViewById(R.id.tglBtn);
		ipAddressTv = findViewById(R.id.ipAddressTxt);
		sdcardTv = findViewById(R.id.sdCardTxt);
		pxetv = findViewById(R.id.pxeTxt);
		ftppath = findViewById(R.id.ftpTxt);
		httpPath = findViewById(R.id.htTxt);
		// One dialog is reused; configDialog sets its content view on each opening, so its views
		// and listeners are rebuilt each time.
		_dialog = new Dialog(context);
	}

	/**
	 * Fills the spinner with the names from StorageDevices.getCards and the text field with the
	 * current boot file name, then shows the dialog; SAVE stores both values and Cancel only
	 * closes it.
	 */
	private void configDialog() {
		_dialog.setContentView(R.layout.popup);
		_dialog.setTitle("Configure Paths");
		final EditText _pxeloc = _dialog.findViewById(R.id.pxefileEditTextd);
		ArrayList<String> cardPaths = StorageDevices.getCards();
		final Spinner spinner = _dialog.findViewById(R.id.sdCardPathSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cardPaths);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		Button _sdSaveButton = _dialog.findViewById(R.id.saveTFTP); // SAVE button
		Button _sdCancelBut = _dialog.findViewById(R.id.popupCancelBut); // Cancel Button
		_pxeloc.setText(_pxefile);
		_sdCancelBut.setOnClickListener(new View.OnClickListener() {
			/**
			 * This is the Cancel Button
			 */
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
			}
		});
		_sdSaveButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * This is the SAVE Button
			 */
			@Override
			public void onClick(View v) {
				// The trailing slash is needed because PxeService appends bukerpxelite/...
				// directly. Selecting sdcard gives /mnt/sdcard/; with no card listed the card stays.
				String _folderPath = spinner.getSelectedItem() == null ? _sdcard : "/mnt/" + spinner.getSelectedItem().toString() + "/";
				upDateSetting("sdcard", _folderPath);
				upDateSetting("pxe_file", _pxeloc.getText().toString());
			}

			// apply() updates the in-memory preferences at once and writes to disk later, so the
			// following updateTxtFields already sees the new value and checks the payload under
			// the new root. SAVE calls this twice, so the refresh and the dismiss each run twice.
			private void upDateSetting(String key, String value) {
				SharedPreferences.Editor preferencesEditor = application.settings.edit();
				preferencesEditor.putString(key, value);
				preferencesEditor.apply();
				updateTxtFields(); // update textviews with new settings
				_dialog.dismiss();
			}
		});

		_dialog.show();
	}

	private void configureListeners() {
		// One listener is shared by all four path views, so tapping any of them opens the same
		// dialog.
		View.OnClickListener dialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				configDialog();
			}
		};
		sdcardTv.setOnClickListener(dialogListener);
		pxetv.setOnClickListener(dialogListener);
		ftppath.setOnClickListener(dialogListener);
		httpPath.setOnClickListener(dialogListener);
		toggleButton.setOnClickListener(new View.OnClickListener() {

			/*
			 * This is the Main Activation Toggle on Main
			 */
			@Override
			public void onClick(View v) {
				if (toggleButton.isChecked()) {
					// startService returns null when the service cannot be found, and in that case
					// the start is tried once more. PxeService does its work in onCreate, so
					// starting an already running service launches nothing new.
					if (startService(pxe_intent) == null) startService(pxe_intent);
				} else {
					// Stopping runs PxeService.onDestroy, which releases the wake lock and kills
					// the daemons.
					stopService(pxe_intent);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.exitMenu:
			// The service is stopped before finishing, so leaving through the menu also kills the
			// daemons.
			stopService(pxe_intent);
			Main.this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so the settings and the WLAN address are re-read
		// and the payload folder is checked again.
		updateTxtFields();
		checkCreateFldrs();
		super.onResume();
	}

	private void updateTxtFields() {
		_sdcard = application.settings.getString("sdcard", "/mnt/sdcard/");
		// The tftp default is built from the current root, so changing sdcard moves the default
		// TFTP folder unless a tftp value is stored.
		_tftppath = application.settings.getString("tftp", _sdcard + "/bukerpxelite/tftpboot");
		_pxefile = application.settings.getString("pxe_file", "pxelinux.0");
		// ftproot and http are only displayed here; their defaults are notice text, not paths.
		_ftppath = application.settings.getString("ftproot", "FTP Not Available in LITE Version");
		_http = application.settings.getString("http", "HTTP Not Available in LITE Version");
		ipAddressTv.setText("IP:" + AndroidInterface.getWlanInterfaceIp());
		sdcardTv.setText(_sdcard);
		pxetv.setText(_pxefile);
		ftppath.setText(_ftppath);
		httpPath.setText(_http);
		checkCreateFldrs();
	}

	/**
	 * Shows a progress dialog on the UI thread, runs the check and extraction on a worker thread,
	 * then dismisses the dialog. Exceptions are logged and swallowed, so a failed extraction
	 * leaves the folder missing and the next check tries again.
	 */
	private class unZipIt extends AsyncTask<Object, Object, Object> {

		private ProgressDialog dialog = new ProgressDialog(mainContext);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Configuring BukerPXE");
			this.dialog.show();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				// Extraction runs only when the check fails, so an existing TFTP folder is left as
				// it is.
				if (!chkPayload(_tftppath)) {
					UnzipPayload unzipper = new UnzipPayload(_zip, _sdcard);
					unzipper.unzip();
					Log.d("In Unzip", "Yep Im in here");
				}
			} catch (Exception a) {
				{
					Log.d("Failed in UnZip", String.valueOf(a.getMessage()));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.d("Done Zipping", "Yep Im in here");

			try {
				// The check and the empty catch keep a dialog that is already closed, or whose
				// window is gone, from crashing this step.
				if (this.dialog.isShowing()) {
					this.dialog.dismiss();
				}
			} catch (Exception e) {
			}
		}

	}
}
