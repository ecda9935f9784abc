/*
 * Builds and runs a JavaFX desktop window that drives a Twitter account through twitter4j. Its
 * tabs cover login, fetching account data, timed post actions, a message list editor and API
 * credentials. Consumer key and secret are read from a config file. Connect fetches an OAuth
 * request token and opens its authorization page in an embedded web view, and the PIN typed below
 * the page is exchanged for an access token. The GetHelper and PostHelper are created only after
 * that exchange, so most buttons check them for null to decide whether the user is logged in.
 * Fetches run on a daemon thread, so every UI change they cause goes through Platform.runLater.
 */
package com.ixratec.friendlybot;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Also serves as a Debugger: print writes each line to standard output with a class prefix.
 */
public class Main extends Application implements Debugger {

    private WebView webView;
    private TextField txtWebViewUrl;
    private TextField txtPinCode;
    private Button btnConfirmPin;

    /**
     * Null until Connect has fetched a request token. It is set back to null after a failed token
     * request, a failed PIN exchange or a credentials save, and that null is what makes Connect
     * start the OAuth flow again.
     */
    private Twitter twitter;
    private TwitterFactory twitterFactory;
    /**
     * Created only after a successful PIN exchange. While it is null, the fetch tab reports not
     * logged in and its Save and Clear buttons do nothing.
     */
    private GetHelper searchHelper;
    /**
     * Set by requestToken() and read by connectToTwitterApp() when the PIN is exchanged for an
     * access token.
     */
    private RequestToken requestToken;

    private ListView<String> listViewSearchResult;
    private ListView<String> listViewFollowDisplay;
    private ListView<String> listViewMessages;

    private ProgressBar progressBar;

    /**
     * User IDs from the last non-empty fetch, replaced on the FX thread after each one. Save To
     * File writes this list, while the result list view shows the helper's tweet strings instead.
     */
    private ArrayList<String> screenNameIds = new ArrayList<>();
    private ArrayList<String> atReplyUsers = new ArrayList<>();
    /**
     * Lines loaded from file on the post tab. Start refuses to run while it is empty, and Clear
     * empties it.
     */
    private ArrayList<String> postArrayData = new ArrayList<>();
    /**
     * Messages added by hand or loaded from file on the messages tab. Each change is copied into
     * listViewMessages and counted in lblNumberOfCustomMessages.
     */
    private ArrayList<String> customMessages = new ArrayList<>();

    /**
     * Built after login and given the same list instances, list view and output area that this
     * class fills and shows.
     */
    private PostHelper postHelper;

    private TextArea txtFollowOutput;
    private TextArea textAreaSearchOutput;

    private HBox bottomLoginLayout;

    private TextField txtSearchQuery;

    /**
     * A placeholder until login replaces it with the account's screen name. The fetch option texts
     * build their wording from it when an option is selected.
     */
    private String twitterUsername = "not_loggedin";

    private TextField txtStartInterval;
    private TextField txtEndInterval;

    private Button btnLoadUsersToTweet;

    private TextField txtConsumerKey;
    private TextField txtConsumerSecret;

    private Label lblDataToSave;

    private ResourceBundle resourceBundle;

    private TabPane tabPane;

    private VBox loginLayout;
    private VBox searchLayout;
    private BorderPane followLayout;
    private BorderPane messagesRootContainer;
    private BorderPane configurationRootContainer;

    private ChoiceBox<String> searchOption;

    private Label lblIntervalTimeOption;

    private Icon iconHelper;

    private FileHelper configFile;
    Label lblFollowTitleMessage;
    Label lblNumberOfCustomMessages;

    private Button btnPostStart;
    private Button btnPostLoadFile;
    private Button btnPostStop;
    private Button btnPostClear;

    private ChoiceBox<String> postOptions;

    private Button btnGetStart;


    private static final int SMALL_TEXTFIELD_WIDTH = 60;

    /**
     * Filled from the primary screen's visual bounds in setStageSettings. createUI runs that
     * before building the post and messages tabs, which size themselves from these values.
     */
    private double screenWidth = 0, screenHeight = 0;

    public static void main(String[] args) throws Exception {
        // Hands control to the JavaFX runtime, which creates an instance of this class and calls
        // start on the FX thread.
        Application.launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Helpers come first because the layouts read strings from the bundle, icons from
        // iconHelper and saved credentials from configFile.
        initHelpers();
        createUI(primaryStage);
        // The PIN bar exists only once createUI has run. It stays hidden until the web view
        // reaches the authorization page.
        showPinUI(false);
    }

    private void initHelpers() {
        // Strings come from the "strings" bundle for the default locale. An absent key makes
        // getString throw MissingResourceException, so every key used below must exist in the
        // bundle.
        resourceBundle = ResourceBundle.getBundle("strings", Locale.getDefault());
        configFile = new FileHelper(AppHelper.CONFIG_FILE_NAME);
        iconHelper = new Icon();
    }

    private void createUI(Stage stage) {
        // Runs first so that screenWidth is set before the post and messages tabs divide it by
        // three.
        setStageSettings(stage);

        BorderPane rootLayout = new BorderPane();
        rootLayout.setBackground(makeGradient(AppHelper.APP_BACKGROUND, AppHelper.APP_BACKGROUND));
        Scene scene = new Scene(rootLayout);
        // getResource returns null when /style.css is not on the classpath, and toExternalForm
        // would then throw, so the stylesheet must ship with the app.
        String cssFile = getClass().getResource("/style.css").toExternalForm();
        scene.getStylesheets().add(cssFile);

        // Each setUp call fills a layout field that createTabs then wraps in a tab, so all of them
        // must run before createTabs.
        setUpLoginLayout();
        setUpSearchLayout(stage);
        setupPostSectionTab(stage);
        setUpMessagesTab(stage);
        setUpConfigurationTab(stage);

        // createTabs also creates tabPane, which must exist before it is placed in the center
        // below.
        createTabs();

        HBox topLayout = new HBox();
        HBox.setHgrow(topLayout, Priority.ALWAYS);
        rootLayout.setTop(topLayout);
        rootLayout.setCenter(tabPane);

        stage.setScene(scene);
        stage.show();
    }

    private String getString(String name) {
        return resourceBundle.getString(name);
    }

    private void createTabs() {
        Tab loginTab = createTab(getString("home"), loginLayout, getString("home_tooltip"));
        loginTab.setGraphic(iconHelper.getIconWithName(Icon.HOME_ICON));

        Tab searchTab = createTab(getString("grab"), searchLayout, getString("search_tooltip"));
        searchTab.setGraphic(iconHelper.getIconWithName(Icon.GET_ICON));

        Tab followTab = createTab(getString("post"), followLayout, getString("post_tooltip"));
        followTab.setGraphic(iconHelper.getIconWithName(Icon.POST_ICON));

        Tab messagesTab = createTab(getString("messages_creator"), messagesRootContainer, getString("messages_creator_tooltip"));
        messagesTab.setGraphic(iconHelper.getIconWithName(Icon.MESSAGES_ICON));

        Tab configTab = createTab(getString("configuration"), configurationRootContainer, getString("configuration_tooltip"));
        configTab.setGraphic(iconHelper.getIconWithName(Icon.CONFIG_ICON));

        tabPane = new TabPane();
        tabPane.setId("tab-pane");
        // The order added here sets the tab indices that tabPane.getSelectionModel().select uses
        // elsewhere.
        tabPane.getTabs().addAll(loginTab, searchTab, followTab, messagesTab, configTab);
    }

    private void setUpLoginLayout() {
        loginLayout = new VBox(5);
        txtWebViewUrl = new TextField();
        VBox.setMargin(txtWebViewUrl, new Insets(0, 20, 0, 20));
        // loadWebView creates webView and progressBar, which the children list below adds.
        // txtWebViewUrl is created before it because the load listener writes each finished page's
        // address into that field.
        loadWebView();
        bottomLoginLayout = new HBox(10);
        bottomLoginLayout.setAlignment(Pos.CENTER);
        bottomLoginLayout.setPadding(new Insets(10));
        bottomLoginLayout.setBackground(makeGradient(Color.rgb(255, 210, 0), Color.rgb(255, 156, 0)));
        Label lblPinMessage = makeLabel(getString("enter_pin"), Color.BLACK, 22);
        txtPinCode = new TextField();
        txtPinCode.setMaxWidth(200);
        txtPinCode.setFont(getAppFont(18));
        btnConfirmPin = makeButton(getString("confirm_pin"));
        // Exchanges the typed PIN for an access token. On success, connectToTwitterApp creates
        // both helpers and hides this bar.
        btnConfirmPin.setOnAction(event -> {
            connectToTwitterApp();
        });
        bottomLoginLayout.getChildren().addAll(lblPinMessage, txtPinCode, btnConfirmPin);

        loginLayout.getChildren().addAll(webView, txtWebViewUrl, progressBar, bottomLoginLayout);
    }

    private void setUpSearchLayout(Stage stage) {
        searchLayout = new VBox(5);
        searchLayout.setPadding(new Insets(10));
        searchLayout.setAlignment(Pos.CENTER);

        txtSearchQuery = makeTextField(getString("enter_search_query"), 500, 60, 10);
        txtSearchQuery.setId("text-field-big");

        searchOption = makeChoiceBox();
        searchOption.getStyleClass().add("choice-box");
        searchOption.getItems().addAll(getString("grab_users"), getString("get_following"), getString("get_followers"),
                getString("get_tweets"), getString("get_mentions"), getString("get_dms"));
        searchOption.getSelectionModel().selectFirst();
        // Each selection change rewrites the query field, the save hint label and the helper's
        // output file name, through onGrabOptionSelected.
        searchOption.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> onSearchOptionChanged(observable, oldValue, newValue));

        btnGetStart = makeButton(getString("start"));
        btnGetStart.setId("btn-start");

        lblDataToSave = makeLabel(getString("data_save_opt1"), Color.WHITE, 18);
        lblDataToSave.setGraphic(iconHelper.getIconWithName(Icon.INFO_ICON));
        VBox.setMargin(lblDataToSave, new Insets(10));

        HBox optionsLayout = new HBox(10, searchOption, btnGetStart);
        optionsLayout.setAlignment(Pos.CENTER);


        GridPane centerGridPane = new GridPane();
        centerGridPane.setAlignment(Pos.CENTER);
        centerGridPane.setPadding(new Insets(20));
        centerGridPane.setVgap(10);
        centerGridPane.setHgap(10);

        listViewSearchResult = new ListView<>();
        listViewSearchResult.setEffect(getShadow());
        listViewSearchResult.getStyleClass().add("list-view");
        listViewSearchResult.setMinHeight(100);
        listViewSearchResult.setMinWidth(300);
        textAreaSearchOutput = makeTextArea(100);
        textAreaSearchOutput.setMinWidth(300);

        Label lblOutput = makeLabel(getString("output"), Color.WHITE, 18);
        createLabelTitle(lblOutput);
        Label lblResult = makeLabel("Result", Color.WHITE, 18);
        createLabelTitle(lblResult);

        HBox searchListBottomLayout = new HBox(10);
        searchListBottomLayout.setAlignment(Pos.TOP_RIGHT);
        Button btnSaveToFile = makeButton("Save To File");
        btnSaveToFile.setId("btn-save");
        Button btnClearSearch = makeButton("Clear");
        btnClearSearch.setId("btn-clear");

        searchListBottomLayout.getChildren().addAll(btnSaveToFile, btnClearSearch);

        GridPane.setHalignment(lblResult, HPos.CENTER);
        GridPane.setHalignment(lblOutput, HPos.CENTER);

        centerGridPane.add(lblResult, 0, 0);
        centerGridPane.add(lblOutput, 1, 0);
        centerGridPane.add(listViewSearchResult, 0, 1);
        centerGridPane.add(textAreaSearchOutput, 1, 1);
        centerGridPane.add(searchListBottomLayout, 0, 2);

        searchLayout.getChildren().addAll(txtSearchQuery, optionsLayout, lblDataToSave, centerGridPane);

        // Writes screenNameIds rather than the displayed strings, under the helper's current file
        // name. Before login, when searchHelper is null, the click does nothing.
        btnSaveToFile.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (searchHelper != null) {
                    saveFile(searchHelper.getFileName(), stage, screenNameIds);
                }
            }
        });

        btnClearSearch.setOnAction(event -> {
            clearList(Option.SEARCH_TAB);
        });

        btnGetStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                int choiceIndex = searchOption.getSelectionModel().getSelectedIndex();
                String searchQuery = txtSearchQuery.getText().trim();
                // Only the free-text search needs a typed query. Trimmed text of 3 characters or
                // fewer, such as "abc", is ignored with no message, while "java" (4 characters)
                // goes ahead. The other options use no typed query.
                if (choiceIndex == Option.SEARCH_OPT) {
                    if (searchQuery.length() <= 3) {
                        return;
                    }
                }
                // Runs the fetch off the FX thread so the network calls do not freeze the window.
                runGetOption(choiceIndex, searchQuery);
            }
        });
    }


    private void setupPostSectionTab(Stage stage) {
        followLayout = new BorderPane();
        followLayout.setPadding(new Insets(20));
        GridPane gridPane = new GridPane();
        gridPane.setAlignment(Pos.CENTER);
        gridPane.setVgap(10);
        gridPane.setHgap(10);
        gridPane.setPadding(new Insets(10));
        // screenWidth is already set by setStageSettings. On a 1920-pixel-wide screen this gives a
        // minimum grid width of 640 pixels.
        gridPane.setMinWidth(screenWidth / 3);

        HBox mediumLayout = new HBox(5);
        mediumLayout.setPadding(new Insets(10));
        mediumLayout.setAlignment(Pos.TOP_RIGHT);

        btnPostLoadFile = makeButton(getString("load_user_list"));
        btnPostLoadFile.setId("btn-load-file");
        btnPostClear = makeButton(getString("clear_list"));
        btnPostClear.setId("btn-clear");
        mediumLayout.getChildren().addAll(btnPostLoadFile, btnPostClear);

        VBox centerLayout = new VBox(5);
        listViewFollowDisplay = new ListView<>();
        VBox.setMargin(listViewFollowDisplay, new Insets(10));
        txtFollowOutput = new TextArea();
        txtFollowOutput.setStyle("-fx-background-color: gray; -fx-font-family: Courier; -fx-font-size: 16px;");

        VBox.setVgrow(txtFollowOutput, Priority.ALWAYS);
        VBox.setMargin(txtFollowOutput, new Insets(0, 10, 0, 10));

        Label lblOutput = makeLabel(getString("output"), Color.WHITE, 18);
        setMargin(Option.VBOX, lblOutput, 10);
        centerLayout.getChildren().addAll(listViewFollowDisplay, mediumLayout, lblOutput, txtFollowOutput);

        HBox intervalBottom = new HBox(15);

        intervalBottom.setAlignment(Pos.CENTER);
        Label lblSelectOption = makeLabel("Select Option", Color.WHITE, 18);
        lblFollowTitleMessage = makeLabel(getString("post_opt_1"), Color.WHITE, 18);
        lblFollowTitleMessage.setGraphic(iconHelper.getIconWithName(Icon.INFO_ICON));
        Label lblInterval = makeLabel("Interval", Color.WHITE, 18);
        lblInterval.setId("interval-icon");

        // Both fields start with the long interval pair, which matches Follow, the option selected
        // first below.
        txtStartInterval = makeTextField(Option.LONG_INTERVAL_START, SMALL_TEXTFIELD_WIDTH, 50, 0);
        txtStartInterval.setId("text-field-big");
        txtStartInterval.setText(Option.LONG_INTERVAL_START);
        txtEndInterval = makeTextField(Option.LONG_INTERVAL_END, SMALL_TEXTFIELD_WIDTH, 50, 0);
        txtEndInterval.setText(Option.LONG_INTERVAL_END);
        txtEndInterval.setId("text-field-big");

        Label lblFollowType = makeLabel("Every", Color.WHITE, 18);
        Label lblIntervalStart = makeLabel("", Color.WHITESMOKE, 22);
        lblIntervalStart.setWrapText(true);

        // The label follows the field's text, so the sentence "Every X and Y Minutes" updates
        // while the user types.
        lblIntervalStart.textProperty().bind(txtStartInterval.textProperty());

        Label lblIntervalEnd = makeLabel("", Color.WHITESMOKE, 22);
        lblIntervalEnd.setWrapText(true);
        lblIntervalEnd.textProperty().bind(txtEndInterval.textProperty());

        lblIntervalTimeOption = makeLabel("Minutes", Color.WHITE, 18);

        postOptions = new ChoiceBox<>();
        postOptions.setMaxHeight(70);
        postOptions.getItems().addAll("Follow", "Unfollow (1)", "Unfollow (2)", "Post Tweets", getString("post_at_replies"), "Delete Tweets");
        postOptions.getSelectionModel().selectFirst();
        // A change of option resets both interval fields, the hint text, the load button's label
        // and the Load Users button, through onPostOptionSelected.
        postOptions.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            selectedPostOption(observable, oldValue, newValue);
        });

        btnPostStart = makeButton("Start");
        btnPostStart.setId("btn-start");

        btnLoadUsersToTweet = makeButton("Load Users");
        btnLoadUsersToTweet.setId("btn-load-users");

        btnPostStop = makeButton("Stop");
        btnPostStop.setId("btn-stop");
        // Stop starts disabled, and disablePostUI enables it only when a run starts. Load Users
        // also starts disabled, because only @replies uses it and Follow is selected first.
        disableButton(true, btnPostStop, "Stop");

        disableButton(true, btnLoadUsersToTweet, "...");

        HBox intervalMinutes = new HBox();
        intervalMinutes.setAlignment(Pos.CENTER);
        intervalMinutes.getChildren().addAll(lblFollowType, lblIntervalStart, makeLabel("and", Color.WHITE, 14),
                lblIntervalEnd, lblIntervalTimeOption);

        GridPane.setHalignment(lblSelectOption, HPos.RIGHT);
        GridPane.setHalignment(lblFollowTitleMessage, HPos.CENTER);
        GridPane.setHalignment(lblInterval, HPos.RIGHT);
        GridPane.setHalignment(postOptions, HPos.RIGHT);
        GridPane.setHalignment(btnLoadUsersToTweet, HPos.LEFT);
        GridPane.setHalignment(txtStartInterval, HPos.RIGHT);
        GridPane.setHalignment(btnPostStart, HPos.RIGHT);
        GridPane.setHalignment(intervalMinutes, HPos.RIGHT);


        gridPane.add(lblSelectOption, 0, 0);
        gridPane.add(postOptions, 1, 0);
        gridPane.add(btnLoadUsersToTweet, 2, 0);
        gridPane.add(lblInterval, 0, 1);
        gridPane.add(txtStartInterval, 1, 1);
        gridPane.add(txtEndInterval, 2, 1);
        // Spans three columns and one row so the interval sentence sits under the label and both
        // fields.
        gridPane.add(intervalMinutes, 0, 2, 3, 1);
        gridPane.add(btnPostStart, 1, 3);
        gridPane.add(btnPostStop, 2, 3);
        gridPane.add(lblFollowTitleMessage, 0, 4, 3, 1);

        btnPostLoadFile.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Replaces postArrayData with the chosen file's lines and writes the record count
                // to the post output.
                readFileToView(stage, listViewFollowDisplay, postArrayData, Option.POST_TAB);
            }
        });

        btnLoadUsersToTweet.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Fills atReplyUsers, the list the @replies option needs before Start accepts it,
                // and writes the user count to the post output.
                openAndSaveToArray(stage, "Choose list of user to Tweet", atReplyUsers, true);
            }
        });

        btnPostClear.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                clearList(Option.POST_TAB);
            }
        });

        btnPostStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                //check twitter credential
                int currentSelection = postOptions.getSelectionModel().getSelectedIndex();
                // Checks run in order: logged in, list loaded, intervals valid, and for @replies,
                // users loaded. Any failure shows a dialog and returns before anything is
                // scheduled.
                if (postHelper != null) {
                    postHelper.setPostOption(currentSelection);
                    if (postArrayData.size() < 1) {
                        showInfoDialog("Empty", resourceBundle.getString("follow_array_empty"));
                        return;
                    } else {
                        // The helper is given the interval fields themselves, so their current
                        // text is what isIntervalIsValid judges.
                        postHelper.setMinimumInterval(txtStartInterval);
                        postHelper.setMaximumInterval(txtEndInterval);
                        if (!postHelper.isIntervalIsValid()) {
                            showInfoDialog("Invalid Interval", resourceBundle.getString("invalid_intervals"));
                            return;
                        } else {
                            if (currentSelection == Option.POST_AT_REPLIES) {
                                if (atReplyUsers.size() <= 0) {
                                    showInfoDialog(getString("empty_at_users_title"), getString("empty_at_users"));
                                    return;
                                }
                            }
                            // The controls are locked only after the run is scheduled, so any
                            // failed check above leaves every control usable.
                            postHelper.runScheduledOperation(currentSelection);
                            disablePostUI();
                        }
                    }
                } else {
                    showInfoDialog("Not logged in", resourceBundle.getString("not_loggedin"));
                }
            }
        });

        btnPostStop.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Stop is enabled only by disablePostUI, so this runs after a scheduled start.
                // Restoring the controls re-enables Start and the list buttons.
                if (postHelper != null) {
                    restoreDisabledPostUI();
                    postHelper.stopOperation();
                }
            }
        });
        followLayout.setCenter(centerLayout);
        followLayout.setRight(gridPane);
    }

    private void setUpMessagesTab(Stage stage) {
        messagesRootContainer = new BorderPane();
        messagesRootContainer.setPadding(new Insets(10));
        VBox centerLayout = new VBox(10);
        centerLayout.setAlignment(Pos.CENTER);
        VBox rightLayout = new VBox(10);
        rightLayout.setAlignment(Pos.CENTER);
        // Capped at a third of the screen width, for example 640 pixels on a 1920-pixel screen.
        rightLayout.setMaxWidth(screenWidth / 3);

        createVBoxModule(rightLayout);

        Label lblMessage = makeLabel("Enter your message", Color.WHITE, 20);
        createLabelTitle(lblMessage);
        TextArea txtMessages = makeTextArea(100);
        txtMessages.setId("text-area");

        HBox charLayout = new HBox();
        charLayout.setAlignment(Pos.CENTER);
        Label lblCharCount = makeLabel("", Color.WHITE, 25);

        // Live count of characters in the message box: "hello" shows 5, and the count also
        // includes spaces and line breaks.
        lblCharCount.textProperty().bind(txtMessages.textProperty().length().asString());
        Label lblCharacters = makeLabel("Characters: ", Color.WHITE, 20);
        charLayout.getChildren().addAll(lblCharacters, lblCharCount);

        Button btnAddMessage = makeButton("Add");
        btnAddMessage.setId("btn-add");

        rightLayout.getChildren().addAll(lblMessage, txtMessages, charLayout, btnAddMessage);


        HBox bottomLayout = new HBox(10);
        bottomLayout.setPadding(new Insets(10));
        bottomLayout.setAlignment(Pos.CENTER_RIGHT);

        lblNumberOfCustomMessages = makeLabel("Number of messages: 0", Color.WHITE, 20);

        lblNumberOfCustomMessages.setPadding(new Insets(10));

        listViewMessages = new ListView<>();
        listViewMessages.setEffect(getShadow());
        setMargin(Option.VBOX, listViewMessages, 10);

        Button btnLoadFile = makeButton("Load Messages");
        btnLoadFile.setId("btn-load-file");
        Button btnClear = makeButton("Clear List");
        btnClear.setId("btn-clear");
        Button btnSaveFile = makeButton("Save List");
        btnSaveFile.setId("btn-save");

        bottomLayout.getChildren().addAll(btnLoadFile, btnClear, btnSaveFile);
        centerLayout.getChildren().addAll(lblNumberOfCustomMessages, listViewMessages, bottomLayout);


        btnAddMessage.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String message = txtMessages.getText();
                // Only completely empty text is refused. Whitespace such as two spaces has length
                // 2 and is added as a message.
                if (message.length() < 1) {
                    return;
                }
                addCustomMessage(message);
            }


            private void addCustomMessage(String message) {
                customMessages.add(message);
                // A new observable copy replaces the list view's items on each add, so the view
                // shows the whole list, including the new entry.
                ObservableList<String> obs = FXCollections.observableArrayList(customMessages);
                listViewMessages.setItems(obs);
                lblNumberOfCustomMessages.setText(getString("number_of_messages") + ": " + customMessages.size());
            }
        });

        btnLoadFile.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Replaces customMessages with the file's lines. The count label is updated by the
                // messages branch of readFileToView.
                readFileToView(stage, listViewMessages, customMessages, Option.MESSAGES_TAB);
            }
        });


        btnSaveFile.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The default name becomes Custom_Messages_ followed by the current milliseconds
                // and .txt. An empty list only shows a dialog.
                saveFile("Custom_Messages", stage, customMessages);
            }
        });

        btnClear.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                clearList(Option.MESSAGES_TAB);
            }
        });

        messagesRootContainer.setCenter(centerLayout);
        messagesRootContainer.setRight(rightLayout);
    }


    private void setUpConfigurationTab(Stage stage) {

        configurationRootContainer = new BorderPane();
        configurationRootContainer.setPadding(new Insets(10));

        GridPane gridPane = new GridPane();
        gridPane.setAlignment(Pos.CENTER);
        gridPane.setVgap(10);
        gridPane.setHgap(10);

        Label lblConsumerKey = makeLabel("Consumer Key", Color.WHITE, 20);
        Label lblConsumerSecret = makeLabel("Consumer Secret", Color.WHITE, 20);

        txtConsumerKey = makeTextField("Consumer Key", 700, AppHelper.DEFAULT_TEXTFIELD_HEIGHT, 10);
        // The fields open read-only with the saved values. Edit unlocks them and enables Save.
        txtConsumerKey.setText(configFile.getSavedConsumerKey());
        txtConsumerKey.setEditable(false);
        txtConsumerKey.setId("text-field-big");
        txtConsumerSecret = makeTextField("Consumer Secret", 700, AppHelper.DEFAULT_TEXTFIELD_HEIGHT, 10);
        txtConsumerSecret.setText(configFile.getSavedConsumerSecret());
        txtConsumerSecret.setEditable(false);
        txtConsumerSecret.setId("text-field-big");

        Button btnSaveConfig = makeButton("Save");
        btnSaveConfig.setId("btn-save");
        // Save's disabled state doubles as the edit-mode flag: enabled means edit mode, and
        // Connect checks this before starting.
        btnSaveConfig.setDisable(true);

        Button btnEditConfig = makeButton("Edit");
        btnEditConfig.setId("btn-edit");

        Button btnConnect = makeButton("Connect to Twitter");
        btnConnect.setId("btn-twitter-connect");

        btnEditConfig.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                enableTextField(txtConsumerKey, true);
                enableTextField(txtConsumerSecret, true);
                btnSaveConfig.setDisable(false);
            }
        });

        btnSaveConfig.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String consumerKey = txtConsumerKey.getText().trim();
                String consumerSecret = txtConsumerSecret.getText().trim();
                // Both values must be longer than 5 characters after trimming. A key of exactly 5
                // characters fails, and both fields are then reset to the saved values.
                if (consumerKey.length() > 5 && consumerSecret.length() > 5) {
                    // Dropping the client makes the next Connect fetch a new request token with
                    // the new credentials, instead of just switching tab.
                    twitter = null;
                    configFile.saveTwitterCredsToFile(consumerKey, consumerSecret);
                    // Rebuilt after writing because getConfiguration reads the credentials from
                    // the file, not from these fields.
                    buildTwitterConfiguration();
                    enableTextField(txtConsumerKey, false);
                    enableTextField(txtConsumerSecret, false);
                    btnSaveConfig.setDisable(true);
                } else {
                    showInfoDialog("Invalid Information", getString("error_consumer_empty"));
                    txtConsumerKey.setText(configFile.getSavedConsumerKey());
                    txtConsumerSecret.setText(configFile.getSavedConsumerSecret());
                    return;
                }
            }
        });

        btnConnect.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (twitter == null) {
                    // Refuses to connect in edit mode, where the fields may differ from the saved
                    // credentials the request would actually use.
                    if (!btnSaveConfig.isDisabled()) {
                        showInfoDialog("Oops!", "You are in EDIT mode, please click SAVE Button before continuing");
                        return;
                    }
                    // requestToken() already starts loading the authorization page into the web
                    // view, so a failure here means no page was requested.
                    if (!requestToken()) {
                        showInfoDialog("Error", getString("error_consumer_empty"));
                        return;
                    }
                    tabPane.getSelectionModel().select(Option.START_TAB);
                } else {
                    tabPane.getSelectionModel().select(Option.START_TAB);
                }
            }
        });

        gridPane.add(btnEditConfig, 1, 0);
        GridPane.setHalignment(btnEditConfig, HPos.RIGHT);
        gridPane.add(lblConsumerKey, 0, 1);
        gridPane.add(lblConsumerSecret, 0, 2);
        gridPane.add(txtConsumerKey, 1, 1);
        gridPane.add(txtConsumerSecret, 1, 2);
        GridPane.setHalignment(btnSaveConfig, HPos.RIGHT);
        gridPane.add(btnSaveConfig, 1, 3);
        gridPane.add(btnConnect, 1, 4);

        configurationRootContainer.setCenter(gridPane);
    }

    /**
     * Option.VBOX sets a VBox margin, and any other value sets an HBox margin.
     */
    private void setMargin(int type, Parent view, int margin) {
        if (type == Option.VBOX) {
            VBox.setMargin(view, new Insets(margin));
        } else {
            HBox.setMargin(view, new Insets(margin));
        }
    }

    /**
     * The option is the tab whose list is cleared: search results, the post list or saved
     * messages. Only the search list needs a logged-in helper before asking.
     */
    private void clearList(final int option) {
        // Clearing the search list needs the helper, because the Yes handler resets its searched
        // flag.
        if (option == Option.SEARCH_TAB) {
            if (searchHelper == null) {
                return;
            }
        }
        final CustomDialog dialog = new CustomDialog("Delete List", resourceBundle.getString("delete_list_msg"),
                CustomDialog.DIALOG_WIDTH_HALF, CustomDialog.DIALOG_HEIGHT_HALF);
        dialog.createActionDialog("Yes", "Cancel");
        dialog.setActionOneClickListener(new CustomDialog.ActionOnePerformed() {
            @Override
            public void onClick() {
                if (option == Option.SEARCH_TAB) {
                    // Resetting the flag lets the next Start run a fetch instead of asking for a
                    // clear first.
                    searchHelper.setSearched(false);
                    clearSearchedData();
                } else if (option == Option.POST_TAB) {
                    clearPostData();
                } else if (option == Option.MESSAGES_TAB) {
                    clearMessagesData();
                }
                dialog.close();
            }
        });
        dialog.setActionTwoClickListener(new CustomDialog.ActionTwoPerformed() {
            @Override
            public void onClick() {
                dialog.close();
            }
        });
        dialog.show();
    }

    private void clearPostData() {
        // Once logged in, the helper clears the post data it was given. Before login, this class
        // clears its own list and view.
        if (postHelper != null) {
            postHelper.clear();
        } else {
            postArrayData.clear();
            listViewFollowDisplay.setItems(null);
        }
    }

    private void clearSearchedData() {
        // An empty list is left alone, so the list view keeps whatever items it already shows.
        if (screenNameIds.size() >= 1) {
            screenNameIds.clear();
            listViewSearchResult.setItems(null);
        }
    }

    private void clearMessagesData() {
        if (customMessages.size() >= 1) {
            customMessages.clear();
            listViewMessages.setItems(null);
            lblNumberOfCustomMessages.setText("");
        }
    }

    private void enableTextField(TextField textField, boolean value) {
        textField.setEditable(value);
    }

    private void onSearchOptionChanged(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
        // Deselection gives -1, which falls through to the default branch.
        onGrabOptionSelected(newValue.intValue());
    }

    private void selectedPostOption(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
        onPostOptionSelected(newValue.intValue());
    }


    private void onGrabOptionSelected(int option) {
        //option 0,1,2,3,4,5
        //0 = grab user profiles (default)
        //1 = grab user you following
        //2 = grab user that follows you
        String msgOption = option == Option.GRAB_FRIENDS_OPT ? "Get users you follow" : "Get users that follow you";
        // Every choice except the free-text search disables the query field and fills it with a
        // description. The default branch re-enables it and empties it. Each branch also sets the
        // save hint and the output file name, for example "my_tweets" for the tweets option.
        String textFieldTextMsg = null;
        if (option == Option.GRAB_FRIENDS_OPT) {
            textFieldTextMsg = msgOption;
            txtSearchQuery.setDisable(true);
            lblDataToSave.setText(getString("data_save_opt2"));
            setFileName("my_friends_userIds");
        } else if (option == Option.GRAB_FOLLOWERS_OPT) {
            textFieldTextMsg = msgOption;
            txtSearchQuery.setDisable(true);
            lblDataToSave.setText(getString("data_save_opt3"));
            setFileName("my_followers_userIds");
        } else if (option == Option.GRAB_TWEETS_OPT) {
            // twitterUsername is read when the option is selected, so before login this text shows
            // the placeholder name.
            textFieldTextMsg = "Get all tweets from @" + twitterUsername;
            txtSearchQuery.setDisable(true);
            lblDataToSave.setText(getString("data_save_opt4"));
            setFileName("my_tweets");
        } else if (option == Option.GRAB_MENTIONS_OPT) {
            textFieldTextMsg = "Get all mentions of @" + twitterUsername;
            txtSearchQuery.setDisable(true);
            lblDataToSave.setText(getString("data_save_opt5"));
            setFileName("my_mentions");
        } else if (option == Option.GRAB_DMS_OPT) {
            textFieldTextMsg = "Get all DMs sent to @" + twitterUsername;
            txtSearchQuery.setDisable(true);
            lblDataToSave.setText(getString("data_save_opt6"));
            setFileName("my_direct_messages");
        } else {
            textFieldTextMsg = "";
            txtSearchQuery.setDisable(false);
            lblDataToSave.setText(getString("data_save_opt1"));
            setFileName("random_userIds");
        }
        txtSearchQuery.setText(textFieldTextMsg);

    }

    /**
     * Before login there is no helper, so the name is dropped. setUpSearchHelper later starts the
     * helper at random_userIds, whatever option is showing.
     */
    private void setFileName(String fileName) {
        if (searchHelper != null) {
            searchHelper.setFileName(fileName);
        }
    }


    private void onPostOptionSelected(int option) {
        //option 0,1,2,3,4,5

        //0 = Follow, 1 = Unfollow (1), 2 = Unfollow (2), 3 = Post Tweets, 4 = @replies, 5 = Delete Tweets

        String unfollowTitle = option == Option.UNFOLLOW_ALL ? getString("post_opt_2") : getString("post_opt_3");

        // Both unfollow options use the short interval pair. Delete Tweets uses the second-based
        // defaults and switches the unit label to Seconds. The other options use the long pair in
        // minutes, and only @replies enables Load Users.
        if (option == Option.UNFOLLOW_ALL || option == Option.UNFOLLOW_NOT_FOLLOWING) {
            txtStartInterval.setText(Option.SHORT_INTERVAL_START);
            txtEndInterval.setText(Option.SHORT_INTERVAL_END);
            lblFollowTitleMessage.setText(unfollowTitle);
            lblIntervalTimeOption.setText("Minutes");
            disableButton(true, btnLoadUsersToTweet, "...");
            btnPostLoadFile.setText(getString("load_userIds"));
        } else if (option == Option.POST_TWEETS) {
            txtStartInterval.setText(Option.LONG_INTERVAL_START);
            txtEndInterval.setText(Option.LONG_INTERVAL_END);
            lblFollowTitleMessage.setText(getString("post_opt_4"));
            lblIntervalTimeOption.setText("Minutes");
            disableButton(true, btnLoadUsersToTweet, "...");
            btnPostLoadFile.setText(getString("load_messages_list"));
        } else if (option == Option.POST_AT_REPLIES) {
            txtStartInterval.setText(Option.LONG_INTERVAL_START);
            txtEndInterval.setText(Option.LONG_INTERVAL_END);
            lblFollowTitleMessage.setText(getString("post_opt_5"));
            lblIntervalTimeOption.setText("Minutes");
            disableButton(false, btnLoadUsersToTweet, getString("load_users"));
            btnPostLoadFile.setText(getString("load_messages_list"));
        } else if (option == Option.DELETE_TWEETS) {
            txtStartInterval.setText(Option.DEFAULT_SECONDS_INTERVAL_START);
            txtEndInterval.setText(Option.DEFAULT_SECONDS_INTERVAL_END);
            lblFollowTitleMessage.setText(getString("post_opt_6"));
            lblIntervalTimeOption.setText("Seconds");
            disableButton(true, btnLoadUsersToTweet, "...");
            btnPostLoadFile.setText(getString("load_messages_list"));
        } else {
            lblFollowTitleMessage.setText(getString("post_opt_1"));
            txtStartInterval.setText(Option.LONG_INTERVAL_START);
            txtEndInterval.setText(Option.LONG_INTERVAL_END);
            lblIntervalTimeOption.setText("Minutes");
            disableButton(true, btnLoadUsersToTweet, "...");
            btnPostLoadFile.setText(getString("load_userIds"));
        }
    }

    /**
     * The width is fixed by setting minimum and maximum to the same value. The margin takes effect
     * only when the field is placed in a VBox.
     */
    private TextField makeTextField(String placeholder, double width, double height, int margin) {
        TextField textField = new TextField();
        textField.setPromptText(placeholder);
        textField.setEffect(getShadow());
        textField.setMinWidth(width);
        textField.setMaxWidth(width);
        textField.setMinHeight(height);
        VBox.setMargin(textField, new Insets(margin));
        return textField;
    }

    private TextArea makeTextArea(int minHeight) {
        TextArea textArea = new TextArea();
        textArea.setMinHeight(minHeight);
        textArea.setEffect(getShadow());
        return textArea;
    }

    /**
     * Must run after twitter holds an authorized client, since configure receives that client
     * along with the account ID string in me.
     */
    private void setUpPostHelper(String me) {
        postHelper = new PostHelper();
        postHelper.setMainListArray(postArrayData);
        postHelper.setAtReplyUsersArray(atReplyUsers);
        postHelper.setMainListView(listViewFollowDisplay);
        postHelper.configure(3000, twitter, me);
        postHelper.setTxtOutput(txtFollowOutput);
    }

    /**
     * The helper always starts with the free-text search's file name, and the access token string
     * is passed in alongside the client.
     */
    private void setUpSearchHelper(Twitter twitter, String oAuthAccessToken) {
        searchHelper = new GetHelper(twitter, oAuthAccessToken);
        searchHelper.setTextAreaOutput(textAreaSearchOutput);
        searchHelper.setFileName("random_userIds");
    }

    private Tab createTab(String title, Parent parent, String tooltip) {
        Tab tab = new Tab(title);
        tab.setContent(parent);
        tab.setStyle("-fx-focus-color: transparent; -fx-padding: 10px; -fx-font-family: Helvetica; -fx-font-size: 16px;");
        tab.setTooltip(new Tooltip(tooltip));
        tab.setClosable(false);
        return tab;
    }

    /**
     * A daemon thread, so an unfinished fetch does not keep the JVM running after the window
     * closes.
     */
    private void runGetOption(final int option, final String keyword) {
        Runnable task = () -> {
            grab(option, keyword);
        };
        Thread backgroundThread = new Thread(task);
        backgroundThread.setDaemon(true);
        backgroundThread.start();
    }

    /**
     * Runs on the background thread from runGetOption. UI changes here go only through
     * disableButton, showInfoDialog or Platform.runLater.
     */
    private void grab(int option, String keyword) {
        if (searchHelper != null) {
            try {
                // A press after an earlier fetch asks the user to clear and resets the flag, so
                // the press after that fetches again.
                if (searchHelper.isSearched()) {
                    showInfoDialog("Clear", resourceBundle.getString("search_list_nonempty"));
                    searchHelper.setSearched(false);
                    return;
                }
                disableButton(true, btnGetStart, "Searching...");
                searchHelper.searchOrGrab(keyword, option);
            } catch (TwitterException ex) {
                // On an API error the message goes to the output area and Start is re-enabled
                // before returning.
                searchHelper.displayOutput(textAreaSearchOutput, "An error occurred:\n" + ex.getMessage());
                disableButton(false, btnGetStart, "Start");
                return;
            }
            // Results are shown only when both lists exist and at least one tweet came back. An
            // empty result leaves the previous list view and screenNameIds in place.
            if (searchHelper.getTweets() != null && searchHelper.getUserIds() != null) {
                if (searchHelper.getTweets().size() >= 1) {
                    ObservableList<String> obsList = FXCollections.observableArrayList(searchHelper.getTweets());
                    // Set on the FX thread, where Save To File and Clear read them.
                    Platform.runLater(() -> {
                        listViewSearchResult.setItems(obsList);
                        screenNameIds = searchHelper.getUserIds();
                    });
                }
            }
            disableButton(false, btnGetStart, "Start");
        } else {
            showInfoDialog("Not Connected!", resourceBundle.getString("not_loggedin"));
            return;
        }
    }

    /**
     * Posts the change to the FX thread, so the background fetch and the FX event handlers can
     * both call it.
     */
    private void disableButton(boolean disabled, Button button, String text) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                button.setDisable(disabled);
                button.setText(text);
            }
        });
    }


    private void loadWebView() {
        webView = new WebView();
        webView.setEffect(getShadow());
        VBox.setMargin(webView, new Insets(30, 20, 0, 20));
        VBox.setVgrow(webView, Priority.ALWAYS);
        progressBar = new ProgressBar();
        progressBar.setMaxWidth(Double.MAX_VALUE);
        // Bound to the engine's load worker, so the bar tracks the progress of every page load in
        // this view.
        progressBar.progressProperty().bind(webView.getEngine().getLoadWorker().progressProperty());
        webView.getEngine().getLoadWorker().stateProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue == Worker.State.SUCCEEDED) {
                txtWebViewUrl.setText(webView.getEngine().getLocation());
                // The PIN bar appears only when the loaded address equals AppHelper.AUTH_URL
                // exactly. Other pages leave its visibility unchanged.
                if (webView.getEngine().getLocation().equals(AppHelper.AUTH_URL)) {
                    showPinUI(true);
                }
            }
        });
        // The local start page loads first. getResource returns null if start.html is not on the
        // classpath.
        URL localUrl = getClass().getResource("/start.html");
        webView.getEngine().load(localUrl.toExternalForm());
    }


    private boolean requestToken() {
        // A new factory is built on every attempt, so credentials saved since the last attempt are
        // used.
        buildTwitterConfiguration();
        twitter = twitterFactory.getInstance();

        try {
            requestToken = twitter.getOAuthRequestToken();
            print("Obtained requestToken");

            // Loading this URL fires the load listener, which fills the address field and shows
            // the PIN bar when the address matches the authorization page.
            webView.getEngine().load(requestToken.getAuthorizationURL());
            print("Loading Auth URL: " + requestToken.getAuthorizationURL());
        } catch (Exception e) {
            print(e.getMessage());
            // A null client tells Connect and the PIN handler that no token flow is in progress.
            twitter = null;
            return false;
        }
        return true;
    }

    private void buildTwitterConfiguration() {
        twitterFactory = new TwitterFactory(getConfiguration().build());
    }

    private void connectToTwitterApp() {
        String pin = txtPinCode.getText().trim();
        AccessToken accessToken = null;
        // Both objects come from requestToken(). Without them, the user is told to retry and a new
        // request is started.
        if (twitter != null && requestToken != null) {
            try {
                // An empty PIN calls twitter4j's no-argument getOAuthAccessToken instead of the
                // PIN exchange.
                if (pin.length() > 0) {
                    accessToken = twitter.getOAuthAccessToken(requestToken, pin);
                } else {
                    accessToken = twitter.getOAuthAccessToken();
                }
                // A token of 1 character or fewer counts as not authenticated.
                if (accessToken.getToken().length() > 1) {
                    webView.getEngine().load(AppHelper.DEFAULT_URL);
                    // The numeric account ID, turned into a string and passed to PostHelper.
                    String me = twitter.getId() + "";
                    twitterUsername = twitter.getAccountSettings().getScreenName();
                    String oAuthAccessToken = twitter.getOAuthAccessToken().getToken();

                    // The helpers are built only here, and that is what enables the post and fetch
                    // tabs, since both check them for null.
                    setUpPostHelper(me);
                    setUpSearchHelper(twitter, oAuthAccessToken);
                    searchHelper.setLoggedInUser(twitterUsername);
                    showInfoDialog("Successfully Connected!", "Hello @" + twitterUsername + resourceBundle.getString("connected_successfully"));
                    showPinUI(false);
                } else {
                    showInfoDialog("Error", resourceBundle.getString("not_authenticated"));
                    twitter = null;
                }
            } catch (Exception e) {
                print("Check this error " + e.getMessage());
                showInfoDialog("Error", resourceBundle.getString("invalid_pin"));
                // Any failure, including a wrong PIN, drops the client, so the next attempt must
                // start again from Connect.
                twitter = null;
                return;
            }
        } else {
            showInfoDialog("Error", resourceBundle.getString("retry_request_token"));
            // Starts a new request so the authorization page loads again.
            requestToken();
        }
    }

    private void setStageSettings(Stage stage) {
        Screen primaryScreen = Screen.getPrimary();
        screenWidth = primaryScreen.getVisualBounds().getWidth();
        screenHeight = primaryScreen.getVisualBounds().getHeight();
        stage.setTitle("FriendlyBot V.10");
        // The window is 200 pixels narrower and 100 pixels shorter than the usable screen. Visual
        // bounds of 1920 by 1040 give a window of 1720 by 940.
        stage.setWidth(screenWidth - 200);
        stage.setHeight(screenHeight - 100);
    }

    private void restoreDisabledPostUI() {
        enableTextField(txtStartInterval, true);
        enableTextField(txtEndInterval, true);
        disableButton(false, btnPostStart, "Start");
        disableButton(false, btnPostLoadFile, "Load File");
        disableButton(true, btnPostStop, "Stop");
        disableButton(false, btnPostClear, "Clear");
        postOptions.setDisable(false);
        // Matches onPostOptionSelected: Load Users is enabled again only when @replies is the
        // selected option.
        if (postOptions.getSelectionModel().getSelectedIndex() == Option.POST_AT_REPLIES) {
            disableButton(false, btnLoadUsersToTweet, getString("load_users"));
        }
    }


    private void createVBoxModule(VBox container) {
        // The same color at both ends, so makeGradient yields a solid fill.
        container.setBackground(makeGradient(AppHelper.APP_MODULE, AppHelper.APP_MODULE));
        container.setPadding(new Insets(10));
        container.setEffect(getShadow());
    }

    private void createLabelTitle(Label label) {
        label.setBackground(makeGradient(AppHelper.APP_BACKGROUND_DARKER, AppHelper.APP_BACKGROUND_DARKER));
        label.setEffect(getShadow());
    }

    /**
     * The counterpart of restoreDisabledPostUI. While a run is going, Stop is the only post
     * control left enabled.
     */
    private void disablePostUI() {
        enableTextField(txtStartInterval, false);
        enableTextField(txtEndInterval, false);
        disableButton(true, btnPostStart, "Running...");
        disableButton(false, btnPostStop, "Stop");
        disableButton(true, btnPostLoadFile, "...");
        disableButton(true, btnPostClear, "...");
        disableButton(true, btnLoadUsersToTweet, "...");
        postOptions.setDisable(true);
    }

    private ConfigurationBuilder getConfiguration() {
        // A new FileHelper reads the config file on every call, so credentials saved through the
        // config tab apply to the next build.
        FileHelper fileHelper = new FileHelper(AppHelper.CONFIG_FILE_NAME);
        ConfigurationBuilder confBuilder = new ConfigurationBuilder();
        confBuilder.setDebugEnabled(true);
        confBuilder.setOAuthConsumerKey(fileHelper.getSavedConsumerKey());
        confBuilder.setOAuthConsumerSecret(fileHelper.getSavedConsumerSecret());
        // No user token is set, so a client built from this must go through the request-token and
        // PIN exchange before it can act for an account.
        confBuilder.setOAuthAccessToken(null);
        confBuilder.setOAuthAccessTokenSecret(null);
        return confBuilder;
    }

    private Label makeLabel(String title, Color color, int size) {
        Label label = new Label(title);
        label.setFont(getAppFont(size));
        label.setPadding(new Insets(10));
        label.setTextFill(color);
        label.setWrapText(true);
        return label;
    }

    private Button makeButton(String name) {
        Button button = new Button(name);
        button.setMinWidth(100);
        button.setMinHeight(50);
        button.getStyleClass().add("button");
        return button;
    }

    private ChoiceBox<String> makeChoiceBox() {
        ChoiceBox<String> choiceBox = new ChoiceBox<>();
        choiceBox.setMaxHeight(50);
        return choiceBox;
    }

    private void showPinUI(boolean show) {
        bottomLoginLayout.setVisible(show);
        // The PIN field is cleared on both show and hide, so an old PIN is not sent again.
        txtPinCode.setText("");
    }

    private Font getAppFont(int size) {
        return new Font("Helvetica", size);
    }

    private DropShadow getShadow() {
        DropShadow dropShadow = new DropShadow();
        dropShadow.setOffsetX(1);
        dropShadow.setOffsetY(1);
        dropShadow.setColor(Color.rgb(0, 0, 0, 0.20));
        return dropShadow;
    }

    private Background makeGradient(Color startColor, Color endColor) {
        Stop[] stops = new Stop[]{new Stop(0, startColor), new Stop(1, endColor)};
        // Stops at 0 and 1 with proportional coordinates from (0,0) to (0,1) give a top-to-bottom
        // gradient over the node's full height.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, stops);
        BackgroundFill backgroundFill = new BackgroundFill(linearGradient, CornerRadii.EMPTY, new Insets(0));
        return new Background(backgroundFill);
    }

    private void saveFile(String fileName, Stage stage, ArrayList<String> contents) {
        if (contents.size() <= 0) {
            showInfoDialog("Empty List", getString("empty_list_message"));
        } else {
            long millis = System.currentTimeMillis();
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save File");
            // The millisecond suffix keeps default names apart: "my_tweets" with millis 1234
            // suggests my_tweets_1234.txt.
            fileChooser.setInitialFileName(fileName + "_" + millis + ".txt");
            File file = fileChooser.showSaveDialog(stage);
            // A cancelled dialog returns null and nothing is written.
            if (file != null) {
                FileHelper fileHelper = new FileHelper(file.getAbsolutePath());
                fileHelper.saveArrayFile(contents);
            }
        }
    }


    /**
     * For the post tab the record count goes to the post output, and for the messages tab the
     * message count is updated. Any other value only loads the file.
     */
    private void readFileToView(Stage stage, ListView<String> listView, ArrayList<String> arrayList, int option) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Choose File");
        File file = fileChooser.showOpenDialog(stage);
        // Cancelling leaves the list as it was. A chosen file replaces the list's contents.
        if (file != null) {
            arrayList.clear();
            FileHelper fileHelper = new FileHelper(file.getAbsolutePath());
            fileHelper.loadFileToView(listView, arrayList);
            if (option == Option.POST_TAB) {
                writeOutput("File: " + file.getName() + " loaded with " + arrayList.size() + " records");
            } else if (option == Option.MESSAGES_TAB) {
                lblNumberOfCustomMessages.setText(getString("number_of_messages") + ": " + arrayList.size());
            }
        }
    }


    private void openAndSaveToArray(Stage stage, String title, ArrayList<String> arrayList, boolean showOutput) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(title);
        File file = fileChooser.showOpenDialog(stage);
        if (file != null) {
            // As in readFileToView, the list is cleared only once a file has been chosen, and it
            // is filled without touching any list view.
            arrayList.clear();
            FileHelper fileHelper = new FileHelper(file.getAbsolutePath());
            fileHelper.readFileToArray(arrayList);
            if (showOutput) {
                writeOutput("You added " + arrayList.size() + " users");
            }
        }
    }


    private void writeOutput(String text) {
        // A new Output wrapping the post output area is made for each message written.
        Output output = new Output(txtFollowOutput);
        output.write(text);
        output.display();
    }


    private void showInfoDialog(final String title, final String message) {
        // Runs later on the FX thread, so the background fetch can also call it.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog = new CustomDialog(title, message, CustomDialog.DIALOG_WIDTH_HALF, CustomDialog.DIALOG_HEIGHT_HALF);
                dialog.setConfirmClickListener(new CustomDialog.ConfirmClickListener() {
                    @Override
                    public void onClick() {
                        dialog.close();
                    }
                });
                dialog.createInformationDialog();
                dialog.show();
            }
        });
    }


    @Override
    public void print(String message) {
        // The prefix shows which class printed the line.
        System.out.println("Main.class: " + message);
    }
}
