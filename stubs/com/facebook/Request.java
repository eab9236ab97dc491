// Stand-in for the Facebook SDK: Request, a Graph API request ("me" or "my friends") answered
// from the given session's user and friends. Without a session the response carries an error and
// no user. Callbacks are told on the main looper, as the SDK does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    public void executeAsync() {
        final Response response = session == null
                ? new Response(new FacebookRequestError("no open session: nobody is signed in to Facebook"))
                : new Response(null);
        Runnable answer = new Runnable() {
            public void run() {
                if (userCallback != null) {
                    userCallback.onCompleted(session == null ? null : session.user(), response);
                }
                if (listCallback != null) {
                    listCallback.onCompleted(session == null ? null : new ArrayList<GraphUser>(session.friends()), response);
                }
            }
        };
        Looper main = Looper.getMainLooper();
        if (main == null) {
            answer.run();
        } else {
            new Handler(main).post(answer);
        }
    }
}
