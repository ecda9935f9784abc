/*
 * Runs one bulk account operation at a time on a background timer: each tick picks a random entry
 * from the loaded list, performs the action chosen by the option (follow, unfollow, post, @reply
 * or delete) through the Twitter client, removes the used entry and appends a status line to the
 * output area. Ticks run on the timer thread, so every UI update is posted with Platform.runLater.
 * configure, the interval setters, setPostOption and the list setters must be called before
 * runScheduledOperation, because the delay and period are read when it schedules. A Twitter error
 * or an emptied list ends the run through stopOperation.
 */
package com.ixratec.friendlybot;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import twitter4j.JSONException;
import twitter4j.JSONObject;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

// Used as a centralized class for all post tasks
public class PostHelper {
    /**
     * Entries hold user IDs for options 0-2, tweet text for options 3 and 4, and tweet IDs for
     * option 5. Each run removes the entry it used, unless its friendship lookup failed.
     */
    private ArrayList<String> mainListArray;
    private ArrayList<String> atReplyUsersArray;
    private ListView<String> mainListView;
    /**
     * Non-null only while an operation is scheduled; stopOperation assumes this task is set
     * whenever timer is.
     */
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Milliseconds before the first run.
     */
    private long delay;
    /**
     * Chosen at the start of a run and reused at its end to remove the same entry.
     */
    private int randomIndex;
    private TextArea txtOutput;
    private Twitter twitterInstance;
    private ResourceBundle resources = ResourceBundle.getBundle("strings", Locale.getDefault());
    private String loggedinScreenName;
    private String loggedInUserId;    
    /**
     * Last value produced by getRandomInterval, in milliseconds.
     */
    private int randomInterval;
    /**
     * Start and end are the inclusive bounds of the random draw; minimum and maximum hold the same
     * numbers for isIntervalIsValid.
     */
    private int startInterval;
    private int endInterval;
    private int minimumInterval;
    private int maximumInterval;
    /**
     * Selects the interval unit: seconds for DELETE_TWEETS, minutes for every other option.
     */
    private int postOption;
    
    private static final int MINUTE_IN_MILLIS = 60000;
    private static final int SECONDS_IN_MILLIS = 1000;
    /**
     * Applied to both the followers and the following count in followingIsBalanced.
     */
    private static final int MAX_FOLLOWERS = 2000;
    private static final int MAX_CHARS = 140;
    
    
    /**
     * The user ID must be a decimal string, because follow, unfollow and delete runs parse it with
     * Long.valueOf.
     */
    public void configure(int delay, Twitter twitter, String meUserId) { 
        setDelay(delay);
        setTwitterInstance(twitter);        
        setLoggedInUserId(meUserId);
    }
    
    /* Schedule a task for a recurring operation with a randomly chosen interval between tasks,
    *  using the loaded targets*/
    public void runScheduledOperation(int option) {
        // Each tick runs one operation with the given option on the timer thread.
        timerTask = new TimerTask() {
            
            @Override
            public void run() {
                runOperationWithOption(option);
            }
        };
        // A daemon timer, so a running operation ends when the window closes.
        timer = new Timer(true);
        // The period is drawn once here and stays the same for every later tick; e.g. start 2 and
        // end 5 minutes gives one value from 120000 to 300000 ms.
        timer.scheduleAtFixedRate(timerTask, this.getDelay(), this.getRandomInterval());
        // getSeconds truncates, so a 2500 ms delay is shown as 2 seconds.
        showOutput( this.getTxtOutput(), 
                AppHelper.getDate() + " - " + Option.postOptionStr(option) + " operation will start in: " 
                + this.getSeconds(this.getDelay()) + " seconds" );
    }
    
    /* Run the task with specified option*/
    private void runOperationWithOption(int option) {
        // Without a client the run reports the missing login and stops the timer.
        if (this.getTwitterInstance() != null) {
            long target;
            long source;
            JSONObject friendship = null;
            boolean friend = false;
            boolean follower = false;
            String targetScreenName = null;   
            String targetDataStr;
            int randomIndexAtReplies = 0;
            String atUserIds = null;
            
            // The list must hold at least one entry here, since nextInt(0) throws; checkStatus
            // stops the timer once it empties.
            this.setRandomIndex(getRandomInt(0, this.getMainListArray().size() - 1));
            targetDataStr = this.getMainListArray().get(this.getRandomIndex());           
            
            // don't do a lookup on tweets to posts or @ replies.
            if (option == Option.POST_TWEETS) {
                postTweet(targetDataStr);
            } else if (option == Option.POST_AT_REPLIES) {
                // @replies pair a random reply user with a random tweet text. Only the user is
                // removed afterwards, so the same texts can be reused.
                randomIndexAtReplies = getRandomInt(0, this.getAtReplyUsersArray().size() - 1);
                atUserIds = this.getAtReplyUsersArray().get(randomIndexAtReplies);
                postAtReplies(atUserIds, targetDataStr);
            } else {
                // Entries for follow, unfollow and delete must be numeric IDs, or Long.valueOf
                // throws NumberFormatException.
                target = Long.valueOf(targetDataStr);
                source = Long.valueOf(this.getLoggedInUserId());
                
                // Only the three friendship options query the relationship; DELETE_TWEETS keeps
                // the false defaults and a null screen name.
                if (option == Option.FOLLOW || option == Option.UNFOLLOW_ALL || option == Option.UNFOLLOW_NOT_FOLLOWING) {
                    friendship = getTwitterFriendship(source, target); 
                    // A failed lookup has shown its error and stopped the operation.
                    if (friendship == null) return;
                    
                    try {
                        // On JSONException the flags keep whatever was read before the failure,
                        // and the chosen action below still runs with them.
                        friend = friendship.getBoolean("sourceFollowingTarget");
                        follower = friendship.getBoolean("targetFollowingSource");
                        targetScreenName = "@" + friendship.getString("targetUserScreenName");
                        System.out.println("Information: \nTarget: " + targetScreenName + 
                                        "\nFollows me: " + follower + "\nI follow: " + friend);
                    
                    } catch (JSONException e) {
                        showOutput(this.getTxtOutput(), "En error has occurred, please stop the operation and try again");
                    }
                        
                }
                // An option matching none of these branches makes no request, but its entry is
                // still removed below.
                if (option == Option.FOLLOW) {
                    follow(source, target, targetScreenName, friend);
                }

                if (option == Option.UNFOLLOW_ALL) {
                    unfollowAll(target, targetScreenName, friend);
                }

                if (option == Option.UNFOLLOW_NOT_FOLLOWING) {
                    unfollowNotFollowing(target, targetScreenName, follower, friend);
                }

                if (option == Option.DELETE_TWEETS) {
                    deleteTweet(target);
                }
            }            
            
            // If an error already stopped the timer during this run, removal and checkStatus still
            // run; stopOperation then returns early because timer is null.
            if (option == Option.POST_AT_REPLIES) {
                this.getAtReplyUsersArray().remove(randomIndexAtReplies);
            } else {
                this.getMainListArray().remove(this.getRandomIndex());
                // Only the main list is shown in the UI, so only its removal refreshes the list
                // view.
                this.reloadUIListView();
            }
                        
            checkStatus(option);
        } else {
            this.showOutput( this.getTxtOutput(),
                    this.resources.getString("not_authenticated"));
            stopOperation();
        }
    }
    
    // stop operation if there's no more data
    private void checkStatus(int option) {
        // check for users in main list or at replies
        if (option == Option.POST_AT_REPLIES) {
            // Runs right after removal, so the run that consumes the last entry ends the operation
            // before a later tick could draw from an empty list.
            if (this.getAtReplyUsersArray().size() <= 0) {
                stopOperation();
            }
        } else {
            if (this.getMainListArray().size() <= 0) {            
                stopOperation();            
            }
        }        
    }
    
    // relationship between me and other target
    private JSONObject getTwitterFriendship(long source, long target) {
        JSONObject friendship = null;
        try {
            // The relationship is wrapped in a JSONObject so runOperationWithOption can read its
            // properties by name.
            friendship = new JSONObject(this.getTwitterInstance().showFriendship(source, target));
        } catch (TwitterException e) {
             // On failure the error is shown, the timer is stopped and null is returned.
             showErrorMessage(e.getErrorMessage());
        }        
        return friendship;
    }
    
    private void deleteTweet(long target) {
        try {
            this.getTwitterInstance().destroyStatus(target);
        } catch (TwitterException e) {
            showErrorMessage(e.getErrorMessage());
            return;
        }
            // Left counts the current entry as already gone because removal happens after this
            // call; e.g. 5 entries shows Left: 4. The other actions count the same way.
            this.showOutput(this.getTxtOutput(),
                    AppHelper.getDate() + " Deleted Tweet with ID " + target + " Left: " + 
                            (this.getMainListArray().size() - 1));
    }
    
    private void postTweet(String tweet) {
        try {
            this.getTwitterInstance().updateStatus(tweet);
        } catch (TwitterException e) {
            showErrorMessage(e.getErrorMessage());
            return;
        }
        this.showOutput(this.getTxtOutput(),
                    AppHelper.getDate() + " Tweet Posted: " + tweet + " Left: " + 
                            (this.getMainListArray().size() - 1));
    }
    
    // it will add the username as @reply and add extra tweet text.
    private void postAtReplies(String userId, String tweet) {        
        try {
            long id = Long.parseLong(userId);
            
            // The screen name is fetched from the numeric ID for every reply, so each reply makes
            // one user lookup before posting.
            User user = this.getTwitterInstance().showUser(id);
            String reply = "@" + user.getScreenName() + " " + tweet;
            
            // Length is counted in String chars and includes the leading '@' and the space; e.g. a
            // 10-char name plus a 130-char text gives 142 and is skipped.
            if (reply.length() > MAX_CHARS) {
                this.showOutput(this.getTxtOutput(),
                    "Message: " + reply 
                            + "\nhas " + reply.length() + " characters, it's too long.");
            } else {
                this.getTwitterInstance().updateStatus(reply);
            
                this.showOutput(this.getTxtOutput(),
                            AppHelper.getDate() + " @ Reply Posted: " + reply + " Left: " + 
                                    (this.getAtReplyUsersArray().size() - 1));
                    
            }
        } catch (TwitterException e) {
            showErrorMessage(e.getErrorMessage());
        }
    }
    
    // only follow if the target is not already followed
    private void follow(long source, long target, String targetScreenName, boolean friend) {
        String output;
        if (!friend) {
            // The balance check runs before each follow. Its result only shows an alert and does
            // not prevent the follow.
            if (!followingIsBalanced(source)) {
                this.showOutput(this.getTxtOutput(), resources.getString("following_alert"));
            }
            try {
                this.getTwitterInstance().createFriendship(target);
            } catch (TwitterException e) {
                showErrorMessage(e.getErrorMessage());
                return;
            }
            
            output = AppHelper.getDate() + " Followed user: " + targetScreenName 
                        + " left: " + (this.getMainListArray().size() - 1);
                    
        } else {
            // No request is made when the target is already followed; the entry is still consumed.
            output = "You already follow: " + targetScreenName        
                        + " Left: " + (this.getMainListArray().size() - 1);
                    
        }
        this.showOutput(this.getTxtOutput(), output);
    }
    
    // only unfollow if target is followed
    private void unfollowAll(long target, String targetScreenName, boolean friend) {        
        String output;
        if (friend) {
            try {
                this.getTwitterInstance().destroyFriendship(target);
            } catch (TwitterException e) {
                showErrorMessage(e.getErrorMessage());
                return;
            }
            output = AppHelper.getDate() + " Unfollowed user: " 
                        + targetScreenName + " Left: " + (this.getMainListArray().size() - 1);
                    
        } else {
            // A target not followed gets no request, and this message carries no Left count.
            output = AppHelper.getDate() + " You are not following " + targetScreenName;
                    
        }
        this.showOutput(this.getTxtOutput(), output);
    }
    
    // Unfollow if the target is followed and is not a follower
    private void unfollowNotFollowing(long target, String targetScreenName, boolean follower, boolean friend) {
        String output = "";
        if (friend && !follower) {
            try {
                this.getTwitterInstance().destroyFriendship(target);
            } catch (TwitterException e) {
                showErrorMessage(e.getErrorMessage());
                return;
            }
            output = AppHelper.getDate() + " Unfollowed " + targetScreenName 
                            + ", user wasn't a follower. Left: " 
                                + (this.getMainListArray().size() - 1);
                    
        }
        else if (!follower && !friend) {
            output = AppHelper.getDate() + targetScreenName + " wasn't a follower and"
                            + " you were not following either";
        } else {
            output = AppHelper.getDate() + " " 
                            + targetScreenName + " is following you.";
                    
        }
        this.showOutput(this.getTxtOutput(), output);
    }
    
    // show formated error message
    private void showErrorMessage(String message) {
        // Every Twitter error comes through here, so any failed request ends the whole operation,
        // not only the current entry.
        this.showOutput(this.getTxtOutput(),"Error: " + message);
        stopOperation();
    }
    
    // update list after each iteration
    private void reloadUIListView() {
        // The copy is taken on the timer thread right after removal, so the FX thread receives
        // that snapshot.
        final ObservableList<String> obsList = FXCollections.observableArrayList(
                    this.getMainListArray()
            );
            
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                // Clearing the items first makes the ListView drop its old list before the new one
                // is shown.
                getMainListView().setItems(null);
                getMainListView().setItems(obsList);
            }
            
        });
    }
    
    // test if I can follow more users
    private boolean followingIsBalanced(long source) {
        // If showUser throws, the exception is ignored and both counts stay 0, so the method
        // returns true and no alert is shown.
        User user = null;
        long following = 0;
        long followers = 0;
        
        try {
             user = this.getTwitterInstance().showUser(source);
             following = user.getFriendsCount();
             followers = user.getFollowersCount();
        } catch (TwitterException e) {}
        
        // Check the balance between followers and following
        if (followers <= MAX_FOLLOWERS && following >= MAX_FOLLOWERS) {
            return false;
        }
        
        return true;
    }
    
    private int getRandomInt(int min, int max) {        
        Random rand = new Random();        
        // Both bounds are inclusive: min 0 and max 3 yields 0, 1, 2 or 3. A new Random is built on
        // every call.
        return rand.nextInt((max - min) + 1) + min;
    }
    
    // print messages to panel
    private void showOutput(final TextArea view, final String output) {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                // appendText must run on the FX thread, which is why the append is posted with
                // runLater.
                view.appendText(output + "\n");
            }
        });
    }
    
    // stop the bot from running any further
    public void stopOperation() {
        // Already stopped, by itself or after an error, when the user clicks Stop.
        if (timer == null) return;
        // Cancelling stops future ticks; a tick already running is not interrupted and finishes
        // its entry.
        timerTask.cancel();
        timerTask = null;
        timer.cancel();
        timer = null;
        showOutput(this.getTxtOutput(), 
                AppHelper.getDate() + " - Operation stopped, you have to click the Stop button to start a new operation.");
    }
    
    

    public TimerTask getTimerTask() {
        return timerTask;
    }

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public ArrayList<String> getMainListArray() {
        return mainListArray;
    }

    public void setMainListArray(ArrayList<String> mainListArray) {
        this.mainListArray = mainListArray;
    }

    public ListView<String> getMainListView() {
        return mainListView;
    }

    public void setMainListView(ListView<String> mainListView) {
        this.mainListView = mainListView;
    }
    
    private int getRandomIndex() {
        return randomIndex;
    }

    private void setRandomIndex(int randomIndex) {
        this.randomIndex = randomIndex;        
    }

    public TextArea getTxtOutput() {
        return txtOutput;
    }

    public void setTxtOutput(TextArea txtOutput) {
        this.txtOutput = txtOutput;
    }

    public Twitter getTwitterInstance() {
        return twitterInstance;
    }

    public void setTwitterInstance(Twitter twitterInstance) {
        this.twitterInstance = twitterInstance;
    }

    public String getLoggedinScreenName() {
        return loggedinScreenName;
    }

    public void setLoggedinScreenName(String loggedinScreenName) {
        this.loggedinScreenName = loggedinScreenName;
    }
   
    public void clear() {
        // Clears the shared ArrayList in place, so every holder of that reference sees it empty;
        // this sets the list view directly and so must run on the FX thread.
        this.getMainListArray().clear();//clear whatever is in the arraylist
        this.getMainListView().setItems(null);
    }

    public int getRandomInterval() {
        Random random = new Random();
        // Inclusive draw; e.g. start 1 and end 3 gives 1, 2 or 3.
        int randomTime = random.nextInt((getEndInterval() - getStartInterval()) + 1) + getStartInterval();
                
        int millis = 0;
        
        // Delete Tweets counts the interval in seconds, all others in minutes
        if (getPostOption() == Option.DELETE_TWEETS) {
            // E.g. 30 seconds gives 30000 ms and 3 minutes gives 180000 ms; the int product wraps
            // for more than 35791 minutes.
            millis = convertSecondsToMilliseconds(randomTime);
        } else
            millis = convertMinutesToMilliseconds(randomTime);
        randomInterval = millis;
        return randomInterval;
    }
    
    private int convertMinutesToMilliseconds(int minute) {
        return minute * MINUTE_IN_MILLIS;
    }
    
    private int convertSecondsToMilliseconds(int seconds) {
        return seconds * SECONDS_IN_MILLIS;
    }
    
    private int convertMillisecondsToMinutes(int millis) {
        return millis / MINUTE_IN_MILLIS;
    }
    
    private long getSeconds(long millis) {
        return millis / SECONDS_IN_MILLIS;
    }
    
    public boolean isIntervalIsValid() {
        // Requires a minimum of at least 1 and strictly below the maximum; e.g. 1 and 2 pass, 3
        // and 3 fail.
        if ( getMinimumInterval() < getMaximumInterval() &&  
                    getMinimumInterval() >= 1 && getMaximumInterval() >=2 ) {
            return true;
        }
        return false;
    }

    public int getStartInterval() {
        return startInterval;
    }

    public void setStartInterval(int startInterval) {
        this.startInterval = startInterval;
    }

    public int getEndInterval() {
        return endInterval;
    }

    public void setEndInterval(int endInterval) {
        this.endInterval = endInterval;
    }

    public int getMinimumInterval() {
        return minimumInterval;
    }

    public void setMinimumInterval(TextField textFieldInterval) {
        // Integer.parseInt throws NumberFormatException for blank or non-numeric text; the value
        // becomes both the draw's lower bound and the checked minimum.
        int interval = Integer.parseInt(textFieldInterval.getText().trim());
        this.setStartInterval(interval);
        this.minimumInterval = interval;
    }

    public int getMaximumInterval() {
        return maximumInterval;
    }

    public void setMaximumInterval(TextField textFieldInterval) {
        // The same value becomes both the draw's upper bound and the checked maximum.
        int max = Integer.parseInt(textFieldInterval.getText().trim());
        this.setEndInterval(max);
        this.maximumInterval = max;
    }

    public String getLoggedInUserId() {
        // Trimmed on every read; throws NullPointerException if configure has not set an ID.
        return loggedInUserId.trim();
    }

    public void setLoggedInUserId(String loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }
    
    public ArrayList<String> getAtReplyUsersArray() {
        return atReplyUsersArray;
    }

    public void setAtReplyUsersArray(ArrayList<String> atReplyUsersArray) {
        this.atReplyUsersArray = atReplyUsersArray;
    }

    public int getPostOption() {
        return postOption;
    }

    public void setPostOption(int postOption) {
        this.postOption = postOption;
    }
}
