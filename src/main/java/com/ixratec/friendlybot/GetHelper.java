/*
 * Fetches Twitter data for one chosen option: search results, friend or follower IDs, the user's
 * tweets or mentions, or direct messages. It keeps two deduplicated lists, one of IDs or message
 * strings and one of display strings. searchOrGrab issues requests against a remaining-request
 * count taken from RateLimit, stores both lists through setUserIds and setTweets, and records
 * success in the searched flag. Progress and errors reach a TextArea through displayOutput, which
 * defers each append to the JavaFX application thread. setTextAreaOutput, and setLoggedInUser for
 * the own-tweets option, are expected to be called before a run.
 */
package com.ixratec.friendlybot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetHelper {
    private Twitter twitter;
    private String oAuthAccessToken;
    private String searchQuery;
    private ArrayList<String> userIds;
    private ArrayList<String> tweets;
    private ResourceBundle resourceBundle;
    private TextArea textAreaOutput;
    private boolean searched;
    private String loggedInUser;

    private String fileName;

    public GetHelper() {
    }

    /**
     * Other items initialized with default values
     */
    public GetHelper(Twitter twitter, String oAuthAccessToken) {
        setTwitter(twitter);
        setoAuthAccessToken(oAuthAccessToken);
        // Loads the "strings" bundle for the default locale; its keys supply the not-authenticated
        // and API-limit messages.
        this.resourceBundle = ResourceBundle.getBundle("strings", Locale.getDefault());
    }

    /**
     * Searches for and grabs users ids from tweets depending to the option selected
     * @param searchQuery query chosen to be used to make the request
     * @param option processing option(search, grab friends/followers/tweets)
     * @throws TwitterException
     */
    public void searchOrGrab(String searchQuery, int option) throws TwitterException {
        setSearchQuery(searchQuery);
        // A token of five characters or fewer counts as not connected; see hasToken.
        if (getTwitter() != null && hasToken(getoAuthAccessToken())) {

            ArrayList<String> tmpUserIds = new ArrayList<String>();
            ArrayList<String> tmpDisplayList = new ArrayList<String>();
            // remaining is a local budget: every request below is preceded by apiLimitExceeded and
            // followed by a decrement, so no loop asks for more pages than the count it started
            // with.
            RateLimit apiLimit = new RateLimit(getTwitter(), option, Option.METHOD_GET);
            int remaining = apiLimit.getRemainingRequests();
            try {
                if (option == Option.SEARCH_OPT) {
                    Query query = new Query(getSearchQuery());
                    QueryResult queryResult = null;
                    do {
                        // Printed before the limit check, so the count shown is the budget left
                        // before this page's request.
                        displayOutput(getTextAreaOutput(), "Found result, left: " + remaining);
                        if (apiLimitExceeded(remaining)) break;
                        queryResult = twitter.search(query);
                        List<Status> tweets = queryResult.getTweets();
                        for (Status tweet : tweets) {
                            // Stores the author's numeric user ID as a string, while the display
                            // list gets @screenname and the tweet text.
                            tmpUserIds.add(tweet.getUser().getId() + "");
                            tmpDisplayList.add("@" + tweet.getUser().getScreenName() + " - " + tweet.getText());
                        }
                        remaining--;
                    } while ((query = queryResult.nextQuery()) != null);
                } else if (option == Option.GRAB_FRIENDS_OPT || option == Option.GRAB_FOLLOWERS_OPT) {
                    // A cursor of -1 asks for the first page; the loop ends when the returned next
                    // cursor is 0.
                    long cursor = -1L;
                    IDs ids = null;
                    do {
                        if (apiLimitExceeded(remaining)) break;
                        if (option == Option.GRAB_FRIENDS_OPT) {
                            ids = getTwitter().getFriendsIDs(cursor);
                        } else if (option == Option.GRAB_FOLLOWERS_OPT) {
                            ids = getTwitter().getFollowersIDs(cursor);
                        }
                        for (long id : ids.getIDs()) {
                            tmpUserIds.add(id + "");
                            tmpDisplayList.add(id + "");
                        }
                        remaining--;
                    } while ((cursor = ids.getNextCursor()) != 0);
                } else if (option == Option.GRAB_TWEETS_OPT || option == Option.GRAB_MENTIONS_OPT) {
                    // Returning here skips storing results and the DONE message, and the searched
                    // flag keeps its previous value.
                    if (apiLimitExceeded(remaining)) return;

                    int page = 1;
                    // Makes one request for page 1 with a count of 1000; unlike the other options,
                    // there is no paging loop.
                    Paging paging = new Paging(page, 1000);
                    List<Status> statuses = null;
                    if (option == Option.GRAB_TWEETS_OPT)
                        statuses = getTwitter().getUserTimeline(getLoggedInUser(), paging);
                    if (option == Option.GRAB_MENTIONS_OPT)
                        statuses = getTwitter().getMentionsTimeline(paging);
                    for (Status status : statuses) {
                        // Stores status IDs rather than user IDs, paired with the tweet text for
                        // display.
                        tmpUserIds.add(status.getId() + "");
                        tmpDisplayList.add(status.getText());
                    }

                } else if (option == Option.GRAB_DMS_OPT) {
                    Paging paging = new Paging(1);
                    List<DirectMessage> messages = null;
                    while(!apiLimitExceeded(remaining)) {
                        messages = getTwitter().getDirectMessages(paging);
                        for (DirectMessage message : messages) {
                            tmpUserIds.add("From: @" + message.getSenderScreenName() + " " + message.getText());
                            tmpDisplayList.add("From: @" + message.getSenderScreenName() + " " + message.getText());
                        }
                        paging.setPage(paging.getPage() + 1);
                        remaining--;
                        // Stops on an empty page or once the next page number reaches 10, so at
                        // most pages 1 through 9 are fetched: after page 9 the page becomes 10 and
                        // the loop ends.
                        if (messages.size() <= 0 || paging.getPage() >= 10)
                            break;
                    }
                }
                setSearched(true);
            } catch (Exception e) {
                setSearched(false);
                displayOutput(getTextAreaOutput(), "An error occurred:\n" + e.getMessage());
            }
            // Each setter deduplicates through a HashSet, which also leaves the list in no
            // particular order; the two lists are deduplicated separately, so the same index need
            // not refer to the same item in both.
            setUserIds(tmpUserIds);
            setTweets(tmpDisplayList);
            displayOutput(getTextAreaOutput(), "DONE! " + getOptionSelectedString(option) + getUserIds().size() + "\nTwitter requests left for this operation " + remaining);
        } else {
            setSearched(false);
            // The dialog is a Stage, which may only be made on the FX application thread.
            Platform.runLater(() -> showInfoDialog("Not Connected", resourceBundle.getString("not_authenticated")));
        }
    }

    /**
     * Checks if the twitter requests limit has been exceeded
     */
    private boolean apiLimitExceeded(int remaining) {
        // Zero or negative means the budget is spent; the limit message is printed each time this
        // returns true.
        if (remaining <= 0) {
            displayOutput(getTextAreaOutput(), resourceBundle.getString("search_api_limit"));
            return true;
        }
        return false;
    }

    /**
     * Removes duplicated values
     */
    private void removeDuplicates(ArrayList<String> arrayList) {
        if (arrayList == null) return;
        Set<String> list = new HashSet<String>();
        list.addAll(arrayList);
        arrayList.clear();
        // Empties and refills the same list object, so callers holding the reference see the
        // deduplicated contents.
        arrayList.addAll(list);
    }

    /**
     * Checks which option was selected and generates a message for each case
     */
    private String getOptionSelectedString(int option) {
        String optionStr = "";
        if (option == Option.SEARCH_OPT) optionStr = "Search result: ";
        else if (option == Option.GRAB_FRIENDS_OPT) optionStr = "Friends gathered: ";
        else if (option == Option.GRAB_TWEETS_OPT) optionStr = "Tweets gathered: ";
        else if (option == Option.GRAB_FOLLOWERS_OPT) optionStr = "Followers gathered: ";
        else if (option == Option.GRAB_DMS_OPT) optionStr = "DMs gathered: ";
        else if (option == Option.GRAB_MENTIONS_OPT) optionStr = "Mentions gathered: ";
        return optionStr;
    }

    /**
     * Clears all search results
     */
    public void clearSearch() {
        // Does nothing unless both lists exist; the lists are emptied in place before the fields
        // are nulled, so any other holder of those references also sees them empty.
        if (getUserIds() != null && getTweets() != null) {
            getUserIds().clear();
            getTweets().clear();
            setUserIds(null);
            setTweets(null);
            displayOutput(getTextAreaOutput(), "Search list has been cleared.");
        }
    }

    private void showInfoDialog(String title, String message) {
        final CustomDialog dialog = new CustomDialog(title, message, AppHelper.DIALOG_WIDTH, AppHelper.DIALOG_HEIGHT);
        // The listener closes the same dialog it belongs to, so dialog is captured by the
        // anonymous class.
        dialog.setConfirmClickListener(new CustomDialog.ConfirmClickListener() {
            @Override
            public void onClick() {
                dialog.close();
            }
        });
        dialog.createInformationDialog();
        dialog.show();
    }

    /**
     * Appends the output line to the given text area on the FX application thread
     */
    public void displayOutput(final TextArea view, final String output) {
        // JavaFX controls in a showing scene must be changed on the application thread; runLater
        // queues the append there, and appends run in the order they were queued.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                view.appendText(output + "\n");
            }
        });
    }

    private boolean hasToken(String token) {
        // For example, a 5-character token is rejected and a 6-character one is accepted.
        if (token.length() > 5)
            return true;
        return false;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public void setTwitter(Twitter twitter) {
        this.twitter = twitter;
    }

    public String getSearchQuery() {
        return searchQuery.trim();
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        removeDuplicates(userIds);
        this.userIds = userIds;
    }

    public ArrayList<String> getTweets() {
        return tweets;
    }

    public void setTweets(ArrayList<String> tweets) {
        removeDuplicates(tweets);
        this.tweets = tweets;
    }

    public TextArea getTextAreaOutput() {
        return textAreaOutput;
    }

    public void setTextAreaOutput(TextArea textAreaOutput) {
        this.textAreaOutput = textAreaOutput;
    }

    public String getoAuthAccessToken() {
        return oAuthAccessToken;
    }

    public void setoAuthAccessToken(String oAuthAccessToken) {
        this.oAuthAccessToken = oAuthAccessToken;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public String getLoggedInUser() {
        return loggedInUser;
    }

    public void setLoggedInUser(String loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
