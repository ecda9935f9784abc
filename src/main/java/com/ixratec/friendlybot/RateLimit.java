/*
 * Reports how many requests remain for one Twitter API endpoint. The constructor maps an option
 * code, for the GET method, to a rate-limit resource family and an endpoint key.
 * getRemainingRequests asks the client for that family's status map, takes the entry for the
 * endpoint key and reads its remaining count, which it both stores and returns.
 */
package com.ixratec.friendlybot;

import twitter4j.JSONObject;
import twitter4j.Twitter;

public class RateLimit {
    private Twitter twitter;
    private String resource;
    private int resourceOption;
    private String resourceOptionStr;
    private int method;    
    private int remaining;
    
    private static final String REMAINING = "remaining";
    
    public RateLimit(Twitter twitter, int resourceOption, int method) {
        setTwitter(twitter);
        // The method must be set before the resource option, because setResourceOption only maps
        // options when the method is Option.METHOD_GET.
        setMethod(method);
        setResourceOption(resourceOption);
    }
    
    public int getRemainingRequests() {
        // Reset first, so a failed lookup returns 0 rather than the previous count.
        setRemaining(0);
        try {
            // getRateLimitStatus returns a map from endpoint key to status; the entry for this key
            // is wrapped in a JSONObject so its remaining count can be read by name.
            JSONObject jsonData = new JSONObject(getTwitter().getRateLimitStatus(getResource()).
                    get(getResourceOptionStr()));
            setRemaining(jsonData.getInt(REMAINING));
        } catch (Exception e) {
            System.out.println("En error occurred: " + e.getMessage());
        }
        return getRemaining();
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public void setTwitter(Twitter twitter) {
        this.twitter = twitter;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
    
    public int getResourceOption() {
        return resourceOption;
    }

    // maps the option to its rate limit resource and endpoint
    public void setResourceOption(int resourceOption) {
        // Only METHOD_GET has a mapping. Any other method, or an unknown option, leaves
        // resource and path as they were.
        if (this.getMethod() == Option.METHOD_GET) {
            // Each option selects one endpoint key and its resource family; the two timeline
            // options share the statuses family but use different keys.
            if (resourceOption == Option.SEARCH_OPT) {
                setResourceOptionStr(Option.RESOURCE_OPT_SEARCH);
                setResource(Option.RESOURCE_SEARCH);
            } else if (resourceOption == Option.GRAB_FRIENDS_OPT) {
                setResourceOptionStr(Option.RESOURCE_OPT_FOLLOWING);
                setResource(Option.RESOURCE_FRIENDS);
            } else if (resourceOption == Option.GRAB_FOLLOWERS_OPT) {
                setResourceOptionStr(Option.RESOURCE_OPT_FOLLOWERS);
                setResource(Option.RESOURCE_FOLLOWERS);
            } else if (resourceOption == Option.GRAB_TWEETS_OPT) {
                setResourceOptionStr(Option.RESOURCE_OPT_USER_TIMELINE);
                setResource(Option.RESOURCE_STATUSES);
            }  else if (resourceOption == Option.GRAB_MENTIONS_OPT) {
                setResourceOptionStr(Option.RESOURCE_OPT_MENTIONS_TIMELINE);
                setResource(Option.RESOURCE_STATUSES);
            } else if (resourceOption == Option.GRAB_DMS_OPT) {
                setResourceOptionStr(Option.RESOURCE_OPT_DM);
                setResource(Option.RESOURCE_DM);
            } 
        }
        // The option is stored whatever the method, even when no mapping was applied.
        this.resourceOption = resourceOption;
    }

    public String getResourceOptionStr() {
        return resourceOptionStr;
    }

    public void setResourceOptionStr(String resourceOptionStr) {
        this.resourceOptionStr = resourceOptionStr;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getRemaining() {
        return remaining;
    }
    
    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }
}
