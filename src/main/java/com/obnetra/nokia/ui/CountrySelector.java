package com.obnetra.nokia.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.ChoiceGroup;

import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;

/**
 * Popup list filled from a bundled text file, one entry per line, each entry ending in a "(+code)"
 * suffix.
 */
public final class CountrySelector extends ChoiceGroup {
	
    public CountrySelector(String label) {
        super(label, POPUP);
        Logger.log(300, "CountrySelector constructed", null);
        InputStream input = ResourceImages.openResource("/com/obnetra/nokia/ui/res/countries.en.txt");
        try {
            if (input != null) {
                Reader reader = new InputStreamReader(input);
                char[] buffer = new char[1024];
                StringBuffer str = new StringBuffer();
                int n;
                while ((n = reader.read(buffer)) > 0) {
                    str.append(buffer, 0, n);
                }
                String temp = "";
                // Splits only on '\n', so a '\r' stays at the end of an entry, and an empty line
                // becomes an empty entry.
                for (int i = 0; i < str.length(); ++i) {
                    char c;
                    if ((c = str.charAt(i)) == '\n') {
                        append(temp, null);
                        temp = "";
                    } else {
                        temp = temp + c;
                    }
                }
                // Keeps a last line that has no trailing newline.
                if (temp.length() > 0) {
                    append(temp, null);
                }
            } else {
                // Fallback entry when the resource cannot be opened.
                append("None (+0)", null);
            }
        } catch (IOException e) {
        	Logger.log(1000, "Country selector load list failed", e);
        }
        if(input != null){
	        try {
				input.close();
			} catch (IOException e) {
				/* ignore */
			}
        }
    }
    
    public final String getSelectedCountryCode() {
        String selectedCountry = getString(getSelectedIndex());
        // "Name (+12)" becomes "+12)" here and "+12" after the last character is dropped; the
        // leading "+" is kept.
        String tempCode = selectedCountry.substring(selectedCountry.indexOf("(+") + 1);
        return tempCode.substring(0, tempCode.length() - 1);
    }
}
