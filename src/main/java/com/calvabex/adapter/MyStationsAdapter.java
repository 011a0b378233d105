/*
 * Binds favourite stations to rows with a name, a play/pause button and a remove button. Play
 * hands the station to the callback. Remove drops the row from the adapter's list and then reports
 * it. The constructor registers with the AudioPlayerViewModel singleton, so every playback change
 * redraws all rows, and each row reads the play state when it is bound.
 */
package com.calvabex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvabex.audio.AudioPlayerViewModel;
import com.calvabex.mflib_common.R;
import com.calvabex.stations.Station;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Rows of the user's favourite stations. The row whose stream is playing shows "Pause"; the adapter
 * redraws whenever AudioPlayerViewModel changes.
 */
public class MyStationsAdapter extends RecyclerView.Adapter<MyStationsAdapter.ViewHolder> implements Observer {
    /**
     * Not final, because setData replaces it. A removal edits the list that was passed in, so the
     * caller's list shrinks too.
     */
    private ArrayList<Station> stationsList;
    private final MyStationsAdapterCallback myStationsAdapterCallback;

    public interface MyStationsAdapterCallback {
        void onStartStation(Station station);

        void onFavoriteRemoved(Station station);
    }

    public MyStationsAdapter(ArrayList<Station> stationsList, MyStationsAdapterCallback myStationsAdapterCallback) {
        this.stationsList = stationsList;
        this.myStationsAdapterCallback = myStationsAdapterCallback;
        AudioPlayerViewModel.getInstance().addObserver(this);
    }

    /**
     * The caller notifies the change.
     */
    public void setData(ArrayList<Station> stationsList) {
        this.stationsList = stationsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_station_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Station station = stationsList.get(position);
        holder.tvStationName.setText(station.getDisplayName());

        AudioPlayerViewModel audioPlayerViewModel = AudioPlayerViewModel.getInstance();
        // A row shows Pause only while the player is playing and the row's Android stream equals
        // the loaded one. Example: while URL X plays, stations with X and Y show Pause and Play;
        // when paused, both show Play. A station without a stream URL always shows Play.
        boolean isPlaying = audioPlayerViewModel.isPlaying()
                && station.getStreamUrlAndroid() != null
                && station.getStreamUrlAndroid().equals(audioPlayerViewModel.getNowPlayingAudioUrl());
        holder.btnPlayPause.setText(isPlaying ? "Pause" : "Play");
        // Play and Pause both call onStartStation; the button carries no state of its own.
        holder.btnPlayPause.setOnClickListener(v -> myStationsAdapterCallback.onStartStation(station));

        holder.btnRemove.setOnClickListener(v -> {
            // The position captured at bind goes stale once earlier rows are removed, so the
            // current position is read at click time. NO_POSITION means the row is leaving the
            // list.
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Only this adapter's list loses the row; the callback updates the saved favourites.
            Station removed = stationsList.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            myStationsAdapterCallback.onFavoriteRemoved(removed);
        });
    }

    @Override
    public int getItemCount() {
        return stationsList.size();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any change redraws every row, because no record is kept of which row shows Pause.
        // RecyclerView requires this on the main thread, so setNowPlaying must be called there.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvStationName;
        private final Button btnPlayPause;
        private final Button btnRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStationName = itemView.findViewById(R.id.tvStationName);
            btnPlayPause = itemView.findViewById(R.id.btnPlayPause);
            btnRemove = itemView.findViewById(R.id.btnRemove);
        }
    }
}
