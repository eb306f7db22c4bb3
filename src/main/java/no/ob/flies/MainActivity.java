/*
 * Hosts the fly game: sizes the panel to the display, hands it the status view and an end handler,
 * and drives it from the activity lifecycle. onResume loads the saved life setting into Flie and
 * the panel, onStart loads the fly count and starts a round, onStop ends it and onPause saves both
 * settings. A menu dialog pauses the round to edit the settings, and the end handler turns
 * finished rounds into hall-of-fame or worms screens.
 */
package no.ob.flies;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.sdk.adsbase.StartAppSDK;

import no.ob.common.numberpicker.NumberPicker;
import no.ob.common.widget.HelpActivity;

public class MainActivity extends Activity {
	public static final boolean PRO = false;

	public static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID";
	public static final String APP_ID = "YOUR_APP_ID";

    /**
     * Kill results and score penalties; FLOWN and MISS both add -1 point, and REKILL marks a fly
     * already dead.
     */
    public static final int DEAD =  2;			// Flie dead
    public static final int ALIVE =  0;
    public static final int CHRUSHED =  1;  // Flie crushed
    public static final int FLOWN =  -1;
    public static final int REKILL =  -2;	// Flie already dead
    public static final int MISS =  -1;
	/**
	 * Set once the worms screen has been started, so repeated end messages open it only once per
	 * onStart.
	 */
	protected boolean mWorms = false;
	protected int mSpeed;
	private static final String LIFE = "life";
	private static final String FLIES = "flies";

	private FliesPanel mPanel;
	private static final int PERMISSIONS = 77;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The ad SDK is initialised and given a consent record stamped with the current time
		// before the layout is inflated.
		StartAppSDK.init(this,DEVELOPER_ID, APP_ID, true);
		StartAppSDK.setUserConsent (this,
				"pas",
				System.currentTimeMillis(),
				false);
        setContentView(R.layout.main);
        mPanel = (FliesPanel) findViewById(R.id.game);
        Display disp = getWindowManager().getDefaultDisplay();
        // The grid is sized here, before any play, so the later play call and the dialog's range
        // see real row and column counts.
        mPanel.setScreen(disp);
        TextView status = (TextView) findViewById(R.id.status);
        mPanel.setStatus(status);
    	mPanel.setHandler(mHandler);

		if (Build.VERSION.SDK_INT >= 23) {
			checkPermissions();
		}
    }
    
    @Override
    public void onStart() {
		super.onStart();
		mWorms  = false;
		SharedPreferences mem = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the panel's own default, half the grid, when no count has been saved yet.
        mPanel.mDefaultFlies = mem.getInt(FLIES, mPanel.mDefaultFlies);
        mPanel.play();
    } 
    
    @Override
    public void onStop() {
		super.onStop();
        mPanel.terminate();
	}

	@Override
	public void onPause() { 
		// Persists the fly count and the life setting under the same keys that onStart and
		// onResume read back.
		SharedPreferences mem = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mem.edit();
		editor.putInt(FLIES, mPanel.mDefaultFlies);
		editor.putInt(LIFE, mSpeed);
		editor.apply();
		super.onPause();
	}

	@Override
	public void onResume() { 
		super.onResume();
		SharedPreferences mem = PreferenceManager.getDefaultSharedPreferences(this);
		mPanel.mDefaultFlies = mem.getInt(FLIES, mPanel.mDefaultFlies);
		mSpeed = mem.getInt(LIFE, 50);
		// The same speed sets both the Flie life and the panel's landing delay.
		Flie.setLife(mSpeed);
		mPanel.setIntensity(mSpeed);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case R.id.about:
	            HelpActivity.showHelp(this, R.string.AboutPg);
	        return true;
	    case R.id.help:
	            HelpActivity.showHelp(this, R.string.HelpPg);
	        return true;
	    case R.id.manage:
	            manageDialog();
	        return true;
	    case R.id.quit:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
		}
	}

	public void manageDialog() {
		final Dialog dialog = new Dialog(this);
		// The round is stopped while the dialog is open; OK, Cancel and Back all restart it with
		// play.
		mPanel.terminate();
		
		dialog.setContentView(R.layout.manage_dlg);
		dialog.setTitle(R.string.Manage);
		NumberPicker n = (NumberPicker) dialog.findViewById(R.id.flies);
		int flies = mPanel.getMaxFlies();
		int fflies = flies / 10;
		// Allowed counts leave a tenth of the grid at each end, e.g. 24 cells give a range of 2 to
		// 22.
		n.setRange(fflies, flies - fflies);
		n.setCurrent(mPanel.getFlies());
		SeekBar b = (SeekBar) dialog.findViewById(R.id.life);
		b.setMax(100);
		b.setProgress(mSpeed);
	
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface d) {
		        mPanel.play();
		    }
		});
		final ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	NumberPicker n = (NumberPicker) dialog.findViewById(R.id.flies);
		    	mPanel.setFlies(n.getCurrent());
				SeekBar b = (SeekBar) dialog.findViewById(R.id.life);
				mSpeed = b.getProgress();
				Flie.setLife(mSpeed);
				mPanel.setIntensity(mSpeed);
		    	
		        dialog.dismiss();
		        mPanel.play();
		    }
		});

		final ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        dialog.dismiss();
		        mPanel.play();
		    }
		});
		
		final ImageButton fameButton = (ImageButton) dialog.findViewById(R.id.fame);
		fameButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        hallOfFame(0, 0, 0);
		    }
		});
		dialog.show();
	}
	

	protected void hallOfFame(int what, int number, int points) {
		Intent intent = new Intent().setClass(this, FameActivity.class);				
		Bundle bundle = new Bundle();
		// The speed travels with the round's result so the hall of fame receives both.
		bundle.putInt("what", what);
    	bundle.putInt("number", number);
    	bundle.putInt("points", points);
    	bundle.putInt("speed", mSpeed);
	  	intent.putExtras(bundle);	
	  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}
	
	protected void startWorms() {
		Intent intent = new Intent().setClass(this, WormsActivity.class);				
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 3 comes from the panel when the score falls below -50; any other non-zero
			// code, such as 1 for a finished round, goes to the hall of fame with arg1 as fly
			// count and arg2 as points.
			if (msg.what == 3) {
				if (!mWorms) {
					mWorms = true;
					startWorms();
				}
			} else if (msg.what != 0) {
				hallOfFame(msg.what, msg.arg1, msg.arg2);
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermissions() {
		String [] permissions = new String[] {Manifest.permission.READ_PHONE_STATE };
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {

			requestPermissions(permissions, PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
		if (requestCode == PERMISSIONS) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One refused permission is enough for a single long toast; an empty result
					// array shows nothing.
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							Toast.makeText(MainActivity.this, "Limited functionality", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
			});
		}
	}
}
