/*
 * Integer codes for kinds of bot activity, numbered 1 to 7: operation start and stop, tweet posted
 * or deleted, follow, and two kinds of unfollow.
 */
package com.ixratec.friendlybot;

public class Actions {
    public static final int ACTION_OPERATION_STARTED = 1;
    public static final int ACTION_OPERATION_STOPPED = 2;
    public static final int ACTION_TWEET_POSTED = 3;
    public static final int ACTION_TWEET_DELETED = 4;
    public static final int ACTION_FOLLOW = 5;
    public static final int ACTION_UNFOLLOW_ALL = 6;
    public static final int ACTION_UNFOLLOW_NOTFOLLOWING = 7;
}
