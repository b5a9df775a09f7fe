/*
 * Result holder made only through static factories. ok and success fill data and leave the error
 * fields null, while error fills the code and message and leaves data null.
 */
package com.fr.decision.webservice;

/**
 * The JSON answer of the web service: data on success, an error code and message on failure.
 */
public class Response {

    private Object data;
    private String errorCode;
    private String errorMsg;

    private Response() {
    }

    public static Response ok(Object data) {
        Response response = new Response();
        response.data = data;
        return response;
    }

    public static Response success() {
        // This no-argument form puts the literal text success in data, so its reply never carries
        // null data.
        return ok("success");
    }

    public static Response success(Object data) {
        return ok(data);
    }

    public static Response error(String errorCode, String errorMsg) {
        Response response = new Response();
        response.errorCode = errorCode;
        response.errorMsg = errorMsg;
        return response;
    }

    public Object getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
