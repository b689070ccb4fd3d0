/*
 * Robolectric tests that open the archive from a camera's live view using menu items, then check
 * the app's fetches by reading servers.requests() back from CamServers. The first test samples the
 * shown image and the seek bar until each has taken three distinct values. It then checks that a
 * quick pause-and-play leaves a single loader thread, that pause stops archive requests, and that
 * play resumes them. The other two tests check the empty-archive info dialog and the error dialog
 * shown when the servers are stopped.
 */
package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.lanvirel.mywebcam.fragments.ArchiveViewFragment;
import com.lanvirel.mywebcam.stubs.CamServers;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The archive of a camera */
public class ArchiveTest extends AppTestBase {

	@Test
	public void archivePlaysEachImageInTurnAndPausesAndPlays() throws Exception {
		LiveViewController live = openLiveView("City Square");
		selectMenuItem(live, R.id.menu_archive);
		ArchiveViewController archive = launchStarted(live, ArchiveViewController.class);

		// The stand-in gives each of the three archived images a colour of its own
		SeekBar seekBar = (SeekBar) archive.findViewById(R.id.seekBarArchivedImages);
		Set<Integer> colours = new HashSet<>();
		Set<Integer> positions = new HashSet<>();
		// The loop ends once both sets hold three values, or after 500 turns that each sleep 5 ms,
		// so a stalled archive fails the asserts below after at least 2.5 seconds instead of
		// hanging.
		for (int i = 0; i < 500 && (colours.size() < 3 || positions.size() < 3); i++) {
			Bitmap shown = shownImage(archive);
			assertEquals(CamServers.FRAME_WIDTH, shown.getWidth());
			// Only the centre pixel is sampled, because CamServers.jpeg draws its two text lines
			// near the top (y 20) and the bottom (height minus 10), well away from y 72.
			colours.add(strongestChannel(shown.getPixel(CamServers.FRAME_WIDTH / 2, CamServers.FRAME_HEIGHT / 2)));
			positions.add(seekBar.getProgress());
			Thread.sleep(5);
		}
		assertEquals(3, colours.size());
		assertEquals(3, positions.size());

		// A pause and play quicker than a turn of the loop leave one loop playing: exactly one is
		// seen for a whole half second
		ArchiveViewFragment fragment = (ArchiveViewFragment) archive.getSupportFragmentManager().findFragmentById(R.id.archive_view_fragment);
		// Play comes straight after pause, so the old loop may still be running when the new one
		// starts; the wait below checks that they do not both carry on.
		fragment.pause();
		fragment.play();
		// A one-element array lets the lambda move the start time. Any poll that sees other than
		// one loader thread resets it to now, so the wait ends only after 500 ms of exactly one
		// thread throughout.
		long[] oneLoopSince = {System.currentTimeMillis()};
		waitFor(() -> {
			if (loaderThreads(ArchiveViewFragment.class).size() != 1) {
				oneLoopSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - oneLoopSince[0] >= 500;
		});

		selectMenuItem(archive, R.id.menu_pause);
		assertFalse(optionsMenu(archive).findItem(R.id.menu_pause).isVisible());
		assertTrue(optionsMenu(archive).findItem(R.id.menu_play).isVisible());
		Thread.sleep(300);
		// The first count is taken 300 ms after pausing, so a request already in flight has
		// landed; an equal count 300 ms later shows that the paused loop has stopped fetching.
		int requests = archiveRequests();
		Thread.sleep(300);
		assertEquals(requests, archiveRequests());

		selectMenuItem(archive, R.id.menu_play);
		assertTrue(optionsMenu(archive).findItem(R.id.menu_pause).isVisible());
		// Play must fetch archive images again, pushing the count above the total seen while
		// paused.
		waitFor(() -> archiveRequests() > requests);
	}

	@Test
	public void emptyArchiveIsReported() {
		LiveViewController live = openLiveView("Alpine Lake");
		selectMenuItem(live, R.id.menu_archive);
		// CamServers answers an archive list with empty when the camera has no archive entries,
		// and the app must report this with an info dialog rather than an error.
		assertDialog(dialog(live, "infoDialog"), "Archive Empty", "Your archive currently contains no images.");
	}

	@Test
	public void failedArchiveCheckIsReportedWithoutTheProgressDialog() throws Exception {
		LiveViewController live = openLiveView("City Square");
		// Closing the servers' socket makes the archive check's connection through the proxy fail.
		servers.stop();
		selectMenuItem(live, R.id.menu_archive);

		assertEquals("Retrieve Archive Failed", shadowOf(dialog(live, "errorDialog")).getTitle().toString());
		waitUntilGone(live, "progressDialog");
	}

	private int archiveRequests() {
		int count = 0;
		for (String request : servers.requests()) {
			// Counts only archived-image fetches, on the /id/path/archive/ path that
			// CamServers.cameraHost serves for unlocked cameras.
			count += request.startsWith("http://city.camhost.example:80/2003/city/archive/") ? 1 : 0;
		}
		return count;
	}

	private static int strongestChannel(int pixel) {
		int red = Color.red(pixel), green = Color.green(pixel), blue = Color.blue(pixel);
		// Gives 0, 1 or 2 for red, green or blue. CamServers colours archived image i with hue
		// i/3, so images 0, 1 and 2 come out mainly red, green and blue; a tie falls to the later
		// channel.
		return red > green && red > blue ? 0 : green > blue ? 1 : 2;
	}
}
