/*
 * Holds one process-wide Ilovegame. The shorter getInstance overloads fill in defaults (an empty
 * token, or language "tw" with multi-login on) and end in the full overload.
 */
package com.solmelin.api.common;

import android.app.Activity;
import android.content.Context;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;

public class IloveApi {
    private static Ilovegame ilovegame;

    public static Ilovegame getInstance() {
        return getInstance("", null, null);
    }

    public static Ilovegame getInstance(String token, Activity activity,
            Context context) {
        return getInstance(token, "tw", true, activity, context, null);
    }

    public static Ilovegame getInstance(String token, String language,
            boolean isMultiLogin, Activity activity, Context context,
            ILoveResponseHandler responsehandler) {

        // An existing instance is returned with its activity and context replaced by any non-null
        // arguments. The token, language and other settings are ignored.
        if (ilovegame != null) {
            if (activity != null) {
                ilovegame.setActivity(activity);
            }
            if (context != null) {
                ilovegame.setContext(context);
            }
            return ilovegame;
        }

        try {
            // An empty token, as passed by getInstance(), never creates an instance. A null token
            // throws here, is caught, and also yields null.
            if (token.length() <= 0) {
                return null;
            }

            ilovegame = new Ilovegame(token, activity, context, responsehandler,
                    "", language, isMultiLogin);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ilovegame;
    }
}
