/*
 * Holds the name and optional shortcut shared by nodes of the favorites tree and maps them to and
 * from attributes of an XML element. A shortcut is stored as its decimal key code and modifier
 * value; a null stroke writes no such attributes and reads back as null.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.util.Collection;

import javax.swing.KeyStroke;

import org.w3c.dom.Element;

public abstract class AbstractFavoriteNode implements FavoriteNode {
    String name = null;
    KeyStroke keyStroke = null;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public KeyStroke getKeystroke() {
        return keyStroke;
    }

    public void setKeyStroke(KeyStroke keyStroke) {
        this.keyStroke = keyStroke;
    }

    /**
     * Copies the name and the stroke reference into n; subclasses extend this for their own
     * fields.
     */
    public void copyTo(AbstractFavoriteNode n) {
        n.name = name;
        n.keyStroke = keyStroke;
    }

    public void addValues(Element e) {
        e.setAttribute("name", name);
        if ( keyStroke!=null ) {
            e.setAttribute("keyStrokeCode", ""+keyStroke.getKeyCode());
            e.setAttribute("keyStrokeModifier", ""+keyStroke.getModifiers());
        }
    }

    /**
     * An absent attribute reads as an empty string and keeps the default 0. A value that is not a
     * number adds a ConfigFileException to errors and returns with keyStroke left unchanged.
     */
    public void deserialize(Element fE, Collection<ConfigFileException> errors) {
        name = fE.getAttribute("name");

        int keyStrokeCode = 0;
        int keyStrokeModifier = 0;

        String keyStrokeCodeS = fE.getAttribute("keyStrokeCode");
        String keyStrokeModifierS = fE.getAttribute("keyStrokeModifier");

        if ( keyStrokeCodeS!=null && keyStrokeCodeS.length()>0 ) {
            try {
                keyStrokeCode = Integer.parseInt(keyStrokeCodeS);
            } catch (NumberFormatException nfe) {
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("keyStrokeCode must be a number")));
                return;
            }
        }
        if ( keyStrokeModifierS!=null && keyStrokeModifierS.length()>0 ) {
            try {
                keyStrokeModifier = Integer.parseInt(keyStrokeModifierS);
            } catch (NumberFormatException nfe) {
                errors.add(new ConfigFileException(I18nHandler.i18n.tr("keyStrokeModifier must be a number")));
                return;
            }
        }
        // A stroke is built only when either value is nonzero; for example code 83 with modifier 0
        // still gives a stroke.
        if ( keyStrokeCode!=0 || keyStrokeModifier!=0 ) {
            keyStroke = KeyStroke.getKeyStroke(keyStrokeCode, keyStrokeModifier);
        }
    }

}
