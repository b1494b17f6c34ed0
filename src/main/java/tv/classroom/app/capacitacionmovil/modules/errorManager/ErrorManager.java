/*
 * Builds an ErrorModel for a failed request, pairing an error text with a show flag. shouldBeShow
 * sets that flag to true for every request type.
 */
package tv.classroom.app.capacitacionmovil.modules.errorManager;

import android.content.Context;

import org.json.JSONObject;

import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions.typeRequestData;

public class ErrorManager {
    public ErrorModel errorResponse(Context context, String errorText, typeRequestData requestType) {
        ErrorModel errorModel = new ErrorModel();
        errorModel.errorText = errorText;
        errorModel.showError = shouldBeShow(context, requestType);
        return errorModel;
    }

    public ErrorModel errorResponse(Context context, JSONObject jsonObjectResponse, typeRequestData requestType) {
        // A null context yields null. Otherwise the JSON body is not read, and the model carries a
        // null text.
        if (context == null)
            return null;
        return this.errorResponse(context, (String) null, requestType);
    }

    private boolean shouldBeShow(Context context, typeRequestData requestType) {
        // Every error is shown
        return true;
    }
}
