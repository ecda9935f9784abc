package com.ixratec.friendlybot;

/**
 * All constants for resources(and options), and other values will be defined here
 */
public class Option {
    /** Default selection */
    public static final int NO_SELECTION = -1;

    // GET OPERATION CONSTANTS
    /** Get/Search Options values */
    public static final int SEARCH_OPT = 0;
    /**
     * GET and POST codes reuse the values 0 to 5, so a code only has meaning together with the
     * operation it belongs to.
     */
    public static final int GRAB_FRIENDS_OPT = 1;
    public static final int GRAB_FOLLOWERS_OPT = 2;
    public static final int GRAB_TWEETS_OPT = 3;
    public static final int GRAB_MENTIONS_OPT = 4;
    public static final int GRAB_DMS_OPT = 5;

    // POST OPERATION CONSTANTS
    /** Post operation Options values */
    public static final int FOLLOW = 0;
    public static final int UNFOLLOW_ALL = 1;
    public static final int UNFOLLOW_NOT_FOLLOWING = 2;
    public static final int POST_TWEETS = 3;
    public static final int POST_AT_REPLIES = 4;
    public static final int DELETE_TWEETS = 5;

    // TabPosition values
    public static final int START_TAB = 0;
    public static final int SEARCH_TAB = 1;
    public static final int POST_TAB = 2;
    public static final int MESSAGES_TAB = 3;
    public static final int CONFIGURATION_TAB = 4;

    // Container constants
    public static final int VBOX = 1;
    public static final int HBOX = 2;

    /** Random interval for time intervals */
    public static final String LONG_INTERVAL_START = "8";
    public static final String LONG_INTERVAL_END = "12";
    public static final String SHORT_INTERVAL_START = "1";
    public static final String SHORT_INTERVAL_END = "2";
    public static final String DEFAULT_SECONDS_INTERVAL_START = "15";
    public static final String DEFAULT_SECONDS_INTERVAL_END = "30";

    /** Twitter resources used for searches and get users operations */
    public static final String RESOURCE_SEARCH = "search";
    public static final String RESOURCE_OPT_SEARCH = "/search/tweets";
    public static final String RESOURCE_FRIENDS = "friends";
    public static final String RESOURCE_OPT_FOLLOWING = "/friends/ids";
    public static final String RESOURCE_FOLLOWERS = "followers";
    public static final String RESOURCE_OPT_FOLLOWERS = "/followers/ids";
    public static final String RESOURCE_STATUSES = "statuses";
    public static final String RESOURCE_OPT_USER_TIMELINE = "/statuses/user_timeline";
    public static final String RESOURCE_OPT_MENTIONS_TIMELINE = "/statuses/mentions_timeline";
    public static final String RESOURCE_DM = "direct_messages";
    public static final String RESOURCE_OPT_DM= "/direct_messages/show";
    public static final String RESOURCE_FRIENDSHIPS= "friendships";
    public static final String RESOURCE_OPT_FRIENDSHIP_CREATE = "/friendships/create";
    public static final String RESOURCE_OPT_FRIENDSHIP_DESTROY = "/friendships/destroy";
    /**
     * ":id" is the path placeholder as the endpoint is listed, not a real ID.
     */
    public static final String RESOURCE_OPT_STATUS_DESTROY = "/statuses/destroy/:id";

    /** Codes for GET and POST Twitter requests */
    public static final int METHOD_POST = 200;
    public static final int METHOD_GET = 201;

    public static final int POST_OPERATION_STOPPED = 200;

    /**
     * Received the post option code(usually an integer code) and returns a string
     * representing the type/option that code describes
     */
    public static String postOptionStr(int option) {
        // Unmatched codes return an empty string; both unfollow options map to "Unfollow".
        String opt = "";
        switch (option) {
            case FOLLOW:
                opt = "Follow";
                break;
            case UNFOLLOW_ALL:
                opt = "Unfollow";
                break;
            case UNFOLLOW_NOT_FOLLOWING:
                opt = "Unfollow";
                break;
            case DELETE_TWEETS:
                opt = "Delete";
                break;
        }
        return opt;
    }
}
