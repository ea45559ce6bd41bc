/*
 * Checks Bootstrap's routing when there is no usable session: with no saved token, and with a
 * token the store holds no session for, both start sign-in.
 */
package com.tellelin.android;

import android.app.Activity;

import com.tellelin.helpers.FilesManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BootstrapScreenTest extends ScreenTestBase {

    @Test
    public void firstTimeUserIsSentToSignIn() throws Exception {
        Activity bootstrap = start(BootstrapScreenActivity.class);
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(bootstrap).getComponent().getClassName());
        // Finished, so Back from sign-in leaves the app instead of coming back here.
        assertTrue(bootstrap.isFinishing());
    }

    @Test
    public void tokenTheServerDoesNotKnowIsSentToSignIn() throws Exception {
        // A well-formed token that no store session was made for, so the server rejects it.
        FilesManager.getInstance(App.getContext()).writeTokenFile("0123456789abcdef");
        Activity bootstrap = start(BootstrapScreenActivity.class);
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(bootstrap).getComponent().getClassName());
    }
}
