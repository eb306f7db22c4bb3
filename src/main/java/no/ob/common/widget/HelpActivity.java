/*
 * Shows a help page in a WebView, chosen by the intent extras "base", "page" and "wide" that the
 * static showHelp methods pack before starting the activity. onCreate picks one of four ways to
 * load the page: a .txt asset with VERSION and NAME placeholders filled from the package info, raw
 * HTML passed in "page" when base is "-", a URL built from base plus page, or a path under the
 * asset root. The WebViewClient sends mailto links to a mail app. The print menu item renders the
 * whole page to a JPEG and offers it to apps that accept a print intent.
 */
package no.ob.common.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import no.ob.common.R;
import no.ob.common.util.FileUtils;

public class HelpActivity extends Activity
{
	/**
	 * Set in onCreate and read again by print, which captures its whole content and its title.
	 */
	private WebView mHelpView;
	/**
	 * Text put in place of NAME in .txt pages; while it is null, the package name is used instead.
	 */
	private String  mApplicationName = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // getActionBar exists only from Honeycomb on, so older devices get no up arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setUpEnabled();

        // Extras come from showHelp; the two-argument form does not set "wide", so it defaults to
        // false.
        Bundle    extras = getIntent().getExtras();
        String    base = extras.getString("base");
        String    page = extras.getString("page");
        boolean   desktop = extras.getBoolean("wide", false);
        
        mHelpView = (WebView) findViewById(R.id.help);
        // Routes link clicks through MyBrowser so that mailto links leave the WebView.
        mHelpView.setWebViewClient(new MyBrowser());
       
        try
        {
            // Branch order matters: a .txt page is always read from the assets whatever base is,
            // and base then only serves as the base URL for relative links; base "-" means page
            // holds the HTML text itself; otherwise base, or the asset root when base is null, is
            // put in front of page.
            if (page.endsWith(".txt"))
            {
            	InputStream asset = getResources().getAssets().open(page);
            	// The buffer is sized from available() and filled by a single read, so the asset
            	// is taken as one block.
            	byte buffer[] = new byte[asset.available()];
            	asset.read(buffer);
            	asset.close();
            	
            	// Decoded with the platform default charset.
            	String book = new String(buffer);
            	// Fallbacks kept if the package lookup fails: version "1.0.0" and an empty name.
            	String version = "1.0.0";
            	String name = "";
            	try
            	{
            		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            		version = packageInfo.versionName;
            		name = mApplicationName != null ? mApplicationName : getPackageName();
            	}
            	catch (PackageManager.NameNotFoundException e)
            	{
            		e.printStackTrace();
            	}
            	// Every occurrence is replaced; for example, with versionName "2.3" the text
            	// "Version VERSION" becomes "Version 2.3".
            	book = book.replaceAll("VERSION", version);
            	book = book.replaceAll("NAME", name);
            	// The text is loaded as HTML even though the asset name ends in .txt.
            	mHelpView.loadDataWithBaseURL(base, book, "text/html", "utf-8", null);
            }
            else if ("-".equals(base))
            {
            	mHelpView.loadData(page, "text/html; charset=UTF-8", "utf-8");
            }
            else if (base != null)
                mHelpView.loadUrl(base + page);
            else
                mHelpView.loadUrl("file:///android_asset/" + page);
            // JavaScript, zoom and overview mode are set for every kind of page; the wide viewport
            // is set only when the caller asked for a desktop layout.
            WebSettings webSettings = mHelpView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLoadWithOverviewMode(true);
            if (desktop)
            	webSettings.setUseWideViewPort(true);
        }
        catch (Exception e)
        {
        	// A failure such as a missing asset or a null page is only logged, and the activity
        	// stays open with an empty view.
        	Log.e(getClass().getName(), "URL" + e.getMessage(), e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
    	// helpmenu supplies the print item handled in onOptionsItemSelected.
    	inflater.inflate(R.menu.helpmenu, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int id = item.getItemId();
        
    	// The home item is the up arrow enabled by setUpEnabled; it closes the help screen.
    	if (id == android.R.id.home)
        {
    		finish();
    		return true;
        }
    	if (id == R.id.print)
        {
        	print();
        	return true;
        }
        
        // Returning false passes unknown items on to other handlers.
        return false;
    }
	
	/**
	 * Keeps normal link handling for the WebView, except for mailto links, which go to an
	 * ACTION_SENDTO activity and return true so that the WebView does not try to load them.
	 */
	private class MyBrowser extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        if (url.startsWith("mailto:"))
	        {
	            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	            startActivity(i);
	            return true;
	        }
	        else
	        	return super.shouldOverrideUrlLoading(view, url);
        }
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void print()
    {
    	// The chooser built below lets the user pick among the apps that handle this action
    	// string.
    	Intent intent = new Intent("android.intent.action.PRINT");
    	try
    	{
    		// The same tmp.jpg is overwritten on every print.
    		File path = FileUtils.externalPath("ob/tmp");
    		path.mkdirs();
    		File file = new File(path, "tmp.jpg");
    		
            // capturePicture records the whole page, not only the visible part, so the bitmap can
            // be very tall; ARGB_8888 uses four bytes per pixel, so 1080 by 5000 pixels takes
            // about 21.6 MB.
            Picture picture = mHelpView.capturePicture();
            Bitmap bitMap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(bitMap);
            picture.draw(canvas);
            
	        FileOutputStream os = new FileOutputStream(file);
	        // JPEG at quality 85 out of 100.
	        bitMap.compress(CompressFormat.JPEG, 85, os);
	        os.close();

	        // The file URI is passed both as the data and as EXTRA_STREAM, and the page title
	        // becomes the subject.
	        Uri uri = Uri.fromFile(file);
	        intent.setDataAndType(uri , "image/jpeg");
	        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mHelpView.getTitle());
		    intent.putExtra(Intent.EXTRA_STREAM, uri);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(Intent.createChooser(intent, "Print using"));
	    }
		catch (Exception e)
		{
			// Failures, such as a directory that cannot be written, are logged and nothing is
			// shown to the user.
			Log.e(getClass().getName(), "HelpPrint " + e.getMessage());
		}
    }
    
    
    /**
     * The string resource must hold a page name, such as a .txt or .html asset name, which is then
     * handled like the String form.
     */
    public static void showHelp(Context context, int resId)
	{
		Resources resources = context.getResources();
		String    page = resources.getString(resId);
		
		showHelp(context, page);
	}
    
    /**
     * Uses the asset root as base, so a page not ending in .txt loads from the assets and a .txt
     * page gets the asset root for its relative links. NEW_TASK lets a context that is not an
     * activity start it.
     */
    public static void showHelp(Context context, String page)
	{
	    Intent intent = new Intent().setClass(context, HelpActivity.class);
	    
		Bundle bundle = new Bundle();
		bundle.putString("base", "file:///android_asset/");
		bundle.putString("page", page);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
    
    /**
     * base may be "-" to pass HTML text in page, or null to load page from the assets; desktop
     * turns on the wide viewport.
     */
    public static void showHelp(Context context, String base, String page, boolean desktop)
	{
	    Intent intent = new Intent().setClass(context, HelpActivity.class);
	    
		Bundle bundle = new Bundle();
		bundle.putString("base", base);
		bundle.putString("page", page);
		bundle.putBoolean("wide", desktop);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUpEnabled()
    {
    	// Clicks on the up arrow arrive as android.R.id.home in onOptionsItemSelected.
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
