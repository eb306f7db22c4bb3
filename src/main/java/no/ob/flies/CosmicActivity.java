/*
 * Shows an online high-score list of cosmic flies and lets the player post a score under a chosen
 * name. onCreate turns the extras sent by FameActivity into a cosmic score. onResume restores the
 * stored name and queries a FusionDb table, and onFame inserts a row and reloads the list. The
 * player name mMe is kept in the default shared preferences as the typed name plus "__" plus a
 * device identity, and getMe strips that suffix for display and for length checks. Database calls
 * run on the UI thread, after allowNetworkOnUi.
 */
package no.ob.flies;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.FileInputStream;
import java.io.IOException;

import no.ob.common.net.FusionDb;
import no.ob.common.net.GoogleResultSet;
import no.ob.common.util.ObUtils;

public class CosmicActivity extends Activity
{
	/**
	 * Separates the display name from the identity that setMe appends.
	 */
	private static final String ME_DELIMITER = "__";
	private static final String ME = "me";
	private FusionDb mDb;
	private float    mCosmicPoints;
	private int      mPoints;
	private int      mNumber;
	private ListView mList;
	private String   mMe;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        StartAppSDK.setUserConsent (this, "pas", System.currentTimeMillis(), false);
    	// setList and onFame call the database synchronously on the UI thread, which this allows.
    	ObUtils.allowNetworkOnUi();
        setContentView(R.layout.ufame);
        
        Bundle ufo = getIntent().getExtras();
        int what = ufo.getInt(FameActivity.WHAT);
        mNumber = ufo.getInt(FameActivity.NUMBER);
        mPoints = ufo.getInt(FameActivity.POINTS);
        int speed = ufo.getInt(FameActivity.SPEED);
        // The score grows with points per fly and falls with speed: points 11, number 5 and speed
        // 11 give (11-1)/5*(111-11)*10 = 2000. Because this is float division, a number of 0 gives
        // infinity or NaN rather than an exception.
        mCosmicPoints = (mPoints - 1f) / mNumber * (111f - speed) * 10f;
        setImage();

        TextView text = findViewById(R.id.text);
        // A what of zero leaves nothing to post, so the fame button is disabled.
        if (what != 0)
        	text.setText(getResources().getString(R.string.CosmicKill, mNumber, mCosmicPoints));
        else
        	findViewById(R.id.fame).setEnabled(false);

        mList = findViewById(R.id.locallist);
    	// The server address comes from the flies.scores system property, with a built-in default.
    	mDb = new FusionDb(System.getProperty("flies.scores", "https://flyscores.example"));
    }
    
    @Override
    protected void onPause()
    {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		// Saves the full name with its identity suffix; onResume reads it back.
		editor.putString(ME, mMe);
		editor.apply();
		super.onPause();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mMe = pref.getString(ME, "");
		setList();
		// Asks for a name when the stored one, without its suffix, has fewer than three
		// characters, as on the first run when the preference is empty.
		if (getMe(mMe).length() < 3)
			if (!isFinishing())
				meDialog("");
    }

	private void setList()
	{
    	ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.monorow);
    	try
    	{
        	GoogleResultSet rs;
        	// A number of 0 lists the top 100 overall; any other number lists only scores for the
        	// same fly count.
        	if (mNumber == 0)
        		rs = mDb.query("select name, nbr, hit, score from flies order by score desc limit 100");
        	else
        		rs = mDb.query("select name, nbr, hit, score from flies where nbr=" + mNumber + " order by score desc limit 100");
        	while (rs.next())
        	{
        		String name = rs.getString(0);
        		// Identity suffixes are stripped before display.
        		name = getMe(name);
        		int nbr = rs.getInt(1);
        		int hit = rs.getInt(2);
        		float score = (float) rs.getDouble(3);
        		// Fixed-width columns: the name is padded to 15 characters, count and hits to 4,
        		// and the score is rounded to a whole number in 5.
        		String row = String.format("%1$-15s      %2$-4d    %3$-4d   %4$5.0f", 
        								   name, nbr, hit, score);
        		adapter.add(row);	        			
        	}
        	rs.close();
        	mList.setAdapter(adapter);
    	}
    	catch (Exception e)
    	{
    		// If the query fails, the list keeps its previous adapter.
    		Toast.makeText(this, "Sorry, could not find your position among the cosmic flies", Toast.LENGTH_LONG).show();
    		Log.e(getClass().getName(), "setList", e);
    	}
	}
	
	public void onFame(View view)
	{
		// This checks the stored string, including its suffix.
		if (mMe.length() < 3)
		{
			meDialog("");
		}
		else
		{
			try
			{
				// Quotes and backslashes would break out of the string literal
				String safeMe = mMe.replaceAll("[\"\\\\]", "");
				mDb.exec("insert into flies (name, nbr, hit, score) values (\"" + safeMe + "\"," + mNumber + "," + mPoints + "," + mCosmicPoints + ")");
				// Reloads so the new row shows, then disables the button so the same score is not
				// posted twice.
				setList();
				View btn = findViewById(R.id.fame);
				btn.setEnabled(false);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), "onFame", e);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void onOk(View view)
	{
		finish();
	}
	
	private void setImage()
    {
  	  ImageView view = findViewById(R.id.image);
  	  view.setOnClickListener(new View.OnClickListener() 
  	  {
  		  public void onClick(View v) 
		  {
			  // Tapping the photo reopens the name dialog, filled in with the current display
			  // name.
			  meDialog(getMe(mMe));
		  }
  	  });
        
        Bitmap image = null;
        try
        {
	  		// This is the photo saved by FameActivity; if it is absent, the IOException is ignored
	  		// and the layout's image stays.
	  		FileInputStream fis = openFileInput("myImage.png");
            image = BitmapFactory.decodeStream(fis);
            fis.close();
        }
    	catch (IOException e)
		{
		}
        if (image != null)
        	view.setImageBitmap(image);
    }
    
    public static String getMe(String me)
	{
		// Only the last "__" counts, and only when it is not at index 0: "ann__id" gives "ann",
		// "a__b__id" gives "a__b", and "__id" is returned unchanged.
		int index = me.lastIndexOf(ME_DELIMITER);
		if (index > 0)
			me = me.substring(0, index);
		return me;
	}
	
	protected String setMe(String me)
	{
		// The result lives only in mMe until onPause saves it.
		me += ME_DELIMITER + ObUtils.getIdentity(this);
		return me;
	}
	
	private void meDialog(String old)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.editdlg);
		dialog.setTitle(R.string.MyName);

		EditText edit = dialog.findViewById(R.id.edit);
		edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Fewer than three characters counts as no name, so a hint is shown instead.
		if (old.length() < 3)
			edit.setHint(R.string.Name);
		else
			edit.setText(old); 
		dialog.setCancelable(true);

		ImageButton btn = dialog.findViewById(R.id.ok);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				EditText edit = dialog.findViewById(R.id.edit);
				String s = edit.getText().toString();
				// Shorter input is ignored and the dialog stays open.
				if (s.length() >= 3)
				{
					mMe = setMe(s);
					dialog.dismiss();
				}
			}
		});
		btn = dialog.findViewById(R.id.cancel);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Cancelling without a valid earlier name closes the whole activity, since onFame
				// cannot post without one.
				if (old.length() < 3)
					finish();
				else
					dialog.dismiss();
			}
		});
		dialog.show();
	}

}
