/*
 * Binds a list of hourly forecast entries to RecyclerView rows inflated from hourly_forecast_item.
 * The adapter keeps the caller's list by reference, so getItemCount and every bind read its
 * current contents. Every row shares one click listener. onBindViewHolder fills the hour,
 * temperature, precipitation and icon views that ViewHolder caches, and gives only the last row an
 * end margin.
 */
package com.calvabex.weather;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Weather;

import java.util.ArrayList;

public class HourlyForecastViewAdapter extends RecyclerView.Adapter<HourlyForecastViewAdapter.ViewHolder> {
    private final ArrayList<Weather.HourWeather> hourlyForecastList;
    private final View.OnClickListener onClickListener;

    /**
     * Keeps the caller's list rather than a copy, so later edits by the caller show in
     * getItemCount and in later binds.
     */
    public HourlyForecastViewAdapter(ArrayList<Weather.HourWeather> hourlyForecastList, View.OnClickListener onClickListener) {
        this.hourlyForecastList = hourlyForecastList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing attachToRoot false lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params that the end-margin step casts to
        // RecyclerView.LayoutParams.
        View view = layoutInflater.inflate(R.layout.hourly_forecast_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // An exception during binding is only printed, so a failing row can show a mix of old and
        // new values.
        try {
            holder.itemView.setOnClickListener(onClickListener);
            Weather.HourWeather hourWeather = hourlyForecastList.get(position);

            // Null or empty values show as empty text, so a reused view keeps no earlier hour.
            if (!TextUtils.isEmpty(hourWeather.date)) {
                holder.tvHour.setText(hourWeather.date);
            } else {
                holder.tvHour.setText("");
            }

            if (!TextUtils.isEmpty(hourWeather.temp)) {
                // A temp of "21" shows as "21°".
                holder.tvTemperature.setText(String.format("%s\u00B0", hourWeather.temp));
            } else {
                holder.tvTemperature.setText("");
            }

            if (!TextUtils.isEmpty(hourWeather.precipMM)) {
                // The %% escape prints a literal percent sign, so "40" becomes "40 %". An empty
                // value hides the view rather than clearing its text.
                holder.tvPrecipChance.setText(String.format("%s %%", hourWeather.precipMM));
                holder.tvPrecipChance.setVisibility(View.VISIBLE);
            } else {
                holder.tvPrecipChance.setVisibility(View.GONE);
            }

            // Glide is bound to the application context, so this request does not follow a
            // screen's lifecycle.
            Glide.with(MFApp.getContext())
                    .load(hourWeather.weatherIconUrl)
                    .into(holder.ivWeatherThumbnail);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
            // With 24 entries, only position 23 gets the sideMargin end margin. The else branch
            // resets recycled rows that were last before.
            if (position == getItemCount() -1) {
                params.setMarginEnd(holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.sideMargin));
            } else {
                params.setMarginEnd(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return hourlyForecastList.size();
    }

    /**
     * Looks up the four child views once per inflated row, so a bind does not search the view
     * hierarchy again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView tvHour;
        private final AppCompatTextView tvTemperature;
        private final AppCompatTextView tvPrecipChance;
        private final AppCompatImageView ivWeatherThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            tvHour = itemView.findViewById(R.id.tvHour);
            tvTemperature = itemView.findViewById(R.id.tvTemperature);
            ivWeatherThumbnail = itemView.findViewById(R.id.ivWeatherThumbnail);
            tvPrecipChance = itemView.findViewById(R.id.tvPrecipChance);
        }
    }
}
