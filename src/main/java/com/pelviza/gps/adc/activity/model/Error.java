package com.pelviza.gps.adc.activity.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelviza.gps.adc.activity.R;

import retrofit2.Response;

/**
 * { "code": number, "message": string }, the error block of a response. It is a Throwable so that
 * it can go to a callback's onFailure. Codes set by the app: 100 empty response, 101 no network.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Error extends Throwable {

    @JsonProperty("code")
    private int code;

    /**
     * Jackson passes the error block's message here.
     */
    public Error(String message) {
        super(message);
    }

    public Error(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Reads the error block from the body of an unsuccessful response. When the body holds none,
     * the HTTP status becomes the code, so the result is never null.
     */
    public static Error parseError(Response<?> response) {
        Error error = null;
        try {
            if (response.errorBody() != null) {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode node = mapper.readTree(response.errorBody().string()).get("error");
                if (node != null && node.isObject()) {
                    error = mapper.treeToValue(node, Error.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error != null ? error : new Error(response.code());
    }

    /**
     * The text to show for a failure: the server's message when the error carries one, the wrong
     * account text for code 400, otherwise the connection error text.
     */
    public static String getErrorMessage(Context context, Throwable throwable) {
        if (throwable instanceof Error && throwable.getMessage() != null && !throwable.getMessage().isEmpty()) {
            return throwable.getMessage();
        }
        if (throwable instanceof Error && ((Error) throwable).getCode() == 400) {
            return context.getString(R.string.message_error_wrong_account);
        }
        return context.getString(R.string.message_error_connection);
    }
}
