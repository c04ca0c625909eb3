/*
 * Shows the lessons of one category, read from an encrypted asset, as tappable rows, and controls
 * playback and download through a premium flag kept in the "premium" SharedPreferences. A tap
 * opens the content screen when both of a lesson's local files exist; otherwise it offers a
 * quality choice and starts DownloadFileAsync, or, for users without premium, offers a Play Store
 * purchase or a coupon code. Premium status is written from three places: the inventory query that
 * runs after IabHelper setup, the purchase callback, and the coupon dialog. Each of these sends an
 * activation request on a background thread and stores the reply. One shared flag, downloadstatus,
 * allows a single download at a time: it is set before the task starts and cleared in
 * onPostExecute, which also moves NotificationID forward.
 */
package com.fendezo.easyenglishspeaking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fendezo.easyenglishspeaking.util.IabHelper;
import com.fendezo.easyenglishspeaking.util.IabResult;
import com.fendezo.easyenglishspeaking.util.Inventory;
import com.fendezo.easyenglishspeaking.util.Purchase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Activity that builds its rows in code inside onCreate rather than through an adapter, so each
 * row's listeners capture that row's Index and title as final locals.
 */
public class VideoList extends Activity {
	
	// Does the user have the premium upgrade?
    boolean is_premium_playstore = false;
    
    // Is the user premium (play store or coupon)?
    Boolean is_premium = false;
    
	// The helper object
    IabHelper mHelper;
    
    // Public key from google play
    String base64EncodedPublicKey = "";
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
	/**
	 * Created in onCreate on the main thread, so the coupon threads can post Toasts through it; a
	 * Toast has to be shown from the UI thread.
	 */
	Handler handler;
	
	// Array list of the data
	ArrayList <Data> ARData;
	
	// stores the category of the video list
	String Category;
	
	// true while a download is running
	boolean downloadstatus = false;
	
	// defines the notificatio helper for downloading notifications
	private NotificationHelper mNotificationHelper;
	
	// Scope for the notificatio id for downloading
	int NotificationID = 1;
	
	// Account license string
	String AccountLic ="";
	
	// The unique payload for the application for google inapp billing
	String payload = "myuniquepayload";
	
	// Declares the use of the in app billing service
	IInAppBillingService mService;
	
	// Defines service connection for the service to communicate
    ServiceConnection mServiceConn = new ServiceConnection() {
   // Setting mService to null here makes onDestroy skip unbindService for a connection that has
   // already gone.
   @Override
   public void onServiceDisconnected(ComponentName name) {
       mService = null;
   }

   @Override
   public void onServiceConnected(ComponentName name, 
      IBinder service) {
       // Wraps the raw binder in the AIDL proxy so billing calls can go across processes.
       mService = IInAppBillingService.Stub.asInterface(service);
   }
};
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by IabHelper after launchPurchaseFlow, once onActivityResult has passed the
        // result on. Only a failure with response code 7 changes any state here. That case is
        // treated as the user already holding premium. A successful purchase is checked against
        // the payload and then only logged.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d("inapp", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // Oh noes, there was a problem.
            	if(result.getResponse()==7)
            	{
            		// The in-memory flag is set at once, but the click handlers re-read is_premium
            		// from preferences, so it is the later activation reply that persists premium
            		// for taps.
            		is_premium = true;
            		
            		is_premium_playstore = true;
            		
 // The first account of type "com.google" gives the name that is stored as the license account and
 // sent with the activation request.
 final Account[] accounts = AccountManager.get(VideoList.this).getAccountsByType("com.google"); 

 SharedPreferences settings = getSharedPreferences("premium", 0); 
 SharedPreferences.Editor editor = settings.edit(); 
 
 // The Play Store flag and the account name are committed before the network step, so they survive
 // even if activation never answers.
 editor.putBoolean("is_premium_playstore", is_premium_playstore);
 editor.putString("playstore_Account_Lic", accounts[0].name);
 editor.commit();
 
 // playstore_registration becomes true only after a reply the server accepts, so the activation
 // request is sent again on later calls until one succeeds.
 Boolean playstore_registration = settings.getBoolean("playstore_registration", false);
 if(!playstore_registration)
 {
	    // The request runs on its own thread because Android does not allow network I/O on the
	    // main thread.
	    Thread background = new Thread() {     	
	    	@Override
	    	public void run() {
	    		try {
	    			// The thread gets its own preferences and editor instead of sharing the ones
	    			// from the callback above.
	    			SharedPreferences settings = getSharedPreferences("premium", 0); 
	    	 		SharedPreferences.Editor editor = settings.edit(); 
	    	 		
	    			// geting values from preferences
	    	 		String country = settings.getString("country", "unknown");
	    	 		String region = settings.getString("region", "unknown");
	    	 		String city = settings.getString("city", "unknown");
	    	 		
	    			// getting html from premium activation for playstore users
	    	 		String result = GetHTML("http://lessons-api.example/activate_user_by_playstore.php?email_id="+URLEncoder.encode(accounts[0].name, "utf-8")+"&country="+URLEncoder.encode(country, "utf-8")+"&region="+URLEncoder.encode(region, "utf-8")+"&city="+URLEncoder.encode(city, "utf-8")+"&device_id="+URLEncoder.encode(Settings.Secure.getString(VideoList.this.getContentResolver(),Settings.Secure.ANDROID_ID), "utf-8")+"&device_os="+URLEncoder.encode(android.os.Build.VERSION.RELEASE, "utf-8")+"&device_manf="+URLEncoder.encode(android.os.Build.MANUFACTURER, "utf-8")+"&device_name="+URLEncoder.encode(Build.MODEL, "utf-8"));
	    	 		// Success is a plain substring test. GetHTML returns "Connection Problem" when
	    	 		// anything fails, and that text does not contain "activation_id", so a dropped
	    	 		// connection leaves registration false and a retry open.
	    	 		if(result.contains("activation_id"))
	    	 		{
	    	 			// This path sets the field and the stored is_premium together. The
	    	 			// inventory path below writes only the stored value.
	    	 			is_premium = true;
	    	 			editor.putBoolean("is_premium", is_premium);
	    	 			// The whole server reply is stored as premium_string.
	    	 			editor.putString("premium_string", result);
	    	 			editor.putBoolean("playstore_registration", true);
	    	 			editor.commit();
	    	 		}
	    		} catch (Exception e) {
	    			
	    		}
	    	}
	    };
	    background.start();
 }
            	}
                // Every failure ends here, whether or not it was response code 7.
                return;
            }

            else if (verifyDeveloperPayload(purchase)) {
                Log.d("inapp", "Purchase successful.");

                // "volume1" is the only SKU this activity buys or queries. Here it is only logged.
                if (purchase.getSku().equals("volume1")) {
                    Log.d("inapp", "Purchase is volume 1.");
                }
            }
        }
    };
    
    //Callback for Query inventory
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs once, after startSetup succeeds, through queryInventoryAsync in onCreate.
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d("inapp", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
            	return;
            }

            Log.d("inapp", "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("volume1");
            // Premium through the Play Store needs both an owned "volume1" purchase and a
            // developer payload equal to the fixed payload field. A purchase with a different
            // payload counts as not owned.
            is_premium_playstore = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            Log.d("inapp", "User is " + (is_premium_playstore ? "PREMIUM" : "NOT PREMIUM"));
            
            if(is_premium_playstore)
            {
    			// Repeats the purchase-callback path: store the flag and the first Google account,
    			// then register once with the server.
    			final Account[] accounts = AccountManager.get(VideoList.this).getAccountsByType("com.google"); 

    			SharedPreferences settings = getSharedPreferences("premium", 0); 
    			SharedPreferences.Editor editor = settings.edit(); 

    			editor.putBoolean("is_premium_playstore", is_premium_playstore);
    			editor.putString("playstore_Account_Lic", accounts[0].name);
    			editor.commit();

    			Boolean playstore_registration = settings.getBoolean("playstore_registration", false);
    			if(!playstore_registration)
    			{
    				Thread background = new Thread() {     	
    					@Override
    					public void run() {
    						// Here the preferences are read outside the try block, unlike in the
    						// purchase callback.
    						SharedPreferences settings = getSharedPreferences("premium", 0); 
    			    		SharedPreferences.Editor editor = settings.edit(); 
    						try {

    							// geting values from preferences
    							String country = settings.getString("country", "unknown");
    							String region = settings.getString("region", "unknown");
    							String city = settings.getString("city", "unknown");

    							// getting html from premium activation for playstore users
    							String result = GetHTML("http://lessons-api.example/activate_user_by_playstore.php?email_id="+URLEncoder.encode(accounts[0].name, "utf-8")+"&country="+URLEncoder.encode(country, "utf-8")+"&region="+URLEncoder.encode(region, "utf-8")+"&city="+URLEncoder.encode(city, "utf-8")+"&device_id="+URLEncoder.encode(Settings.Secure.getString(VideoList.this.getContentResolver(),Settings.Secure.ANDROID_ID), "utf-8")+"&device_os="+URLEncoder.encode(android.os.Build.VERSION.RELEASE, "utf-8")+"&device_manf="+URLEncoder.encode(android.os.Build.MANUFACTURER, "utf-8")+"&device_name="+URLEncoder.encode(Build.MODEL, "utf-8"));
    							// The same substring test as in the purchase path decides whether
    							// the reply counts as an accepted activation.
    							if(result.contains("activation_id"))
    							{
    					    		// Only the stored value is written, not the is_premium field.
    					    		// This still takes effect, because each tap reloads is_premium
    					    		// from preferences before it decides.
    					    		editor.putBoolean("is_premium", true);
    				    			editor.putString("premium_string", result);
    				    			editor.putBoolean("playstore_registration", true);
    				    			editor.commit();
    				    		}}
    						catch (Exception e) 
    						{
    						}
    					}
    				};
    				background.start();
    			}
            	
            	// The main UI is not changed here. The rows were already built in onCreate and
            	// read premium status when tapped.
            	Log.d("inapp", "Initial inventory query finished; enabling main UI.");
            }
            else
            {
            	// When the Play Store shows no valid purchase, the stored reply and the
            	// registration flag are reset. The stored is_premium is left as it was, so a
            	// coupon activation is kept.
            	SharedPreferences settings = getSharedPreferences("premium", 0); 
            	 SharedPreferences.Editor editor = settings.edit();
 				editor.putString("premium_string", "");
 				editor.putBoolean("playstore_registration", false);
 				editor.commit();
            }
        }
    };
    
	/**
	 * Order in onCreate: window setup, the ad banner, billing setup (asynchronous), the stored
	 * premium flag, the category extra, the decrypted lesson data, and then the rows and
	 * navigation icons built from that data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Has to come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.videolist);
	    
	    handler = new Handler();
	    
	    //adview
	    LinearLayout adview_layout = (LinearLayout) findViewById(R.id.adview);
	    
	    // The banner is added only when a network is up; otherwise its container is hidden so it
	    // takes no space.
	    if(isNetworkAvailable()){
	    // Create an ad.
	    AdView adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId("");

	    // Add the AdView to the view hierarchy. The view will have no size
	    // until the ad is loaded.
	    adview_layout.addView(adView, 0);

	    // Create an ad request. Check logcat output for the hashed device ID to
	    // get test ads on a physical device.
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("")
	    .build();

	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
	    }
	    else
	    {
	    	adview_layout.setVisibility(View.GONE);
	    }
	    
	    //adview ends
	    
	    // compute your public key and store it in base64EncodedPublicKey
        Log.d("inapp", "Creating IAB helper.");
        // The helper has to exist before startSetup. Its null state is later used by every
        // callback to notice that the activity was destroyed.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("inapp", "Starting setup.");
        // Setup finishes asynchronously. Its listener is the only place that starts the inventory
        // query.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("inapp", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                	return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("inapp", "Setup successful. Querying inventory.");
                
                // The result arrives in mGotInventoryListener, which may write premium preferences
                // while the user is already tapping rows.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
	    
     // load the premium status
	    SharedPreferences settings = getSharedPreferences("premium", 0);
	    SharedPreferences.Editor editor = settings.edit();
	    // Only an initial value. Both row listeners load it again from preferences each time, so
	    // any activation that finishes later is picked up on the next tap.
	    is_premium = settings.getBoolean("is_premium", false);

	    // creates the array list with all the Video Data
	    ARData = new ArrayList<Data>();
	    
		// Grab category value
		Bundle extras = getIntent().getExtras();
	    // Category comes from the "Category" extra. It filters the rows, and the value "Sample
	    // Videos" gives free access to its lessons.
	    if (extras != null) {
	        Category = extras.getString("Category");
	    } 
	    
	    // reads the data
	    ReadContent();
	    
	    	// Every lesson row is added to this container in file order.
	    	LinearLayout VLV = (LinearLayout) findViewById(R.id.VideoListview);
		    for(int i=0; i<ARData.size();i++)
		    {		    	 
		    	// A substring match on Topic, so one lesson can appear in several categories. For
		    	// example, a Topic of "Greetings, Sample Videos" matches both "Greetings" and
		    	// "Sample Videos".
		    	if(ARData.get(i).Topic.contains(Category))
		    	{
			    	 final LinearLayout LL = new LinearLayout(this);
			    	 LL.setOrientation(LinearLayout.HORIZONTAL);
			    	 LL.setPadding(20, 20, 20, 20);
			    	 
			    	 ImageView Im = new ImageView(this);
			    	 
			    	 // The thumbnail is 40% of the screen width wide and 22.5% tall, a 16:9 ratio
			    	 // (0.225 / 0.4 = 0.5625). On a 720 px wide screen that gives 288 x 162 px.
			    	 Im.setLayoutParams(new LinearLayout.LayoutParams((int)(getWindowManager().getDefaultDisplay().getWidth()*(0.4)),(int)(getWindowManager().getDefaultDisplay().getWidth()*(0.225))));
			    	 try{
			    		    // The drawable is found by a name equal to the lesson's Index. If this
			    		    // block throws, no image is added and the row starts with its text.
			    		    int resID = getResources().getIdentifier(ARData.get(i).Index+"", "drawable", getPackageName());
				            BitmapFactory.Options options = new BitmapFactory.Options();
				            // A sample size of 2 halves both dimensions, so the decoded bitmap
				            // uses about a quarter of the full-size memory.
				            options.inSampleSize = 2;
				    	    Bitmap bm = BitmapFactory.decodeResource(getResources(), resID,options);
				    	    Im.setImageBitmap(bm);
				    	    LL.addView(Im);
			    	 }
			    	 catch(Exception e){;}
			    	 
			    	 final LinearLayout LL2 = new LinearLayout(this);
			    	 LL2.setOrientation(LinearLayout.VERTICAL);
			    	 LL2.setPadding(20, 0, 0, 0);
			    	 LL.addView(LL2);
			    	 
			    	 TextView title = new TextView(this);
			    	 // The title reads "Index - Title ::", with the description on its own line
			    	 // below it.
			    	 title.setText(ARData.get(i).Index+" - "+ARData.get(i).Title+" ::");
			    	 title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			    	 title.setTextColor(Color.BLACK);
			    	 LL2.addView(title);
			    	 
			    	 TextView desc = new TextView(this);
			    	 desc.setText(ARData.get(i).Description);
			    	 desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			    	 desc.setTextColor(Color.BLACK);
			    	 LL2.addView(desc);	
			    	 
			    	 LinearLayout LL3 = new LinearLayout(this);
			    	 LL3.setOrientation(LinearLayout.HORIZONTAL);
			    	 LL2.addView(LL3);
			    	 
			    	 TextView duration = new TextView(this);
			    	 duration.setText("Duration: "+ ARData.get(i).Duration);
			    	 duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			    	 duration.setTextColor(Color.BLACK);
			    	 LL3.addView(duration);
			    	 // Gravity is set on the inner row so the duration sits at the bottom of the
			    	 // text column.
			    	 LL3.setGravity(Gravity.BOTTOM);
			    	 VLV.addView(LL);
			    	 // Copied into final locals so the anonymous listeners can capture this row's
			    	 // values and not the changing loop index.
			    	 final String IndexVal = ARData.get(i).Index;
			    	 // Passed both as the content screen's title and as the download notification
			    	 // text.
			    	 final String TitleVal = ARData.get(i).Title+" :: "+ARData.get(i).Description;
			    	 
			    	 // Tap flow: access check, then open the lesson if its files exist, else offer
			    	 // a download, else offer ways to go premium.
			    	 LL.setOnClickListener(new OnClickListener() {						
						  public void onClick(View v) {
							  
							  	SharedPreferences settings = getSharedPreferences("premium", 0);
							    SharedPreferences.Editor editor = settings.edit();
							    // Reloaded from preferences so that premium granted by a
							    // background activation counts without restarting the activity.
							    is_premium = settings.getBoolean("is_premium", false);
							    
							    // Lessons in "Sample Videos" open and download without premium.
							    if(is_premium || Category.equals("Sample Videos"))
							    {
								  // A lesson counts as downloaded only when both its ".image" and
								  // ".video" files exist in the app folder on external storage.
								  String path = Environment.getExternalStorageDirectory() + "/EasyEnglishSpeaking/"+IndexVal+".image";
								  String path1 = Environment.getExternalStorageDirectory() + "/EasyEnglishSpeaking/"+IndexVal+".video";
								  File FileIM = new File(path);
								  File FileVI = new File(path1);
							      if(FileIM.exists() && FileVI.exists())
							      {
							    	  // Opens the content screen through an implicit action and
							    	  // passes the Index, the combined title and the category.
							    	  Intent I = new Intent("com.fendezo.easyenglishspeaking.CONTENT");
								      I.putExtra("Value", IndexVal);
								      I.putExtra("Title", TitleVal);
								      I.putExtra("Category",Category);
								      startActivity(I);
							      }
							      else
							      {
							    	  //files do not exist
							    	  if(isNetworkAvailable() && downloadstatus == false)
							    	  {
							    		  //file does not exist. Download them
							    		  	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							    		  	{
							    		  		// Newer Android versions get three choices. The
							    		  		// argument given to the task selects the URL inside
							    		  		// DownloadFileAsync.
							    		  		AlertDialog.Builder alert = new AlertDialog.Builder(VideoList.this);
									    	  	alert.setTitle("Download");
	    	      								alert.setMessage("What quality of video would you like to download?");
		    	      							
		    	      								// "Index,high" makes the task use the High_Quality
		    	      								// URL and report quality 3.
		    	      								alert.setPositiveButton("High(~4MB)", new DialogInterface.OnClickListener() {
			    	      							public void onClick(DialogInterface dialog, int whichButton) {
			    	      							mNotificationHelper = new NotificationHelper(VideoList.this);
									      			// The notification helper has to exist before the
									      			// task runs, because onProgressUpdate and
									      			// onPostExecute call it.
									      			mNotificationHelper.createNotification(TitleVal, "", NotificationID); 
									      			
									      			// Set a flag to not to start another download as no finished
									      			downloadstatus = true;
									      			
									      			//Start download
									      			new DownloadFileAsync().execute(IndexVal+",high");
				    	      							dialog.cancel();
			    	      							}
		    	      								});	    	      						  			

		    	      								alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    	      							public void onClick(DialogInterface dialog, int whichButton) {
			    	      							
			    	      							dialog.cancel();
			    	      							}
		    	      								});
		    	      						               
		    	      								// Passing the Index with no suffix gives an empty
		    	      								// quality, which selects Low_Quality and reports
		    	      								// quality 2.
		    	      								alert.setNeutralButton("Low", new DialogInterface.OnClickListener() {
			    	      							public void onClick(DialogInterface dialog, int whichButton) {
			    	      								mNotificationHelper = new NotificationHelper(VideoList.this);
									      			mNotificationHelper.createNotification(TitleVal, "", NotificationID); 
									      			
									      			// Set a flag to not to start another download as no finished
									      			downloadstatus = true;
									      			
									      			//Start download
									      			new DownloadFileAsync().execute(IndexVal+"");
				    	      							dialog.cancel();
			    	      							}
		    	      								});	    	      						  	
		    	      								
		    	      							alert.show();
									    	  }
							    		  	else
							    		  	{
							    		  		// For Android versions below 4.0
							    		  		AlertDialog.Builder alertold = new AlertDialog.Builder(VideoList.this);
							    	  			// Older Android versions get one option, ",old",
							    	  			// which selects the Low_quality_Old URL and reports
							    	  			// quality 1.
							    	  			alertold.setTitle("Download");
							    	  			alertold.setMessage("Do you want to download this video?");
							    	  				alertold.setPositiveButton("Yes(~4MB)", new DialogInterface.OnClickListener() {
								      							public void onClick(DialogInterface dialog, int whichButton) {
								      								mNotificationHelper = new NotificationHelper(VideoList.this);
										      					mNotificationHelper.createNotification(TitleVal, "", NotificationID); 
										      			
										      			
										      					// The flag is set after execute here, but both run
										      					// on the UI thread inside this handler, so
										      					// onPostExecute cannot clear it first.
										      					new DownloadFileAsync().execute(IndexVal+",old");
										      			
										      					//Set flag so that no other downloads available
										      					downloadstatus = true;
										      			
				    	      										dialog.cancel();
								      									}
								      									});	    	      						  			

											    	      				alertold.setNegativeButton("", new DialogInterface.OnClickListener() {
								      			
											      					public void onClick(DialogInterface dialog, int whichButton) {
				    	      										dialog.cancel();
										      							}
												      				});
											    	      				alertold.show();
							    		  	}
							    	  }
							    	  else 
							    	  {
							    		  // Reached when a download is already running or when
							    		  // there is no network. A running download takes priority
							    		  // in the message.
							    		  if(downloadstatus)
							    		  {
							    			  Toast.makeText(VideoList.this, "Please wait till download finshes", Toast.LENGTH_SHORT).show();
							    		  }
							    		  else
							    		  {
							    			  Toast.makeText(VideoList.this, "Please switch on internet connection", Toast.LENGTH_SHORT).show();
							    		  }
							      }
								  }
							  	}
							  else
							  {
								  //Show premium purchase options
	    	      					  if(isNetworkAvailable())
	    	      					  {
	    	      						// Item 0 starts the Play Store purchase and item 1 opens
	    	      						// the coupon dialog; the which index below depends on this
	    	      						// order.
	    	      						String[] premium_method = new String[] {"Play Store", "Coupon Code"};
		    	      					AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this);
		    	      					builder.setTitle("Go Premium")
		    	      					       .setItems(premium_method, new DialogInterface.OnClickListener() {
		    	      					           public void onClick(DialogInterface dialog, int which) {
		    	      					               // The fixed payload passed here is what
		    	      					               // verifyDeveloperPayload later compares against.
		    	      					               if(which == 0)
		    	      					               {
		    	      					            	   //payment code
		    	      					            	  mHelper.launchPurchaseFlow(VideoList.this, "volume1", RC_REQUEST, mPurchaseFinishedListener, payload);
		    	      					               }
		    	      					               else
		    	      					               {
		    	      					            	   coupon_code();
		    	      					               }
		    	      					           }
		    	      					       });
		    	      					builder.show();
	    	      					  }
	    	      					  else
	    	      					  {
	    	      						  Toast.makeText(VideoList.this, "Please connect online and try again", Toast.LENGTH_LONG).show();
	    	      					  }
							  }
							
						  }//on click
						});
			    	 
			    	 // A long press only offers a re-download at another quality, and only when
			    	 // both files already exist, the user has access, and the version check
			    	 // passes. In any other case it does nothing except, without access, show the
			    	 // premium offer.
			    	 LL.setOnLongClickListener(new OnLongClickListener() {
						
						public boolean onLongClick(View v) {
							SharedPreferences settings = getSharedPreferences("premium", 0);
						    SharedPreferences.Editor editor = settings.edit();
						    is_premium = settings.getBoolean("is_premium", false);
						    
						    if(is_premium || Category.equals("Sample Videos"))
						    {
							  String path = Environment.getExternalStorageDirectory() + "/EasyEnglishSpeaking/"+IndexVal+".image";
							  String path1 = Environment.getExternalStorageDirectory() + "/EasyEnglishSpeaking/"+IndexVal+".video";
							  File FileIM = new File(path);
							  File FileVI = new File(path1);
						      if(FileIM.exists() && FileVI.exists())
						      {
						    	  //video exists. Give option to re-download
						    	  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    	      					{
						    		  // Uses the same one-download-at-a-time and network checks as
						    		  // the tap handler.
						    		  if(isNetworkAvailable() && downloadstatus == false)
								    {
									    		  		AlertDialog.Builder alert = new AlertDialog.Builder(VideoList.this);
									    		  		alert.setTitle("Download");
							    	      				alert.setMessage("Do you want to download a different quality video?");
		    	      							
		    	      								alert.setPositiveButton("High(~4MB)", new DialogInterface.OnClickListener() {
			    	      							public void onClick(DialogInterface dialog, int whichButton) {
			    	      							mNotificationHelper = new NotificationHelper(VideoList.this);
									      			mNotificationHelper.createNotification(TitleVal, "", NotificationID); 
									      			
									      			// Set a flag to not to start another download as no finished
									      			downloadstatus = true;
									      			
									      			//Start download
									      			new DownloadFileAsync().execute(IndexVal+",high");
				    	      							dialog.cancel();
			    	      							}
		    	      								});	    	      						  			

		    	      								alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    	      							public void onClick(DialogInterface dialog, int whichButton) {
			    	      							
			    	      							dialog.cancel();
			    	      							}
		    	      								});
		    	      						               
		    	      								alert.setNeutralButton("Low", new DialogInterface.OnClickListener() {
			    	      							public void onClick(DialogInterface dialog, int whichButton) {
			    	      								mNotificationHelper = new NotificationHelper(VideoList.this);
									      			mNotificationHelper.createNotification(TitleVal, "", NotificationID); 
									      			
									      			// Set a flag to not to start another download as no finished
									      			downloadstatus = true;
									      			
									      			//Start download
									      			new DownloadFileAsync().execute(IndexVal+"");
				    	      							dialog.cancel();
			    	      							}
		    	      								});	    	      						  	
		    	      								
		    	      							alert.show();
									}
								    else
								    {
									    if(downloadstatus)
									    {
										    Toast.makeText(VideoList.this, "Please wait till download finshes", Toast.LENGTH_SHORT).show();
									    }
									    else
									    {
										    Toast.makeText(VideoList.this, "Please switch on internet connection", Toast.LENGTH_SHORT).show();
									    }
								    }
	    	      					}
						      }
					    	  }
						    else
						    {
						    //Show premium purchase options
    	      					  if(isNetworkAvailable())
    	      					  {
    	      						// The same premium choice as the tap handler, with the same
    	      						// item order.
    	      						String[] premium_method = new String[] {"Play Store", "Coupon Code"};
	    	      					AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this);
	    	      					builder.setTitle("Go Premium")
	    	      					       .setItems(premium_method, new DialogInterface.OnClickListener() {
	    	      					           public void onClick(DialogInterface dialog, int which) {
	    	      					               // The 'which' argument contains the index position
	    	      					               // of the selected item
	    	      					               if(which == 0)
	    	      					               {
	    	      					            	   //payment code
	    	      					            	  mHelper.launchPurchaseFlow(VideoList.this, "volume1", RC_REQUEST, mPurchaseFinishedListener, payload);
	    	      					               }
	    	      					               else
	    	      					               {
	    	      					            	   coupon_code();
	    	      					               }
	    	      					           }
	    	      					       });
	    	      					builder.show();
    	      					  }
    	      					  else
    	      					  {
    	      						  Toast.makeText(VideoList.this, "Please connect online and try again", Toast.LENGTH_LONG).show();
    	      					  }
						    }
						    // Returning true consumes the long press, so the normal click listener
						    // does not also run for the same touch.
						    return true;
						}
					});
			    }
		    }
			    	 
				    // The three icons each start the main screen at a tab index (0, 1 or 2) and
				    // finish this activity, so it does not stay on the back stack.
				    ImageView homehyp = (ImageView) findViewById(R.id.homehyp);
			    	ImageView contenthyp = (ImageView) findViewById(R.id.contenthyp);
			    	ImageView sharehyp = (ImageView) findViewById(R.id.sharehpy);
			    	
			    	homehyp.setOnClickListener(new OnClickListener() {
			  		  
			  		  public void onClick(View v) {
			  			Intent I = new Intent("com.fendezo.easyenglishspeaking.MAIN");
			  			I.putExtra("TabhostValue", 0);
			  			startActivity(I);
			  			VideoList.this.finish();
			  		  }
			  		});
			    	
			    	contenthyp.setOnClickListener(new OnClickListener() {
			  		  
			  		  public void onClick(View v) {
			  			  Intent I = new Intent("com.fendezo.easyenglishspeaking.MAIN");
			  			  I.putExtra("TabhostValue", 1);
			  			  startActivity(I);
			  			  VideoList.this.finish();
			  		  }
			  		});
			    	
			    	sharehyp.setOnClickListener(new OnClickListener() {
					  		  
					  		  public void onClick(View v) {
					  			  Intent I = new Intent("com.fendezo.easyenglishspeaking.MAIN");
					  			  I.putExtra("TabhostValue", 2);
					  			  startActivity(I);
					  			  VideoList.this.finish();
					  		  }
					  		});
	}
	

    /**
     * The purchase flow started with RC_REQUEST comes back here. IabHelper has to receive it to
     * finish the purchase and call mPurchaseFinishedListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("inapp", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("inapp", "onActivityResult handled by IABUtil.");
        }
    }
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // Compared with equals on the fixed payload, so a purchase whose payload is null or
        // different fails the check.
        String mypayload = p.getDeveloperPayload();
        return payload.equals(mypayload);
    }
    
    
    /**
     * Shows the coupon dialog. Activation builds the list of account names that look like email
     * addresses, picks one (asking only if there are several), and sends the coupon to the server
     * on a background thread.
     */
    public void coupon_code() {
    	// Defining premium account
 	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	            builder.setTitle("Coupon Code");
 	    
 	    // Set an EditText view to get user input 
 	    final EditText input = new EditText(this);
 	    input.setHint("Enter your Coupon Code here");
 	    builder.setView(input);
 	    
 	    builder.setPositiveButton("Activate", new DialogInterface.OnClickListener() {
 	    public void onClick(DialogInterface dialog, int whichButton) {
 	    	
 	    	//settings
		    SharedPreferences settings = getSharedPreferences("premium", 0); 
			SharedPreferences.Editor editor = settings.edit(); 
 	    	
 	    	// Account names that match the email pattern are joined with "|".
 	    	String Email_list = "";

 	    	// Search for common email patterns, since some named accounts may not contain "@" characters 
 	    	Pattern emailPattern = Patterns.EMAIL_ADDRESS;

 	    	// Crawl the found accounts and store them in a pipe separated list 
 	    	Account[] accounts = AccountManager.get(VideoList.this).getAccounts(); 
 	    	int i=0;
 	    	for (Account account : accounts) { 
 	    	    if (emailPattern.matcher(account.name).matches()) { 

 	    	    	if(i==0)
 	    		    {
 	    	    		Email_list += account.name;
 	    		    }
 	    		    else
 	    		    {
 	    		    	Email_list +="|"+ account.name;
 	    		    } 

 	    	        i++;
 	    	    } 
 	    	}
 	    	
 	    	// Variable for calling server
 	    	String coupon_code = input.getText().toString().toUpperCase();
 	    	String country = settings.getString("country", "unknown");
 	 		String region = settings.getString("region", "unknown");
 	 		String city = settings.getString("city", "unknown");
 	 		Boolean is_registered = settings.getBoolean("is_registered", false);
 	 		Boolean is_premium = settings.getBoolean("is_premium", false);
 	 		
 	 		// Final copies so the background threads can capture them.
 	 		final String country_final = country;
 	 		final String region_final = region;
 	 		final String city_final = city;
 	 		final String coupon_code_final =  coupon_code;
 	 		
 	 		//Creates an account picker, in case the user has multiple emails available.
 	 		final String[] account = Email_list.split("\\|");
  	       // With two or more matching names the user picks one. Splitting an empty list gives one
  	       // empty element, so with no matching accounts the single-account branch runs with an
  	       // empty name.
  	       if (account.length > 1)
  	       {
	    	   	AlertDialog.Builder builder = new AlertDialog.Builder(VideoList.this);
	    	   	builder.setTitle("Pick an account for premium activation");
	    	   	builder.setItems(account, new DialogInterface.OnClickListener() {
	    	   		public void onClick(DialogInterface dialog, int which) 
	    	    {

	    	       // which is the position of the tapped name in the account array.
	    	       String account_selected = account[which].toString();
	    	       
	    	        	final String account_selected_activation = account_selected;
	    	   		    Thread background = new Thread() {     	
	    	   		    	@Override
	    	   		    	public void run() {
	    	   		    		try {
	    	   		    			
	    	   		    			//Send activation variables
	    							String result = GetHTML("http://lessons-api.example/activate_user_by_coupon.php?coupon_code="+URLEncoder.encode(coupon_code_final, "utf-8")+"&email_id="+URLEncoder.encode(account_selected_activation, "utf-8")+"&country="+URLEncoder.encode(country_final, "utf-8")+"&region="+URLEncoder.encode(region_final, "utf-8")+"&city="+URLEncoder.encode(city_final, "utf-8")+"&device_manf="+URLEncoder.encode(Build.MANUFACTURER, "utf-8")+"&device_name="+URLEncoder.encode(Build.MODEL, "utf-8")+"&device_os="+URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")+"&activated_device_id="+URLEncoder.encode(Settings.Secure.getString(VideoList.this.getContentResolver(), Settings.Secure.ANDROID_ID), "utf-8"));									
	    							// The raw server reply is logged before it is checked.
	    							Log.d("cc server response", result);
	    							// if coupon is accepted
	    							if(result.contains("activation_id"))
	    							{
	    								SharedPreferences settings = getSharedPreferences("premium", 0); 
	    		    					SharedPreferences.Editor editor = settings.edit(); 
	    					    		editor.putBoolean("is_premium", true);
	    					    		editor.putString("premium_string", result);
	    					    		editor.commit();
	    					    		
	    					    		// The result Toast is posted to the main thread through
	    					    		// the handler made in onCreate.
	    					    		handler.post(new Runnable() {
	    								    public void run() {
	    									Toast.makeText(VideoList.this, "Coupon Activation Successful", Toast.LENGTH_LONG).show();
	    								    }
	    								});
	    					    		
	    					    		
	    							}
	    							else
	    							{
	    								handler.post(new Runnable() {
	    								    public void run() {
	    									Toast.makeText(VideoList.this, "Coupon Activation Failed", Toast.LENGTH_LONG).show();
	    								    }
	    								});
	    								
	    							}
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    						}
	    		    		}
	    		    	};
	    		    	background.start();
	    	    }
	    	   });
	    	   	builder.show();
  	       }
  	       else
  	       {
  	    	 // The only name is used at once. This branch shows no Toast for the result and only
  	    	 // updates preferences.
  	    	 String account_selected = account[0].toString();
  	    	 final String account_selected_activation = account_selected;
  	       
		    Thread background = new Thread() {     	
		    	@Override
		    	public void run() {
		    		try {
		    			
		    			//Send activation variables
						String result = GetHTML("http://lessons-api.example/activate_user_by_coupon.php?coupon_code="+URLEncoder.encode(coupon_code_final, "utf-8")+"&email_id="+URLEncoder.encode(account_selected_activation, "utf-8")+"&country="+URLEncoder.encode(country_final, "utf-8")+"&region="+URLEncoder.encode(region_final, "utf-8")+"&city="+URLEncoder.encode(city_final, "utf-8")+"&device_manf="+URLEncoder.encode(Build.MANUFACTURER, "utf-8")+"&device_name="+URLEncoder.encode(Build.MODEL, "utf-8")+"&device_os="+URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")+"&activated_device_id="+URLEncoder.encode(Settings.Secure.getString(VideoList.this.getContentResolver(), Settings.Secure.ANDROID_ID), "utf-8"));									
						Log.d("cc server response", result);
						// if coupon is accepted
						if(result.contains("activation_id"))
						{
							SharedPreferences settings = getSharedPreferences("premium", 0); 
	    					SharedPreferences.Editor editor = settings.edit(); 
				    		editor.putBoolean("is_premium", true);
				    		editor.putString("premium_string", result);
				    		editor.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		
		    	}
		    };
		    background.start();
  	       }
    
 	    }
 	    });

	  builder.setNegativeButton("Cancel",
	     new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int whichButton) {

	    // Canceled.
	    dialog.cancel();
	  }
	});

	// Both buttons are set before create, so the dialog is built complete and then shown.
	AlertDialog alert = builder.create();
	alert.show();

	   }
	
	
/**
 * Fills ARData from the decrypted asset. The first line is a header. Every other line holds nine
 * "|"-separated fields: Index, Title, Description, Topic, Duration and four file ids. Each id is
 * appended to a fixed download URL prefix to form a URL.
 */
private void ReadContent() {
		try {
			// Decrypt data.txt from the assets into a temporary file
			String data_path = getDataSource(getAssets().open("data.txt"));
			BufferedReader reader = new BufferedReader(new FileReader(new File(data_path)));

			// skip the header line, then read until end of file
			String mLine = reader.readLine();
			// Cleared so that calling this again does not add the rows twice.
			ARData.clear();
			// Reads the first data line, which skips the header.
			mLine = reader.readLine();
			while (mLine != null)
			{
				// A line with fewer than nine fields throws an index exception. The outer catch
				// stops reading, but the rows added before it stay in the list.
				String [] Values = mLine.split("\\|");				
				Data D = new Data();
				// DownloadFileAsync uses Integer.parseInt(Index) - 1 as the position in ARData.
				// The file therefore has to list lessons in order with Index values 1, 2, 3 and so
				// on, with no gaps.
				D.Index = Values[0];
				D.Title = Values[1];
				D.Description = Values[2];
				D.Topic = Values[3];
				D.Duration = Values[4];
				D.Script_Images = "https://docs.google.com/uc?export=download&id="+Values[5];
				D.High_Quality = "https://docs.google.com/uc?export=download&id="+Values[6];
				D.Low_Quality = "https://docs.google.com/uc?export=download&id="+Values[7];
				D.Low_quality_Old = "https://docs.google.com/uc?export=download&id="+Values[8];
				ARData.add(D);
				mLine = reader.readLine();
			}
			reader.close();
			}
			catch (Exception e)
			{
			e.printStackTrace();
			}		
}
	
	//Method to check the network connection status
	private boolean isNetworkAvailable() {
	    // Counts as online only when an active network exists and reports itself connected.
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Disposing of the helper and setting it to null makes any billing callback that arrives later
	 * return at its null check.
	 */
	@Override
	protected void onDestroy() {
        if (mHelper != null){ 
        	mHelper.dispose();
        	mHelper = null;
        }
        // Drawable callbacks are released from the layout root R.id.LL, so views from this screen
        // are not kept alive after it is destroyed.
        unbindDrawables(findViewById(R.id.LL));
        System.gc();

        // Destroy in app service intent
        if(mService != null) 
        {
     	   // Only unbinds when a billing service connection is currently held.
     	   unbindService(mServiceConn);
        }
        super.onDestroy();
		}
	
	// Releases memory in activity drawn using drawable images
	private void unbindDrawables(View view) {
        // Works depth-first. Each background's callback is detached, then each child is handled,
        // and then the group's own children are removed.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
           // removeAllViews is not supported on an AdapterView and throws there, so the exception
           // is swallowed to let the walk go on.
           try{
            ((ViewGroup) view).removeAllViews();
           }
           catch(Exception e){;}
        }
    }
	
	//Decryption code starts here
	private String getDataSource(InputStream fis)
	{
		// If any step throws, tempPath stays unset, the FileReader in ReadContent then fails, and
		// the lesson list stays empty.
		String tempPath = "";
		try
		{
	        // Create a DESKeySpec from the password bytes.
	        String password = "fendezo8";
	        // DESKeySpec uses the first 8 bytes of the password as the key, so the asset has to
	        // have been encrypted with exactly those bytes.
	        DESKeySpec dks = new DESKeySpec(password.getBytes());

	        // Create a SecretKeyFactory that generates DES-type secret keys, then use it to generate a key out of the KeySpec.
	        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
	        SecretKey desKey = skf.generateSecret(dks);

	        //Creating a Cipher.
	        Cipher cipher = Cipher.getInstance("DES");

	        //Putting the cipher in decrypt mode.
	        cipher.init(Cipher.DECRYPT_MODE, desKey);

	        //Creating a temporary file.
	        File temp = File.createTempFile("image", "jpg");
	        temp.deleteOnExit();
	        tempPath = temp.getAbsolutePath();

	        // Return an output stream connected to the given file.
	        FileOutputStream out = new FileOutputStream(temp);

	        // Create cipher output stream using out and cipher.
	        CipherOutputStream cos = new CipherOutputStream(out, cipher);

	        // Decrypt and copy over the file.
	        doCopy(fis, cos);
	        Log.d("Iage file", temp.getAbsolutePath());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		//Return the path of the decrypted file.
		return tempPath;

	}

	/**
	 * Copies in 2048-byte chunks until read returns -1, then closes both streams. Closing the
	 * output is required: for a CipherOutputStream, close is what writes the final decrypted
	 * block.
	 */
	public static void doCopy(InputStream is, OutputStream os) throws IOException
	{
	        byte[] bytes = new byte[2048];
	        int numBytes;
	        while ((numBytes = is.read(bytes)) != -1)
	        {
	                os.write(bytes, 0, numBytes);
	        }
	        os.flush();
	        os.close();
	        is.close();
	}
	// Decryption code ends here
	
	// Returns the thml text from the given URL
	public String GetHTML(String urlstr)
	{
		// Joins the lines with no separator, so a reply of "a\nb" comes back as "ab". Any
		// exception makes the whole result "Connection Problem".
		String HTMLtext = "";
		try{

	   URL url =new URL(urlstr);
	   URLConnection spoof = url.openConnection();

	   //Spoof the connection so we look like a web browser
	   spoof.setRequestProperty( "User-Agent","Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)" );
	   BufferedReader in = new BufferedReader(new InputStreamReader(spoof.getInputStream()));
	   String strLine = "";
	   //Loop through every line in the source
	   while ((strLine = in.readLine()) != null){
	    HTMLtext = HTMLtext + strLine;
	   }
	   in.close();
		}
		catch(Exception e)
		{
			HTMLtext = "Connection Problem";
		}
	   return HTMLtext;
		}

	
	// Downloads a given file 
	class DownloadFileAsync extends AsyncTask<String, Integer, String>  {

	   @Override
	   protected void onPreExecute() {
	    super.onPreExecute();
	   }

	   @Override
	   protected String doInBackground(String... lesson) {

		   
		    // The folder is created on external storage if it is missing; both lesson files are
		    // written into it.
		    File Directory = new File(Environment.getExternalStorageDirectory().toString()
	                        +"/EasyEnglishSpeaking");
	        if(!Directory.exists())
	        {
	            new File(Environment.getExternalStorageDirectory().toString()
	                        +"/EasyEnglishSpeaking").mkdir();
	            
	        }
		    
	    int count;
	    // set once the video file is opened for writing, so that a failed download leaves no part of it behind
	    boolean started = false;

	    // The argument is "Index" or "Index,quality". For example, "12,high" gives position 11
	    // with quality "high", and "12" gives position 11 with an empty quality.
	    String[] Values = lesson[0].split(",");
	    
	    // Turns the 1-based lesson number into a 0-based position in ARData.
	    int index = Integer.parseInt(Values[0])-1;
	    String quality = Values.length > 1 ? Values[1] : "";

	     try {
	    	 
	      URL url2 = new URL(ARData.get(index).Script_Images);
	      URL url1;
	      
	      // An empty quality selects Low_Quality. Any other value besides "high", including "old",
	      // selects Low_quality_Old.
	      if(quality.equals("high"))
	      url1 = new URL(ARData.get(index).High_Quality);
	      else if(quality.equals(""))
	      url1 = new URL(ARData.get(index).Low_Quality);
	      else
	      url1 = new URL(ARData.get(index).Low_quality_Old);
	      
	      
	      // This connection is used only to read the content length. The bytes come from a second
	      // request made by url1.openStream below.
	      HttpURLConnection c = (HttpURLConnection) url1.openConnection();
	      c.setRequestMethod("GET");
	      c.connect();
	      long lenghtOfFile = c.getContentLength();
	      Log.d("downloder", "Filesize = " + lenghtOfFile);
	      
	      InputStream input = new BufferedInputStream(url1.openStream());
	      OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
	                      +"/EasyEnglishSpeaking/"+ Values[0]+".video");
	      // From here on a partial video file exists, so a failure has to delete it.
	      started = true;
	      
		      // A 24576-byte (8 * 3072) read buffer.
		      byte data[] = new byte[8*3072];
		      long total = 0;
		      
		      while ((count = input.read(data)) != -1) {
			       total += count;
			       // Progress is published only when the size is known. For example, 1,000,000 of
			       // 4,000,000 bytes gives 25. The product is computed as a long so it does not
			       // overflow.
			       if(lenghtOfFile > 0)
			       publishProgress((int) (total*100/lenghtOfFile));
			       output.write(data, 0, count);
		      }
	      
		      c.disconnect();
	      // flushing output
	      output.flush();
	      // closing streams
	      output.close();
	      input.close();
	      
	      // The script image is fetched only after the video is complete. If it fails, the catch
	      // below deletes both files, so a video is never left without its image.
	      HttpURLConnection c2 = (HttpURLConnection) url2.openConnection();
	      c2.setRequestMethod("GET");
	      c2.connect();
	      
	      InputStream input2 = new BufferedInputStream(url2.openStream());
	      OutputStream output2 = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
	                      +"/EasyEnglishSpeaking/"+ Values[0]+".image");
	      byte data2[] = new byte[8*3072];
	      
	      while ((count = input2.read(data2)) != -1) {
		       output2.write(data2, 0, count);
	      }
	      
		      c2.disconnect();
	      // flushing output
	      output2.flush();

	      // closing streams
	      output2.close();
	      input2.close();
	     } 
	     catch (Exception e) {
	    	 // Files are deleted only when writing had begun. A failure before that, such as a bad
	    	 // URL, leaves any earlier download of the same lesson in place.
	    	 if(started)
	    	 {
	    		 new File(Environment.getExternalStorageDirectory().toString()+"/EasyEnglishSpeaking/"+ Values[0]+".video").delete();
	    		 new File(Environment.getExternalStorageDirectory().toString()+"/EasyEnglishSpeaking/"+ Values[0]+".image").delete();
	    	 }
	    	 // A non-null result makes onPostExecute mark the notification as failed.
	    	 return "Download failed";
	     }
	     
	     // Runs only after both files are saved, and reports the finished download to the server.
	     SharedPreferences settings = getSharedPreferences("premium", 0); 
			SharedPreferences.Editor editor = settings.edit(); 
			
			// geting values from preferences
			String country = settings.getString("country", "unknown");
			String region = settings.getString("region", "unknown");
			String city = settings.getString("city", "unknown");
			Boolean is_premium = settings.getBoolean("is_premium", false);
			
			String Email_list = "";

	    	// Search for common email patterns, since some named accounts may not contain "@" characters 
	    	Pattern emailPattern = Patterns.EMAIL_ADDRESS;

	    	// Crawl the found accounts and store them in a pipe separated list 
	    	Account[] accounts = AccountManager.get(VideoList.this).getAccounts(); 
	    	int i=0;
	    	for (Account account : accounts) { 
	    	    if (emailPattern.matcher(account.name).matches()) 
	    	    { 

	    	    	if(i==0)
		    	    {
	    	    		Email_list += account.name;
		    	    }
		    	    else
		    	    {
		    	    	Email_list +="|"+ account.name;
		    	    } 

	    	        i++;
	    	    } 
	    	}
	    	// The premium flag is sent as 0 or 1.
	    	int is_premium_upload = 0;
	    	if(is_premium){is_premium_upload = 1;}
	    	
	    	// Quality codes: "old" = 1, empty (low) = 2, "high" = 3, matching the three download
	    	// buttons.
	    	int Video_quality = 0;
	    	if(quality.equals("old")){Video_quality = 1;}
	    	else if(quality.equals("")){Video_quality = 2;}
	    	else if(quality.equals("high")){Video_quality = 3;}
			
			// The reply is ignored and any error is swallowed, so reporting never turns a
			// completed download into a failure.
			try {
				
				// Report the download to the server
	    		GetHTML("http://lessons-api.example/download_video.php?email_id="+URLEncoder.encode(Email_list, "utf-8")+"&video_id="+(index+1)+"&country="+URLEncoder.encode(country, "utf-8")+"&region="+URLEncoder.encode(region, "utf-8")+"&city="+URLEncoder.encode(city, "utf-8")+"&device_manf="+URLEncoder.encode(Build.MANUFACTURER, "utf-8")+"&device_name="+URLEncoder.encode(Build.MODEL, "utf-8")+"&device_os="+URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")+"&device_id="+URLEncoder.encode(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "utf-8")+"&is_premium_user="+is_premium_upload+"&quality="+Video_quality);
	    				
			} 
			catch (Exception e)
			{
				
			}
		    	    
	    // null tells onPostExecute that the download succeeded.
	    return null;

	   }
	   /**
	    * Runs on the UI thread with the percentage from publishProgress and updates the
	    * notification that was created before execute.
	    */
	   protected void onProgressUpdate(Integer... progress) 
	   {
		   Log.d("ANDRO_ASYNC",progress[0]+"");	     
		   mNotificationHelper.progressUpdate(progress[0]);
		   
	   		
	   }
	   
	   /**
	    * Ends the notification as completed or failed depending on whether doInBackground returned
	    * null.
	    */
	   @Override 
	   protected void onPostExecute(String error) {
	    // finish the download notification
		   if(error == null)
		   mNotificationHelper.completed();
		   else
		   mNotificationHelper.failed();
		   
		   // The next download gets a new notification id.
		   NotificationID++;
		   
		   // Clearing the flag lets the row listeners start another download.
		   downloadstatus = false;
	  }
	}
}
