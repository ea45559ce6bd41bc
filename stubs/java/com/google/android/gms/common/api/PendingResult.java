// Stand-in for Google Play services' PendingResult: a result that is handed to a ResultCallback
// once it is ready.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
