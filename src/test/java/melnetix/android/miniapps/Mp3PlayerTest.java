/*
 * Tests the MP3 player at menu position 1 against a fake media store that holds "Gamma", "Alpha"
 * and "Beta" in that row order. Before each test, a fresh process serves the store, registers a
 * 100-second media info for each song's path and starts the window service. Helpers tap player
 * buttons and return the shown title, press the headset button through RemoteControlReceiver, pick
 * a song from the list, and close the app while Keeper's player goes on. The assertions expect
 * Alpha, Beta, Gamma as the step order, with next and previous wrapping around.
 */
package melnetix.android.miniapps;

import static melnetix.android.miniapps.HostParts.text;
import static org.junit.Assert.*;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.*;

import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.apps.Mp3Player;
import melnetix.android.miniapps.model.AudioModel;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.*;

@RunWith(RobolectricTestRunner.class)
public class Mp3PlayerTest {

	/**
	 * The titles in the order the player is expected to step through them.
	 */
	private static final List<String> SONGS = Arrays.asList("Alpha", "Beta", "Gamma");
	private WindowService service;

	@Before
	public void setUp() {
		Host.freshProcess();
		HostParts.serve("media");
		HostParts.tables.put("/external/audio/media", new Object[][] {
				{ "_id", "title", "_data", "album", "album_id", "artist", "artist_id", "duration", "is_music" },
				{ 3, "Gamma", "/music/c.mp3", "Album", 1, "Carl", 3, 100000, 1 },
				{ 1, "Alpha", "/music/a.mp3", "Album", 1, "Anna", 1, 100000, 1 },
				{ 2, "Beta", "/music/b.mp3", "Album", 1, "Ben", 2, 100000, 1 } });
		// Each path gets a 100000 ms duration and no preparation delay, so the player can prepare
		// any of the three files.
		for (String song : new String[] { "a", "b", "c" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + song + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(100000, 0));
		service = Host.startWindowService(Host.openSettings());
	}

	private static String title(App app) {
		return text(app.getForeground(), R.id.tvtitle);
	}

	/** Taps these buttons of the player and returns the title it shows then. */
	private static String tap(App app, int... ids) {
		for (int id : ids)
			HostParts.tap(app.getForeground(), id);
		return title(app);
	}

	/** Presses the headset button that many times, 200 ms apart, and lets the press window end. */
	private static void headset(int presses) {
		// Each press is an ACTION_DOWN of the headset hook key, handed straight to the receiver's
		// onReceive.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		for (int i = 0; i < presses; i++) {
			new RemoteControlReceiver().onReceive(Host.app(), intent);
			Host.idle(200);
		}
		Host.idle(1000);
	}

	/** Opens the song list with the extra button and taps that row. */
	private static void pick(App app, int row) {
		// The row index is a child index of the list view, so row 1 is the second row shown, which
		// the tests expect to be Beta.
		HostParts.tap(app.getFrame(), R.id.button_extra);
		((ListView) app.getFrame().findViewById(R.id.listview)).getChildAt(row).performClick();
		Host.idle(200);
	}

	private static void close(App app) {
		app.getFrame().findViewById(R.id.button_exit).performClick();
		Host.deliver();
	}

	@Test
	public void playsPausesStepsSeeksShufflesAndPicks() {
		Mp3Player app = (Mp3Player) Host.openApp(service, 1);
		assertEquals("Alpha", tap(app, R.id.bplay));
		tap(app, R.id.bpause);
		assertFalse(app.isPlaying());
		assertEquals("Alpha", tap(app, R.id.bplay));
		assertTrue(app.isPlaying());

		assertEquals("Gamma", tap(app, R.id.bprevious));
		assertEquals("Alpha", tap(app, R.id.bnext));
		assertEquals("Beta", tap(app, R.id.bnext));

		View slider = app.findViewbyId(R.id.slider);
		// The fling ends at the middle of the slider's track between its paddings, so the
		// 100-second song seeks to 50 s, shown as "00:50".
		Host.fling(slider, 1, slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 2f, 5);
		Host.idle(200);
		assertEquals("00:50", text(app.getForeground(), R.id.tvcurrent));

		// Shuffle on and off: the current song keeps its place.
		for (String next : new String[] { "Gamma", "Alpha" })
			assertEquals(next, tap(app, R.id.bshuffle, R.id.bshuffle, R.id.bnext));

		// Picking Beta from the list makes next go on in list order, to Gamma.
		pick(app, 1);
		assertEquals("Beta", title(app));
		assertEquals("Gamma", tap(app, R.id.bnext));
	}

	@Test
	public void previousKeepsAPlayingSongPlayingAndAPausedOnePaused() {
		Mp3Player app = (Mp3Player) Host.openApp(service, 1);
		// Alpha plays, next gives Beta, and previous returns to Alpha, still playing. After a
		// pause, previous from Alpha wraps to Gamma and stays paused.
		assertEquals("Alpha", tap(app, R.id.bplay, R.id.bnext, R.id.bprevious));
		assertTrue(app.isPlaying());
		assertEquals(View.VISIBLE, app.findViewbyId(R.id.bpause).getVisibility());
		assertEquals("Gamma", tap(app, R.id.bpause, R.id.bprevious));
		assertFalse(app.isPlaying());
	}

	@Test
	public void playAfterPauseShowsTheSongInTheNotificationAgain() {
		Mp3Player app = (Mp3Player) Host.openApp(service, 1);
		tap(app, R.id.bplay, R.id.bpause, R.id.bplay);
		// The notification text is expected as title, a dash, then artist.
		assertEquals("Alpha-Anna", Host.notification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void playsOnInTheBackgroundAndTakesTheHeadsetButton() {
		Mp3Player app = (Mp3Player) Host.openApp(service, 1);
		tap(app, R.id.bplay);
		// One press pauses, a second resumes, and two quick presses step to the next song, Beta.
		headset(1);
		assertFalse(app.isPlaying());
		headset(1);
		assertTrue(app.isPlaying());
		headset(2);
		assertEquals("Beta", title(app));
		assertEquals("Gamma", tap(app, R.id.bnext));

		// After the app closes, the media player kept by Keeper is expected to still play.
		close(app);
		assertTrue(Keeper.getMediaPlayer().isPlaying());
		// Two presses at the last song wrap to the first; one press pauses, reopening resumes.
		headset(2);
		assertEquals("Alpha", Keeper.getAudioModel().getTitle());
		headset(1);
		assertFalse(Keeper.getMediaPlayer().isPlaying());

		Mp3Player again = (Mp3Player) Host.openApp(service, 1);
		assertEquals("Alpha", title(again));
		tap(again, R.id.bplay);
		assertTrue(again.isPlaying());
	}

	/** The media store, noting the cursors it hands out. */
	public static class Store extends HostParts.Provider {
		static final List<Cursor> cursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor is noted before it is returned, so the test can check it later.
			Cursor cursor = super.query(uri, projection, selection, args, order);
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void closesTheSongListsCursors() {
		// Store reads the same static tables that setUp filled, so the player sees the same songs.
		// Every cursor handed out while opening must be closed by the time openApp returns.
		Store.cursors.clear();
		Robolectric.setupContentProvider(Store.class, "media");
		assertNotNull(Host.openApp(service, 1));
		assertFalse(Store.cursors.isEmpty());
		for (Cursor cursor : Store.cursors)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void refusesToOpenWithoutSongs() {
		// Without a table, the query returns null; the player must then not open and must show the
		// music_error toast.
		HostParts.tables.clear();
		assertNull(Host.openApp(service, 1));
		assertEquals(Host.app().getString(R.string.music_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shuffleListIsAPermutationWithTheChosenSongFirst() {
		ArrayList<AudioModel> songs = new ArrayList<>();
		for (String path : new String[] { "a", "b", "c", "d" })
			songs.add(new AudioModel(path));
		// Four songs with "c" chosen: the result must have four entries, hold the same songs and
		// start with "c".
		ArrayList<AudioModel> shuffled = Util.createRandomList(songs, songs.get(2));
		assertEquals(4, shuffled.size());
		assertEquals(new HashSet<>(songs), new HashSet<>(shuffled));
		assertSame(songs.get(2), shuffled.get(0));

		// Through the player: shuffled, a song picked from the list comes first and plays once
		// in a round; after closing and reopening, shuffle off goes on from the current song.
		Mp3Player app = (Mp3Player) Host.openApp(service, 1);
		// Plays Alpha, turns shuffle on, steps once, then picks Beta from the list.
		tap(app, R.id.bplay, R.id.bshuffle, R.id.bnext);
		pick(app, 1);
		HashSet<String> round = new HashSet<>();
		// Three steps from Beta must visit each song once and come back to Beta.
		for (int i = 0; i < 3; i++) {
			round.add(title(app));
			tap(app, R.id.bnext);
		}
		assertEquals(new HashSet<>(SONGS), round);
		assertEquals("Beta", title(app));
		// current is the first song of the next shuffled round.
		String current = tap(app, R.id.bnext);

		close(app);
		Mp3Player again = (Mp3Player) Host.openApp(service, 1);
		assertEquals(current, title(again));
		tap(again, R.id.bshuffle);
		tap(again, R.id.bprevious);
		// One shuffle tap after reopening is expected to turn shuffle off. previous then goes to
		// the song before current in SONGS order: current Alpha (0) gives (0 + 2) % 3 = 2, Gamma.
		assertEquals(SONGS.get((SONGS.indexOf(current) + 2) % 3), title(again));
	}
}
