/*
 * Loads icon images from the root of the classpath and wraps them in ImageViews; the constants are
 * file names to pass to getIconWithName.
 */
package com.ixratec.friendlybot;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class Icon {
    private String path;
    public static final String INFO_ICON = "ic_info.png";
    public static final String CONFIG_ICON = "ic_settings.png";
    public static final String HOME_ICON = "ic_home.png";
    public static final String GET_ICON = "ic_get.png";
    public static final String POST_ICON = "ic_post.png";
    public static final String MESSAGES_ICON = "ic_messages.png";

    /**
     * Method to build ImageView easier with a given resource and return the ImageView result
     */
    public ImageView getIconWithName(String name) {
        // The leading slash resolves the name from the classpath root rather than from this
        // class's package.
        Image icon = new Image(getClass().getResource("/"+name).toExternalForm());
        return new ImageView(icon);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
