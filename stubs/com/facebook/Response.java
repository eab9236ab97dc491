// Stand-in for the Facebook SDK: Response, the outcome of a Graph request (an error or none).
package com.facebook;

public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
