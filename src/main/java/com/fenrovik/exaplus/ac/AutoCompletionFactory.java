/*
 * Installs SQL, Lua and Java autocompletion on editor text areas, creating one AutoCompletion per
 * language on the first install of that language and reusing it for every later area. Each install
 * also makes that language's completion provider the area's tooltip supplier. A localization
 * listener registered in the constructor swaps in a freshly built provider for every language
 * already created whenever the language changes. uninstallCompletion keeps the completions and
 * listener for reuse. detach also unregisters the listener and drops every reference, after which
 * new providers fall back to Locale.ENGLISH with no executor.
 */
package com.fenrovik.exaplus.ac;

import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.configuration.LocalizationConfigurationEvent;
import com.fenrovik.exaplus.configuration.LocalizationConfigurationListener;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;

import java.util.Locale;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rtextarea.ToolTipSupplier;

/**
 * This factory allows to install SQL, LUA and Java AutoCompletion on EXAplusTextArea-Objects
 */
public class AutoCompletionFactory {

    /**
     * Source of the locale and of the listener registration; detach sets it to null, which is why
     * each create method checks it before reading the locale.
     */
    private EXAplusEnvironmentGUI env;
    /**
     * Handed only to the SQL provider; the Lua and Java providers are built without it.
     */
    private EXAplusExecutor executor;

    /**
     * Null means that language was never installed (or detach ran); the listener and both teardown
     * methods rely on this to skip absent languages.
     */
    private AutoCompletion sqlCompletion = null;
    private AutoCompletion luaCompletion = null;
    private AutoCompletion javaCompletion = null;

    /**
     * env must be non-null here because it is dereferenced at once.
     */
    public AutoCompletionFactory(EXAplusEnvironmentGUI env, EXAplusExecutor executor) {
        this.env = env;
        this.executor = executor;

        // Field initializers run before the constructor body, so localizationListenerAC is already
        // assigned when it is registered here.
        env.getLocalizationConfiguration().addLocalizationConfigurationListener(
                localizationListenerAC);
    }

    private LocalizationConfigurationListener localizationListenerAC = new LocalizationConfigurationListener() {

        // A provider's locale is fixed when it is constructed, so a language change replaces the
        // whole provider rather than updating it; languages whose completion is still null are
        // skipped.
        public void languageChanged(LocalizationConfigurationEvent e) {
            if (sqlCompletion != null) {
                sqlCompletion.setCompletionProvider(createSQLCompletionProvider());
            }

            if (luaCompletion != null) {
                luaCompletion.setCompletionProvider(createLUACompletionProvider());
            }

            if (javaCompletion != null) {
                javaCompletion.setCompletionProvider(createJavaCompletionProvider());
            }
        }

        // Character width changes need no reaction, since the providers depend only on the locale.
        public void characterWidthChanged(LocalizationConfigurationEvent e) { }
    };

    // ---------------- SQL --------------------

    /**
     * This method installs the SQL AutoCompletion on the specified EXAplusTextArea object
     */
    public void installSQLAutoCompletion(EXAplusTextArea area) {
        // Renderer, description window and parameter assistance are configured only once, on first
        // creation; later calls reuse the same configured instance.
        if (sqlCompletion == null) {
            sqlCompletion = new AutoCompletion(createSQLCompletionProvider());
            sqlCompletion.setListCellRenderer(new EXASolutionSQLCellRenderer());
            sqlCompletion.setShowDescWindow(true);
            sqlCompletion.setParameterAssistanceEnabled(true);
        }

        // Use the completion provider as tooltip supplier of the area
        area.setToolTipSupplier((ToolTipSupplier) sqlCompletion.getCompletionProvider());

        // The same AutoCompletion instance is installed on every SQL area passed in.
        sqlCompletion.install(area);
    }

    /**
     * Resolves the locale from env, or uses English when env is null after detach.
     */
    private EXASolutionSQLCompletionProvider createSQLCompletionProvider() {
        Locale locale = Locale.ENGLISH;
        if (env != null) {
            locale = env.getLocalizationConfiguration().getLocaleLanguage();
        }

        // executor can be null here once detach has run.
        return new EXASolutionSQLCompletionProvider(locale, executor);
    }

    // ---------------- LUA --------------------

    /**
     * This method installs the LUA AutoCompletion on the specified EXAplusTextArea object
     */
    public void installLUAAutoCompletion(EXAplusTextArea area) {
        // Same lazy setup as the SQL case, with the Lua cell renderer.
        if (luaCompletion == null) {
            luaCompletion = new AutoCompletion(createLUACompletionProvider());
            luaCompletion.setListCellRenderer(new EXASolutionLUACellRenderer());
            luaCompletion.setShowDescWindow(true);
            luaCompletion.setParameterAssistanceEnabled(true);
        }

        // Use the completion provider as tooltip supplier of the area
        area.setToolTipSupplier((ToolTipSupplier) luaCompletion.getCompletionProvider());

        luaCompletion.install(area);
    }

    /**
     * Same locale fallback as the SQL provider, but without an executor.
     */
    private EXASolutionLUACompletionProvider createLUACompletionProvider(){
        Locale locale = Locale.ENGLISH;
        if (env != null) {
            locale = env.getLocalizationConfiguration().getLocaleLanguage();
        }

        return new EXASolutionLUACompletionProvider(locale);
    }

    // ---------------- Java ------------------

    /**
     * This method installs the Java AutoCompletion on the specified EXAplusTextArea object
     */
    public void installJavaAutoCompletion(EXAplusTextArea area) {
        // Same lazy setup as the SQL case, with the Java cell renderer.
        if (javaCompletion == null) {
            javaCompletion = new AutoCompletion(createJavaCompletionProvider());
            javaCompletion.setListCellRenderer(new EXASolutionJavaCellRenderer());
            javaCompletion.setShowDescWindow(true);
            javaCompletion.setParameterAssistanceEnabled(true);
        }

        // Use the completion provider as tooltip supplier of the area
        area.setToolTipSupplier((ToolTipSupplier) javaCompletion.getCompletionProvider());

        javaCompletion.install(area);
    }

    /**
     * Same locale fallback as the SQL provider, but without an executor.
     */
    private EXASolutionJavaCompletionProvider createJavaCompletionProvider(){
        Locale locale = Locale.ENGLISH;
        if (env != null) {
            locale = env.getLocalizationConfiguration().getLocaleLanguage();
        }

        return new EXASolutionJavaCompletionProvider(locale);
    }

    // ------------------------------------------

    /**
     * This method uninstalls the AutoCompletion
     */
    public void uninstallCompletion() {
        // Leaves the objects and the listener in place, so a later install reuses the existing
        // completions.
        if (sqlCompletion != null) {
            sqlCompletion.uninstall();
        }

        if (luaCompletion != null) {
            luaCompletion.uninstall();
        }

        if (javaCompletion != null) {
            javaCompletion.uninstall();
        }
    }

    /**
     * This method removes the localization listener, uninstalls the AutoCompletion
     * and releases all references held by this factory
     */
    public void detach() {
        // Unregistering stops the localization configuration from calling back into this factory
        // after teardown.
        env.getLocalizationConfiguration().removeLocalizationConfigurationListener(
                localizationListenerAC);

        // From here on, any provider created falls back to Locale.ENGLISH and gets a null
        // executor.
        env = null;
        executor = null;

        if (sqlCompletion != null) {
            sqlCompletion.uninstall();
        }

        if (luaCompletion != null) {
            luaCompletion.uninstall();
        }

        if (javaCompletion != null) {
            javaCompletion.uninstall();
        }

        // Nulling forces any later install to build and configure a new AutoCompletion from
        // scratch.
        sqlCompletion = null;
        luaCompletion = null;
        javaCompletion = null;
    }
}
