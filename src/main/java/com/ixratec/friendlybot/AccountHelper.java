/*
 * Builds a short text summary of the authenticated Twitter account: its screen name and the rate
 * limit status from its account settings, read through the client given at construction or through
 * setTwitter.
 */
package com.ixratec.friendlybot;

import twitter4j.RateLimitStatus;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class AccountHelper {
    private Twitter twitter;

    public AccountHelper(Twitter twitter) {
        setTwitter(twitter);
    }

    /**
     * Returns an empty string when no client is set or the Twitter call throws; in the second case
     * the stack trace is printed instead.
     */
    public String getAccountInfo() {
        String accountInfo = "";
        if (getTwitter() != null) {
            try {
                String username = getTwitter().getAccountSettings().getScreenName();
                RateLimitStatus rateLimitStatus = getTwitter().getAccountSettings().getRateLimitStatus();
                accountInfo = "User: " + username + "\nLimit Status: " + rateLimitStatus;
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return accountInfo;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public void setTwitter(Twitter twitter) {
        this.twitter = twitter;
    }
}
