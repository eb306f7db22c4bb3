/*
 * Drives HelpActivity under Robolectric and checks what its WebView is told to show. Intents reach
 * it either from MainActivity's options menu or from the static showHelp call. They are taken from
 * a shadow's started-activity queue and used to build a fresh HelpActivity. The shadow WebView
 * records the last load, and its WebViewClient decides which links leave the page. The print test
 * swaps the view's engine for a proxy before picking the menu item, because printing needs a drawn
 * picture.
 */
package no.ob.common.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import no.ob.common.R;
import no.ob.common.util.FileUtils;
import no.ob.flies.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so the page load has already
     * been issued when the activity is returned.
     */
    private static HelpActivity open(Intent intent) {
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.help));
    }

    /**
     * The looper is idled first so the options menu exists. The assert fails if no item with that
     * id handled the action, and the result is whatever activity the click started, or null.
     */
    private static Intent pick(Activity a, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(a).getOptionsMenu().performIdentifierAction(item, 0));
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The application is passed as the context, so the started intent is read from the
     * application's shadow rather than from an activity's.
     */
    private static Intent show(String base, String page) {
        HelpActivity.showHelp(RuntimeEnvironment.getApplication(), base, page, true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutAndHelpFromTheMenuShowTheAssetPages() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HelpActivity about = open(pick(main, no.ob.flies.R.id.about));
        // About loads HTML built in code with the asset folder as its base, so the check goes
        // through the recorded loadDataWithBaseURL call rather than a URL.
        ShadowWebView.LoadDataWithBaseURL d = web(about).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", d.baseUrl);
        assertTrue(d.data, d.data.contains("<h2>no.ob.flies</h2>") && d.data.contains("Flies, version 1.16."));
        assertEquals("text/html", d.mimeType);

        HelpActivity help = open(pick(main, no.ob.flies.R.id.help));
        // Help, by contrast, loads a named asset page directly as a URL under the asset folder.
        assertEquals("file:///android_asset/help.html", web(help).getLastLoadedUrl());
        // The home (up) item closes the page.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void otherBasesAndMailLinks() {
        // A base of "-" makes the page argument itself the HTML, loaded with plain loadData and no
        // base.
        assertEquals("<b>hi</b>", web(open(show("-", "<b>hi</b>"))).getLastLoadData().data);

        // Any other base is joined in front of the page name to form the URL that is loaded.
        HelpActivity a = open(show("http://127.0.0.1/", "x.html"));
        ShadowWebView w = web(a);
        assertEquals("http://127.0.0.1/x.html", w.getLastLoadedUrl());
        WebView v = a.findViewById(R.id.help);
        // For such a page the settings also turn on a wide viewport.
        assertTrue(v.getSettings().getUseWideViewPort());

        // A mailto link is taken over: the client returns true and starts ACTION_SENDTO with the
        // same URI. An ordinary link returns false and starts nothing, which leaves the WebView to
        // load it.
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(v, "mailto:a@b.no"));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.no", mail.getDataString());
        assertFalse(w.getWebViewClient().shouldOverrideUrlLoading(v, "http://127.0.0.1/y"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void printSharesAJpegOfThePage() throws Exception {
        HelpActivity a = open(show("file:///android_asset/", "about.txt"));
        // Robolectric's WebView engine is a proxy whose capturePicture() returns null: stand in a picture.
        WebView v = a.findViewById(R.id.help);
        // The engine is WebView's private mProvider. The proxy answers capturePicture with an
        // empty 40 by 30 picture and forwards every other call to the saved engine.
        Object engine = ReflectionHelpers.getField(v, "mProvider");
        Picture pic = new Picture();
        pic.beginRecording(40, 30);
        pic.endRecording();
        ReflectionHelpers.setField(v, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewProvider.class},
                (o, m, x) -> m.getName().equals("capturePicture") ? pic : m.invoke(engine, x)));

        // Print is offered through a chooser that wraps the real share intent in EXTRA_INTENT.
        Intent chooser = pick(a, R.id.print);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent print = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", print.getType());
        // The picture is written as tmp.jpg under the external ob/tmp folder, and the share
        // intent's data points at that same file.
        File jpg = new File(FileUtils.externalPath("ob/tmp"), "tmp.jpg");
        assertEquals(jpg.toURI().getPath(), print.getData().getPath());
        byte[] b = Files.readAllBytes(jpg.toPath());
        // The file must open with the two marker bytes that begin a JPEG stream, which shows it
        // was encoded as JPEG and is not empty.
        assertEquals((byte) 0xFF, b[0]);
        assertEquals((byte) 0xD8, b[1]);
    }
}
