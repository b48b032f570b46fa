/*
 * Callback through which an asynchronous profile lookup hands back the resulting UserObj.
 */
package com.ralvabex.ethioproperties.Intefaces;

import com.ralvabex.ethioproperties.Models.UserObj;

public interface FirebaseCallbacks {
    void onMyProfileReceived(UserObj userObj);
}
