/*
 * Fills the music player's song list: each row shows a track's name, album and artist with a
 * default player icon. When the LoadThumbnail preference is on, a task posted to the main thread
 * swaps in the album thumbnail. A row click plays the chosen track through the Mp3Player and lines
 * up the playback order behind it.
 */
package melnetix.android.miniapps.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.Mp3Player;
import melnetix.android.miniapps.model.MusicListModel;
import melnetix.android.miniapps.util.Util;

@SuppressLint("ViewConstructor")
public class MusicListAdapter extends Adapter<MusicListModel> implements Adapter.ItemClick{

	private Mp3Player mPlayer;

	public MusicListAdapter(Context context, int layout,Mp3Player player) {
		super(context, layout);
		mPlayer=player;
		setItemClickListener(this);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) rowView.findViewById(R.id.tvtitle);
		viewHolder.name.setTextColor(Color.WHITE);
		viewHolder.album = (TextView) rowView.findViewById(R.id.tvalbum);
		viewHolder.album.setTextColor(Color.WHITE);
		viewHolder.artist = (TextView) rowView.findViewById(R.id.tvartist);
		viewHolder.artist.setTextColor(Color.WHITE);
		viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
		rowView.setTag(viewHolder);
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = getItem(position).getName();
		holder.name.setText(s);
		s = getItem(position).getAlbum();
		holder.album.setText(s);
		s = getItem(position).getArtist();
		holder.artist.setText(s);
		// The default icon is set first, so a row has an image when thumbnails are off and before
		// a posted thumbnail arrives.
		holder.image.setImageBitmap(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.ic_mp3player));

		// Posting to the main looper lets getView return the row first; the runnable sets the
		// thumbnail on a later pass of the UI thread. It looks up the album id by position in the
		// player's audio models at run time, not in this adapter's MusicListModel.
		final Handler handler = new Handler(Looper.getMainLooper());
		// The preference defaults to false, so thumbnails load only once the setting has been
		// stored as true.
		if (PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("LoadThumbnail", false))
			handler.post(new Runnable() {
				@Override
				public void run() {
					holder.image
							.setImageBitmap(Util.loadThumbnail(
									mContext,
									mPlayer.getListManager()
											.getMp3Player().getAudioModels()
											.get(position).getAlbumId()));
				}
			});

		return  rowView;
	}

	@Override
	public void onItemClicked(View v,final int position) {
		// Every player lookup here indexes the audio model list with this adapter's position, so
		// both lists must be in the same order.
		mPlayer.hideList();
		mPlayer.reset();
		mPlayer.playSong(mPlayer.getListManager().getMp3Player().getAudioModels().get(position), true);
		mPlayer.setSongSelected(true);
		// In random mode, the played list is rebuilt around the chosen song, which comes first.
		// Otherwise the counter moves to position, so sequential playback continues from there.
		if(mPlayer.getRandom()){
			mPlayer.setPlayedModels(Util.createRandomList(mPlayer.getPlayedModels(), mPlayer.getListManager().getMp3Player().getAudioModels().get(position)));
			mPlayer.setCounter(0);
		}else{
			mPlayer.setCounter(position);
		}
	}

	class ViewHolder {

		public TextView name;
		public TextView album;
		public TextView artist;
		public ImageView image;
	}
}
