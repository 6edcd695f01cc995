/*
 * Array adapter that shows each CopyOfWeather as a row with its progress as a number and as a bar,
 * plus save and cancel buttons. Pressing cancel on the row first built for position 1 stores that
 * row's bar in progressBar and runs downImage. That task's progress updates, delivered on the UI
 * thread, move the stored bar. The holder field holds the views of the last bound row.
 */
package com.dalvatia.buddycatcher;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CopyOfWeatherAdapter extends ArrayAdapter<CopyOfWeather> {

    Context context;
    int layoutResourceId;
    CopyOfWeather data[] = null;
    /**
     * Shared field, overwritten by every getView call.
     */
    WeatherHolder holder = null;
    boolean aaa = true;
    ProgressBar progressBar;
    long totalSize;

    public CopyOfWeatherAdapter(Context context, int layoutResourceId,
                          CopyOfWeather[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WeatherHolder();
            holder.progressBar = (ProgressBar) row.findViewById(R.id.ProgressBar);
            holder.percent = (TextView) row.findViewById(R.id.percent);
            holder.save =(Button)row.findViewById(R.id.accept);
            holder.cancel=(Button)row.findViewById(R.id.cancel);
            // The click listeners are created only when a row is inflated, so they keep the
            // position the row had then, even after the view is recycled for another position.
            final WeatherHolder rowHolder = holder;
            
            holder.save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("", "save is clicked"+position);
					
				}

			});
            
            holder.cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("", "cancel is clicked"+position);
					// Only position 1 starts the background task.
					if(position==1){
						test(rowHolder.progressBar);
					}
					notifyDataSetChanged();
				}

			});

            row.setTag(holder);
        } else {

            holder = (WeatherHolder) row.getTag();
        }

        // Rebinding from data on every call keeps recycled rows in step with the array.
        CopyOfWeather weather = data[position];
        
        holder.percent.setText(""+weather.progress);
        holder.progressBar.setProgress(weather.progress);
        notifyDataSetChanged();
        return row;
    }
    
    public void test(ProgressBar prog){
    	// The task writes to the bar held in this field, so a second call sends its progress to
    	// the newer bar.
    	this.progressBar=prog;
    	new downImage().execute();
    	
    }

    static class WeatherHolder {
        ProgressBar progressBar;
        TextView percent;
        Button save,cancel;
    }
    
    private class downImage extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread, so touching the bar here is allowed.
            progressBar.setProgress(progress[0]);
            Log.e("", "in progress=" + progress[0]);
            notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
           
           
            aaa = true;
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// Converts bytes transferred into a percentage of totalSize; 512 of
							// 2048 bytes gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
						
					});
            
             // totalSize is also read by the transfer callback above.
             totalSize = entity.getContentLength();
            Log.e("", "in progress 2=" + totalSize);
        
            publishProgress((int)totalSize);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

        }

    }

}
