// Stand-in for the Parse SDK: ParseUser, a user object ("_User" class) of the in-process store,
// with sign-up (a taken user name fails with ParseException.USERNAME_TAKEN), log-in and the current
// user. There is no current user until a sign-up or log-in succeeds.
package com.parse;

public class ParseUser extends ParseObject {
    private static ParseUser currentUser;
    private String password;

    public ParseUser() {
        super("_User");
    }

    public static synchronized ParseUser getCurrentUser() {
        // Held only in memory for the process; the SDK also keeps it on disk across launches.
        return currentUser;
    }

    private static synchronized void setCurrentUser(ParseUser user) {
        currentUser = user;
    }

    /** Signs the current user out (there is no current user until the next sign-up or log-in). */
    public static void logOut() {
        setCurrentUser(null);
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private void signUp() throws ParseException {
        String username = getUsername();
        if (username == null || username.length() == 0) {
            throw new ParseException(ParseException.USERNAME_MISSING, "Username cannot be missing or blank");
        }
        // There is no password check; the real SDK fails a sign-up without one (code 201).
        synchronized (LocalServer.class) {
            if (LocalServer.findUser(username) != null) {
                throw new ParseException(ParseException.USERNAME_TAKEN, "username " + username + " already taken");
            }
            LocalServer.save(this);
            LocalServer.setPassword(getObjectId(), password);
        }
        password = null;
        setCurrentUser(this);
    }

    /** Signs up at once; the callback is told on the main looper. */
    public void signUpInBackground(final SignUpCallback callback) {
        ParseException error = null;
        try {
            signUp();
        } catch (ParseException e) {
            error = e;
        }
        final ParseException result = error;
        if (callback != null) {
            LocalServer.deliver(new Runnable() {
                public void run() {
                    callback.done(result);
                }
            });
        }
    }

    private static ParseUser logIn(String username, String password) throws ParseException {
        LocalServer.Record record = LocalServer.findUser(username);
        String stored = record == null ? null : LocalServer.password(record.objectId);
        if (record == null || (stored == null ? password != null : !stored.equals(password))) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid login credentials");
        }
        ParseUser user = (ParseUser) LocalServer.toObject(record);
        setCurrentUser(user);
        return user;
    }

    /** Logs in at once; the callback is told on the main looper. */
    public static void logInInBackground(String username, String password, final LogInCallback callback) {
        ParseUser user = null;
        ParseException error = null;
        try {
            user = logIn(username, password);
        } catch (ParseException e) {
            error = e;
        }
        final ParseUser resultUser = user;
        final ParseException resultError = error;
        if (callback != null) {
            LocalServer.deliver(new Runnable() {
                public void run() {
                    callback.done(resultUser, resultError);
                }
            });
        }
    }
}
