/*
 * A settings screen that loads its entries from an XML preference resource and attaches click or
 * change listeners to entries looked up by key. onCreate reads the default SharedPreferences into
 * prefs, which the text-size dialog and the background-style listener later write to. It also
 * counts the rows a content provider returns, once at creation, and shows that count in a summary.
 * The feedback email adds the same count to its diagnostic body. Other entries open an about
 * dialog, a mail client, a store page or the category visibility screen.
 */
package com.talsarix.smslibrary.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talsarix.smslibrary.R;
import com.talsarix.smslibrary.activity.CategoryVisibilityActivity;

import java.util.Calendar;
import java.util.Map;

import app.sms.SmsUtils;

public class SmsPreferenceActivity extends PreferenceActivity {

	private final String logTag = SmsUtils.appTag;

	private SharedPreferences prefs;
	
	int messageCount = 0;
	private final String archiveName = "smscollection.zip";
	
	Dialog aboutDialog;
	
	
	private AlertDialog textSizeDialog;

	private Calendar calendar;
	String dataDirName = ".smslibrary";
	boolean dataReady = false, syncInProgress = false;

	
	/**
	 * Shows the dialog first and then looks up its views inside the inflated layout. The stored
	 * size is always 20 plus the seek bar progress, so the seek bar's maximum sets the largest
	 * size. Example: a stored 26 gives progress 6, and dragging to progress 10 previews and saves
	 * 30.
	 */
	private void showTextSizeDialog(){
		
		View layout = LayoutInflater.from(this)
				.inflate(R.layout.sms_text_size_seek_bar, findViewById(R.id.seekbar_parent));
		
		AlertDialog.Builder alertadd = new AlertDialog.Builder(SmsPreferenceActivity.this);
		
		
		alertadd.setView(layout);
		alertadd.setTitle("Choose text size!");

		textSizeDialog = alertadd.create();
		
		textSizeDialog.show();
		

		
		Button btnClose = layout.findViewById(R.id.your_dialog_button);
		
		final TextView textSizeView = layout.findViewById(R.id.textSizeView);
		
		int currentTextSize = prefs.getInt("textSize", 20);
		
		// Only a negative stored value is reset to the default here.
		if(currentTextSize < 0)
			currentTextSize = 20;
		
		textSizeView.setText("Text Size is: "+currentTextSize);
		textSizeView.setTextSize(currentTextSize);
		
		// Seek bar progress is the offset from the minimum text size of 20
		final SeekBar seekBar = layout.findViewById(R.id.your_dialog_seekbar);
		seekBar.setProgress(currentTextSize-20);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// commit writes synchronously, and this is the only place the size is saved;
				// dragging the seek bar only previews it.
				prefs.edit().putInt("textSize", seekBar.getProgress() + 20 ).commit();

				if(textSizeDialog != null && textSizeDialog.isShowing() )
					textSizeDialog.dismiss();


			 }
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Preview only: the preference is not touched until the close button is pressed.
				int newTextSize = 20+progress;
				textSizeView.setText("Text Size is: "+newTextSize);
				textSizeView.setTextSize(newTextSize);

				
				
			}
		});
		

		
	 }

	
	/**
	 * Opens the URI held in a string resource with ACTION_VIEW. If no installed app handles it,
	 * the exception is caught and nothing is shown.
	 */
	private void openMarketPage(){
		try{
		startActivity(new Intent(Intent.ACTION_VIEW)
		.setData(Uri.parse(getResources().getString(R.string.market_smslibraryplus))));
		}
		catch(ActivityNotFoundException ex)
		{
			
		}
	
	}
	
	/**
	 * Builds a mailto SENDTO intent whose body is a comma-separated list of diagnostic values
	 * between start and end markers. Keys missing from the preferences appear as the text null
	 * through string concatenation. Any exception, such as a failed package lookup or having no
	 * mail app, ends in a short toast.
	 */
	private void sendFeedbackEmail(){
	
		try
		{
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:"+getResources().getString(R.string.emailid)));
			
			 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[SMS Library] Feedback");

			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;

			
			 Map<String, ?> prefsMap = getDefaultPrefs().getAll();
			
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "/*DO NOT DELETE*/"+ 
				     " - Version: "+version + "," 	
					+ prefsMap.get("update_time") + "," 
					+ prefsMap.get("last_update_time") + ","
					+ prefsMap.get("update_year") + ","
					+ prefsMap.get("update_month") + ","
					+ prefsMap.get("update_date") + ","
					+ prefsMap.get("update_total_pages") + ","
					+ prefsMap.get("update_page") + ","
					+ prefsMap.get("fail_reason") + ","
					+ messageCount + ","
					+ prefsMap.get("com.talsarix.smslibrary.adfree") + ","
					+ prefsMap.get("com.talsarix.smslibrary.adfree.num_tokens") + ","
					+ prefsMap.get("nbofsms2") + ","
					+ prefsMap.get("nbofsms1") + "/*END*/");

			
			startActivity(emailIntent);
			}catch(Exception ex)
			{
			Toast.makeText(this, "Error in opening mail client", Toast.LENGTH_SHORT).show();
			}
	
	}
	
	/**
	 * Creates a new Dialog on every call and stores it in aboutDialog so the close button's
	 * listener can dismiss it. Linkify turns web addresses in the link view's text into clickable
	 * links.
	 */
	Dialog createAboutDialog(){
 		
		aboutDialog = new Dialog(this);
		
 		aboutDialog.setContentView(R.layout.mycustomdialog);
 		aboutDialog.setTitle("About SMS Library");
 		 
		Button btnCancel = aboutDialog.findViewById(R.id.Button01);
		TextView smSoftLink = aboutDialog.findViewById(R.id.sms_link);
		Linkify.addLinks(smSoftLink, Linkify.WEB_URLS);
		
 
 		btnCancel.setOnClickListener(new Button.OnClickListener() {
       			public void onClick(View v) {
       			    aboutDialog.dismiss();

         				
       		}});
 
		return aboutDialog;
 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Results are only logged, and only when the SmsUtils.adsEnabled flag is set.
		if( SmsUtils.adsEnabled ) 
			Log.w(logTag,"on activity result - "+requestCode + " result = "+ resultCode);
		

		
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call below, or those lookups find nothing.
		addPreferencesFromResource(R.xml.preferences);
		
		// Shared with the text-size dialog and the background-style listener.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		
		Preference updateSMSPref = this.findPreference("textSize");
		Preference openCategoryVisibility = this.findPreference("categoryVisibility");
		
        updateSMSPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                showTextSizeDialog();
                return true;
            }
        });
        
        openCategoryVisibility.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
            	openCategoryVisibility();
                return true;
            }
        });
        
        ListPreference listPreference = (ListPreference) findPreference("backgroundStyle");
        // ListPreference passes the new value as a String. It is parsed and stored twice: raw as
        // backgroundColorValue, and mapped to a Color constant as backgroundStyleValue. Returning
        // true lets the list save its own string value as well. Example: "2" stores 2 and
        // Color.LTGRAY. A non-numeric value would throw NumberFormatException.
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("backgroundColorValue", Integer.parseInt((String) newValue));
                editor.putInt("backgroundStyleValue", getBackgroundStyleValue(Integer.parseInt((String) newValue)));
                editor.apply();
                
                return true;
            }
        });
        
        // Builds the calendar from the stored update date, using 2013, 1 and 4 when those keys are
        // absent.
        calendar = Calendar.getInstance();
		int update_year = prefs.getInt("update_year",2013);    
		int update_month = prefs.getInt("update_month",1);    
		int update_date = prefs.getInt("update_date",4);    
		calendar.set(update_year,update_month,update_date);

		Preference AboutSmsSoft = this.findPreference("aboutPref");
		
		
		Preference updatedSMSPref = this.findPreference("nbOfSms");
	   
		try{
		Uri mAllMessages = Uri.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smspost");
		
				
		// Null projection, selection and sort return every row, so getCount is the total number of
		// messages. startManagingCursor ties the cursor to this activity's lifecycle.
		Cursor mMessagesCursor = getContentResolver().query(mAllMessages,null,null,null,null);
		
		startManagingCursor(mMessagesCursor); 
		
		if(mMessagesCursor != null)
			messageCount = mMessagesCursor.getCount();      
		}catch(Exception ex)
		{
			
		}
		
			updatedSMSPref.setSummary("Total number of messages in the application = "+ messageCount );

		
        AboutSmsSoft.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {     

        	@Override
        	public boolean onPreferenceClick(Preference preference) {
				// Returns false if the dialog cannot be built or shown, so the click is reported
				// as unhandled.
				try{
        		aboutDialog = createAboutDialog();
        		aboutDialog.show();
				}
				catch(Exception ex){return false;}
        		return true;
        	}
        });

        Preference giveFeedbackPref = this.findPreference("feedbackPref");
        
        
        giveFeedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {     

        	@Override
        	public boolean onPreferenceClick(Preference preference) {
				
				sendFeedbackEmail();
				
        		return true;
        	}
        });
        
        Preference openMarketPage = this.findPreference("mobilelocator");
        
        
        openMarketPage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {     

			public boolean onPreferenceClick(Preference preference) {
				
				openMarketPage();
				
        		return true;
        		
        		
        	}
        });
		
	}
	private SharedPreferences getDefaultPrefs(){
		
		// Reads the same default preferences file as prefs, through the base context.
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
	}
    /**
     * Maps the list's numeric value to a background color: 0 and 1 both give dark gray, 2 gives
     * light gray, and anything else is transparent.
     */
    private int getBackgroundStyleValue(int value) {
        switch(value){
        case 0:
        case 1:
            return Color.DKGRAY;
        case 2:
            return Color.LTGRAY;
        default:
            return Color.TRANSPARENT;
    }
        
    }
    private void openCategoryVisibility() {

        // Explicit intent that starts CategoryVisibilityActivity on top of this screen.
        Intent intent = new Intent(this,CategoryVisibilityActivity.class);
        startActivity(intent);
    }


}
