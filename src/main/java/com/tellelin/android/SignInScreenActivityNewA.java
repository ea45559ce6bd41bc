/*
 * Collects a password and optional first and last names for a new account and hands them, with the
 * email from the previous screen, to SignInScreenActivityNewB; nothing is sent to a server here.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tellelin.helpers.SMAlert;

public class SignInScreenActivityNewA extends GenericScreen
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_screen_new_a);
    }

    /**
     * Only an empty password is rejected; empty names pass through, and the email extra is
     * forwarded unchecked under the same Email key.
     */
    public void registerButtonClicked(View view)
    {
        EditText passwordText = (EditText) findViewById(R.id.passwordText);
        EditText firstnameText = (EditText) findViewById(R.id.firstnameText);
        EditText lastnameText = (EditText) findViewById(R.id.lastnameText);

        String email = getIntent().getStringExtra("Email");
        String password = passwordText.getText().toString();
        String firstName = firstnameText.getText().toString();
        String lastName = lastnameText.getText().toString();

        if (password.length() == 0)
        {
            SMAlert.show(getResources().getString(R.string.kPasswordRequired), this);
            return;
        }

        Intent newB = new Intent(this, SignInScreenActivityNewB.class);

        newB.putExtra("Email", email);
        newB.putExtra("FirstName", firstName);
        newB.putExtra("LastName", lastName);
        newB.putExtra("Password", password);
        startActivity(newB);
    }
}
