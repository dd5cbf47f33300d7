/*
 * Links the player buttons, the seek bar and MediaPlayer completion to the Mp3Player. Clicks only
 * show a toast while the played list is empty. Dragging the seek bar stops progress updates, and
 * releasing it seeks to the matching position. When a song finishes the player moves on, and with
 * background play on the new song's model and the counter are saved to Keeper. Shuffle switches
 * between a random played list and the full list while keeping the counter on the same song.
 */
package melnetix.android.miniapps.listener;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.Mp3Player;
import melnetix.android.miniapps.util.ErrorLog;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.Util;

public class Mp3PlayerListener implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

	private Mp3Player mPlayer;

	public Mp3PlayerListener(Mp3Player mPlayer) {
		this.mPlayer = mPlayer;
	}

	@Override
	public void onCompletion(MediaPlayer mPlayer) {
		this.mPlayer.next(true);
		if (Keeper.isPlayInBackground()) {
			// The model is read at the counter after next has moved it, so Keeper keeps the song
			// that follows.
			Keeper.saveAudioModel(this.mPlayer.getPlayedModels().get(
					this.mPlayer.getCounter()));
			Keeper.setCounter(this.mPlayer.getCounter());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pending runs of the update Runnable are removed, so timed updates stop while the thumb
		// is dragged.
		mPlayer.getHandler().removeCallbacks(mPlayer.getUpdateTime());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mPlayer.getHandler().removeCallbacks(mPlayer.getUpdateTime());
		int totalDuration = mPlayer.getDuration();
		// The thumb's progress and the total duration are turned into the position passed to
		// seekTo.
		int currentPosition = Util.progressToTimer(seekBar.getProgress(),
				totalDuration);
		mPlayer.seekTo(currentPosition);
		mPlayer.updateProgressBar();
	}

	@Override
	public void onClick(View v) {
		if(mPlayer.getPlayedModels().size() == 0){
			Toast.makeText(mPlayer.getContext(), ErrorLog.MUSIC_ERROR,
					Toast.LENGTH_LONG).show();
		}else{
			switch (v.getId()) {
			case R.id.button_extra:
				if (mPlayer.isListshown()) {
					mPlayer.hideList();
				} else {
					mPlayer.showList();
				}
				break;
			case R.id.bprevious:
				mPlayer.previous();
				break;
			case R.id.bplay:
				if (!mPlayer.isPlaying()) {
					if(mPlayer.isSongSelected()){
						mPlayer.resume();
					}else{
						// With no song selected yet, a counter of 0 plays the first played model
						// directly, and any other counter goes through playNextSong.
						if (mPlayer.getCounter() == 0) {
							mPlayer.playSong(mPlayer.getPlayedModels().get(0), true);
							mPlayer.setSongSelected(true);
						} else {
							mPlayer.playNextSong(true);
							mPlayer.setSongSelected(true);
						}
					}
				}
				break;
			case R.id.bpause:
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				break;
			case R.id.bnext:
				mPlayer.next(mPlayer.isPlaying());
				break;
			case R.id.bshuffle:
				if (mPlayer.getRandom() == false) {
					mPlayer.setRandom(true);
					// Shuffle on replaces the played list with a random order that starts with
					// the current song, and the counter follows it.
					mPlayer.setPlayedModels(Util.createRandomList(
							mPlayer.getPlayedModels(), mPlayer.getPlayedModels().get(mPlayer.getCounter())));
					mPlayer.setCounter(0);
				} else {
					if (mPlayer.getRandom()) {
						mPlayer.setRandom(false);
						// The counter is looked up in the full list before the played list is
						// replaced, because the lookup needs the current song from the shuffled
						// list.
						mPlayer.setCounter(mPlayer.getListManager().getMp3Player()
								.getAudioModels().indexOf(mPlayer
										.getPlayedModels().get(mPlayer.getCounter())));
						mPlayer.setPlayedModels(mPlayer.getListManager()
								.getMp3Player().getAudioModels());
					}
				}
				break;
		}
		}
	}
}
