/*
 * Shows the local list of past results after a game and offers ways on from there. onCreate reads
 * the what, number, points and speed extras, shows a kill message and fills the list from the
 * FameAgent singleton. onFame stores the result, onDelete clears all rows, and onCosmic forwards
 * the same four extras to CosmicActivity. A camera thumbnail can be saved as myImage.png in
 * private app storage, and both this screen and CosmicActivity load it as the player picture.
 */
package no.ob.flies;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;

public class FameActivity extends Activity
{
	private FameAgent mAgent;
	private ListView  mList;
	private TextView  mText;
	private int       mWhat = 0;
	private int       mNumber;
	private int       mPoints;
	private int       mSpeed;
	
	/**
	 * Extra keys shared with CosmicActivity, which reads the same bundle.
	 */
	public static final String WHAT = "what";
	public static final String NUMBER = "number";
	public static final String POINTS = "points";
	public static final String SPEED = "speed";
	
	/**
	 * Tags the camera request so that onActivityResult can recognise its result.
	 */
	private static final int CAMERA_REQUEST = 266;

	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        StartAppSDK.setUserConsent (this, "pas", System.currentTimeMillis(), false);
        setContentView(R.layout.fame);
        
        Bundle bird = getIntent().getExtras();
        mWhat = bird.getInt(WHAT);
        mNumber = bird.getInt(NUMBER);
        mPoints = bird.getInt(POINTS);
        mSpeed = bird.getInt(SPEED);
        setImage();

        mText = findViewById(R.id.text);
        // A what of zero means there is no game result, so the fame button is disabled.
        if (mWhat != 0)
        	mText.setText(getResources().getString(R.string.Kill, mNumber, mPoints));
        else
        	findViewById(R.id.fame).setEnabled(false);

        mList = findViewById(R.id.locallist);
        mAgent = FameAgent.getInstance(this);
        setList();
    }
    

    public void onPhoto(View view)
	{
	    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}
	
	public void onCosmic(View view)
	{
	    Intent intent = new Intent().setClass(this, CosmicActivity.class);
	    
		Bundle bundle = new Bundle();
		bundle.putInt(WHAT, mWhat);
		bundle.putInt(NUMBER, mNumber);
		bundle.putInt(POINTS, mPoints);
		bundle.putInt(SPEED, mSpeed);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Finishing here means that going back from the cosmic screen does not return to this one.
		finish();
	}
	
	public void onFame(View view)
	{
		mAgent.add(mNumber, mPoints);
		setList();
		// Clears the kill message and disables the button so that one result is stored only once.
		mText.setText("");
		View fame = findViewById(R.id.fame);
		fame.setEnabled(false);
	}
	
	private void setList()
	{
		ListAdapter adapter = mAgent.getAdapter();
		mList.setAdapter(adapter);
	}
	
	@SuppressWarnings("unused")
	public void onDelete(View view)
	{
		// Removes every stored row, not only the current result.
		mAgent.delete();
		setList();
	}
	
	@SuppressWarnings("unused")
	public void onOk(View view)
	{
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) 
	    {
	        // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail in the "data"
	        // extra.
	        Bitmap image = (Bitmap) data.getExtras().get("data");
	        if (image != null)
	        {
	        	saveImage(image);
	        	setImage();
	        }
	    }  
	}

	private void saveImage(Bitmap image)
	{
		try
		{
			FileOutputStream fos = openFileOutput("myImage.png", MODE_PRIVATE);
			// PNG is lossless, so the quality argument 0 is ignored.
			image.compress(Bitmap.CompressFormat.PNG, 0, fos);
			fos.close();
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Save image " + e.getMessage(), e);
		}
	}
	
	private void setImage()
    {
  	  ImageView view = findViewById(R.id.image);
  	  
        Bitmap image = null;
        try
        {
	  		// A missing file throws and is ignored, leaving the layout's default image.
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
}
