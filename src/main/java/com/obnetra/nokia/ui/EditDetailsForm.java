package com.obnetra.nokia.ui;

import com.obnetra.common.AbstractSession;
import com.obnetra.common.Logger;
import com.obnetra.common.ui.CommonMenus;
import com.obnetra.nokia.NokiaQikMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits a video's title and description. With no video, it edits the custom host
 * and base settings instead.
 */
public final class EditDetailsForm extends Form implements CommandListener {
    private NokiaQikMIDlet midlet;
    private AbstractSession video;
    private Command okCommand = new Command("OK", Command.OK, 0);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 99);

    /**
     * MIDP TextField.setString throws IllegalArgumentException for initial values longer than the
     * 64-character limit.
     */
    private TextField titleField = new TextField("Title", null, 64, TextField.ANY);
    private TextField descriptionField = new TextField("Description", null, 64, TextField.ANY);

    public EditDetailsForm(NokiaQikMIDlet midlet, AbstractSession video) {
        super("Edit Video Details");
        this.midlet = midlet;
        this.video = video;

        // Set up the form.
        append(titleField);
        append(descriptionField);

        // Initialize values.
        titleField.setString(LoginForm.orEmpty(initialTitle()));
        descriptionField.setString(LoginForm.orEmpty(initialDescription()));

        // Commands.
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    private String initialTitle() {
        if (video == null) {
            return Logger.getSettings().getCustomHost() != null ? Logger.getSettings().getCustomHost() : "";
        } else {
            return video.getTitle();
        }
    }

    private String initialDescription() {
        if (video == null) {
            return Logger.getSettings().getCustomBase() != null ? Logger.getSettings().getCustomBase() : "";
        } else {
            return video.getDescription();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Ignores commands from any other displayable.
        if (displayable != this)  { // Should not happen.
            return;
        }

        if (command == cancelCommand) {  // The user pressed Cancel.
            midlet.showCanvas();
        } else if (command == okCommand) {  // The user pressed OK.
            midlet.showCanvas();
            String description = descriptionField.getString();
            String title = titleField.getString();
            // Update the entities.
            if (video != null) {
                video.setDescription(description);
            } else {
                Logger.getSettings().setCustomBase(description);
            }
            // A title whose hash matches CommonMenus.HASH_SEED is never stored as the title. The
            // description is still saved above.
            if (title.hashCode() == CommonMenus.HASH_SEED) { // Turns debug on.
                Logger.setDebug(true);
            } else {
                // Update title.
                if (video != null) {
                    video.setTitle(title);
                } else {
                    Logger.getSettings().setCustomHost(title);
                }
            }
        }
    }
}
