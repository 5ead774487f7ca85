package com.obnetra.nokia.ui;

import com.obnetra.nokia.NokiaQikMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.obnetra.common.Logger;
import com.obnetra.common.Settings;

/**
 * User login and activation form implementation.
 */
public final class LoginForm extends Form implements CommandListener,
		ItemCommandListener, ItemStateListener {

	private CountrySelector countrySelector;
    private TextField userNameField;
    private TextField passwordField;
    private TextField confirmField;
    private TextField phoneField;

    private Gauge waitGauge;
    private StringItem loginPrompt;
    private StringItem signupPrompt;
    
    private Command loginCommand;
    private Command signupCommand;
    private Command exitCommand;
    private Command loginLinkCommand;
    private Command signupLinkCommand;
	/**
	 * The first Exit calls quit(false, false) and sets this flag; every later Exit calls
	 * quit(true, false). This class never resets it.
	 */
	private boolean exitPending;
    
    private Settings settings;
    private NokiaQikMIDlet midlet;

	private static final int MODE_REGISTER = 0;
	private static final int MODE_ACTIVATION = 1;
	private int mode;

    /**
     * Creates an instance of the login form.
     * @param midlet parent MIDlet
     * @param displayable parent Canvas
     */
    public LoginForm(NokiaQikMIDlet midlet, NokiaQikCanvas displayable) {
        super("Welcome to Qik");
        this.midlet = midlet;
        countrySelector = new CountrySelector("Your country");
        userNameField = new TextField("Qik user name", null, 256, TextField.ANY);
        passwordField = new TextField("Password", null, 256, TextField.PASSWORD);
        confirmField = new TextField("Confirm password", null, 256, TextField.PASSWORD);
        phoneField = new TextField("Phone number", null, 64, TextField.PHONENUMBER);
        waitGauge = new Gauge("Please wait", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        loginPrompt = new StringItem(null, "Already registered?", Item.HYPERLINK);
        signupPrompt = new StringItem(null, "Don't have a Qik account?", Item.HYPERLINK);
        loginCommand = new Command("Log in", Command.OK, 0);
        signupCommand = new Command("Sign up", Command.OK, 0);
        exitCommand = new Command("Exit", Command.EXIT, 99);
        signupLinkCommand = new Command("Sign me up", Command.ITEM, 0);
        loginLinkCommand = new Command("Log me in", Command.ITEM, 0);
        settings = Logger.getSettings();
        
        this.addCommand(exitCommand);
        this.setCommandListener(this);
        this.setItemStateListener(this);
        loginPrompt.addCommand(loginLinkCommand);
        signupPrompt.addCommand(signupLinkCommand);
        loginPrompt.setItemCommandListener(this);
        signupPrompt.setItemCommandListener(this);
        
        // Fields start from saved settings; the phone field shows the stored phone number. An unset
        // value is given as "", since MicroEmulator's TextField.setString does not take null.
        userNameField.setString(orEmpty(settings.getUserName()));
        phoneField.setString(orEmpty(settings.getPhoneNumber()));
        passwordField.setString(orEmpty(settings.getPassword()));
        confirmField.setString(orEmpty(settings.getPassword()));
        
        showLoginMode();
    }

	public void commandAction(Command c, Displayable d) {
        // Ignores commands meant for other displayables.
        if (d != this) return;
        if (c == exitCommand) {
			if (exitPending)
				Logger.quit(true, false);
			else {
				Logger.quit(false, false);
				exitPending = true;
			}
        } else if (c == signupCommand) {
            // A null password or a mismatch shows an alert and clears both fields; two empty
            // strings count as a match.
            if (passwordField.getString() == null 
                    || !passwordField.getString().equals(confirmField.getString())) {
                showError("Passwords do not match!");
                passwordField.setString("");
                confirmField.setString("");
            } else {
                // Removing the command and swapping the fields for the gauge stops a second submit
                // while waiting.
                removeCommand(signupCommand);
                this.deleteAll();
                this.append(waitGauge);
                settings.resetUniqueId();
                settings.setUserName(userNameField.getString());
                settings.setPassword(passwordField.getString());
                // Stored as the phone number without a leading "+".
                settings.setPhoneNumber(normalizePhoneNumber(phoneField.getString()));
                settings.setActivationCode(null);
                settings.setDeviceId(null);
                settings.setActivationWanted(true);
            }
        } else if (c == loginCommand) {
            removeCommand(loginCommand);
            this.deleteAll();
            this.append(waitGauge);
            settings.resetUniqueId();
            settings.setUserName(userNameField.getString());
            settings.setPassword(passwordField.getString());
            // Login leaves the stored phone number unchanged.
            settings.setActivationCode(null);
            settings.setDeviceId(null);
            settings.setActivationWanted(true);
        } // else, invalid command
    }
	
	public void commandAction(Command c, Item i) {
		if (c == loginLinkCommand){
			showLoginMode();
		}
		else if (c == signupLinkCommand){
			showSignupMode();
		}
	}
	
	/**
	 * Displays an error message to the user.
	 * @param msg message to show
	 */
	void showError(String msg){
        Alert loginError = new Alert("Oops");
        loginError.setType(AlertType.ERROR);
		// With no next screen given, the form returns after the alert is dismissed.
		loginError.setTimeout(Alert.FOREVER);
        loginError.setString(msg);
        Display.getDisplay(midlet).setCurrent(loginError);
	}

	/**
	 * Shows the signup form.
	 */
	private void showSignupMode() {
		deleteAll();
        append(userNameField);
        append(passwordField);
        append(confirmField);
        append(countrySelector);
        append(phoneField);
        append(loginPrompt);
        this.addCommand(signupCommand);
        this.removeCommand(loginCommand);
        // The country code is filled in only when the phone field is empty.
        if(phoneField.getString() == null || phoneField.getString().length() == 0)
        	phoneField.setString(countrySelector.getSelectedCountryCode());
        mode = MODE_REGISTER;
        // Signup mode registers a new user and login mode an existing one.
        Logger.getSettings().setExistingUser(false);
	}

	/**
	 * Shows the login form.
	 */
	private void showLoginMode(){
		deleteAll();
        append(userNameField);
        append(passwordField);
        append(signupPrompt);
        this.addCommand(loginCommand);
        this.removeCommand(signupCommand);
        // Login mode is recorded as MODE_ACTIVATION so restoreMode reopens it.
        mode = MODE_ACTIVATION;
        Logger.getSettings().setExistingUser(true);
	}

	/**
	 * Restores the current form mode.
	 */
	void restoreMode() {
		// Rebuilds the current layout, for example after the gauge replaced it; the same field
		// objects keep their text.
		switch(mode){
			case MODE_ACTIVATION: showLoginMode(); break;
			case MODE_REGISTER: showSignupMode(); break;
		}
	}

	public void itemStateChanged(Item item) {
		// A country change overwrites any typed number with the code, e.g. "+12".
		if(item == countrySelector)
			phoneField.setString(countrySelector.getSelectedCountryCode());
	}
	
    static String orEmpty(String x) {
        return x != null ? x : "";
    }

    private static String normalizePhoneNumber(String x) {
        // "+4412" becomes "4412"; nothing else is stripped, and x must not be null.
        if (x.startsWith("+")) return x.substring(1);
        else return x;
    }

}
