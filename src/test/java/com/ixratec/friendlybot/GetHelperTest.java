package com.ixratec.friendlybot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import twitter4j.Twitter;

public class GetHelperTest {
    private static Twitter twitter;
    private static TextArea output;
    private static GetHelper searchHelper;

    @BeforeClass
    public static void signIn() throws Exception {
        FxSupport.startToolkit();
        TwitterStub.start();
        twitter = TwitterStub.signIn("friendlybot");
        searchHelper = grabber(twitter);
        output = searchHelper.getTextAreaOutput();
    }

    @AfterClass
    public static void stopStub() {
        TwitterStub.stop();
    }

    /**
     * Sets GetHelper up as Main.connectToTwitterApp does after sign-in.
     */
    private static GetHelper grabber(Twitter twitter) throws Exception {
        twitter.getId();
        String twitterUsername = twitter.getAccountSettings().getScreenName();
        GetHelper helper = new GetHelper(twitter, twitter.getOAuthAccessToken().getToken());
        helper.setTextAreaOutput(new TextArea());
        helper.setFileName("random_userIds");
        helper.setLoggedInUser(twitterUsername);
        return helper;
    }

    private static String grab(GetHelper helper, String keyword, int option) throws Exception {
        FxSupport.flush();
        int before = helper.getTextAreaOutput().getText().length();
        helper.searchOrGrab(keyword, option);
        FxSupport.flush();
        return helper.getTextAreaOutput().getText().substring(before);
    }

    private static int requestsLeft(String output) {
        Matcher left = Pattern.compile("requests left for this operation (\\d+)").matcher(output);
        assertTrue(output, left.find());
        return Integer.parseInt(left.group(1));
    }

    private static HashSet<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void searchListsEveryMatchingTweetFromBothPages() throws Exception {
        String done = grab(searchHelper, "coffee", Option.SEARCH_OPT);

        assertEquals(19, searchHelper.getTweets().size());
        // The oldest match is only on the second page.
        assertTrue(searchHelper.getTweets().contains("@alice_brews - First coffee of the day, a light roast from Kenya"));
        assertTrue(searchHelper.getTweets().contains("@friendlybot - Good morning! Time for a cup of coffee"));
        assertEquals(set("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"),
                new HashSet<>(searchHelper.getUserIds()));
        assertTrue(done, done.contains("DONE! Search result: 8\n"));
    }

    @Test
    public void followingAndFollowersAreTheAccountsIds() throws Exception {
        String done = grab(searchHelper, "", Option.GRAB_FRIENDS_OPT);
        assertEquals(set("1002", "1003", "1006", "1007"), new HashSet<>(searchHelper.getUserIds()));
        assertTrue(done, done.contains("DONE! Friends gathered: 4\n"));

        done = grab(searchHelper, "", Option.GRAB_FOLLOWERS_OPT);
        assertEquals(set("1002", "1004", "1006"), new HashSet<>(searchHelper.getTweets()));
        assertTrue(done, done.contains("DONE! Followers gathered: 3\n"));
    }

    @Test
    public void tweetsAndMentionsAreTheAccountsOwn() throws Exception {
        String done = grab(searchHelper, "", Option.GRAB_TWEETS_OPT);
        assertEquals(set("Hello world, this is an account run by a bot", "Good morning! Time for a cup of coffee",
                "Posting from the bot again, have a nice day"), new HashSet<>(searchHelper.getTweets()));
        assertEquals(3, searchHelper.getUserIds().size());
        assertTrue(done, done.contains("DONE! Tweets gathered: 3\n"));

        done = grab(searchHelper, "", Option.GRAB_MENTIONS_OPT);
        assertEquals(set("@friendlybot do you like coffee or tea?", "@friendlybot thanks for the follow!",
                "@friendlybot come by for a free tea"), new HashSet<>(searchHelper.getTweets()));
        assertTrue(done, done.contains("DONE! Mentions gathered: 3\n"));
    }

    @Test
    public void directMessagesAreThoseSentToTheAccount() throws Exception {
        String done = grab(searchHelper, "", Option.GRAB_DMS_OPT);
        assertEquals(set("From: @alice_brews Hi, thanks for following me back",
                "From: @carol_cafe Would you share our new menu?",
                "From: @erin_espresso See you at the coffee festival"), new HashSet<>(searchHelper.getTweets()));
        assertTrue(done, done.contains("DONE! DMs gathered: 3\n"));
    }

    @Test
    public void requestsLeftCountDownBetweenTwoRuns() throws Exception {
        int first = requestsLeft(grab(searchHelper, "", Option.GRAB_MENTIONS_OPT));
        int second = requestsLeft(grab(searchHelper, "", Option.GRAB_MENTIONS_OPT));
        assertEquals(first - 1, second);
    }

    @Test
    public void anExhaustedLimitStopsTheGrab() throws Exception {
        Twitter dave = TwitterStub.signIn("dave_drip");
        GetHelper daveGrabber = grabber(dave);
        for (int i = 0; i < 15; i++) {
            dave.getFriendsIDs(-1);
        }

        String done = grab(daveGrabber, "", Option.GRAB_FRIENDS_OPT);

        String limitLine = ResourceBundle.getBundle("strings", Locale.getDefault()).getString("search_api_limit");
        assertTrue(done, done.contains(limitLine));
        assertTrue(done, done.contains("DONE! Friends gathered: 0\nTwitter requests left for this operation 0"));
    }

    @Test
    public void withoutATokenTheGrabShowsNotConnected() throws Exception {
        GetHelper noToken = new GetHelper(twitter, "");
        noToken.setTextAreaOutput(new TextArea());

        // Off the FX thread, as Main's background thread runs it.
        grab(noToken, "", Option.GRAB_FRIENDS_OPT);

        assertFalse(noToken.isSearched());
        FutureTask<String> shown = new FutureTask<>(() -> {
            String titles = "";
            for (Window window : Window.getWindows()) {
                titles += ((Stage) window).getTitle();
            }
            return titles;
        });
        Platform.runLater(shown);
        assertEquals("Not Connected", shown.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void accountInfoHasTheNameAndTheRateLimitStatus() {
        String info = new AccountHelper(twitter).getAccountInfo();
        assertTrue(info, info.startsWith("User: friendlybot\nLimit Status: "));
        assertTrue(info, info.contains("limit=15"));
    }
}
