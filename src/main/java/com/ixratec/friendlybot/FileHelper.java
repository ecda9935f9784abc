package com.ixratec.friendlybot;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.ListView;

/**
 * Reads and writes one plain UTF-8 text file, one item a line. Blank lines are not items. The
 * config file holds the consumer key on its first line and the consumer secret on its second.
 */
public class FileHelper implements Debugger {
    private String path;

    private static final int CONSUMER_KEY_LINE = 0;
    private static final int CONSUMER_SECRET_LINE = 1;

    public FileHelper(String path) {
        setPath(path);
    }

    /**
     * Gives "" when the file or the value is not there yet.
     */
    public String getSavedConsumerKey() {
        return getLine(CONSUMER_KEY_LINE);
    }

    public String getSavedConsumerSecret() {
        return getLine(CONSUMER_SECRET_LINE);
    }

    public void saveTwitterCredsToFile(String consumerKey, String consumerSecret) {
        ArrayList<String> creds = new ArrayList<>();
        creds.add(consumerKey);
        creds.add(consumerSecret);
        saveArrayFile(creds);
    }

    public void saveArrayFile(ArrayList<String> list) {
        try {
            Files.write(getFile(), list, StandardCharsets.UTF_8);
        } catch (IOException e) {
            print("Could not save " + getPath() + ": " + e.getMessage());
        }
    }

    /**
     * Adds the file's items to the list, then shows the whole list in the ListView.
     */
    public void loadFileToView(ListView<String> listView, ArrayList<String> list) {
        readFileToArray(list);
        listView.setItems(FXCollections.observableArrayList(list));
    }

    public void readFileToArray(ArrayList<String> list) {
        list.addAll(readItems());
    }

    /**
     * A missing or unreadable file has no items.
     */
    private List<String> readItems() {
        List<String> items = new ArrayList<>();
        if (!Files.exists(getFile())) {
            return items;
        }
        try {
            for (String line : Files.readAllLines(getFile(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    items.add(line);
                }
            }
        } catch (IOException e) {
            print("Could not read " + getPath() + ": " + e.getMessage());
        }
        return items;
    }

    private String getLine(int index) {
        List<String> items = readItems();
        return items.size() > index ? items.get(index) : "";
    }

    private Path getFile() {
        return Paths.get(getPath());
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void print(String message) {
        System.out.println("FileHelper.class: " + message);
    }
}
