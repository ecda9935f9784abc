/*
 * Builds and shows undecorated, application-modal JavaFX dialogs with a gradient background, a
 * title strip, a wrapped message, and either one OK button or two custom buttons. A dialog is
 * configured through the constructor and the listener setters, then one of the create methods
 * assembles the scene graph and stores a new Stage; show and close act on that stage. Button
 * handlers read the listener fields when clicked, not when built, so a listener can be set after
 * creation as long as it is set before the user clicks.
 */
package com.ixratec.friendlybot;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CustomDialog {
    /** Instance of a stage that will be used to display the dialog */
    private Stage stage;
    private String title;
    private String message;
    /**
     * These are applied to the stage only inside makeStage, so changing width or height after a
     * create call does not resize an existing dialog.
     */
    private double width;
    private double height;

    /** Interface to send clicks to */
    private ConfirmClickListener confirmClickListener;
    /**
     * Receivers for the first and second button of an action dialog; the information dialog uses
     * only confirmClickListener.
     */
    private ActionOnePerformed actionOneClickListener;
    private ActionTwoPerformed actionTwoClickListener;

    /** Constant used to identify an information dialog */
    public static final int DIALOG_TYPE_INFO = 1;

    /** Preset dialog dimensions */
    public static final double DIALOG_WIDTH_HALF = 500.0;
    public static final double DIALOG_HEIGHT_HALF = 300.0;

    public CustomDialog(String title, String message, double width, double height) {
        setTitle(title);
        setWidth(width);
        setHeight(height);
        setMessage(message);
    }

    /**
     * Helps to create a information dialog component
     */
    public void createInformationDialog() {
        // Layout: title strip on top, message in the center and OK button at the bottom, all
        // centered in a BorderPane over a top-to-bottom gray gradient.
        BorderPane root = new BorderPane();
        root.setBackground(makeGradient(Color.rgb(118, 118, 118), Color.rgb(38, 38, 38)));
        VBox topLayout = new VBox();
        // The 2-pixel insets shrink the darker fill inside the strip's bounds, so a thin band of
        // the gradient shows around the title.
        topLayout.setBackground(new Background(new BackgroundFill(Color.rgb(84, 84, 84), CornerRadii.EMPTY, new Insets(2))));
        topLayout.setAlignment(Pos.CENTER);

        VBox centerLayout = new VBox();
        centerLayout.setAlignment(Pos.CENTER);

        VBox bottomLayout = new VBox();
        bottomLayout.setAlignment(Pos.CENTER);

        Label lblTitle = makeLabel(getTitle());
        Label lblMessage = makeLabel(getMessage());

        Button btnOk = makeButton("OK");

        btnOk.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                // Resolved when the button is pressed, so setConfirmClickListener may be called
                // after this method but before the user clicks.
                confirmClickListener.onClick();
            }
        });

        topLayout.getChildren().add(lblTitle);
        centerLayout.getChildren().add(lblMessage);
        bottomLayout.getChildren().add(btnOk);

        root.setTop(topLayout);
        root.setCenter(centerLayout);
        root.setBottom(bottomLayout);

        Scene scene = new Scene(root);

        // Replaces the stage field with a newly built stage; show and close act on whichever stage
        // was built last.
        stage = makeStage(scene, getTitle());
    }

    /**
     * Helps to create a action dialog component
     */
    public void createActionDialog(String button1, String button2) {
        BorderPane root = new BorderPane();

        root.setBackground(makeGradient(Color.rgb(118, 118, 118), Color.rgb(38, 38, 38)));
        VBox topLayout = new VBox();
        topLayout.setAlignment(Pos.CENTER);
        topLayout.setBackground(new Background(new BackgroundFill(Color.rgb(84, 84, 84), CornerRadii.EMPTY, new Insets(2))));

        VBox centerLayout = new VBox(10);
        centerLayout.setAlignment(Pos.CENTER);

        HBox bottomLayout = new HBox(10); // spacing between buttons
        bottomLayout.setAlignment(Pos.CENTER);

        Label lblTitle = makeLabel(getTitle());
        Label lblMessage = makeLabel(getMessage());

        Button btnOption1 = makeButton(button1);
        // The buttons sit in an HBox, so HBox margins are set here; the VBox margin set in
        // makeButton applies only when a VBox is the parent.
        HBox.setMargin(btnOption1, new Insets(10, 10, 10, 10));
        Button btnOption2 = makeButton(button2);
        HBox.setMargin(btnOption2, new Insets(10, 10, 10, 10));

        btnOption1.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                // Each option button calls its own listener, read at press time, so both setters
                // must be called before the user can click.
                actionOneClickListener.onClick();
            }
        });

        btnOption2.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                actionTwoClickListener.onClick();
            }
        });

        topLayout.getChildren().add(lblTitle);
        centerLayout.getChildren().add(lblMessage);
        bottomLayout.getChildren().addAll(btnOption1, btnOption2);

        root.setTop(topLayout);
        root.setCenter(centerLayout);
        root.setBottom(bottomLayout);

        Scene scene = new Scene(root);

        stage = makeStage(scene, getTitle());
    }

    /**
     * This helps to create a nicely transitioned background
     */
    private Background makeGradient(Color startColor, Color endColor) {
        Stop [] stops = new Stop[] { new Stop(0, startColor), new Stop(1, endColor) };
        // Proportional coordinates from (0,0) to (0,1) run the gradient from the top edge to the
        // bottom edge of the region, whatever its size, with no repetition past the stops.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, stops);
        BackgroundFill backgroundFill = new BackgroundFill(linearGradient, CornerRadii.EMPTY, new Insets(0));
        return new Background(backgroundFill);
    }

    private DropShadow getShadow(Color color){
        DropShadow dropShadow = new DropShadow();
        // Offsets the shadow one pixel down and none sideways; the other DropShadow settings keep
        // their defaults.
        dropShadow.setOffsetX(0.0f);
        dropShadow.setOffsetY(1.0f);
        dropShadow.setColor(color);
        return dropShadow;
    }

    private Label makeLabel(String text) {
        Label lblMessage = new Label(text);
        // Labels wrap and center their text so long messages fit the fixed dialog width; the
        // half-transparent black shadow sets the white text off the gray background.
        lblMessage.setPadding(new Insets(10));
        lblMessage.setWrapText(true);
        lblMessage.setTextAlignment(TextAlignment.CENTER);
        lblMessage.setFont(Font.font("Helvetica", FontWeight.MEDIUM, 20));
        lblMessage.setTextFill(Color.WHITE);
        lblMessage.setEffect(getShadow(Color.rgb(0, 0, 0, 0.5)));
        return lblMessage;
    }

    private Button makeButton(String name) {
        Button button = new Button(name);
        button.setFont(Font.font("Helvetica", FontWeight.BOLD, 20));
        button.setTextFill(Color.INDIANRED);
        button.setEffect(getShadow(Color.rgb(0, 0, 0, 0.2)));
        button.setPadding(new Insets(10, 10, 10, 10));
        button.setMinWidth(100);
        // Takes effect only while the button's parent is a VBox, as in the information dialog.
        VBox.setMargin(button, new Insets(5, 5, 5, 5));
        return button;
    }

    /**
     * Helps create a new stage to be displayed in the dialog
     */
    private Stage makeStage( Scene scene, String title ) {
        Stage stage = new Stage();
        stage.setTitle(title);
        stage.setResizable(true);
        stage.setWidth(getWidth());
        stage.setHeight(getHeight());
        // initStyle and initModality must be called before the stage is first shown; UNDECORATED
        // removes the window frame, and APPLICATION_MODAL blocks input to the application's other
        // windows while the dialog is open.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setScene(scene);
        return stage;
    }

    /**
     * Displays the dialog
     */
    public void show() {
        // Requires createInformationDialog or createActionDialog to have run first, since stage is
        // assigned only there.
        stage.show();
    }

    /**
     * Closes the dialog
     */
    public void close() {
        stage.close();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public ConfirmClickListener getConfirmClickListener() {
        return confirmClickListener;
    }

    public ActionOnePerformed getActionOneClickListener() {
        return actionOneClickListener;
    }

    public void setActionOneClickListener(ActionOnePerformed actionOneClickListener) {
        this.actionOneClickListener = actionOneClickListener;
    }

    public ActionTwoPerformed getActionTwoClickListener() {
        return actionTwoClickListener;
    }

    public void setActionTwoClickListener(ActionTwoPerformed actionTwoClickListener) {
        this.actionTwoClickListener = actionTwoClickListener;
    }

    public interface ConfirmClickListener {
        void onClick();
    }

    public interface ActionOnePerformed {
        void onClick();
    }

    public interface ActionTwoPerformed {
        void onClick();
    }
}
