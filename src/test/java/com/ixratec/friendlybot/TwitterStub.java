package com.ixratec.friendlybot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Runs stubs/TwitterApiStub.java over plain HTTP on a free loopback port, points twitter4j at it
 * through its system properties, and signs accounts in through its PIN flow.
 */
public class TwitterStub {
    private static Process stub;

    public static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/TwitterApiStub.java", "--http", String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = output.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("The Twitter API stand-in did not start");
        }
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
    }

    public static void stop() {
        stub.destroy();
    }

    /**
     * Signs in as Main does, with a consumer key and secret and no access token; the PIN comes
     * from the authorize form, sent for the given account.
     */
    public static Twitter signIn(String screenName) throws Exception {
        ConfigurationBuilder confBuilder = new ConfigurationBuilder();
        confBuilder.setOAuthConsumerKey("test-consumer-key");
        confBuilder.setOAuthConsumerSecret("test-consumer-secret");
        Twitter twitter = new TwitterFactory(confBuilder.build()).getInstance();
        RequestToken requestToken = twitter.getOAuthRequestToken();
        twitter.getOAuthAccessToken(requestToken, authorize(requestToken, screenName));
        return twitter;
    }

    private static String authorize(RequestToken requestToken, String screenName) throws Exception {
        // RequestToken.getAuthorizationURL() keeps the URL that twitter4j read first, the stand-in
        // of the test class that ran first.
        String url = System.getProperty("twitter4j.oauth.authorizationURL");
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("oauth_token=" + requestToken.getToken() + "&screen_name=" + screenName)
                    .getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher pin = Pattern.compile("<code>(\\d+)</code>").matcher(page);
        if (!pin.find()) {
            throw new IllegalStateException("No PIN on the authorize page: " + page);
        }
        return pin.group(1);
    }
}
