/*
 * Turns a server reply map into app state and into four hook calls that subclasses override.
 * success reads the "response" string. For "member", it first copies profile, permission and
 * alert-count fields into the shared UserStatus singleton and then calls MCsuccess. For "visitor",
 * it only calls MCsuccess. The refusal statuses call MCnotallowed, and some of them also mark the
 * user disconnected and replace the parent activity with the login or welcome screen. Transport
 * errors, null bodies and unknown statuses end in MCfailure.
 */
package com.synetia.mc.API;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.synetia.mc.Drawer.DrawerActivity;
import com.synetia.mc.LoginActivity;
import com.synetia.mc.MCApplication;
import com.synetia.mc.R;
import com.synetia.mc.WelcomeActivity;
import com.synetia.mc.core.MCGeography;
import com.synetia.mc.core.UserStatus;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MCAPICallback implements Callback<Map<String,Object>> {
	private static final String TAG = "MCAPICallback";
	/**
	 * Static, so each new callback overwrites the value seen by every instance; it stays the empty
	 * string when no activity or application is available.
	 */
	public static String lastRequestLocale;

	/**
	 * Used as the context for the suspended dialog and for sendToLogin, so it must be non-null on
	 * those paths even though the constructor accepts null.
	 */
	protected Activity parentActivity;
	
	public MCAPICallback(Activity parentActivity) {
		super();
		this.parentActivity = parentActivity;
        lastRequestLocale = "";
        if (parentActivity != null && parentActivity.getApplication() != null)
            lastRequestLocale = ((MCApplication)parentActivity.getApplication()).getRequestLocale();
	}

	@Override
	public void failure(RetrofitError error) {
		if (error.isNetworkError())
			Log.w(TAG, "Network error: "+error.getMessage());
		else
			Log.w(TAG, "Server error: "+error.getMessage());
		Log.w(TAG, "URL was "+error.getUrl());
        if (error.getResponse() == null)
            Log.w(TAG, "Response is null");
        else if (error.getResponse().getBody() == null)
            Log.w(TAG, "Response Body is null");
        else
            Log.w(TAG, "Response Body is "+error.getResponse().getBody());
		// RetrofitError extends RuntimeException, so this one hook receives both transport errors
		// and the RuntimeExceptions that success builds itself.
		MCfailure(error);
	}

	@Override
	public void success(Map<String, Object> result, Response rawResponse) {
		// A body that parsed to null counts as a failure, not as a refusal.
		if (result == null){
			MCfailure(new RuntimeException("No answer") );
			return;
		}
		
		// A missing or non-string status is only logged; no hook is called at all, so whatever
		// state a subclass set before the request stays unchanged.
		if (!(result.get("response") instanceof String)){
			Log.wtf(TAG, "Server response field is not a String !");
			return;
		}
		
		String response = (String)result.get("response");
		
		if (response.equals("member")){ // Valid status
			// Profile fields are applied before MCsuccess, so an override already sees the updated
			// UserStatus.
			handlePositiveResponse(result);
			MCsuccess(result);
		} else if (response.equals("visitor")) {
			MCsuccess(result);
		} else if (response.equals("needlogin")){ // Not connected at all, disconnect user
			MCnotallowed();
			
			UserStatus.sharedUser().hasBeenDisconnected();
            sendToLogin();
		} else if (response.equals("suspended")){ // Suspended
			MCnotallowed();
				
			// Alert user that the account is suspended
			AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
			// The dialog is not cancelable, so OK is the only way out, and it disconnects the user
			// and leaves the screen.
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UserStatus.sharedUser().hasBeenDisconnected();
                    sendToLogin();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.setTitle(parentActivity.getResources().getString(R.string.Access_blocked));
			alert.setMessage(parentActivity.getResources().getString(R.string.Your_account_has_been_suspended));
			alert.show();
			return;
		} else if (response.equals("loginerror")){
			MCnotallowed();
		} else if (response.equals("deleted")){
            MCnotallowed();

            UserStatus.sharedUser().hasBeenDisconnected();
        } else {
			// Any other status string is passed to MCfailure as the exception message.
			Log.w(TAG, "Unknown server response="+response);
			MCfailure(new RuntimeException(response));
			return;
		}
	}

    /**
     * Picks LoginActivity if an account has been used on this device before, otherwise
     * WelcomeActivity, then finishes the parent so Back does not return to it.
     */
    private void sendToLogin(){
        Intent intent;
        if (UserStatus.hasUsedAnAccountOnThisDevice(parentActivity))
            intent = new Intent(parentActivity,LoginActivity.class);
        else
            intent = new Intent(parentActivity,WelcomeActivity.class);
        parentActivity.startActivity(intent);
        parentActivity.finish();
    }

	/**
	 * Reads each field only when present, so an absent key keeps the previous UserStatus value;
	 * caatm and invs are the exceptions and fall back to false. Numbers are expected as Double and
	 * narrowed with (int)(double)(Double).
	 */
	private void handlePositiveResponse(Map<String, Object> result){ // The server accepted our member
		Object field;
		
		// 1- Update login status
		field = result.get("uuidreception");
		if (field != null && field.equals("ok") ){
			UserStatus.sharedUser().hasSentUUID = true;
			Log.d(TAG, "Stop sending UUID");
		}
		
		field = result.get("gcmidreception");
		if (field != null && field.equals("ok") ){
			UserStatus.sharedUser().hasSentGCMRegistrationId = true;
			Log.d(TAG, "Stop sending GCMID");
		}
		
		field = result.get("vip");
		if (field != null)	UserStatus.sharedUser().isVIP = (Boolean) field;
		
        // A missing caatm resets the permission to false instead of keeping the old value.
        if  (result.get("caatm") != null)
            UserStatus.sharedUser().canAddAttachmentToPrivateMessages = (Boolean) result.get("caatm");
        else
            UserStatus.sharedUser().canAddAttachmentToPrivateMessages = false;

        field = result.get("f");
        // An empty or non-string name keeps the current username.
        if (field instanceof String) {
            String f = (String) field;
            if (f.length()>0)
                UserStatus.sharedUser().username = f;
        }

		field = result.get("c");
		// Update country from updated value
		if (field != null){
			// E.g. 33.0 becomes country 33, and countryCode is recomputed from that id so the two
			// stay in step.
			UserStatus.sharedUser().country = (int) (double) (Double) field;
			UserStatus.sharedUser().countryCode = MCGeography.countryCode_from_id(UserStatus.sharedUser().country);
		}

        field = result.get("ph");
        // Update photo from updated value
        if (field != null){
            UserStatus.sharedUser().photo = (int) (double) (Double) field;
        }
		
		field = result.get("gndr");
		if (field != null)	UserStatus.sharedUser().gender = (int) (double) (Double) field;
		
		field = result.get("age");
		if (field != null)	UserStatus.sharedUser().age = (int) (double) (Double) field;
		
		field = result.get("w_gndr");
		
		if (field != null)	UserStatus.sharedUser().wants_gender = (int) (double) (Double) field;

        field = result.get("sp180");
        if (field != null)	UserStatus.sharedUser().thumbnailpic180 = (String) field;

        // Snapshot taken before the three counters change, so MCalertNumberUpdated fires only when
        // numberOfAlerts() returns a different value afterwards.
        int oldNumberOfAlerts = UserStatus.sharedUser().numberOfAlerts();

		field = result.get("nm");
		if (field != null)	
			UserStatus.sharedUser().newMessages = (int) (double) (Double) field;
        field = result.get("nv");
        if (field != null)
            UserStatus.sharedUser().newVisits = (int) (double) (Double) field;
        field = result.get("nf");
        if (field != null)
            UserStatus.sharedUser().newFlashes = (int) (double) (Double) field;

        if (oldNumberOfAlerts != UserStatus.sharedUser().numberOfAlerts()) {
            MCalertNumberUpdated();
        }

		
		field = result.get("invs");
		// Only a real Boolean turns invisible mode on; absent or any other type resets it to
		// false.
		if (field instanceof Boolean)	
			UserStatus.sharedUser().hasActivatedInvisibleMode = (Boolean) field;
		else
			UserStatus.sharedUser().hasActivatedInvisibleMode = false;
		
		// Handle display
		if (parentActivity instanceof DrawerActivity){
			((DrawerActivity) parentActivity).updateAlerts();
			((DrawerActivity) parentActivity).updateHeader();
		}
	}

	/**
	 * Default no-op hooks. On the member path, MCalertNumberUpdated may run before MCsuccess;
	 * every other path reaches at most one hook.
	 */
	public void MCsuccess(Map<String,Object> result){} // Overriden if needed
	public void MCfailure(RuntimeException error){} // Overriden if needed
	public void MCnotallowed(){} // Overriden if needed

    public void MCalertNumberUpdated(){} // Overriden if needed
}
