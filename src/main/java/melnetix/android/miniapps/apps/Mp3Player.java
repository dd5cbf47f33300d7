package melnetix.android.miniapps.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.adapter.MusicListAdapter;
import melnetix.android.miniapps.listener.Mp3PlayerListener;
import melnetix.android.miniapps.model.AudioModel;
import melnetix.android.miniapps.model.MusicListModel;
import melnetix.android.miniapps.preferences.PreferenceManager;
import melnetix.android.miniapps.service.WindowService;
import melnetix.android.miniapps.util.Keeper;
import melnetix.android.miniapps.util.RemoteControlReceiver;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

/**
 * The {@code Mp3Player} class 
 * is the backend part of the Mp3 Player Application
 * It extends an {@code App}
 * 
 */
public class Mp3Player extends App{

	/**
	 * The item id for the Mp3Player
	 * 
	 * @value 2
	 */
	public static final int ITEM_ID = 2;
	
	private MediaPlayer mPlayer;
	
	private FloatingActionButton play, pause, previous, next;
	private TextView current, length;
	private TextView title, album, artist;
	private SeekBar slider;
	private Mp3PlayerListener mListener = new Mp3PlayerListener(this);
	private ArrayList<AudioModel> playedSongs;
	private int counter;
	private boolean songSelected;
	private Handler mHandler;
	private AudioManager am;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	private Button bShuffle;
	
	// ListView
	private boolean listshown;
	private MusicListAdapter adapter;
	private ListView mListView;
	private boolean released;
	private ComponentName mediaButtonReceiver;
	private boolean random;
	
	/** reference on middle_view to add the list on **/
	private View middleView;
	
	/** Layout information for controller and showing time**/
	private LinearLayout layoutController, layoutInfo;
	private RelativeLayout layoutTime;
	private LinearLayout listLayout;
	
	
	/**
	 * Updates the current progress of the player. 
	 * It reschedules itself every 100 milliseconds
	 * 
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Once released is true the task stops rescheduling. It must not touch a player that has
		// been released.
		public void run() {
			if (!released){
				try {

				long totalDuration = mPlayer.getDuration();
				long currentDuration = mPlayer.getCurrentPosition();

				// Displaying Total Duration time
				length.setText(""+ Util.milliSecondsToTimer(totalDuration));
				// Displaying time completed playing
				current.setText(""+ Util.milliSecondsToTimer(currentDuration));

				// Updating progress bar
				int progress = Util.getProgressPercentage(currentDuration,totalDuration);
				// Progress is a percentage; playSong sets the slider max to 100.
				slider.setProgress(progress);

				// Running this thread after 100 milliseconds
				mHandler.postDelayed(this, 100);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};




	@Override
	public void onCreate(Context context, Intent intent) {
		super.onCreate(context, intent);
     
		// The Handler binds to the thread that runs onCreate, so the update task runs there too.
		mHandler = new Handler();

     	play = (FloatingActionButton)findViewbyId(R.id.bplay);
     	next = (FloatingActionButton)findViewbyId(R.id.bnext);
     	previous = (FloatingActionButton)findViewbyId(R.id.bprevious);
     	pause = (FloatingActionButton)findViewbyId(R.id.bpause);
     	
     	next.setOnClickListener(mListener);
     	play.setOnClickListener(mListener);
     	previous.setOnClickListener(mListener);
     	pause.setOnClickListener(mListener);
     	
	    title = (TextView)findViewbyId(R.id.tvtitle);
	    album = (TextView)findViewbyId(R.id.tvalbum);
	    artist = (TextView)findViewbyId(R.id.tvinterpret);
	    
	    length= (TextView)findViewbyId(R.id.tvtotal);
	    current = (TextView)findViewbyId(R.id.tvcurrent);
	    slider = (SeekBar)findViewbyId(R.id.slider);
	    slider.setOnSeekBarChangeListener(mListener);
	    
	    bShuffle = (Button) findViewbyId(R.id.bshuffle);
	    bShuffle.setOnClickListener(mListener);


	    adapter = new MusicListAdapter(mContext,R.layout.mp3player_listview_rowlayout, this);
	    // This starts as the list manager's own list. setPlayedModels may later replace it with
	    // another list.
	    playedSongs = mListManager.getMp3Player().getAudioModels();
	    
	    this.getMainLayout().setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Returning false leaves the event unconsumed.
	            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE){
	            	if (mPlayer.isPlaying()){
	            		stop();
	            	}
	            }
	            return false;
	        }
	    });
	    
	    layoutInfo = (LinearLayout)findViewbyId(R.id.layout_info);
	    layoutController = (LinearLayout)findViewbyId(R.id.layout_controller);
	    middleView = findViewbyId(R.id.middle_view);
	    layoutTime = (RelativeLayout)findViewbyId(R.id.layout_time);
	    
	    // list part for music files
	    listLayout = (LinearLayout) inflater.inflate(R.layout.mp3player_listview,this.getMainLayout(), false);
	    
	    mListView = (ListView)listLayout.findViewById(R.id.listview);
        mListView.setAdapter(adapter);
        
        // Correct the extra button position with the new size of play and so on...
        RelativeLayout.LayoutParams buttonparams = (RelativeLayout.LayoutParams)this.getFrame().findViewById(R.id.button_extra).getLayoutParams();
        buttonparams.topMargin = Util.convertDpToPixel(3, context);
        
        // Fill in the musicdetails
		for (int i=0; i<mListManager.getMp3Player().getAudioModels().size();i++){
			
			// Rows are added in the same order as the audio models. setThumbnails relies on index
			// i matching both.
			adapter.add(new MusicListModel(mListManager.getMp3Player().getAudioModels().get(i).getTitle(), mListManager.getMp3Player().getAudioModels().get(i).getAlbum(), mListManager.getMp3Player().getAudioModels().get(i).getArtist(), mListManager.getMp3Player().getAudioModels().get(i).getThumbnail()));
		}
		
        // To Keep the mediaplayer from service alive when we destroy this activity 
        if(Keeper.getMediaPlayer() != null){
			// Mediaplayer cant created new cause in the other service its running
     		mPlayer = Keeper.getMediaPlayer();
     		AudioModel model = Keeper.getAudioModel();
     		
     		title.setText(model.getTitle());
        	album.setText(model.getAlbum());
        	artist.setText(model.getArtist());
        	updateProgressBar();
        	counter = Keeper.getCounter();
        	setRandom(Keeper.isRandom());
        	// Clearing the flag lets playSong update the views again.
        	Keeper.setPlayInBackground(false);
        	
        	if (random){
        		// With shuffle on, playedSongs becomes the list Util.createRandomList builds for
        		// the current model, which it puts first.
        		setPlayedModels(Util.createRandomList(getPlayedModels(), model));
        		counter = 0;
        	}
        	
        	setSongSelected(true);

        	if (Keeper.getMediaPlayer().isPlaying()){
        		pause.setVisibility(View.VISIBLE);
        		play.setVisibility(View.GONE);
        	}
     		
        } else{
        	// Mediaplayer has been destroyed in the other service so it can be new instance
        	mPlayer = new MediaPlayer();
        }
	    
		// The completion listener is set for both a reused and a new player.
		mPlayer.setOnCompletionListener(mListener);
		
	    // MediaButton listener
	    am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mediaButtonReceiver = new ComponentName("melnetix.android.miniapps", RemoteControlReceiver.class.getName());
		am.registerMediaButtonEventReceiver(mediaButtonReceiver);
		// Focus changes are ignored; the request is made only with STREAM_MUSIC and
		// AUDIOFOCUS_GAIN, and given up where onDestroy releases the player.
		focusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
			}
		};
		am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    
	    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	      
	}

	@Override
	public Sizes getSizes() {
		return Sizes.MP3PLAYER;
	}
	
	
	/**
	 * Method to play a "new" Song / A Song which is picked in listview.
	 * 
	 * @param model
	 * 				The Model with all the information over the title, performer and so on...
	 * @param start
	 * 				If the song have to start
	 * 
	 */

	
	public void playSong(AudioModel model, boolean start){
		try {

	       // Views are only touched when no earlier instance left the song playing in the
	       // background.
	       if (Keeper.isPlayInBackground() == false){
		    	title.setText(model.getTitle());
		    	album.setText(model.getAlbum());
		    	artist.setText(model.getArtist());
		    	if (start){
		    		pause.setVisibility(View.VISIBLE);
		    		play.setVisibility(View.GONE);
		    	} else{
		    		pause.setVisibility(View.GONE);
		    		play.setVisibility(View.VISIBLE);
		    	}
	       }
	       

    		// Play song
            mPlayer.setDataSource(model.getPath());
            // prepare() is synchronous and blocks until the file is ready.
            mPlayer.prepare();
            if (start){
            	mPlayer.start();
            }

            slider.setProgress(0);
            slider.setMax(100);
            // set the notification message
            WindowService.getWindowService().updateNotification(title.getText() + "-" + artist.getText(), WindowService.NOTIFICATION_ID, 2);
            updateProgressBar();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

	}
	
	
	/**
	 * Method to play the next song
	 * 
	 */
	public void playNextSong(boolean playing){

		// check if playlist came to end then loop it
		counter = counter + 1;
		// The counter wraps to the start, e.g. with 3 songs: 2 -> 3 -> 0. The list must not be
		// empty, because get(0) would throw.
		if (counter >= getPlayedModels().size()) {
			counter = 0;
		}
		playSong(playedSongs.get(counter), playing);
	}
	
	public void resume(){

		mPlayer.start();	
		pause.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
		WindowService.getWindowService().updateNotification(title.getText() + "-" + artist.getText(), WindowService.NOTIFICATION_ID, 2);
	}
	
	public void stop(){
		mPlayer.pause();
		pause.setVisibility(View.GONE);
		play.setVisibility(View.VISIBLE);
		// Clear the notification message
		WindowService.getWindowService().updateNotification("", WindowService.NOTIFICATION_ID, 2);

	}
	
	public void next(boolean playing){
		reset();
		playNextSong(playing);

	}
	
	public void previous(){
		playPreviousSong();

	}
	
	public void playPreviousSong(){
		boolean playing = this.isPlaying();
		reset();
		counter = counter - 1;
		// check if playlist came to its start then loop to the last song
		if (counter < 0) {
			// The counter wraps backwards, e.g. with 3 songs: 0 -> -1 -> 2.
			counter = getPlayedModels().size() - 1;
		}
		playSong(playedSongs.get(counter), playing);
	}
		
	public void reset(){
		// Returns the player to idle so a new data source can be set.
		mPlayer.reset();
	}
	
	public ArrayList<AudioModel> getPlayedModels(){
		return playedSongs;
	}
	
	public void setPlayedModels(ArrayList<AudioModel> models){
		this.playedSongs = models;
	}
	
	public boolean isPlaying(){
		 return mPlayer.isPlaying();
	}
	
	public void updateProgressBar() {
        // Each call posts one more update task, and the first tick comes after 100 ms.
        mHandler.postDelayed(mUpdateTimeTask,100);        
    }
	
	public void setThumbnails(){
		// load all thumbnails. This is a litte bit timeconsuming
		for (int i = 0; i < adapter.getCount(); i++){
			MusicListModel listModel = adapter.getItem(i);
			// Index i reads the same position in the audio models as in the adapter rows. A
			// different list order would pair a row with the wrong thumbnail.
			listModel.setImage(Util.loadThumbnail(mContext, getListManager().getMp3Player().getAudioModels().get(i).getAlbumId()));
			   
			adapter.notifyDataSetChanged();
		}
	}
	
	public Handler getHandler(){
		return mHandler;
	}
	public Runnable getUpdateTime(){
		return mUpdateTimeTask;
	}
	
	
	public int getDuration(){
		return mPlayer.getDuration();
	}
	public void seekTo(int msec){
		mPlayer.seekTo(msec);
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int i) {
		this.counter = i;
	}

	public boolean isSongSelected() {
		return songSelected;
	}

	public void setSongSelected(boolean songSelected) {
		this.songSelected = songSelected;
	}
	
	/**
	 * Method to add the list to mainlayout an remove other
	 * views.
	 * 
	 */
	public void showList() {
		// Every child is removed here; hideList adds back exactly these five views.
		this.getMainLayout().removeAllViews();
	    this.getMainLayout().addView(listLayout);
	    listshown = true;
	}

	/**
	 * Method to hide the list in mediaplayer and shows the 
	 * normal views again
	 * 
	 */
	public void hideList() {
		
		if (mListView != null){
	    this.getMainLayout().removeView(listLayout);
		}
		
	    // The order of these calls sets the order of the views on screen.
	    this.getMainLayout().addView(layoutInfo);
	    this.getMainLayout().addView(middleView);
	    this.getMainLayout().addView(layoutController);
	    this.getMainLayout().addView(slider);
	    this.getMainLayout().addView(layoutTime);
		listshown = false;
	}


	
	/**
	 * Boolean set and get method for list switching
	 * 
	 * @return boolean shown
	 */
	public boolean isListshown() {
		return listshown;
	}

	public void setRandom(boolean b) {
		this.random = b;
		if (b){
			bShuffle.setBackgroundResource(R.drawable.ic_shuffle_blue);
		} else{
			bShuffle.setBackgroundResource(R.drawable.ic_shuffle);
		}
	}
	
	public boolean getRandom() {
		return random;
	}
	
	@Override
	public void onDestroy(String msg) {
		super.onDestroy(msg);
		// With background play enabled, a playing player is handed to Keeper unless msg is "Stop
		// Service"; otherwise it is fully released.
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("MusicPlayBackground", false)){
			
			if (mPlayer.isPlaying() && !msg.equals("Stop Service")){
				Keeper.saveMediaPlayer(mPlayer);
				Keeper.saveAudioModel(playedSongs.get(counter));
				Keeper.setCounter(counter);
				Keeper.setRandom(getRandom());
				Keeper.setPlayInBackground(true);
				Keeper.setPlayedSongs(playedSongs);
			} else{
	    		// released is set before mPlayer.release() so the update task stops using the
	    		// player.
	    		released = true;
	    		stop();
	    		reset();
	    		mPlayer.release();
        		am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        		am.abandonAudioFocus(focusListener);
        		Keeper.deleteMp3Player();
			}
		} else{
    		released = true;
    		stop();
    		reset();
    		mPlayer.release();
    		am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
    		am.abandonAudioFocus(focusListener);
    		// Stop also the player at the background
    		Keeper.deleteMp3Player();
		}	
	}

	// Extra **************** 

	@Override
	protected int getDrawableExtra() {
		return R.drawable.view_list;
	}

	@Override
	protected View.OnClickListener getExtraListener() {
		return mListener;
	}

	// Layout
	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_MP3PLAYER;
	}

	@Override
	protected float getScaleX() {
		// Scale 0.8 applies to both axes, keeping the aspect ratio.
		return 0.8F;
	}

	@Override
	protected float getScaleY() {
		return 0.8F;
	}
	
	// Uses
	@Override
	public String[] getUsesLists() {
		return new String[] { "AUDIOMODEL_LIST" };
	}
	
	@Override
	public int getTouchCorrection() {
		return 25;
	}


}
