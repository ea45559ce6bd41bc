/*
 * Callback contract through which request classes report success or failure, passing themselves as
 * the source.
 */
package com.tellelin.apicalls;

public interface IAPICall {

    void loadDataSuccess(API_Generic source);
    void loadDataFail(API_Generic source);

}
