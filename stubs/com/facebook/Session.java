// Stand-in for the Facebook SDK: Session, the Facebook sign-in. There is no active session
// (nobody signed in) unless a run or test sets one with setActiveSession; a session carries the
// signed-in user and that user's friends, which the Graph requests answer with.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final GraphUser user;
    private final List<GraphUser> friends;

    /** A signed-in session of the given user, with the given friends (none when null). */
    public Session(GraphUser user, List<GraphUser> friends) {
        if (user == null) throw new IllegalArgumentException("a session needs a user");
        this.user = user;
        this.friends = friends == null
                ? Collections.<GraphUser>emptyList()
                : Collections.unmodifiableList(new ArrayList<GraphUser>(friends));
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    /** For a run or test: signs a user in (or, with null, out). */
    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    GraphUser user() {
        return user;
    }

    List<GraphUser> friends() {
        return friends;
    }
}
