package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_SettingsEmail;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*******************************************************************************
 * Implementation of the "Settings Email Screen" in the application.
 ******************************************************************************/

public class SettingsEmailActivity extends GenericScreen implements IAPICall {

    String emailText;
    RelativeLayout layout;
    /**
     * The same success callback handles both the initial load and the save. This flag tells it
     * whether to close the screen afterwards.
     */
    Boolean update = false;
    /*******************************************************************************
     * Overridden method, prepares the settings needed for the current screen and
     * starts loading its data.
     ******************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen_email);

        layout = (RelativeLayout) findViewById(R.id.emailTextLayout);
        // The form stays hidden until the server response has filled it in.
        this.hideLayout();
        this.loadScreenData();
    }

    /*******************************************************************************
     * Method used to hide the UI layout.
     ******************************************************************************/
    private void hideLayout() {
        layout.setVisibility(View.INVISIBLE);
    }

    /*******************************************************************************
     * Method used to show the UI layout in front.
     ******************************************************************************/
    private void showLayout() {
        layout.setVisibility(View.VISIBLE);
    }

    /*******************************************************************************
     * Inherited method used to customize a certain menu in current activity after
     * the user asked for it.
     ******************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_screens, menu);
        return true;
    }

    /*******************************************************************************
     * Overridden method, special handling for selection of a menu item from the
     * Options Menu of this activity.
     ******************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings_done:
                // A null view is passed because the done handler never reads its argument.
                this.emailDoneButtonClicked(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*******************************************************************************
     * This method is used to call the API in order to get and load the data needed
     * for this screen. The data are retrieved from the server.
     ******************************************************************************/
    private void loadScreenData() {
        UIHelpers.showProgressDialog(this);
        FilesManager manager = FilesManager.getInstance(this);

        String tk = manager.retrieveTokenFile();
        // Both requests start with the same two items, the app name and the stored token. Keep
        // this order, because the update request appends its extra items after them.
        List<Object> list = new ArrayList<Object>();
        list.add(C.kAppWhiteLabelName);
        list.add(new String(tk));
        API_SettingsEmail postApiSettings = new API_SettingsEmail();
        try {
            postApiSettings.postData(list, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /*******************************************************************************
     * Proper handling when "emailDoneButtonClicked" method is called from
     * the UI layout.
     ******************************************************************************/
    public void emailDoneButtonClicked(View v) {
        EditText edText = (EditText) findViewById(R.id.emailText);
        emailText = edText.getText().toString();
        this.loadScreenDataUpdate();
    }

    /*******************************************************************************
     * This method is used to call the API in order to update the data for this
     * screen. The data are sent to the server .
     ******************************************************************************/
    private void loadScreenDataUpdate() {
        UIHelpers.showProgressDialog(this);
        // The flag is set before the request is sent, so that the success callback closes the
        // screen once the save has been answered.
        update = true;
        FilesManager manager = FilesManager.getInstance(this);
        String tk = manager.retrieveTokenFile();

        List<Object> list = new ArrayList<Object>();
        list.add(C.kAppWhiteLabelName);
        list.add(new String(tk));
        // A true value followed by the typed email extends the read request into a save. The email
        // is sent exactly as typed, including an empty string.
        list.add(true);
        list.add(new String(emailText));
        API_SettingsEmail postApiSettings = new API_SettingsEmail();
        try {
            postApiSettings.postData(list, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*******************************************************************************
     * Inherited method, this function is called only if the API call is successful
     * and it gathers all the information received from server and assign to the
     * apropiate variables.
     ******************************************************************************/
    @Override
    public void loadDataSuccess(API_Generic data) {
        UIHelpers.hideProgressDialog(this);

        // Responses from any other API type are ignored, and the layout stays hidden.
        if (data instanceof API_SettingsEmail) {
            API_SettingsEmail apiRef = (API_SettingsEmail) data;
            // "N-A" means no email is stored, so the field is left as it is.
            if (!apiRef.getmEmail().equals("N-A")) {
                ((EditText) findViewById(R.id.emailText)).setText(apiRef.getmEmail());
            }
            this.showLayout();
            // After a successful save the screen closes and returns to the previous one. After a
            // plain load it stays open for editing.
            if (update) {
                this.finish();
            }
        }
    }

    /*******************************************************************************
     * Inherited method, this function is called only if the API call fails and it
     * calls another method to show an alert to the user.
     ******************************************************************************/
    @Override
    public void loadDataFail(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
    }

}
