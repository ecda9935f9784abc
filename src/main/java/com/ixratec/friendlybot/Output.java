/*
 * Holds one line of text and appends it to a TextArea on request: write stores the text, and
 * display appends the last stored text plus a newline.
 */
package com.ixratec.friendlybot;

import javafx.scene.control.TextArea;

public class Output {
    private String output;
    private TextArea textAreaOutput;

    public Output(TextArea textAreaOutput) {
        setTextAreaOutput(textAreaOutput);
    }

    public void write(String output) {
        setOutput(output);
    }

    public void display() {
        // Appends directly, not through Platform.runLater; before any write, the appended text is
        // "null".
        getTextAreaOutput().appendText(getOutput() + "\n");
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public TextArea getTextAreaOutput() {
        return textAreaOutput;
    }

    public void setTextAreaOutput(TextArea textAreaOutput) {
        this.textAreaOutput = textAreaOutput;
    }
}
