package com.galvidex.coreui.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galvidex.coreui.activities.base.ListenerActivity;
import com.galvidex.coreui.app.PingerApplication;

import java.util.List;

import unnamed.Assertions;
import unnamed.DebugFlags;
import unnamed.R;
import unnamed.RingtoneItem;
import unnamed.TextToneAdapter;
import unnamed.TextToneManager;
import unnamed.TonePlayer;

/**
 * 
 * The screen that allows the user to choose text tone for message notifications.
 *
 */
public class TextToneScreen extends ListenerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private TextToneAdapter toneAdapter;
	private ProgressBar progressBar;
	private ListView toneList;
	private Button confirmButton;
	private Button cancelButton;
	private String tonePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.texttone_screen_layout);	// set layout
		
		// Volume keys adjust the notification stream, which tone previews play on.
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		
		// get reference to ListView
		toneList = (ListView)this.findViewById(R.id.text_tone_list);	
		// connect item click listener; overwrite onItemClick -> play selected tone
		toneList.setOnItemClickListener(this);
		// get reference to progress bar
		progressBar = (ProgressBar)this.findViewById(R.id.text_tone_progress);
		
		// if tones haven't been loaded yet, load them asynchronously
		if (TextToneManager.getInstance().isLoaded()) {					
			populateToneList();
		}
		else {	
			// The loader's result is not used. populateToneList fetches the tones from
			// TextToneManager again on the UI thread.
			new ToneListLoader().execute();
		}
		
		// get references to buttons and connect them to this activity
		confirmButton = (Button)this.findViewById(R.id.text_tone_button_confirm);
		cancelButton = (Button)this.findViewById(R.id.text_tone_button_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	private void populateToneList()
	{
		// create list adapter 
		List<RingtoneItem> tones = TextToneManager.getInstance().getTones(getApplicationContext());	
		
		String currentTonePath = PingerApplication.getInstance().getAppletConfig().getTextTonePath();
	 			
		// current : default to current default text tone
		RingtoneItem currentSelectedRI = 
				TextToneManager.getInstance().getToneOrDefault(
						TextToneManager.getInstance().findToneByPath(currentTonePath));	
		// The saved path falls back to the default tone when it matches none. That tone's index
		// marks and scrolls to its row.
		int currentSelectedPosition = TextToneManager.getInstance().indexOfTone(currentSelectedRI);
		
		// create Adapter with all tones, selecting the currently set default one
		toneAdapter = new TextToneAdapter(this, tones, currentSelectedPosition);
		toneList.setAdapter(toneAdapter);
		toneList.setSelection(currentSelectedPosition);
		
		toneList.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,	long id) {	
		// get item at clicked position
		RingtoneItem itemAtPos = toneAdapter.getItem(pos);
		
		// set currently selected position
		toneAdapter.setSelectedPosition(pos);	
		// update selected item's radio button
		toneAdapter.notifyDataSetChanged();
		
		// Only previews the tone. The choice is returned only when confirm is pressed.
		TonePlayer.getInstance().playTextTone(itemAtPos, false, true);
	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		
		// Either button stops a running preview before the screen finishes.
		TonePlayer.getInstance().stopTone();
		
		if (buttonId == R.id.text_tone_button_confirm)
		{
			Intent resultIntent = new Intent();
			// put currently selected item's path as text tone setting
			int currentPath = toneAdapter.getSelectedPosition();
			
			Assertions.require(DebugFlags.enabled && currentPath >= 0,
					"invalid position: " + currentPath);
			
			tonePath = toneAdapter.getItem(currentPath).getPath();
			
			Assertions.require(DebugFlags.enabled && !TextUtils.isEmpty(tonePath),
					"currentPath is empty!");
			
			// The caller reads the chosen path under "keyTextTonePath" with RESULT_OK. Cancel
			// returns no data.
			resultIntent.putExtra("keyTextTonePath", tonePath);
			
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		else if (buttonId == R.id.text_tone_button_cancel)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

    /**
     * Empty body. This screen sets nothing on the action bar, and its window is created without a
     * title.
     */
    @Override
    protected void configureActionBar() {
    }

    class ToneListLoader extends AsyncTask<Void, Object, List<RingtoneItem> > {
		@Override
		protected List<RingtoneItem> doInBackground(Void... params) {
			return loadTones(params);
		}
		
		@Override
		protected void onPostExecute(List<RingtoneItem> result) {		
			onTonesLoaded(result);
		}
		
		protected List<RingtoneItem> loadTones(Void... params) {	
			return TextToneManager.getInstance().getTones(getApplicationContext());
		}
		
		protected void onTonesLoaded(List<RingtoneItem> result) {	
			populateToneList();
		}
	}
}
