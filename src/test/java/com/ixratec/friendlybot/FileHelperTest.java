package com.ixratec.friendlybot;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.control.ListView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startFx() {
        FxSupport.startToolkit();
    }

    @Test
    public void consumerKeyAndSecretAreSavedAndReadBackAfterARestart() throws Exception {
        String config = new File(folder.getRoot(), "config.txt").getPath();
        FileHelper firstStart = new FileHelper(config);
        assertEquals("", firstStart.getSavedConsumerKey());
        assertEquals("", firstStart.getSavedConsumerSecret());

        firstStart.saveTwitterCredsToFile("consumer-key", "consumer-secret");

        FileHelper restart = new FileHelper(config);
        assertEquals("consumer-key", restart.getSavedConsumerKey());
        assertEquals("consumer-secret", restart.getSavedConsumerSecret());
    }

    @Test
    public void aSavedListIsReadBackIntoTheViewAndIntoAnArray() throws Exception {
        File file = new File(folder.getRoot(), "Custom_Messages.txt");
        ArrayList<String> messages = new ArrayList<>(Arrays.asList("Good morning ☕", "See you at 5"));
        new FileHelper(file.getPath()).saveArrayFile(messages);
        Files.write(file.toPath(), "\n  \n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        ListView<String> listView = new ListView<>();
        ArrayList<String> shown = new ArrayList<>();
        new FileHelper(file.getPath()).loadFileToView(listView, shown);
        assertEquals(messages, shown);
        assertEquals(messages, listView.getItems());

        ArrayList<String> users = new ArrayList<>();
        new FileHelper(file.getPath()).readFileToArray(users);
        assertEquals(messages, users);
    }
}
