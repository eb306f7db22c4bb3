package no.ob.flies;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsARoundWithTheGridsFlies() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        FliesPanel panel = activity.findViewById(R.id.game);
        TextView status = activity.findViewById(R.id.status);
        assertEquals(String.format("Hits 0, misses 0, flown 0, points 0, flies left %d", panel.getMaxFlies() / 2),
                status.getText().toString());
        controller.pause().stop().destroy();
    }
}
