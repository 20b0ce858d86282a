package com.fenrovik.exaplus;

import com.fenrovik.common.ExitParserException;
import com.fenrovik.common.InputActivityWatcher;
import com.fenrovik.common.Output;
import com.fenrovik.common.Util;
import com.fenrovik.common.enc.Encoding;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.configurationserver.impl.AppStartThread;
import com.fenrovik.configurationserver.impl.ConfigurationServerImpl;
import com.fenrovik.connectionpool.AbstractConnectionConfiguration;
import com.fenrovik.connectionpool.AutocommitMode;
import com.fenrovik.connectionpool.ConnectionConfiguration;
import com.fenrovik.connectionpool.ConnectionEncryptionMode;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.connectionpool.ConnectionPoolVisualisation;
import com.fenrovik.connectionpool.ConnectionProfile;
import com.fenrovik.connectionpool.DriverWrapper;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.connectionpool.connectionLog.ConnectionLogImpl;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper;
import com.fenrovik.exaplus.configuration.LocalizationConfiguration;
import com.fenrovik.exaplus.executor.ExecutorConnectionListener;
import com.fenrovik.exaplus.gui.EXAplusSplashScreen;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.jdbc.EXADriver;
import com.fenrovik.jdbc.LoginRefused;
import com.fenrovik.jdbc.TextUtil;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * One instance backs one started session; most instance fields start empty and are filled by the
 * option handlers in parseArguments before run uses them.
 */
public class EXAplus
{
    /**
     * Maps a locale requested with -lang to the locale actually applied; for example Locale.UK and
     * Locale.US both resolve to ENGLISH, and the bare GERMAN resolves to GERMANY. A locale that is
     * not a key here is rejected by the -lang handler.
     */
    private static HashMap<Locale, Locale> languageMapping ;
    
    /**
     * Used only to build the "Supported languages" list in the -lang error message, joined in
     * insertion order with ", ".
     */
    private static Vector<Locale> supportedLocales;
    
    /**
     * Filled by readVersionRC on first use; it stays null when the version resource cannot be
     * opened, so each later lookup tries to load it again and then falls back to its default
     * value.
     */
    static Map<String, String> versionInfo = null;
    
    /**
     * Cleared by -non-interactive, -pipe and -ni; when false, run skips the startup script step
     * entirely.
     */
    private boolean runStartup = true;

    /**
     * Created in the constructor and shared with the executor, every parameter handler and the
     * exit hook.
     */
    private EXAplusEnvironment env;

    /**
     * Assigned in run, from the main window in GUI mode or as a ConsoleOutput otherwise, so it is
     * still null while parseArguments runs.
     */
    private Output output;

    
    
    public static final String APPNAME = "EXAplus";

    /**
     * Substituted for the [BINAPP] placeholder in the help text and used as the suffix of the
     * version key for the increment number.
     */
    static final String BINAPP = "exaplus";

    /**
     * Name searched first by runStartupScript. -init replaces it, and resets it to "" when that
     * file cannot be found, which makes run skip the startup step.
     */
    static String startupScript = "exaplus.sql";

    /**
     * Fallback name tried by runStartupScript only when startupScript cannot be located.
     */
    static final String oldStartupScript = "dwaplus.sql";

    /**
     * True as soon as either system property is present, whatever its value.
     */
    public static final boolean DEBUG = (System.getProperty("com.fenrovik.debug.all") != null) || (System.getProperty("com.fenrovik.exaplus.debug.all") != null);

    /**
     * Set to "1" by the -dbg handler.
     */
    private static String DEBUG_DEFAULT = null;
    
    /**
     * Set to "1" by the -nocluster handler.
     */
    private static String NOCLUSTERINFO_DEFAULT = null;
    
    /**
     * Opened by openFile for the -f or -B script, read in run, and closed there after execution.
     */
    URLConnection conn = null;
    
    /**
     * Raw stream under reader; closed together with it both on success and on failure.
     */
    InputStream stream = null;
    
    /**
     * Decoding reader over stream, using the -encoding value or the executor's default encoding.
     */
    Reader reader = null;
    
    /**
     * Name exactly as typed after -f, used only in openFile's error messages.
     */
    String orgFileName = null;
    
    /**
     * Location of the -f or -B script, resolved during parsing; when non-null at the end of
     * parseArguments, openFile is called to check that it can be read.
     */
    URL url = null;
    
    /**
     * Set by -q; run then turns both FEEDBACK and VERBOSE off on the console executor.
     */
    private boolean quiteMode = false;
    
    
    /**
     * Set by the -wp, -dp and -lp handlers.
     */
    private boolean profileEditMode = false;
    
    /**
     * Profile name given to -wp or -dp; run uses it to find, replace or delete the stored profile
     * of that name.
     */
    private String profileEditName = null;
    
    /**
     * Normalized encoding from -encoding; when null, openFile uses the executor's default encoding
     * and the executor keeps its own setting.
     */
    private String encoding = null;
    
    private boolean krbLogin = false;

    /**
     * Built in run for console mode only, so it remains null in GUI mode.
     */
    EXAplusExecutor executor;

    /**
     * Profile whose configuration receives the connection options. It starts as a fresh unsaved
     * profile; -profile replaces it with the stored profile found by name, so later option
     * handlers then change that stored object directly.
     */
    ConnectionProfile connectionProfile = new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(), new EXASolutionConnectionConfiguration(null), null);
    
    /**
     * Holds a copy of the -profile settings taken before any option is applied; -wp copies it back
     * into connectionProfile after saving so the stored profile's in-memory settings are restored.
     */
    ConnectionProfile connectionProfileReserve = new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(), new EXASolutionConnectionConfiguration(null), null);
    
    
    /**
     * Set when -profile, -jdbcparam or any profile-specific option was given; it makes run connect
     * at startup even in GUI mode and makes setUpDB pass connectionProfile to the pool.
     */
    boolean useInitConnectionConfiguration = false;
    
    /**
     * Assigned on the Swing event thread inside run in GUI mode.
     */
    private MainWindow mainWindow;

    /**
     * Console-only link between executor and environment; null in GUI mode.
     */
    private ConsoleExecutorHolder consoleExecutorHolder;


    /**
     * Returns null in console mode and before run has created the window.
     */
    public MainWindow getMainWindow()
    {
        return mainWindow;
    }

    
    static {
    	
    	/*
    	 * Initialize mapping from requested Locale to supported Locale
    	 */
    	languageMapping = new HashMap<Locale, Locale>();
    	// Both the bare language and the country-specific forms are keys, so the -lang lookup
    	// succeeds whichever form the user's string matches.
    	languageMapping.put(Locale.JAPAN, Locale.JAPAN);
    	languageMapping.put(Locale.JAPANESE, Locale.JAPAN);
    	languageMapping.put(Locale.ENGLISH, Locale.ENGLISH);
    	languageMapping.put(Locale.UK, Locale.ENGLISH);
    	languageMapping.put(Locale.US, Locale.ENGLISH);
    	languageMapping.put(Locale.GERMAN, Locale.GERMANY);
    	languageMapping.put(Locale.GERMANY, Locale.GERMANY);
    	
    	// Listed by language only, independent of the mapping targets above, so the error text
    	// shows codes such as "de" rather than "de_DE".
    	supportedLocales = new Vector<Locale>();
    	supportedLocales.add(Locale.ENGLISH);
    	supportedLocales.add(Locale.GERMAN);
    	supportedLocales.add(Locale.JAPANESE);
    	
    	// Set before any connection is made; with this standard Java security property false, the
    	// GSS layer may obtain Kerberos credentials from sources other than the current JAAS
    	// Subject.
    	System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
    }
    
    
    
    /**
     * Opens the script URL found by the -f or -B handler and wraps it in a decoding reader,
     * storing conn, stream and reader for run. Any failure is converted to an
     * IllegalArgumentException, which parseArguments reports as a command-line error before
     * exiting.
     */
    private void openFile() throws IllegalArgumentException
    {
        String errMessage = "";
        try
        {

            url.getFile();

            conn = url.openConnection();
            stream = conn.getInputStream();
            // The chosen encoding is resolved here, at open time, so -encoding must already have
            // been processed, which holds because openFile runs after processCommandline.
            reader = new UnicodeReader(stream, (this.encoding == null ? EXAplusExecutor.defaultEncoding : this.encoding));
        }
        catch (Exception e)
        {

            // Closes whatever was opened before the failure so that no handle is left open when
            // the error is converted.
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (Throwable e1)
                {
                }
            }
            if (stream != null)
            {

                try
                {
                    stream.close();
                } catch (Throwable e1)
                {
                }
            }

            // I/O and argument failures keep the cause's message after the localized text; any
            // other failure gets only the generic sentence ending with a period.
            if (e instanceof IOException)
            {
                throw new IllegalArgumentException(I18nHandler.i18n.tr("Could not open file \"{0}\":", orgFileName) + " " + e.getMessage());
            }
            else if (e instanceof IllegalArgumentException)
            {
                throw new IllegalArgumentException(I18nHandler.i18n.tr("Could not open file \"{0}\":", orgFileName) + " " + e.getMessage());
            } else
            {
                throw new IllegalArgumentException(I18nHandler.i18n.tr("Could not open file \"{0}\".", orgFileName));
            }
        }
    }


    /**
     * Initializes a new instance of the EXAplus class.
     * 
     * @param gui
     *            If set to true, EXAplus is operated in graphical mode
     */
    public EXAplus(ConnectionPool pool, String configDir, boolean gui, boolean nonInteractive, boolean noConfig, boolean noHistory)
    {
        // GUI mode uses its own environment type; all console variants share one type that differs
        // only in how the configuration is read and written.
        if (gui) {
            env = new EXAplusEnvironmentGUI(pool, configDir);
            // Advances the splash bar to 50; run raises it to 90 and then 100 once the window
            // exists.
            EXAplusSplashScreen.getInstance().updateSplash(I18nHandler.i18n.tr("Settings evaluated."), 50);
        } else {
            // noConfig is tested first, so --no-config together with --non-interactive still reads
            // nothing. Non-interactive sessions read the configuration but never write it, while
            // interactive console sessions read it and write it back in MERGABLE mode.
            if (noConfig) {
                env = new EXAplusEnvironmentConsole(pool, configDir, ConfigurationServerFactory.ReadMode.DO_NOT_READ, ConfigurationServerFactory.WriteMode.NONE, noHistory);
            } else if (nonInteractive) {
                env = new EXAplusEnvironmentConsole(pool, configDir, ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.NONE, noHistory);
            } else {
                env = new EXAplusEnvironmentConsole(pool, configDir, ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.MERGABLE, noHistory);
            }
        }    
    }
    
    
    /**
     * Runs EXAplus
     * 
     * @param args
     *            Commandline parameters
     * @throws Exception 
     */
    public void run(String[] args) throws Exception
    {
        // Parsing must come first: invalid arguments end the process inside parseArguments, and
        // the handlers set url, reader, encoding, quiteMode and the profile fields used below.
        CommandlineParser cp = parseArguments(args, env);

        // Slot 0 is left null and the extra parameters shift up by one; for example, additional
        // parameters ["x","y"] give [null,"x","y"], the array later passed to the executor and to
        // the script execution.
        String[] additionalArgs = new String[cp.getAdditionalParameters().size() + 1];

        for (int i = 0; i < cp.getAdditionalParameters().size(); i++)
        {
            additionalArgs[i + 1] = cp.getAdditionalParameters().get(i);
        }
        

        // GUI mode creates no executor here; the window supplies the output, and startup-script
        // and input pumping are skipped further down.
        if (env instanceof EXAplusEnvironmentGUI)
        {
            
            
            // create exaplus gui
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    EXAplusEnvironmentGUI envGUI = (EXAplusEnvironmentGUI) env;

                    // Constructing the window on the event thread keeps all Swing access on that
                    // thread.
                    mainWindow = new MainWindow(envGUI);

                    EXAplusSplashScreen.getInstance().updateSplash(I18nHandler.i18n.tr("Launching EXAplus..."), 90);

                    mainWindow.toFront();
                    output = mainWindow.getOutput();
                    
                    EXAplusSplashScreen.getInstance().updateSplash(I18nHandler.i18n.tr("EXAplus launched."), 100);                  
                    mainWindow.setVisible(true);
                    
                }
            });
        }
        else
        {
            // create exaplus executor
            if (cp.containsParameter("preprocess"))
            {
                // -preprocess selects the PreProcessExecutor subtype; everything else uses the
                // plain executor with the same arguments.
                executor = new PreProcessExecutor(null, additionalArgs, env);
            } else
            {
                executor = new EXAplusExecutor(null, additionalArgs, env);
            }
            
            // Quiet mode silences both FEEDBACK and VERBOSE; without it, preprocess mode still
            // turns VERBOSE off.
            if(quiteMode){
            	executor.setSetVariable("FEEDBACK", "OFF");
                executor.setSetVariable("VERBOSE", "OFF");
            }else{            
            	if(env.preprocessMode)
            		executor.setSetVariable("VERBOSE", "OFF");
            }
            
            // Only an explicit -encoding overrides the executor's own encoding.
            if(encoding != null){
            	executor.setEncoding(encoding);
            }
            
            // The holder is created before the output because ConsoleOutput is built from it, and
            // the executor is pointed back at the same holder.
            consoleExecutorHolder = new ConsoleExecutorHolder(executor, env);
            executor.setExecutorHolder(consoleExecutorHolder);

            output = new ConsoleOutput(consoleExecutorHolder);
            executor.setOutput(output);

            // The input type chosen here must match the casts used when pumping input below; both
            // places test the same argument array with the same helpers. A pipe gets
            // PipeConsoleInput, other non-interactive forms including -sql get
            // NonInteractiveConsoleInput, and otherwise ConsoleInput is used.
            if (isNonInteractive(args)) {
                if (isPipe(args)) {
                    executor.setInput(new PipeConsoleInput(executor));
                } else {
                    executor.setInput(new NonInteractiveConsoleInput(executor));
                }
            } else {
                executor.setInput(new ConsoleInput(executor));
            }
            
            // Registered before any connection exists; on exit it disposes the pool and passes
            // true when feedback is off.
            executor.addExitHook(new Runnable()
            {
                public void run()
                {
                    // close connection
                    getEnvironment().getConnectionPool().dispose(!executor.isFeedback());
                }
            });
        }
        
        // show copyright message        
        output.println(64, getProductName() + " " + getCopyright());
        output.newline(64);
        
        // Problems gathered while the environment was being built are printed now that output
        // exists; a failure while printing one is swallowed so the rest still print.
        for (Exception e : env.initExceptions) {
            try
            {
                output.println(2, e);
            } catch (Exception exce) {}
        }
        
        //-lp option
        if(cp.containsParameter("lp")){
    		// -lp lists the profiles and then ends the session through processExit. When the only
    		// stored profile is hidden, it is reported as having no saved profiles, and hidden
    		// ones are skipped in the listing.
    		try{
    			List<Configuration> profiles = env.getConnectionPool().getConnectionPoolConfiguration().subConfigurations();
    			if(profiles.size() == 0 || (profiles.size() == 1 && !profiles.get(0).isConfigurationShown())){
    				output.println(1, "There are no saved profiles.");
    			}else{
    				output.println(64, "Existing profiles:");
    				for(Configuration c:profiles){
    					if(c.isConfigurationShown()){
    						output.println(1, c.toString());
    					}
    				}
    			}
    			executor.processExit();
    		}catch (Exception e){
    			output.print(4, e);
    			// Any failure while listing dumps the stack trace to a file, prints where it went
    			// and exits with the configured OS error code.
    			System.err.println(Util.dumpStackToFile(env, output, e));
                System.exit(env.getOSErrorExitCode());
    		}
        }
        
        //-dp option
        if(cp.containsParameter("dp")){
        	try{
        		env.getConnectionPool().getConnectionPoolConfiguration().subConfigurations();
        		//search profile first
        		ConnectionProfile profileToDelete = env.getConnectionPool().getConnectionPoolConfiguration().findProfile(profileEditName);
        		// An unknown name throws, and the catch below prints it and exits with status 1.
        		if(profileToDelete != null){
        			env.getConnectionPool().getConnectionPoolConfiguration().removeConnnectionConfiguration(profileToDelete);
        		}else{
        			throw new IllegalArgumentException(I18nHandler.i18n.tr("Profile {0} not found.", profileEditName));
        		}
        		
        		
        		List<ConfigFileException> occuredErrors = new ArrayList<ConfigFileException>();
        		// Only the connection_profiles section is rewritten. Write problems are collected
        		// into the list rather than thrown; each is printed, and success is reported only
        		// when the list stays empty.
        		env.getConfigurationServer().writeConfig(occuredErrors, new String[] {"connection_profiles"});
        		for(ConfigFileException c: occuredErrors){
        			output.println(4, "Error while deleting profile " + profileEditName + ": " + c.getMessage());
        		}
        		if(occuredErrors.size() == 0){
        			output.println(64, "Profile " + profileEditName + " is deleted.");
        		}
        		executor.processExit();
        	}catch(Exception e){
        		output.print(4, e);
        		System.exit(1);
        	}
        }
        
        //-wp option
        if(cp.containsParameter("wp")){
        	// The new configuration is bound to the configuration server so that it can be written
        	// out.
        	EXASolutionConnectionConfiguration writeConfig = new EXASolutionConnectionConfiguration(getEnvironment().getConfigurationServer());
        	// connectionProfile already holds the -profile settings plus any options such as -u or
        	// -s applied during parsing, so the saved profile is the loaded profile with those
        	// overrides.
        	connectionProfile.getConnectionConfiguration().copyTo(writeConfig);
        	// restore the original profile settings after copying them into the config to write
        	connectionProfileReserve.getConnectionConfiguration().copyTo(connectionProfile.getConnectionConfiguration());
        	// The saved profile is made visible and renamed to the -wp name, whatever the source
        	// profile was called.
        	writeConfig.setIsHidden(false);
        	writeConfig.setName(profileEditName);
        	
        	ConnectionProfile writeProfile = new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(), writeConfig, env.getConnectionPool().getConnectionPoolConfiguration());
        	
        	// A stored profile with the same name is removed first, so saving replaces it instead
        	// of adding a duplicate.
        	ConnectionProfile profileToDelete = env.getConnectionPool().getConnectionPoolConfiguration().findProfile(profileEditName);
        	if(profileToDelete != null){
        		env.getConnectionPool().getConnectionPoolConfiguration().removeConnnectionConfiguration(profileToDelete);
        	}
        	env.getConnectionPool().getConnectionPoolConfiguration().addConnectionConfiguration(writeProfile);
        	List<ConfigFileException> occuredErrors = new ArrayList<ConfigFileException>();
        	env.getConfigurationServer().writeConfig(occuredErrors, new String[] {"connection_profiles"});
        	for(ConfigFileException c:occuredErrors){
        		output.println(4, "Error while saving profile " + profileEditName + ": " + c.getMessage());
        	}
        	if(occuredErrors.size() == 0){
        		output.println(64, "Profile " + profileEditName + " is saved.");
        	}
        	
        	// -wp ends the session after saving; no connection is made.
        	executor.processExit();
        }
        

        
        try {
            
            
            ExtDBAccess acc=null;

            // GUI mode connects at startup only when connection settings were given on the command
            // line; console mode always tries.
            if (useInitConnectionConfiguration || !env.isGraphical())
            {
                // May return null when setUpDB reported an error instead of throwing, in which
                // case the connection block below is skipped.
                acc = setUpDB(output);
            }
                         
            try {            
                // Now establish the connection for non-graphical interface.
                if (acc != null)
                {
                    ConnectionLogImpl log = new ConnectionLogImpl();
                            
                    if (env instanceof EXAplusEnvironmentConsole) {
                        // Only the console path calls connect here; -sql and -L set
                        // noLoginRetries, leaving a single attempt, otherwise two
                        // re-authentications follow a refused login.
                        connect(acc, log, env.noLoginRetries ? 0 : 2);        // 2 retries after the first attempt
                    }
                    
                    if (env instanceof EXAplusEnvironmentGUI) {
                        // The connection log is shown through the window in GUI mode and printed
                        // to the console otherwise, honoring the verbose setting.
                        ConnectionPoolVisualisation.showConnectionLog(null, log, output);
                    } else {
                        ConnectionPoolVisualisation.printConnectionLog(null, log, executor.isVerbose());
                    }
                }
            }
            catch (ConnectionException e)
            {
                // Console mode rethrows to the outer handlers, which end the process; GUI mode
                // swallows the failure unless a script was requested with -f or -B.
                if (!env.isGraphical()) {
                    throw e;
                }
                else {
                    if (cp.containsParameter("f"))
                    {
                        throw e;
                    }
                    else if (cp.containsParameter("B"))
                    {
                        throw e;
                    }
                }
            }
            
            // Shut down EXAplus if we lose the connection
            if (env instanceof EXAplusEnvironmentConsole && ((EXAplusEnvironmentConsole) env).isShutdownOnLostConnection())
                executor.addExecutorAccessListener(new ExecutorConnectionListener() {

                    // Installed only when the console environment asks to shut down on a lost
                    // connection; either a replaced access that is not connected or a CLOSED state
                    // event ends the session.
                    public void accessChanged(ExtDBAccess previousAccess, ExtDBAccess newAccess) {
                        if (!newAccess.isConnected())
                            executor.processExit();
                    }

                    public void stateChanged(ConnectionStateEvent event) {
                        if (event.getNewState() == ConnectionState.CLOSED)
                            executor.processExit();
                    }

                    public void reconnected(ExtDBAccess access) {
                        // Do nothing here
                    }
                    
                });
            
            // Execute the startup-script here (exaplus.sql)
            if (runStartup && env instanceof EXAplusEnvironmentConsole) { 
                // An empty name, left by a failed -init, skips the startup script.
                if (startupScript.length() > 0 ) {
                    runStartupScript((EXAplusEnvironmentConsole) env, output);
                }
            }
            
            // Execute the script file given by "-f" or "-B" here
            if (cp.containsParameter("f") || cp.containsParameter("B"))
            {
                try
                {
                    // -B runs the same script as -f but wrapped between batchBegin and
                    // batchEnd(true, null).
                    if (cp.containsParameter("f"))
                    {
                        executor.executeStream(url.toString(), reader, url, additionalArgs, true);
                    }
                    else if (cp.containsParameter("B"))
                    {
                        executor.batchBegin();
                        executor.executeStream(url.toString(), reader, url, additionalArgs, true);
                        executor.batchEnd(true, null);
                    }
                    // Closes the script handles once execution finishes; a console session then
                    // exits, while a GUI session stays open.
                    reader.close();
                    stream.close();
                    if (!env.isGraphical()) {
                        executor.processExit();
                    }

                } catch (IOException e)
                {
                    // On an I/O error both handles are closed quietly and the exception is
                    // rethrown, reaching the IOException handler below, which exits with the OS
                    // error code.
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        } catch (Throwable e1)
                        {
                        }
                    }
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        } catch (Throwable e1)
                        {
                        }
                    }
                    throw e;
                }
            }
            
            
            // The window was marked busy during startup; clearing it here enables user input.
            if (env.isGraphical())
            {
                getMainWindow().setBusy(false);
            }
            else
            {            
            	// -sql runs its single text only when a connection exists; the finally block ends
            	// the session and the process whether or not the statement ran or failed.
            	if (cp.containsParameter("sql")) {
            		try {
                        if (executor.getAccess().isConnected()) {
                            executor.executeText(null, cp.getParameterValue("sql"));
                        }
            		} finally {
            			executor.processExit();
            			System.exit(1);
            		}
                }

                // Repeats the same checks used when the input was created, so each cast matches
                // the input object actually installed.
                if (isNonInteractive(args))
                {
                    if (isPipe(args)) {
                        ((PipeConsoleInput) executor.getInput()).pumpToExecutor(executor);
                    } else {
                        ((NonInteractiveConsoleInput) executor.getInput()).pumpToExecutor(executor);
                    }
                }
                else
                {
                    ((ConsoleInput) executor.getInput()).pumpToExecutor(executor);
                }

                // Reached when the input is exhausted; the session ends normally.
                executor.processExit();
            }

            
        } catch (ExitParserException e)
        {
        } catch (NullPointerException e)
        {
            // A null pointer failure is printed, dumped to a file and ends the process with status
            // 1.
            output.println(1, e);
            System.err.println(Util.dumpStackToFile(env, output, e));
            System.exit(1);
        } catch (SQLException e)
        {
            // SQL failures are printed and end the process with the configured SQL error exit
            // code.
            output.print(4, e);

            System.exit(env.getSQLErrorExitCode());
        } catch (IOException e)
        {
            output.print(4, e);
            System.err.println(Util.dumpStackToFile(env, output, e));
            // I/O failures, and below any other failure, are dumped to a file and use the
            // configured OS error exit code.
            System.exit(env.getOSErrorExitCode());
        } catch (Exception e)
        {
            output.print(4, e);
            System.err.println(Util.dumpStackToFile(env, output, e));
            System.exit(env.getOSErrorExitCode());
        }
    
    }

    
    /**
     * Connects once and, on a refused login, prompts for new credentials up to maxTries more
     * times. For example, maxTries 2 allows three attempts in all, and maxTries 0 reports the
     * refusal and then fails. Failures other than a refused login propagate unchanged from any
     * attempt.
     */
    private void connect(ExtDBAccess<? extends Connection, ? extends DriverWrapper<ExtDBAccess, ConnectionConfiguration>> acc, ConnectionLog log, int maxTries) throws SQLException, IOException
    {
        try {
            acc.connect(log);
        } catch (LoginRefused e) {
            output.print(4, e);
            output.newline(4);
            
            for (int i = 0; i < maxTries; i++) {
                try
                {
                    // The driver's login visualisation reads new credentials from the executor's
                    // input and stores them in the access's configuration before the next attempt.
                    acc.getDriverWrapper().getLoginVisualisation().reAuthentification(executor.getInput(), acc.getConfiguration());

                    acc.connect(log);
                    
                    return;
                    
                } catch (LoginRefused e2) {
                    output.print(4, e2);
                    output.newline(4);
                }
            }
            
            // Reached only after every retry was refused; run's console path rethrows it and the
            // process ends.
            throw new ConnectionException(I18nHandler.i18n.tr("Connection to EXASolution could not be established."));
        }
    }

    
    /**
     * Matches -version or --version in any position and in any letter case.
     */
    public static boolean isVersionInfoRequest(String[] args) {
        for (String arg : args)
        {
            if (arg.equalsIgnoreCase("-version") || arg.equalsIgnoreCase("--version"))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Matches -help or --help in any position and in any letter case.
     */
    public static boolean isHelpRequest(String[] args) {
        for (String arg : args)
        {
            if (arg.equalsIgnoreCase("-help") || arg.equalsIgnoreCase("--help"))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Compared ignoring case, so -G also selects graphical mode; the flag can appear anywhere.
     */
    public static boolean isGraphical(String[] args) {
        for (String arg : args)
        {
            if (arg.equalsIgnoreCase("-g"))
            {
                return true;
            }
        }
        return false; 
    }
    
/**
 * Opens a JDBC connection to the given host and port using a fixed Kerberos principal and service
 * name, an empty password and encryption disabled, then prints whether an open connection was
 * obtained. Every failure is printed as a stack trace rather than thrown, and the connection is
 * not closed here.
 */
public static void testKerberosConnection(String ipstr, String port) {
    	
    	String url = "jdbc:exa:" + ipstr + ":" +  port + ";encryption=0;kerberosServiceName=fenrovik;kerberosHostName=kdc.example";
    	try {
			// Loads the driver class so that DriverManager can resolve the jdbc:exa: URL below.
			Class.forName("com.fenrovik.jdbc.EXADriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	Connection con = null;
    	try {
			con = DriverManager.getConnection(url, "Kerberos:fenrovik@kdc.example", "");
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	try {
			if (con != null && !con.isClosed()){
				System.out.println("Kerberos connection test success!");
			}
			else {
				System.out.println("Kerberos connect failed!");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * The started instance is discarded here; the GUI and console paths keep running through their
     * own threads and exit calls.
     */
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        startEXAplus(args);
    	
        
    }

    /**
     * Handles the requests that end the process at once, then dispatches to a graphical or console
     * start. The method name is also passed to appendToExistingVM when a new window is delegated
     * to a running VM. A version request exits before any other argument is looked at. A help
     * request is handled only in console mode.
     */
    public static EXAplus startEXAplus(String[] args) throws InstantiationException, IllegalAccessException
    {
        if (isVersionInfoRequest(args)) {
            showVersionInfo(null);
        }
        boolean gui = isGraphical(args);
        String configDir = grepConfigDir(args);


        if(ConfigurationServerImpl.debugRemoteVMExec) {
            System.out.println("[EXAplus] Graphical = " + gui);
            System.out.println("[EXAplus] isAppStartThread = " + AppStartThread.isAppStartThread());
        }
        
        // help prints the text and exits, so the dispatch below is not reached.
        if (!gui && isHelpRequest(args)) {
            help();
        }

        if (gui) {
            return _startEXAplusGraphical(args, configDir, true);
        } else {
            return _startEXAplusNonGraphical(args, configDir);
        }
    }
    
    /**
     * Starts or reuses the graphical client and returns the new instance, or null when the work is
     * handed to another VM or to the already running application thread.
     */
    public static EXAplus _startEXAplusGraphical(String[] args, String configDir, boolean appendNewVM) {
        // Whatever remains after dropping -g and any -configDir setting is treated as files to
        // open; for example ["-g","-configDir","cfg","a.sql"] leaves ["a.sql"].
        final String[] potentialFiles = filterArguments(args, "-g");
        
        if (!AppStartThread.isAppStartThread()) {
            if(ConfigurationServerImpl.debugRemoteVMExec) {
                System.out.println("[EXAplus] Try to open frame on already running EXAplus.");
            }
            // appendNewVM lets a caller skip delegation; a successful hand-off ends this start
            // with no instance created.
            if (appendNewVM && ConfigurationUtils.appendToExistingVM(configDir, "exasuite", EXAplus.class.getName(), "startEXAplus", args)) {
                if(ConfigurationServerImpl.debugRemoteVMExec) {
                    System.out.println("[EXAplus] Opening frame was succesfully delegated to other vm.");
                }
                return null;
            } else {
                if(ConfigurationServerImpl.debugRemoteVMExec) {
                    System.out.println("[EXAplus] Could not delegate opening to other vm.");
                }
            }
        }
        
        
        // Running on the application start thread means this VM already hosts the GUI environment,
        // so no new instance is built; files open in the most recent window, which is restored
        // from the iconified state, and without files a new window opens.
        if (AppStartThread.isAppStartThread()) {
            // Open the files in the latest window or create a new window.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (potentialFiles.length > 0) {
                        MainWindow mw = EXAplusEnvironmentGUI.environmentGUI.getLatestMainWindow();
                        mw.openFiles(potentialFiles);
                        if (mw.getState() == MainWindow.ICONIFIED) {
                            mw.setState(MainWindow.NORMAL);
                        }
                        mw.toFront();
                    } else {
                        MainWindow mw = new MainWindow(EXAplusEnvironmentGUI.environmentGUI);
                        mw.setVisible(true);
                        mw.toFront();
                                        
                    }
                }
            });            

            return null;
        } else {
            // There is no EXAplus vm running in this vm. 
            // Create the SplashScreen here and show it 
            EXAplusSplashScreen.initInstance( 
                    new Color(0xED, 0xF3, 0xD9), // Background Color 
                    new Color(0x57, 0xAB, 0x26),  // ProgressBar Color 
                    new Color(0x6D, 0x6E, 0x70, 0x00), // KeyVision Color 
                    "EXAplus " + EXAplus.getVersionInfo(), // Version String
                    16, // Version text size 
                    50);
            
            // The look and feel is set before the instance builds any window.
            MainWindow.setlaf();
            // No pool is passed, GUI mode is on and the console-only flags are all false.
            EXAplus exaplus = new EXAplus(null, configDir, true, false, false, false);
            try {
                // Only -g reaches run, so file names are never parsed as options; the files are
                // opened afterwards, once the window exists.
                exaplus.run(new String[] { "-g" });
                if (potentialFiles.length > 0) {
                    exaplus.getMainWindow().openFiles(potentialFiles);
                }
            } catch (HeadlessException e) {
                System.err.println(I18nHandler.i18n.tr("Error: Could not open EXAplus main window."));
                System.err.println();
                System.err.println(I18nHandler.i18n.tr("Message returned by system: {0}", e.getMessage()));
                System.err.println();
                // An environment without a display prints the system message and exits with status
                // 7.
                System.exit(7);
            } catch (Exception e) {
                // Other failures are printed and the partly started instance is still returned.
                e.printStackTrace();
            }
            return exaplus;
        }        
    }
    
    /**
     * The non-interactive, no-config and no-history flags are read from the raw arguments here
     * because the constructor needs them to choose configuration read and write modes before
     * parsing happens.
     */
    private static EXAplus _startEXAplusNonGraphical(String[] args, String configDir ) {

        EXAplus exaplus = new EXAplus(null, configDir, false, isNonInteractive(args), isNoConfig(args), isNoHistory(args));
        try {
            exaplus.run(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exaplus;
        
    }
    
    /**
     * Exact, case-sensitive matches only; -f and -B are recognized only with a single dash, and
     * -sql alone does not disable history.
     */
    private static boolean isNoHistory(String[] args) {
        
        if (Arrays.asList(args).indexOf("--non-interactive") != -1)
            return true;
        if (Arrays.asList(args).indexOf("-non-interactive") != -1)
            return true;
        if (Arrays.asList(args).indexOf("--pipe") != -1)
            return true;
        if (Arrays.asList(args).indexOf("-pipe") != -1)
            return true;
        if (Arrays.asList(args).indexOf("-f") != -1)
            return true;
        if (Arrays.asList(args).indexOf("-B") != -1)
            return true;
        return false;
    }
    
    /**
     * Exact, case-sensitive match of either spelling.
     */
    public static boolean isNoConfig(String[] args) {
        
        if (Arrays.asList(args).indexOf("--no-config") != -1)
            return true;
        if (Arrays.asList(args).indexOf("-no-config") != -1)
            return true;
        return false;
    }
    
    /**
     * Detects if "--pipe" or "-pipe" was passed to EXAplus
     * 
     * @param args
     *            Commandline parameters
     * @return Depending on passed parameters returns if "--pipe" or "-pipe" was passed to EXAplus
     */
    public static boolean isPipe(String[] args)
    {
        // Exact, case-sensitive matches; used both when building the input and when pumping it.
        if (Arrays.asList(args).indexOf("--pipe") != -1)
            return true;
        if (Arrays.asList(args).indexOf("-pipe") != -1)
            return true;
        return false;
    }
    
    /**
     * Detects if commandline options for non-interactive mode are set: -non-interactive, --non-interactive, -pipe,
     * --pipe or -sql.
     * 
     * @param args
     *            Commandline parameters
     * @return true if executed non interactive; false otherwise
     */
    public static boolean isNonInteractive(String[] args)
    {
        // Unlike isNoHistory, -sql counts here, so a -sql session gets the non-interactive input
        // and no prompt.
        if (Arrays.asList(args).indexOf("--non-interactive") != -1)
        {
            return true;
        }
        else if (Arrays.asList(args).indexOf("-non-interactive") != -1)
        {
            return true;
        }
        else if (Arrays.asList(args).indexOf("--pipe") != -1)
        {
            return true;
        }
        else if (Arrays.asList(args).indexOf("-pipe") != -1)
        {
            return true;
        }
        else if (Arrays.asList(args).indexOf("-sql") != -1)
        {
            return true;

        } else
        {
            return false;
        }
    }
    

    /**
     * Reads the -configDir param of the commandline.
     * 
     * @param args
     *            Commandline parameters
     * @return the -configDir param of the commandline.
     */
    public static String grepConfigDir(String[] args)
    {
        // Returns the first occurrence in any of the three forms; the separate form -configDir cfg
        // requires the value as the next argument.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-configDir") || args[i].equals("--configDir"))
            {
                return args[i + 1];
            } else if (args[i].startsWith("-configDir="))
            {
                return args[i].substring("-configDir=".length());
            } else if (args[i].startsWith("--configDir="))
            {
                return args[i].substring("--configDir=".length());
            }
        }
        return null;
    }

    /**
     * Filters arguments from the list. The -configDir argument is always removed together with its value. All
     * elements equaling filter (ignoring case) are also removed.
     * 
     * @param args
     * @param filter
     */
    private static String[] filterArguments(String[] args, String filter)
    {
        // Example: ["--configDir","cfg","-G","a.sql"] with filter "-g" yields ["a.sql"], because
        // the pair is skipped, the flag matches ignoring case and only the file remains.
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-configDir") || args[i].equals("--configDir"))
            {
                // Skips the value following the separate -configDir form.
                i++;
            } else if (args[i].startsWith("-configDir="))
            {
                ;
            } else if (args[i].startsWith("--configDir="))
            {
                ;
            } else if (args[i].equalsIgnoreCase(filter))
            {
                ;
            } else
            {
                result.add(args[i]);
            }
        }

        return result.toArray(new String[0]);
    }

    /**
     * Gets a DB access from the connection pool, using the connection settings given on the commandline if present.
     * Errors are rethrown if the OS error action is set to 1, otherwise they are reported.
     * 
     * @param output
     * 
     * @throws ConnectionException
     * @throws Exception
     */
    private ExtDBAccess setUpDB(Output output) throws ConnectionException, Exception
    {
        // Preprocess mode returns the executor's existing access without connecting.
        if (env.preprocessMode)
        {
            /*
             * "-preprocess" mode does not need any connection.
             */
            return executor.getAccess();
        } else
        {
            ExtDBAccess acc = null; 
            try
            {
            	
                // Explicit settings pass connectionProfile's driver and configuration to the pool;
                // without them the pool chooses on its own. GUI mode uses the login variant with
                // the window as parent, and console mode uses the holder.
                if (useInitConnectionConfiguration)
                {
                    if (env.isGraphical())
                    {
                        acc = env.connectionPool.getDBAccessLogin(getMainWindow(), getMainWindow(), output, connectionProfile.getDriverWrapper(), connectionProfile.getConnectionConfiguration());
                        
                    } else
                    {
                        // The watcher notes whether input was read while the pool was connecting;
                        // if so, an extra newline keeps the following output on a fresh line.
                        InputActivityWatcher watcher = new InputActivityWatcher(executor.getInput());
                        acc = env.connectionPool.getDBAccess(consoleExecutorHolder, watcher, connectionProfile.getDriverWrapper(), connectionProfile.getConnectionConfiguration());

                        if (watcher.wasActive())
                        {
                            output.newline(1);
                        }

                    }

                } else
                {
                    // no explicit connection settings set
                    if (env.isGraphical())
                    {
                        
                        acc = env.connectionPool.getDBAccessLogin(getMainWindow(), getMainWindow(), output);                        
                    } else
                    {
                        InputActivityWatcher watcher = new InputActivityWatcher(executor.getInput());
                        acc = env.connectionPool.getDBAccess(consoleExecutorHolder, watcher);

                        if (watcher.wasActive())
                        {
                            output.newline(1);
                        }

                    }

                }
                
                // Only the console executor gets the access here; the GUI path leaves the executor
                // untouched.
                if (!env.isGraphical())
                    executor.setAccess(acc);

                
                
            } catch (NullPointerException e)
            {
                // OS error action 1, set by -x, rethrows so run ends the process. Otherwise a null
                // pointer failure is only dumped to a file and the method returns, possibly with a
                // null access.
                if (env.getOSErrorAction() == 1)
                {
                    throw e;
                }
                Util.dumpStackToFile(env, output, e);

            }
            // catch all other exceptions and print them
            catch (Exception e)
            {
                // Other failures are likewise rethrown under action 1 or printed, leaving the
                // access as obtained so far, which may be null.
                if (env.getOSErrorAction() == 1)
                {
                    throw e;
                }
                output.print(4, e);
            }
            return acc;
        }
    }
    

    /**
     * Locates the startupScript (or the old startup script) and executes it, if it exists.
     * 
     * @param environmentConsole
     *            (@link EXAplusEnvironmentConsole)
     * @param output
     *            (@link Output)
     * @throws Exception
     */
    private void runStartupScript(EXAplusEnvironmentConsole environmentConsole, Output output) throws Exception
    {
        // Looks for startupScript first and then the older name, and proceeds silently when
        // neither exists.
        URL urlInit = null;
        try
        {
            urlInit = executor.locateSQLFile(startupScript);
        } catch (FileNotFoundException e)
        {
            // Nothing
        }

        /*
         * If not found, try the old initialization script.
         */
        if (urlInit == null)
        {
            try
            {
                urlInit = executor.locateSQLFile(oldStartupScript);
            } catch (FileNotFoundException e)
            {
                // Nothing
            }
        }
        if (urlInit == null)
        {
            // Script not found -> proceed
            return;
        }

        try
        {
            // Runs with no script arguments and the executor's current encoding; I/O failures are
            // ignored so that the session continues, while other exceptions reach run's handlers.
            executor.executeFile(urlInit, new String[] {}, true, executor.getEncoding(), true);
            
        } catch (IOException e)
        {
            // Error occurred -> proceed 
        }
    }

    /**
     * Parses the commandline aguments.
     * 
     * @param args
     *            String array with commanline aguments.
     */
    CommandlineParser parseArguments(String[] args, EXAplusEnvironment env)
    {
        // Declared final so that the anonymous handlers can query which other parameters are
        // present, such as the -f and -B conflict checks.
        final CommandlineParser cp = new CommandlineParser(env);

        try
        {
        	
            // Pre-scans for -profile before any definitions exist, because the profile-specific
            // options must target the chosen profile. The bound stops one short so that a value
            // always follows; -profile given as the last argument is therefore not picked up here.
            for (int i = 0; i < (args.length - 1); i++)
            {
                if (args[i].equals("-profile") || args[i].equals("--profile"))
                {
                    String profileName = args[i + 1];
                                        
                    // Replaces the default profile object with the stored one; an unknown name
                    // throws, which is reported as a command-line error.
                    connectionProfile = env.getConnectionPool().getConnectionPoolConfiguration().findProfile(profileName);
                    if (connectionProfile == null){
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("Profile {0} not found.", profileName));
                    }
                    
                    // Snapshot of the stored settings taken before any option changes them, used
                    // by -wp to restore them.
                    connectionProfile.getConnectionConfiguration().copyTo(connectionProfileReserve.getConnectionConfiguration());
                    useInitConnectionConfiguration = true;
                }
            }
            // Built after the pre-scan so every setter closure captures the profile actually
            // selected.
            List<CommandlineParameterDefinition> profileParameters = getProfileParameters(cp, connectionProfile);
            {
                for (CommandlineParameterDefinition def : profileParameters)
                {
                    cp.addParameter(def);
                }
            }
            // Arguments always present since they were already parsed.
            for (String param : new String[]{"profile", "configDir"}) {
                // Both were already handled before parsing; these definitions only consume each
                // name and its value so they are not reported as unknown.
                cp.addParameter(new CommandlineParameterDefinition(param, 1, false) {
                    public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException {
                    }
                    
                });                
            }
            // Saving a profile is console-only and cannot be combined with -sql; the name is
            // stored for run.
            cp.addParameter(new CommandlineParameterDefinition("wp", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "wp"));
                    }
                    
                    if(cp.containsParameter("sql")){
                    	throw new IllegalArgumentException(I18nHandler.i18n.tr("-wp option conflicts with -sql option."));
                    }
                    
                    profileEditMode = true;
                    profileEditName = value;
                }
            });
            
            // Deleting a profile is console-only; the name is stored for run.
            cp.addParameter(new CommandlineParameterDefinition("dp", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "dp"));
                    }
                    profileEditMode = true;
                    profileEditName = value;
                }
            });
            
            // Listing takes no value; run prints the profiles and exits.
            cp.addParameter(new CommandlineParameterDefinition("lp", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "lp"));
                    }
                    profileEditMode = true;
                }
            });
           
            cp.addParameter(new CommandlineParameterDefinition("no-config", 0, false) {    
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    
                    
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "no-config"));
                    }
                    
                }
            }); 
            
            // noLoginRetries is set before the console check, so a connection failure under -sql
            // gets no credential prompt.
            cp.addParameter(new CommandlineParameterDefinition("sql", 1, false) {                
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    env.noLoginRetries = true;
                    
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "sql"));
                    }
                    
                }
            }); 

            // One definition for each name; finalName gives each closure its own copy for the
            // error message, and both options disable the startup script.
            for (String name : new String[] { "non-interactive", "pipe" })
            {
                final String finalName = name;
                cp.addParameter(new CommandlineParameterDefinition(name, 0, false) {
                    public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                    {
                        if (!(env instanceof EXAplusEnvironmentConsole))
                        {
                            throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", finalName));
                        }
                        runStartup = false;
                    }
                });
            }
            // Accepted so the flag is not rejected; graphical or console mode was already decided
            // in startEXAplus.
            cp.addParameter(new CommandlineParameterDefinition("g", 0, false){
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {                    
                    // Ignored here, graphical or console mode is decided before parsing.
                }
            });
            // -L allows a single login attempt with no credential prompts.
            cp.addParameter(new CommandlineParameterDefinition("L", 0, false){
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {                    
                    env.noLoginRetries = true;
                }
            });

            // Script execution turns off both completion features, and the resolved URL is opened
            // at the end of parseArguments.
            cp.addParameter(new CommandlineParameterDefinition("f", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "f"));
                    }
                    if (cp.containsParameter("B")) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("-f option conflicts with -B option."));
                    }
                    env.setAutoCompletionEnabled(false);
                    env.setDirectCompletionEnabled(false);
                    orgFileName = value;
                    try
                    {
                        url = Util.locateSQLFile(value);
                    } catch (FileNotFoundException e)
                    {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("File {0} not found.", value));
                    } catch (IOException e)
                    {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                    if (url == null)
                    {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("Cannot read \"{0}\".", value));
                    }
                }
            });
            // startupScript is set before locating the file and reset to "" if it cannot be found,
            // so run never attempts a missing script.
            cp.addParameter(new CommandlineParameterDefinition("init", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "f"));
                    }
                    EXAplus.startupScript = value;
                    URL instUrl = null;
                    try
                    {
                        instUrl = Util.locateSQLFile(value);
                    } catch (FileNotFoundException e)
                    {
                        EXAplus.startupScript = "";
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("File {0} not found.", value));
                    } catch (IOException e)
                    {
                        EXAplus.startupScript = "";
                        throw new IllegalArgumentException(e.getMessage());
                    }
                    if (instUrl == null)
                    {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("Cannot read \"{0}\".", value));
                    }
                }
            });
            // Prints program and system details with the environment and exits with status 0.
            cp.addParameter(new CommandlineParameterDefinition("version", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    showVersionInfo(env);
                }
            });
            
            cp.addParameter(new CommandlineParameterDefinition("q", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    quiteMode = true;
                }
            });

            // Parses an on or off value and passes the result to the environment's auto-completion
            // setting.
            cp.addParameter(new OnOffCommandlineParameter("autoCompletion") {
                public void onProcess(EXAplusEnvironment env, boolean value)
                {
                    env.setAutoCompletionEnabled(value);
                }
            });

            cp.addParameter(new CommandlineParameterDefinition("devil", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    env.activateDevilMode();
                }
            });
            
            // Parses an on or off value for connection recovery; the check below rejects it when
            // combined with autocommit off.
            cp.addParameter(new OnOffCommandlineParameter("recoverConnection") {
                public void onProcess(EXAplusEnvironment env, boolean value) throws IllegalArgumentException
                {
                    getEnvironment().getOtherConfiguration().setRecoverConnections(value);
                }
            });
            
            // "UNLIMITED" in any case stores -1. A number is stored as given, for example "5"
            // stores 5, and any other text is silently ignored.
            cp.addParameter(new CommandlineParameterDefinition("retry", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (value.equalsIgnoreCase("UNLIMITED")) {
                        getEnvironment().getOtherConfiguration().setMaxRecoveryCycles(-1);
                    } else {
                        try
                        {
                            getEnvironment().getOtherConfiguration().setMaxRecoveryCycles(Integer.parseInt(value));
                        }
                        catch (NumberFormatException e) {}
                    }
                }
            });
            
            // The value is multiplied by 1000 before storing, so "3" stores 3000. A value that is
            // not a whole number is ignored.
            cp.addParameter(new CommandlineParameterDefinition("retryDelay", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    try
                    {
                        getEnvironment().getOtherConfiguration().setRecoveryDelay(Long.parseLong(value)*1000);
                    }
                    catch (NumberFormatException e) {}
                }
            });
            
            // Console-only; run consults this setting to install the listener that ends the
            // session on a lost connection.
            cp.addParameter(new OnOffCommandlineParameter("closeOnConnectionLost") {
                public void onProcess(EXAplusEnvironment env, boolean value)
                {
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console-only parameter.", "closeOnConnectionLost"));
                    }
                    
                    ((EXAplusEnvironmentConsole) env).setShutdownOnLostConnection(value);
                }
            });
            
            // Sets both error actions to 1 with exit codes 2 for SQL errors and 1 for OS errors;
            // action 1 is what makes setUpDB rethrow.
            cp.addParameter(new CommandlineParameterDefinition("x", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    env.setSQLErrorAction(1);
                    env.setSQLErrorExitCode(2);
                    env.setOSErrorAction(1);
                    env.setOSErrorExitCode(1);
                }
            });

            cp.addParameter(new CommandlineParameterDefinition("t", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    env.setPrintStacktraces(true);
                }
            });

            cp.addParameter(new CommandlineParameterDefinition("ns", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    env.noSpace = true;
                }
            });
            
            cp.addParameter(new CommandlineParameterDefinition("dbg", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    DEBUG_DEFAULT = "1";
                }
            });
            

            // Only the console environment has color output; in GUI mode the option is accepted
            // and ignored.
            cp.addParameter(new CommandlineParameterDefinition("interactive", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (env instanceof EXAplusEnvironmentConsole)                    
                        ((EXAplusEnvironmentConsole) env).enableColor(true);
                }
            });
            
            cp.addParameter(new CommandlineParameterDefinition("nocluster", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    NOCLUSTERINFO_DEFAULT = "1";
                }
            });
            
            cp.addParameter(new CommandlineParameterDefinition("ni", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    runStartup = false;
                }
            });
            
            // Invalid names raise the localized error. The normalized form is what openFile and
            // run later use.
            cp.addParameter(new CommandlineParameterDefinition("encoding", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                	String encodingstr = value;
                    /* check if encoding is valid and normalize it */
                    try {
                    	encoding = Encoding.normalizeEncoding(encodingstr);
                    } catch(Exception e) {
                    	throw new IllegalArgumentException(I18nHandler.i18n.tr("Error: \"{0}\" is not a valid character encoding.", encodingstr));
                    }
                }
            });
            
            // Only HALF or FULL, in any case, is accepted here; the value is applied after
            // processCommandline because the handler receives no configuration to set.
            cp.addParameter(new CommandlineParameterDefinition("characterwidth", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if ("FULL".equalsIgnoreCase(value)) {
                        return;
                    }
                    if ("HALF".equalsIgnoreCase(value)) {
                        return;
                    }
                    throw new IllegalArgumentException(I18nHandler.i18n.tr("Expecting \"-characterwidth <HALF|FULL>\"."));
                }
            });
            
            // The value must equal an available locale's string form ignoring case and also be a
            // mapping key. For example, "de" maps to GERMANY. "de_AT" may be available but is not
            // a key, so it is rejected with the supported list, here "en, de, ja".
            cp.addParameter(new CommandlineParameterDefinition("lang", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {

                	String supported = "";
                	for(int i=0;i<supportedLocales.size();i++) {
                		supported = supported.concat(supportedLocales.get(i).toString());
                		if(i<supportedLocales.size()-1)
                			supported = supported.concat(", ");
                	}
                	Locale l = null;
                	for(Locale locale:Locale.getAvailableLocales())
                		if(locale.toString().equalsIgnoreCase(value)){
                			l = locale;
                			break;
                		}
                	if(l == null)
                		throw new IllegalArgumentException(I18nHandler.i18n.tr("Expecting \"-lang <language> with language coded by ISO-639\".") + "\n" + I18nHandler.i18n.tr("Supported languages:") + " " + supported);
                	if(languageMapping.keySet().contains(l)) {                		                		
                		env.getLocalizationConfiguration().setLocaleLanguage(languageMapping.get(l));
                	
                	} else 
                		throw new IllegalArgumentException(I18nHandler.i18n.tr("Expecting \"-lang <language> with language coded by ISO-639\".") + "\n" + I18nHandler.i18n.tr("Supported languages:") + " " + supported);
                	
                }
            });
            
            // Rejected when -g is present; the flag is read by setUpDB and by run when choosing
            // the executor.
            cp.addParameter(new CommandlineParameterDefinition("preprocess", 0, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (cp.containsParameter("g")) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("-preprocess option is for console mode only."));
                    }
                        
                    env.preprocessMode = true;
                }
            });
            // Same file handling as -f, but run wraps execution in a batch; the two options reject
            // each other.
            cp.addParameter(new CommandlineParameterDefinition("B", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if (!(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "B"));
                    }
                    if (cp.containsParameter("f")) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("-B option conflicts with -f option."));
                    }
                    env.setAutoCompletionEnabled(false);
                    env.setDirectCompletionEnabled(false);                    
                    try
                    {
                        url = Util.locateSQLFile(value);
                    } catch (FileNotFoundException e)
                    {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("File {0} not found.", value));
                    } catch (IOException e)
                    {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                    if (url == null)
                    {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("Cannot read \"{0}\".", value));
                    }
                }
            });
            cp.addParameter(new CommandlineParameterDefinition("logdir", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    env.setLogdir(value);
                }
            });
            // Selects the message language by display name rather than by code; see setNewLocale.
            cp.addParameter(new CommandlineParameterDefinition("l", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    setNewLocale(value);
                }
            });
            
            // Console-only; the text is passed to the configuration, and setting it also marks
            // that an explicit connection is wanted.
            cp.addParameter(new CommandlineParameterDefinition("jdbcparam", 1, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    if(cp.containsParameter("g") || !(env instanceof EXAplusEnvironmentConsole)) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is a console only parameter.", "jdbcparam"));
                    }
                    setJDBCParams(value);
                    useInitConnectionConfiguration = true;
                }
            });
            cp.setInput(args);

            // Invokes the matching handlers, filling the fields and environment settings used by
            // run.
            cp.processCommandline();

            
            // Applies the width validated by its handler; any other value would already have
            // thrown.
            if (cp.hasKey("characterwidth")) {
                String characterwidth = cp.getParameterValue("characterwidth");
                if ("FULL".equalsIgnoreCase(characterwidth)) {
                    env.getLocalizationConfiguration().setCharacterWidth(LocalizationConfiguration.CharacterWidth.FULL);
                }
                if ("HALF".equalsIgnoreCase(characterwidth)) {
                    env.getLocalizationConfiguration().setCharacterWidth(LocalizationConfiguration.CharacterWidth.HALF);
                }
            }
            
            
            // Autocommit off cannot be combined with connection recovery on; "on" and "exit" are
            // allowed.
            if (cp.hasKey("autocommit") && cp.hasKey("recoverConnection") ) {
                
                boolean autocommitOff = cp.getParameterValue("autocommit").equalsIgnoreCase("off");
                boolean recoveryOn = OnOffCommandlineParameter.on(cp.getParameterValue("recoverConnection"),  "recoverConnection");                    
               
                if (recoveryOn && autocommitOff) {
                    throw new IllegalArgumentException(I18nHandler.i18n.tr("Using autocommit off and recover connection on together is not permited."));
                }
            }
            
            // Establish connection if any driverspecific connection parameter is set:
            for (CommandlineParameterDefinition cpd : profileParameters) {
            	// Any profile-specific option actually given, such as -u or -F, also requests an
            	// explicit connection.
            	if (cpd.wasVisited()) {
            		useInitConnectionConfiguration = true;
            	}
            }
            
            // if commandStream/url is given check if we can read it in the next step            
            if (url!=null) {
            	// Opening here makes an unreadable script a command-line error instead of a
            	// failure later in run.
            	openFile();
            }

        } catch (IllegalArgumentException e)
        {
            // Argument errors print the localized message with a hint and exit with status 1;
            // other exceptions additionally dump a stack trace to a file.
            System.out.println();
            System.out.println(I18nHandler.i18n.tr("Error in commandline parameters:") + System.getProperty("line.separator"));
            System.out.println(e.getMessage());
            System.out.println();

            System.out.println(I18nHandler.i18n.tr("Type \"exaplus -help\" to display commandline parameters."));
            System.out.println();

            System.exit(1);
        }
        catch (Exception e) {
            System.out.println();
            System.out.println(I18nHandler.i18n.tr("Error in commandline parameters:") + System.getProperty("line.separator"));
            System.out.println(e.getMessage());
            System.out.println(Util.dumpStackToFile(env, output, e));
            System.out.println();

            System.out.println(I18nHandler.i18n.tr("Type \"exaplus -help\" to display commandline parameters."));
            System.out.println();

            System.exit(1);
        }

        return cp;
    }

  
    /**
     * Builds definitions for the connection options, each writing into the given profile's
     * configuration through reflection so that any configuration type with matching setters works.
     * The EXASolution configuration adds -c, -Q and two obsolete staging options; other types get
     * only user, password, schema and fetch size. Options a configuration lacks are reported as
     * argument errors when used.
     */
    public static List<CommandlineParameterDefinition> getProfileParameters(CommandlineParser cp, final ConnectionProfile connectionProfile) {
        List<CommandlineParameterDefinition> result = new ArrayList<CommandlineParameterDefinition>();
        
        String connectionParameters[] = new String[] { "u", "p", "s" };
        String connectionParameterSetters[] = new String[] { "User", "Password", "Schema" };

        String driverParameters[] ;
        String driverParameterSetters[];
                
        String fetchParameters[];
        String fetchParameterSetters[];
        
        // The staging options exist only to reject their use with a message naming them as
        // obsolete.
        if (connectionProfile.getConnectionConfiguration() instanceof EXASolutionConnectionConfiguration) {
            result.add(new CommandlineParameterDefinition("staging", 2, false) {
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                	throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is obsolete, since TRANSFER command is not supported anymore", "-staging"));
                }
            });    
            result.add(new CommandlineParameterDefinition("staging-user", 2, false) {                
                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                	throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is obsolete, since TRANSFER command is not supported anymore", "-staging-user"));
                }
            });

            driverParameters = new String[] { "c", "u", "p", "s" };
            driverParameterSetters = new String[] { "ConnectionString", "User", "Password", "Schema" };
            
            fetchParameters = new String[] {"F", "Q"};
            fetchParameterSetters = new String[] {"FetchSize", "QueryTimeOut"};
            
        } else {
            driverParameters = new String[] { "u", "p", "s" };
            driverParameterSetters = new String[] { "User", "Password", "Schema" };
            
            fetchParameters = new String[] {"F"};
            fetchParameterSetters = new String[] {"FetchSize"};
        }


        // Each option calls "set" plus its name with one String; for example "-s sales" calls
        // setSchema("sales"). A missing setter becomes an argument error naming the driver
        // wrapper.
        for (int i =0; i < driverParameters.length; i ++) {
        	final String parm = driverParameters[i];
            final String parameterName = driverParameterSetters[i];
            result.add(new CommandlineParameterDefinition(parm, 1, false) {

                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    try
                    {
                        ConnectionConfiguration config = connectionProfile.getConnectionConfiguration();    
                        
                        config.getClass().getMethod("set" + parameterName , new Class<?>[] {String.class}).invoke(config, value);

                    }
                    catch (NoSuchMethodException e) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("\"{0}\" has no \"{1}\" setting.", connectionProfile.getDriverWrapper(), parameterName));
                    }
                    catch (IllegalAccessException e)
                    {                    
                        throw new RuntimeException(e);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        
        // -k takes no value and calls the no-argument setKrbLogin on the configuration; reflection
        // failures are printed rather than reported as argument errors.
        result.add(new CommandlineParameterDefinition("k", 0, false) {     

            public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
            {   
                try {
                    AbstractConnectionConfiguration config = (AbstractConnectionConfiguration)connectionProfile.getConnectionConfiguration();
                    config.getClass().getMethod("setKrbLogin").invoke(config);
                
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
        
        // Numeric options; for the EXASolution configuration -F maps to setFetchSize and -Q to
        // setQueryTimeOut.
        for (int i =0; i < fetchParameters.length; i ++) {
        	final String parm = fetchParameters[i];
            final String parameterName = fetchParameterSetters[i];
            result.add(new CommandlineParameterDefinition(parm, 1, false) {

                public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
                {
                    try
                    {
                        ConnectionConfiguration config = connectionProfile.getConnectionConfiguration();    
                        
                        try {
                            // A Long setter is tried first and an Integer setter second. For
                            // example, "-F 3000000000" fits a Long, but with only an Integer
                            // setter it overflows and is reported as not numerical.
                            config.getClass().getMethod("set" + parameterName, new Class<?>[] {Long.class}).invoke(config, Long.parseLong( value));
                        } catch (NoSuchMethodException e) {
                            config.getClass().getMethod("set" + parameterName, new Class<?>[] {Integer.class}).invoke(config, Integer.parseInt(value));                        
                        }       

                    }
                    catch (NumberFormatException e)
                    {                    
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("\"{0}\" is not a numerical value.", value));                    
                    }
                    catch (NoSuchMethodException e) {
                        throw new IllegalArgumentException(I18nHandler.i18n.tr("\"{0}\" has no setting \"{1}\".", connectionProfile.getDriverWrapper(), parameterName));                    
                    }
                    catch (IllegalAccessException e)
                    {                    
                        throw new RuntimeException(e);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        
        
        // Accepts on, off or exit in any case and passes the matching AutocommitMode to
        // setAutocommitMode.
        result.add(new CommandlineParameterDefinition("autocommit", 1, false) {
            public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
            {
                AutocommitMode mode = null;
                
                if ("off".equalsIgnoreCase(value)) {
                    mode = AutocommitMode.OFF;
                } else if ("on".equalsIgnoreCase(value)) {
                    mode = AutocommitMode.ON;
                } else if ("exit".equalsIgnoreCase(value)) {
                    mode = AutocommitMode.EXIT;
                } else {
                    throw new IllegalArgumentException(I18nHandler.i18n.tr("Invalid argument for \"-autocommit\". Valid values are: \"on\", \"off\" and \"exit\"."));
                }
                
                try {
                    ConnectionConfiguration config = connectionProfile.getConnectionConfiguration();                
                    config.getClass().getMethod("setAutocommitMode", new Class<?>[] {AutocommitMode.class}).invoke(config, mode);

                }
                catch (NoSuchMethodException e) {
                    throw new IllegalArgumentException(I18nHandler.i18n.tr("\"{0}\" has no autocommit mode setting.", connectionProfile.getDriverWrapper()));
                }
                catch (IllegalAccessException e)
                {                    
                    throw new RuntimeException(e);
                }
                catch (InvocationTargetException e)
                {
                    throw new RuntimeException(e);
                }
            
            }
        });
        
        
        
        // Accepts on or off in any case and passes the matching mode to
        // setConnectionEncryptionMode.
        result.add(new CommandlineParameterDefinition("encryption", 2, false) {
            public void onProcess(EXAplusEnvironment env, String value) throws IllegalArgumentException
            {
                ConnectionEncryptionMode mode = null;
                
                if ("off".equalsIgnoreCase(value)) {
                    mode = ConnectionEncryptionMode.OFF;
                } else if ("on".equalsIgnoreCase(value)) {
                    mode = ConnectionEncryptionMode.ON;
                } else {
                    throw new IllegalArgumentException(I18nHandler.i18n.tr("Invalid argument for \"-encryption\". Valid values are: \"on\" and \"off\"."));
                }
                
                try {
                    ConnectionConfiguration config = connectionProfile.getConnectionConfiguration();                
                    config.getClass().getMethod("setConnectionEncryptionMode", new Class<?>[] {ConnectionEncryptionMode.class}).invoke(config, mode);

                }
                catch (NoSuchMethodException e) {
                    throw new IllegalArgumentException(I18nHandler.i18n.tr("\"{0}\" has no encryption mode setting.", connectionProfile.getDriverWrapper()));
                }
                catch (IllegalAccessException e)
                {                    
                    throw new RuntimeException(e);
                }
                catch (InvocationTargetException e)
                {
                    throw new RuntimeException(e);
                }
            
            }
        });
        
        
        return result;
    }


    
    
    


    /**
     * Joins major, minor and the application's increment number with dots; with no version
     * resource the result is "?.?.?".
     */
    public static String getVersionInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getVersionInfo("PRODUCT_VERSION_MAJOR", "?"));
        sb.append(".");
        sb.append(getVersionInfo("PRODUCT_VERSION_MINOR", "?"));
        sb.append(".");
        sb.append(getVersionInfo("PRODUCT_VERSION_INC_" + BINAPP, "?"));

        return sb.toString();
    }
    
    /**
     * Same format, but the last part comes from the documentation increment key.
     */
    public static String getVersionInfoDocumentation() {
        StringBuilder sb = new StringBuilder();
        sb.append(getVersionInfo("PRODUCT_VERSION_MAJOR", "?"));
        sb.append(".");
        sb.append(getVersionInfo("PRODUCT_VERSION_MINOR", "?"));
        sb.append(".");
        sb.append(getVersionInfo("PRODUCT_VERSION_INC_" + "documentation", "?"));
        return sb.toString();
    }
    
    public static String getApplicationInfo() {
        return "EXAplus " + getVersionInfo(); 
    }



    private static void help() {
        System.out.print("EXAplus ");
        System.out.println(getCopyright());

        try {
            InputStream stream = Utils.getI18nTextInputStream("com/fenrovik/exaplus/HELP");
            InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
            
            StringBuilder sb = new StringBuilder();

            int c = isr.read();
            while (c != -1)
            {
                sb.append((char) c);
                c = isr.read();
            }
            // Replaces every [BINAPP] placeholder with the binary name before printing.
            String helpText = sb.toString().replaceAll("\\[BINAPP\\]", BINAPP);
            
            System.out.println(helpText);
        } catch (IOException e) {
            e.printStackTrace();
        }
        

        System.exit(0);
    }

    /**
     * Called with null from startEXAplus, so no screen details are printed in that case; always
     * ends the process with status 0.
     */
    private static void showVersionInfo(EXAplusEnvironment env) {
        System.out.println(APPNAME + " " + getCopyright());
        System.out.println();
        System.out.println(getSystemInfo(env));
        System.out.println();
        System.exit(0);
    }
    
    /**
     * Asks the driver class for its version string by reflection; if that fails, falls back to the
     * registered driver's major and minor numbers, such as "1.0". If both fail, a localized "No
     * info available." is returned.
     */
    public static String getJDBCVersionInfo() {
        try {
            Class.forName("com.fenrovik.jdbc.EXADriver");

            Method m = null;
            
            String version = null;
            try {
                
                m = Class.forName("com.fenrovik.jdbc.EXADriver").getMethod("getVersionInfo", new Class[] {});
                version = (String)m.invoke(null, new Object[] {});
            } catch (Exception e) {
                Driver drv = DriverManager.getDriver("jdbc:exa:localhost:5485");
                version = drv.getMajorVersion() + "." + drv.getMinorVersion();

            }
            
            
            return version;
        } catch (Exception e) {
            return I18nHandler.i18n.tr("No info available.");
        }
    }    

    /**
     * Calls the driver's static getCompilationInfo by reflection, returning the localized fallback
     * on any failure.
     */
    public static String getJDBCCompilationInfo() {
        try {
            Method m = Class.forName("com.fenrovik.jdbc.EXADriver").getMethod("getCompilationInfo", new Class[] {});
            String version = (String)m.invoke(null, new Object[] {});
            
            return version;
        } catch (Exception e) {
            return I18nHandler.i18n.tr("No info available.");
        }
    }
    
    /**
     * Builds a multi-line report of program and system details; every label is localized and its
     * value appended after it.
     */
    public static String getSystemInfo(EXAplusEnvironment env)
    {
        if (versionInfo == null)
        {
            readVersionRC();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(I18nHandler.i18n.tr("[Program information]"));
        
        sb.append("\n" + I18nHandler.i18n.tr("EXAplus version.........: "));
        sb.append(getVersionInfo());

        sb.append("\n" + I18nHandler.i18n.tr("EXAplus revision........: "));
        sb.append(getCompilationInfo());

        sb.append("\n" + I18nHandler.i18n.tr("EXA JDBC driver.........: "));
        sb.append(getJDBCVersionInfo());

        sb.append("\n" + I18nHandler.i18n.tr("EXA JDBC revision.......: "));
        sb.append(getJDBCCompilationInfo().trim());

        sb.append("\n" + I18nHandler.i18n.tr("Protocol version........: "));
        sb.append(EXADriver.getProtocolVersion());
       
        sb.append("\n");
        
        sb.append("\n" + I18nHandler.i18n.tr("[System information]"));
        
        sb.append("\n" + I18nHandler.i18n.tr("Operating system........: "));
        sb.append(System.getProperty("os.name"));

        sb.append("\n" + I18nHandler.i18n.tr("Operating system version: "));
        sb.append(System.getProperty("os.version"));
        
        sb.append("\n" + I18nHandler.i18n.tr("Processor architecture..: "));
        
        sb.append(ManagementFactory.getOperatingSystemMXBean().getArch());

        sb.append("\n" + I18nHandler.i18n.tr("Number of CPUs used.....: "));
        sb.append(Runtime.getRuntime().availableProcessors());
        
        
        sb.append("\n" + I18nHandler.i18n.tr("Memory usage............: "));
        // Byte counts are divided by 1024 with integer division; for example 1536000 free bytes
        // shows as 1500 kB.
        sb.append(Runtime.getRuntime().freeMemory() / 1024);
        sb.append(I18nHandler.i18n.tr(" kB free of "));
        sb.append(Runtime.getRuntime().totalMemory() / 1024);
        sb.append(I18nHandler.i18n.tr(" kB total"));

        
        sb.append("\n" + I18nHandler.i18n.tr("Java runtime vendor.....: "));
        sb.append(System.getProperty("java.vendor"));

        sb.append("\n" + I18nHandler.i18n.tr("Java runtime version....: "));
        sb.append(System.getProperty("java.version") + " (" + System.getProperty("java.vm.name") + " - "
                + System.getProperty("java.vm.info") + ")");
        
        
        sb.append("\n" + I18nHandler.i18n.tr("User name...............: "));
        sb.append(System.getProperty("user.name"));
        sb.append("\n" + I18nHandler.i18n.tr("User home directory.....: "));
        sb.append(System.getProperty("user.home"));

        sb.append("\n" + I18nHandler.i18n.tr("User locale settings....: "));
        sb.append(Locale.getDefault());
        
        // Screen details are added only for a GUI environment, and any failure reading the display
        // is ignored, leaving the report without them.
        if (env instanceof EXAplusEnvironmentGUI) {
            try
            {
                // these lines may fail while running without a graphic device
                DisplayMode mode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDisplayMode();
    
                sb.append("\n" + I18nHandler.i18n.tr("Screen resolution.......: "));
                sb.append(mode.getWidth());
                sb.append("x");
                sb.append(mode.getHeight());
    
                sb.append("\n" + I18nHandler.i18n.tr("Color depth.............: "));
                int bitDepth = mode.getBitDepth();
                if (bitDepth > 0)
                {
                    sb.append(bitDepth);
                    sb.append(" " + I18nHandler.i18n.tr("bits"));
                } else
                {
                    sb.append(I18nHandler.i18n.tr("unknown"));
                }
            } catch (Throwable t)
            {
                // ignore
            }
        }


        return sb.toString();
    }
    
    /**
     * Reads the bundled timestamp resource and returns the text after the first "Revision:"
     * marker, trimmed; for example "Built\nRevision: 42\n" gives "42". A missing resource or
     * marker returns the localized fallback.
     */
    public static String getCompilationInfo()
    {
        try
        {
            InputStream inStream = Class.forName("com.fenrovik.exaplus.EXAplus").getClassLoader().getResourceAsStream(
                "com/fenrovik/exaplus/timestamp");

            StringBuffer sb = new StringBuffer();
            int c = inStream.read();
            while (c != -1)
            {
                sb.append((char) c);
                c = inStream.read();
            }
            String[] lines = sb.toString().split("Revision:");

            return lines[1].trim();

        } catch (Exception e)
        {
            return I18nHandler.i18n.tr("No info available.");
        }

    }

    public static String getCopyright()
    {
        return "(c) " + getVersionInfo("COPYRIGHT_MSG", "FENROVIK AG");
    }

    /**
     * Loads the version map on first use and returns the stored value or defaultValue, including
     * when the resource could not be read.
     */
    public static String getVersionInfo(String key, String defaultValue)
    {
        if (versionInfo == null)
        {
            readVersionRC();
        }
        String value = null;
        if (versionInfo != null)
        {
            value = versionInfo.get(key);
        }

        if (value == null)
        {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Parses each line of the form versioninfo(KEY,"value") into the shared map: the name is the
     * text before the last comma and the value the rest, passed through TextUtil.stripQuotes. For
     * example versioninfo(PRODUCT_VERSION_MAJOR,"5") stores key PRODUCT_VERSION_MAJOR. A missing
     * resource leaves the map null; a read error keeps the entries parsed so far.
     */
    private static void readVersionRC()
    {
        try
        {
            Pattern p = Pattern.compile("^\\s*versioninfo\\((.*),(.*)\\)\\s*$");
            InputStream inStream = Class.forName("com.fenrovik.exaplus.EXAplus").getClassLoader().getResourceAsStream(
                "com/fenrovik/exaplus/" + "version" + ".res");
            if (inStream == null)
            {
                throw new Exception(I18nHandler.i18n.tr("File version.res missing."));
            }

            versionInfo = new HashMap<String, String>();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
            String line = reader.readLine();
            while (line != null)
            {
                Matcher m = p.matcher(line);
                if (m.matches())
                {
                    String name = m.group(1);
                    String value = m.group(2);
                    versionInfo.put(name, TextUtil.stripQuotes(value));
                }
                line = reader.readLine();
            }

        } catch (Exception e)
        {
            // ignore
        }
    }
    
    /**
     * Compares the given name with the display names of the supported locales, rendered in every
     * available locale, ignoring case and accepting substrings. For example "deutsch" matches
     * German rendered in German. The inner loop stops at the first match, but the outer loop
     * continues, so a later match can replace an earlier one. With no match at all an argument
     * error is raised.
     */
    private void setNewLocale(String language) throws IllegalArgumentException {
    	Locale localeTmp = I18nHandler.i18n.getLocale();
    	
    	// obtain a list of available locales
    	Locale [] availableLocaleList = Locale.getAvailableLocales();
    	
    	boolean isValid = false;
    	
    	for (int i=0; i<availableLocaleList.length; i++) {
    		Locale dispLocale = availableLocaleList[i];
    		for (int j=0; j<I18nHandler.i18n.getSupportedLocales().size(); j++) {
    			String displayName = I18nHandler.i18n.getSupportedLocales().get(j).getDisplayName(dispLocale).toLowerCase(dispLocale);
    			
    			if (displayName.contains(language.toLowerCase(dispLocale))) {
    				localeTmp = I18nHandler.i18n.getSupportedLocales().get(j);
    				isValid = true;
    				break;
    			}
    		}
    	}	
    			
    	if (isValid) {
    		// set the new locale
    		I18nHandler.i18n.setLocale(localeTmp);
    	} else {
    		throw new IllegalArgumentException(I18nHandler.i18n.tr("{0} is not supported yet or not a valid name for a language.", language));
    	}
	}
    
    /**
     * Only the EXASolution configuration accepts JDBC parameters; for other configuration types
     * the value is ignored.
     */
    private void setJDBCParams(String params) {
    	if (connectionProfile.getConnectionConfiguration() instanceof EXASolutionConnectionConfiguration) 
            ((EXASolutionConnectionConfiguration)((EXASolutionConnectionConfiguration)connectionProfile.getConnectionConfiguration())).setJDBCParam(params);        	    
    }
    
    /**
     * Same text as getApplicationInfo, printed at the start of every session.
     */
    public static String getProductName() {
    	return "EXAplus " + getVersionInfo();
    }


    /**
     * Pauses the calling thread for 200 milliseconds; an interruption ends the pause early and is
     * swallowed.
     */
    public static void sleep()
    {
        try
        {
            Thread.sleep(200);
        } catch (InterruptedException e)
        {
        }
    }


	/**
	 * Also used by the exit hook and by option handlers that change settings outside the
	 * environment passed to them.
	 */
	public EXAplusEnvironment getEnvironment()
	{
		return env;
	}
}
