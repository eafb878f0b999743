/*
 * Launches MainActivity under Robolectric and prints its visible view tree to standard output. It
 * then checks that the live view has a data source and that the photo list starts empty with the
 * load_edit_photo_selectnone view shown.
 */
package com.alririx.chac_dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.obnolin.live.api.view.MxLiveVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's screen; this test is also the README's start command, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsLiveViewAndPhotoList() {
        // setupActivity runs create, start and resume, so the photo list fragment is in place and
        // onResume has started the live view.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.findViewById(android.R.id.content);
        print(root, "");
        assertNotNull(((MxLiveVideoView) activity.findViewById(R.id.live_view)).getDataSource());
        ListView list = activity.findViewById(R.id.load_edit_photo_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_edit_photo_selectnone).getVisibility());
        assertEquals(0, list.getCount());
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as Button, also prints its text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
