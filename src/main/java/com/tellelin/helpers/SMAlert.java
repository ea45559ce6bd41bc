/*
 * Static helpers that show long toasts at the default position, at screen centre with no offset,
 * or with the generic error text from C.
 */
package com.tellelin.helpers;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class SMAlert {
    public static final void show(String txt, Context context){
        Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
    }

    public static final void showCenterScreen(String txt, Context context){
        Toast t = Toast.makeText(context, txt, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public static final void showGenericMessage(Context context){

        show(C.kGenericErrorMessage, context);
    }
}
