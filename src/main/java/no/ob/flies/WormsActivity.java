/*
 * Hosts the worm screen. It inflates the panel and passes it the display, starts the panel's
 * thread and a text-to-speech engine when the activity becomes visible, and stops both when it is
 * hidden. When the speech engine calls back, the language is set from a string resource and a
 * looping gnawing sound starts. Keys are answered with spoken phrases, and the menu offers quit,
 * about and help.
 */
package no.ob.flies;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.Locale;

import no.ob.common.widget.HelpActivity;

public class WormsActivity extends Activity {
    private WormsPanel mPanel;
    private TextToSpeech mTts;
    private MediaPlayer mMediaPlayer;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_DEV_ID", "YOUR_APP_ID", false);
        setContentView(R.layout.worms);

        // The layout must hold a WormsPanel with id game. setScreen runs here, before play in
        // onStart, so that bounds, sizes and limits are already scaled when worms spawn.
        mPanel = (WormsPanel) findViewById(R.id.game);
        mPanel.setScreen(getWindowManager().getDefaultDisplay());
    }

    @Override
    public void onStart() {
        super.onStart();
        mPanel.play();
        // A new engine is made on every start and shut down on every stop. The sound starts only
        // inside this callback, so it plays once the engine has finished its setup; the status
        // value is not checked.
        mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Change the language
                String lang = getResources().getString(R.string.lang);
                // The Locale is built from the language code held in the string resource.
                mTts.setLanguage(new Locale(lang));
                playGnawling();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping releases speech, then the player, then interrupts the panel's thread.
        mTts.shutdown();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPanel.terminate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because this returns true, so Back does not close the activity. It
        // speaks one phrase, and any other key speaks another; QUEUE_FLUSH drops speech still
        // waiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mTts.speak(getResources().getString(R.string.KillUs),
                    TextToSpeech.QUEUE_FLUSH, null);
        } else {
            mTts.speak(getResources().getString(R.string.Panic),
                    TextToSpeech.QUEUE_FLUSH, null);
        }
        return (true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.worms, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Quit finishes the activity, and About and Help open help pages by string id. Other items
        // go to the superclass.
        switch (item.getItemId()) {
            case R.id.quit:
                finish();
                return (true);
            case R.id.about:
                HelpActivity.showHelp(this, R.string.AboutPg);
                return (true);
            case R.id.help:
                HelpActivity.showHelp(this, R.string.HelpPg);
                return (true);
            default:
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    public void playGnawling() {
        // The raw resource plays on a loop until onStop stops and releases the player.
        mMediaPlayer = MediaPlayer.create(this, R.raw.gnawing);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }
}
