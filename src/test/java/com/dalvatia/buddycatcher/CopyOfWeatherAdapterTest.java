/*
 * Tests CopyOfWeatherAdapter rows built from progress_list_item, with two items whose second
 * values are 40 and 75.
 */
package com.dalvatia.buddycatcher;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyOfWeatherAdapterTest {

	@Test
	public void rowShowsProgressInBarAndPercent() {
		MainActivity activity = TestSupport.launch();
		CopyOfWeatherAdapter adapter = new CopyOfWeatherAdapter(activity, R.layout.progress_list_item,
				new CopyOfWeather[] { new CopyOfWeather(0, 40), new CopyOfWeather(0, 75) });

		// Position 1 picks the second item, 75. A parent is passed so the row layout inflates with
		// its layout params.
		View row = adapter.getView(1, null, new FrameLayout(activity));
		// The bar and the percent text both show the item's value.
		assertEquals(75, ((ProgressBar) row.findViewById(R.id.ProgressBar)).getProgress());
		assertEquals("75", ((TextView) row.findViewById(R.id.percent)).getText().toString());
	}

	@Test
	public void cancelOnTheSecondRowRunsItsTaskToTheEnd() throws Exception {
		MainActivity activity = TestSupport.launch();
		CopyOfWeatherAdapter adapter = new CopyOfWeatherAdapter(activity, R.layout.progress_list_item,
				new CopyOfWeather[] { new CopyOfWeather(0, 40), new CopyOfWeather(0, 75) });

		View row = adapter.getView(1, null, new FrameLayout(activity));
		// Cancel on that row still lets its task run. After drainTasks the bar stands at
		// adapter.totalSize.
		row.findViewById(R.id.cancel).performClick();
		TestSupport.drainTasks();
		assertEquals((int) adapter.totalSize, ((ProgressBar) row.findViewById(R.id.ProgressBar)).getProgress());
	}
}
