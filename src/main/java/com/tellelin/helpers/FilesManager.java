/*
 * Stores small string values for the app, each in its own private internal file, except the legacy
 * token and user, which share one SharedPreferences file. Each file-backed retrieve method returns
 * only the first line of its file. Apart from the JSON beacon reader, each falls back to
 * C.kNoneAvailable when the file cannot be opened; the JSON beacon reader defaults to the empty
 * string. Each write method replaces its whole file, but the JSON beacon file gathers text by
 * prepending. Instances hold only a Context; the SharedPreferences helpers are static and take a
 * Context argument.
 */
package com.tellelin.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FilesManager {

    /**
     * Created lazily by getInstance and never cleared, so it keeps the Context given on the first
     * call and ignores the contexts of later calls.
     */
    private static FilesManager mInstance = null;
    private Context mContext;

    private static final String PREFS_NAME = "tellelin.prefs";
    private static final String TOKEN_KEY = "TELLELIN_TOKEN";
    private static final String USER_KEY = "TELLELIN_USER";

    public static FilesManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new FilesManager(context);
        }
        return mInstance;
    }

    /**
     * Also public, so callers can build separate instances beside the shared one.
     */
    public FilesManager(Context context) {
        this.mContext = context;
    }

    public String retrieveTokenFile() {
        // Returned unchanged when openFileInput throws because the file does not exist yet, or
        // when reading fails. An existing but empty file yields null from readLine instead.
        String temp = C.kNoneAvailable;
        try {
            FileInputStream inputStream = mContext.openFileInput(C.kTelleLinTokenFile);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                // Only the first line is read, so any text after a line break in the stored value
                // is not returned.
                temp = bufferedReader.readLine();
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public void writeTokenFile(String dataToWrite) {

        try {
            // MODE_PRIVATE truncates the existing file, so each write replaces the previous token
            // rather than adding to it. dataToWrite must be non-null, since a null passed to write
            // throws a NullPointerException, which this method does not catch.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(C.kTelleLinTokenFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(dataToWrite);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String retrieveAnonymousFile() {
        String temp = C.kNoneAvailable;

        try {
            FileInputStream inputStream = mContext.openFileInput(C.kTelleLinAnonymousFile);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                temp = bufferedReader.readLine();
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public void writeAnonymousFile(String dataToWrite) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(C.kTelleLinAnonymousFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(dataToWrite);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String retrieveAnonymousFileRedeem() {
        String temp = C.kNoneAvailable;

        try {
            FileInputStream inputStream = mContext.openFileInput(C.kTelleLinAnonymousFileRedeem);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                temp = bufferedReader.readLine();
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public void writeAnonymousFileRedeem(String dataToWrite) {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(C.kTelleLinAnonymousFileRedeem, Context.MODE_PRIVATE));
            outputStreamWriter.write(dataToWrite);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String retrieveStartTimeFile() {
        String temp = C.kNoneAvailable;

        try {
            FileInputStream inputStream = mContext.openFileInput(C.kTelleLinStartTimeFile);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                temp = bufferedReader.readLine();
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public void writeStartTimeFile(String dataToWrite) {

        try {

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(C.kTelleLinStartTimeFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(dataToWrite);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads TOKEN_KEY from the preferences file. A missing key and the empty string stored by
     * eraseUserLegacyToken both map to C.kNoneAvailable.
     */
    public String retrieveUserLegacyToken() {

        String temp = read(this.mContext, TOKEN_KEY, "");
        if (temp.equals("")) {
            temp = C.kNoneAvailable;
        }
        return temp;
    }

    private static String read(Context context, String Key, String default_value) {
        SharedPreferences settings = getPreferences(context);
        return settings.getString(Key, default_value);
    }


    /**
     * Same read pattern as retrieveTokenFile on its own file, so whatever writeFirstTimeRun stored
     * comes back as its first line.
     */
    public String retrieveFirstTimeRun() {
        String temp = C.kNoneAvailable;

        try {
            FileInputStream inputStream = mContext.openFileInput(C.kTelleLinFirstTimeRunFile);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                temp = bufferedReader.readLine();
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public void writeFirstTimeRun(String dataToWrite) {

        try {

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(C.kTelleLinFirstTimeRunFile, Context.MODE_PRIVATE));
            outputStreamWriter.write(dataToWrite);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Two separate commits are made, and the user is written only if the token commit returned
     * true. If the user commit fails, the new token is still stored and the method returns false.
     */
    public static boolean setAccountValues(Context context, String token, String user) {
        boolean success;

        success = write(context, TOKEN_KEY, token);

        if (success)
            success = write(context, USER_KEY, user);

        return success;
    }

    private static boolean write(Context context, String Key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(Key, value);
        // commit writes synchronously and returns whether the write reached storage;
        // setAccountValues uses that result to decide whether to go on.
        return editor.commit();
    }

    public void eraseUserLegacyToken() {
        // Stores empty strings rather than removing the keys, so retrieveUserLegacyToken then
        // reports C.kNoneAvailable. The boolean result is discarded.
        FilesManager.setAccountValues(this.mContext, "", "");
    }

    public void eraseUserToken() {
        // Writes the marker itself, so a later retrieveTokenFile returns the same value it gives
        // for a missing file.
        writeTokenFile(C.kNoneAvailable);
    }


    public void writeBeaconUuidFile(String dataToWrite) {

        try {


            // Passing a null String to the writer would throw, so a null argument is stored as the
            // fixed all-zero UUID text. I/O failures in this method are dropped without logging,
            // so the caller cannot tell whether the file changed.
            if (dataToWrite == null) {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("stampmeuuid", Context.MODE_PRIVATE));
                outputStreamWriter.write("00000000-0000-0000-0000-000000000000");
                outputStreamWriter.close();
            } else {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("stampmeuuid", Context.MODE_PRIVATE));
                outputStreamWriter.write(dataToWrite);
                outputStreamWriter.close();
            }


        } catch (IOException e) {
        }
    }

    public String retrieveBeaconUuidFile() {
        String temp = C.kNoneAvailable;
        try {
            FileInputStream inputStream = mContext.openFileInput("stampmeuuid");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                temp = bufferedReader.readLine();
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }


    public void appendToJsonBeaconFile(String dataToWrite) {

        // Only the first line of the current content comes back, so any text after a line break is
        // lost when the file is rewritten.
        String temp = retrieveJsonBeaconFile();
        // an empty file yields no line at all
        if (temp == null) {
            temp = "";
        }

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("jsonBeacon", Context.MODE_PRIVATE));
            // New data goes in front of the old: with "B" stored, appending "A" leaves "AB", so
            // the newest entry always comes first.
            outputStreamWriter.write(dataToWrite + temp);
            outputStreamWriter.close();
        } catch (IOException e) {
        }
    }

    public String retrieveJsonBeaconFile() {
        // Unlike the other readers, this one returns the empty string for a missing file, while an
        // emptied file gives null.
        String temp = "";
        try {
            FileInputStream inputStream = mContext.openFileInput("jsonBeacon");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                temp = bufferedReader.readLine();
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }


    public void eraseJsonBeaconFile() {

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("jsonBeacon", Context.MODE_PRIVATE));
            // Leaves an empty file rather than deleting it, so the next read returns null, and
            // appendToJsonBeaconFile treats that as no content.
            outputStreamWriter.write("");
            outputStreamWriter.close();
        } catch (IOException e) {
        }

    }

}
