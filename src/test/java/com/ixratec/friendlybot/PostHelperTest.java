package com.ixratec.friendlybot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import twitter4j.Status;
import twitter4j.Twitter;

public class PostHelperTest {
    private static final long ME = 1001;

    private static Twitter twitter;
    private static ArrayList<String> postArrayData = new ArrayList<>();
    private static ArrayList<String> atReplyUsers = new ArrayList<>();
    private static TextArea txtFollowOutput;
    private static PostHelper postHelper;

    /**
     * Sets PostHelper up as Main.setUpPostHelper does after sign-in, with a short delay.
     */
    @BeforeClass
    public static void signIn() throws Exception {
        FxSupport.startToolkit();
        TwitterStub.start();
        twitter = TwitterStub.signIn("friendlybot");
        txtFollowOutput = new TextArea();
        postHelper = new PostHelper();
        postHelper.setMainListArray(postArrayData);
        postHelper.setAtReplyUsersArray(atReplyUsers);
        postHelper.setMainListView(new ListView<>());
        postHelper.configure(50, twitter, twitter.getId() + "");
        postHelper.setTxtOutput(txtFollowOutput);
    }

    @AfterClass
    public static void stopStub() {
        TwitterStub.stop();
    }

    /**
     * Starts the option over a one-entry list as Start does, and waits until it stops itself.
     */
    private static String runOnce(int option, String entry) throws Exception {
        postArrayData.add(entry);
        FxSupport.flush();
        int before = txtFollowOutput.getText().length();
        postHelper.setPostOption(option);
        postHelper.setMinimumInterval(new TextField("1"));
        postHelper.setMaximumInterval(new TextField("2"));
        assertTrue(postHelper.isIntervalIsValid());
        postHelper.runScheduledOperation(option);
        long deadline = System.currentTimeMillis() + 10000;
        String output;
        do {
            Thread.sleep(50);
            FxSupport.flush();
            output = txtFollowOutput.getText().substring(before);
        } while (!output.contains("Operation stopped") && System.currentTimeMillis() < deadline);
        assertTrue(output, output.contains("operation will start in: 0 seconds"));
        assertTrue(output, output.contains("Operation stopped"));
        // Stop, as the output asks, after the operation stopped by itself.
        postHelper.stopOperation();
        return output;
    }

    private static boolean iFollow(long target) throws Exception {
        return twitter.showFriendship(ME, target).isSourceFollowingTarget();
    }

    private static List<String> myTweets() throws Exception {
        return twitter.getUserTimeline().stream().map(Status::getText).collect(Collectors.toList());
    }

    @Test
    public void followFollowsTheUser() throws Exception {
        String output = runOnce(Option.FOLLOW, "1008");

        assertTrue(iFollow(1008));
        assertTrue(output, output.contains(" Followed user: @gina_grinds left: 0\n"));
        assertTrue(postArrayData.isEmpty());
    }

    @Test
    public void unfollowAllUnfollowsTheUser() throws Exception {
        String output = runOnce(Option.UNFOLLOW_ALL, "1003");

        assertFalse(iFollow(1003));
        assertTrue(output, output.contains(" Unfollowed user: @bob_beans Left: 0\n"));
        assertTrue(postArrayData.isEmpty());
    }

    @Test
    public void unfollowNotFollowingUnfollowsOnlyThoseYouFollowThatDontFollowBack() throws Exception {
        String output = runOnce(Option.UNFOLLOW_NOT_FOLLOWING, "1007");
        assertFalse(iFollow(1007));
        assertTrue(output, output.contains(" Unfollowed @frank_filter, user wasn't a follower. Left: 0\n"));

        output = runOnce(Option.UNFOLLOW_NOT_FOLLOWING, "1005");
        assertFalse(iFollow(1005));
        assertTrue(output, output.contains("@dave_drip wasn't a follower and you were not following either\n"));
        assertFalse(output, output.contains("Unfollowed"));

        output = runOnce(Option.UNFOLLOW_NOT_FOLLOWING, "1004");
        assertTrue(twitter.showFriendship(ME, 1004).isSourceFollowedByTarget());
        assertTrue(output, output.contains(" @carol_cafe is following you.\n"));
        assertTrue(postArrayData.isEmpty());
    }

    @Test
    public void postTweetsPostsTheMessage() throws Exception {
        String output = runOnce(Option.POST_TWEETS, "Brewing a fresh pot for the team");

        assertTrue(myTweets().contains("Brewing a fresh pot for the team"));
        assertTrue(output, output.contains(" Tweet Posted: Brewing a fresh pot for the team Left: 0\n"));
        assertTrue(postArrayData.isEmpty());
    }

    @Test
    public void atRepliesPostTheMessageToTheUserUnlessItIsTooLong() throws Exception {
        atReplyUsers.add("1002");
        String output = runOnce(Option.POST_AT_REPLIES, "See you at the cafe");
        postArrayData.clear();

        assertTrue(myTweets().contains("@alice_brews See you at the cafe"));
        assertTrue(output, output.contains(" @ Reply Posted: @alice_brews See you at the cafe Left: 0\n"));
        assertTrue(atReplyUsers.isEmpty());

        char[] longText = new char[130];
        Arrays.fill(longText, 'a');
        atReplyUsers.add("1002");
        output = runOnce(Option.POST_AT_REPLIES, new String(longText));
        postArrayData.clear();

        assertFalse(myTweets().contains("@alice_brews " + new String(longText)));
        assertTrue(output, output.contains("has 143 characters, it's too long.\n"));
    }

    @Test
    public void deleteTweetsDeletesTheTweet() throws Exception {
        Status hello = twitter.getUserTimeline().stream()
                .filter(status -> status.getText().startsWith("Hello world")).findFirst().get();

        String output = runOnce(Option.DELETE_TWEETS, hello.getId() + "");

        assertFalse(myTweets().contains(hello.getText()));
        assertTrue(output, output.contains(" Deleted Tweet with ID " + hello.getId() + " Left: 0\n"));
        assertTrue(postArrayData.isEmpty());

        output = runOnce(Option.DELETE_TWEETS, hello.getId() + "");
        assertTrue(output, output.contains("Error: No status found with that ID.\n"));
        assertFalse(output, output.contains("Deleted Tweet"));
    }

    @Test
    public void intervalMustBeAtLeastOneAndTwoAndRise() {
        postHelper.setMinimumInterval(new TextField("5"));
        postHelper.setMaximumInterval(new TextField("3"));
        assertFalse(postHelper.isIntervalIsValid());
        postHelper.setMinimumInterval(new TextField("0"));
        postHelper.setMaximumInterval(new TextField("2"));
        assertFalse(postHelper.isIntervalIsValid());
    }
}
