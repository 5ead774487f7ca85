package com.obnetra.nokia.ui;

import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.MenuSelectedEvent;
import com.obnetra.common.ui.TextItem;
import com.obnetra.common.ui.TextPainter;
import com.obnetra.common.ui.ToggleItem;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu along the bottom of the screen.
 *   Lower-left: 1 item=only button.  > 1 item=Options, expands only.
 *   Lower-middle: rightCommand, or Select while expanded, which dispatches the focused item.
 *   Lower-right: leftCommand, or Back while expanded, which un-expands.
 */
public final class MenuWidget extends Widget implements KeyHandler {
    /**
     * Used only for its size and for dispatching through getCenter().
     */
    private VideoView host;
    private TextItem leftCommand = null;
    private TextItem rightCommand = null;

    private Vector items = new Vector();  // Contains TextItems.
    private Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font buttonFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private boolean expanded = false;  // true: all options are showing-- user sees the whole menu with options in a vertical list and can move a focus and press select.
    /**
     * Index into items of the focused row. It only matters while expanded, and expanding always
     * resets it to 0.
     */
    private int selectedIndex = 0;

    private Image logoImage;
    private Image listBackgroundImage;
    private Image focusImage;

    /**
     * A missing image is logged and left null. The logo and list background are then skipped when
     * drawing.
     */
    public MenuWidget(VideoView host) {
        Logger.log(300, "MenuWidget constructed", null);
        this.host = host;

        // Images are loaded here, so that during initialization, a message is logged if one is not found.
        try {
            logoImage = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/ui_bar.png");
        } catch (IOException err) {
            Logger.log(1000, "Logo image not found", err.toString());
        }
        try {
            listBackgroundImage = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/option_list_background.png");
        } catch (IOException err) {
            Logger.log(1000, "Option list background image not found", err.toString());
        }
        try {
            focusImage = ResourceImages.loadImage("/com/obnetra/nokia/ui/res/focus_bar.png");
        } catch (IOException err) {
            Logger.log(1000, "Focus bar image not found", err.toString());
        }
    }

    public void setLeftCommand(TextItem item) {
        leftCommand = item;
    }

    public void setRightCommand(TextItem item) {
        rightCommand = item;
    }

    public void addItem(TextItem item) {
        items.addElement(item);
    }

    /**
     * Also clears both commands, so only the logo is drawn until new commands and items are set.
     */
    public void clearItems() {
        items.removeAllElements();
        leftCommand = rightCommand = null;
     }

    /**
     * Draw order matters: the expanded overlay comes last so the title band and list cover
     * whatever lies under them.
     */
    public void handle(Object o) {
        Graphics g = (Graphics) o;

        // Draw logo.
        if (logoImage != null) {
            g.drawImage(logoImage, 0, host.getHeight(), Graphics.LEFT|Graphics.BOTTOM);
        }

        // Draw lower-left.
        if (items.size() > 0) {
            if (items.size() > 1) {
                g.setFont(itemFont);
                g.setColor(0xCEDD73);
                // While expanded, the Left key does nothing, so its label is hidden.
                if (!expanded) {
                    // The TOP anchor at height minus the font height puts the text's bottom edge
                    // on the screen's bottom edge.
                    TextPainter.drawWhiteText(g, "Options", 0, host.getHeight() - itemFont.getHeight(), Graphics.TOP|Graphics.LEFT);
                }
            } else {  // Only one item.
                TextItem item = (TextItem) items.elementAt(0);
                g.setFont(itemFont);
                g.setColor(0xCEDD73);
                TextPainter.drawWhiteText(g, item.getText(), 0, host.getHeight() - itemFont.getHeight(), Graphics.TOP|Graphics.LEFT);
            }
        }

        // Draw lower-middle.
        if (rightCommand != null) {
            g.setFont(buttonFont);
            // The middle button is brighter while expanded, because it then acts as Select.
            if (expanded) {
                g.setColor(0xCEDD73);
            } else {
                g.setColor(0x91A324);
            }
            TextPainter.drawWhiteText(g, expanded ? "Select" : rightCommand.getText(), host.getWidth() / 2, host.getHeight() - buttonFont.getHeight(), Graphics.TOP|Graphics.HCENTER);
        }

        // Draw lower-right.
        if (leftCommand != null) {
            g.setFont(itemFont);
            g.setColor(0xCEDD73);
            TextPainter.drawWhiteText(g, expanded ? "Back" : leftCommand.getText(), host.getWidth(), host.getHeight() - itemFont.getHeight(), Graphics.TOP|Graphics.RIGHT);
        }

        // Draw expanded menu.
        if (expanded) {
            // Title.
            g.setColor(0x000000);
            // Black title band from y 32 to 62. The title baseline at 52 sits inside it.
            g.fillRect(0, 32, host.getWidth(), 30);
            g.setFont(titleFont);
            TextPainter.drawWhiteText(g, "Options", 5, 52, Graphics.BASELINE|Graphics.LEFT);

            // List items.
            g.setFont(buttonFont);
            if (listBackgroundImage != null) {
                g.drawImage(listBackgroundImage, 0, host.getHeight() - 32, Graphics.LEFT|Graphics.BOTTOM);
            }
            for (int i = 0; i < items.size(); i++) {
                TextItem item = (TextItem) items.elementAt(i);
                // Rows start right under the title band, 25 pixels apart. For example, row 2 is at
                // y 112.
                int y = 62 + (i * 25);
                if (i == selectedIndex) {
                    g.setColor(0x91A324);
                    g.drawImage(focusImage, 0, y, Graphics.LEFT|Graphics.TOP);
                    TextPainter.drawWhiteText(g, item.getText(), 10, y, Graphics.LEFT|Graphics.TOP);
                } else {
                    TextPainter.drawBlackText(g, item.getText(), 10, y, Graphics.LEFT|Graphics.TOP);
                }
            }
        }
    }

    /**
     * The key codes match the comments on each case. The rightCommand is on Center (-5) and the
     * leftCommand on Right (-7), as the class comment describes.
     */
    public boolean consumeKey(int keyCode, int action) {
        // Check for command buttons.
        switch(keyCode) {
            case -6:  // Left.
                // With one item, the left key runs it directly and the menu never expands.
                if (items.size() == 1) { // if there is just one item, lower-left executes it.
                    host.getCenter().dispatch(new MenuSelectedEvent((TextItem) items.elementAt(0)));
                    return true;
                } else if (items.size() > 1) {
                    // While already expanded, this key is not consumed. It falls through to the
                    // arrow check and ends up returning false.
                    if (!expanded) { // Expand menu.
                        expanded = true;
                        // Paired with setFlags(false, true) on every path that collapses the menu.
                        host.setFlags(true, false);
                        selectedIndex = 0;
                        return true;
                    }
                }
                break;
            case -7: // Right
                // Both Back and the default action need leftCommand. With none set, this key is
                // not consumed even while expanded.
                if (leftCommand != null) {
                    if (expanded) { // Un-expand menu. Default action.
                        expanded = false;
                        selectedIndex = 0;
                        host.setFlags(false, true);
                    } else { // Dispatch default action.
                        host.getCenter().dispatch(new MenuSelectedEvent(leftCommand));
                    }
                    return true;
                }
                break;
            case -5: // Center
                // Select also needs rightCommand, even though the focused item, not rightCommand,
                // is what gets dispatched.
                if (rightCommand != null) {
                    if (expanded) { // Dispatch and close.
                        TextItem item = (TextItem) items.elementAt(selectedIndex);
                        // The flip happens before dispatch, so listeners see the new state.
                        if (item instanceof ToggleItem) {  // Flip the boolean.
                            ToggleItem ti = (ToggleItem) item;
                            ti.setOn(!ti.isOn());
                        }
                        // selectedIndex is not reset here. The next expand resets it.
                        expanded = false;
                        host.setFlags(false, true);
                        host.getCenter().dispatch(new MenuSelectedEvent(item));
                    } else { // Dispatch default action.
                        host.getCenter().dispatch(new MenuSelectedEvent(rightCommand));
                    }
                    return true;
                }
                break;
        }

        // Check for expanded menu arrow keys.
        switch (action) {
            case Canvas.UP:
                if (expanded) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = items.size() - 1;
                    }
                    return true;
                }
                break;
            case Canvas.DOWN:
                if (expanded) {
                    selectedIndex++;
                    if (selectedIndex >= items.size()) {
                        selectedIndex = 0;
                    }
                    return true;
                }
                break;
        }

        return false;
    }

    public boolean consumeGameAction(int gameAction) {
        return false;
    }

    /**
     * Commands are matched by identity. Items are matched with Vector.indexOf, which uses equals,
     * and only the first match is replaced in place, so the focus stays on the same row.
     */
    public void replaceCommand(TextItem oldItem, TextItem newItem) {
        if (leftCommand == oldItem) {
            leftCommand = newItem;
        }
        if (rightCommand == oldItem) {
            rightCommand = newItem;
        }
        int index = items.indexOf(oldItem);
        if (index >= 0) {
            items.setElementAt(newItem, index);
        }
    }
}
