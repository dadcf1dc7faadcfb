/*
 * Tests the search screen. MainActivity fires the intent through SearchActivity's static show, and
 * the test builds the screen from that intent. The first test types a query, waits for the list to
 * narrow to one row, clicks it, and checks the click callback and the logged search. The second
 * checks the phone hint and that the static hide closes the screen.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.sybedor.almagroup.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Builds the row through the adapter instead of reading list children, so it works whether or
     * not the list was laid out.
     */
    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.MEDIAAPP_CHANNEL_TITLE)).getText().toString();
    }

    @Test
    public void aTypedQueryReachesTheEngineAndAClickOpensTheChannelShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        SearchActivity.show(main, new SearchCallback(42), false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = controller.get();
        ListView list = search.findViewById(R.id.MEDIAAPP_CHANNELS);
        EditText query = search.findViewById(R.id.MEDIAAPP_QUERY);
        assertEquals("search_window_query_hint", query.getHint().toString());
        // Six channels are listed before any query.
        assertEquals(6, list.getAdapter().getCount());

        EngineLog.mark();
        query.setText("МАТЧ");
        // The filtered list arrives later. The loop polls up to 40 times, 50 ms apart, running the
        // main looper each round, about two seconds in all, until one row is left.
        for (int i = 0; i < 40 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // Upper-case МАТЧ matches Матч ТВ, so matching ignores case.
        assertEquals("Матч ТВ", title(list, 0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // The callback gets 2 for the clicked channel, which differs from its row position 0 in
        // the filtered list; 42 is the callback's own id.
        assertTrue(EngineLog.sinceMark().contains("SearchCallback.onClickItem(42, 2)"));
        assertTrue(search.isFinishing());
        controller.pause().stop().destroy();
        // By the time the screen is destroyed, the typed query has been logged as a search call.
        assertTrue(EngineLog.sinceMark().contains("SearchActivity.search(\"МАТЧ\")"));
    }

    @Test
    public void hideFinishesTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        SearchActivity.show(main, new SearchCallback(1), true);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // With the phone flag true the hint uses the phone variant.
        assertEquals("search_window_query_hint_phone", ((EditText) controller.get().findViewById(R.id.MEDIAAPP_QUERY)).getHint().toString());

        // The static hide finishes the screen currently shown without needing a reference to it.
        SearchActivity.hide();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
