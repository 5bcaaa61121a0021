/*
 * Checks under Robolectric that the manifest's application is AnalApplication and that
 * getDefaultTracker hands out one non-null tracker.
 */
package pl.MileZo.htcnightmode.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalApplicationTest
{
	@Test
	public void manifestApplicationHandsOutOneTracker()
	{
		AnalApplication application = (AnalApplication) RuntimeEnvironment.getApplication();
		assertNotNull(application.getDefaultTracker());
		// assertSame shows that repeated calls return the cached tracker rather than building a
		// new one.
		assertSame(application.getDefaultTracker(), application.getDefaultTracker());
	}
}
