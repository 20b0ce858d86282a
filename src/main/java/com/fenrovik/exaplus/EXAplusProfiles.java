/*
 * Command-line tool that lists, shows, adds, removes or alters connection profiles in the
 * "connection_profiles" configuration of the "exasuite" server. An optional leading --configDir
 * pair is stripped, the command is validated, and "show" exits before the write-mode check. The
 * other commands need a profile name. For add and alter, the remaining arguments are parsed into a
 * profile that is then stored or copied back. Exit codes are 0 on success, -1 for argument errors,
 * -2 for profile lookup errors and -4 when the server lacks full write mode.
 */
package com.fenrovik.exaplus;

import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.connectionpool.ConnectionProfile;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class EXAplusProfiles {
	public static final String APPNAME = "EXAplus profiles";
	/**
	 * APPNAME with spaces removed and lower-cased, "exaplusprofiles", which help() substitutes for
	 * [BINAPP].
	 */
	static final String BINAPP = APPNAME.replace(" ", "").toLowerCase();

	public static void main(String[] args)  {
		if (args.length == 0)
			help();

		// help() always ends with System.exit(0), so reaching this line means args has at least
		// one element.
		String command = args[0];
		if (command.equalsIgnoreCase("help"))
			help();
		String configDir = null;
		// The directory option must come first and needs a command after it; both option tokens
		// are dropped. For example, {"--configDir","/c","show"} becomes {"show"}.
		if (command.equals("-configDir") || command.equals("--configDir")){
			if (args.length < 3)
				help();
			configDir = EXAplus.grepConfigDir(args);
			String[] newArgs = new String[args.length-2];
			System.arraycopy(args, 2, newArgs, 0, args.length-2);
			args = newArgs;
			command = args[0];
		}

		// Any command other than show, add, remove or alter (ignoring case) ends in help() and
		// exit 0.
		checkCommand(args);
		// The server is requested with write mode ALL because every command except show changes
		// the profiles.
		ConfigurationServer cs =
			ConfigurationUtils.getConfigurationServer(null, "exasuite", ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.ALL, false, configDir, null);
		ConnectionPoolConfiguration cpc =
			(ConnectionPoolConfiguration) cs.getConfiguration("connection_profiles");
		ConnectionProfile profile = null;


		// With no name, show lists the profile names; with one name, it pretty-prints that
		// profile; with more arguments, it exits with -1.
		if (command.equalsIgnoreCase("show")){
			if (args.length > 2){
				System.err.println(I18nHandler.i18n.tr("Too many arguments for command show."));
				System.exit(-1);
			} else if (args.length > 1) {
				profile = cpc.findProfile(args[1]);
				if (profile == null){
					System.err.println(I18nHandler.i18n.tr("Profile {0} not found.", args[1]));
					System.exit(-2);
				}
				profile.getConnectionConfiguration().prettyPrint(System.out);
			}
			else {
				// Entries that are not ConnectionProfile instances, or whose connection
				// configuration has no name, are skipped.
				for (Configuration con : (List<Configuration>) (List) cpc.subConfigurations()){
					if (!(con instanceof ConnectionProfile))
						continue;
					ConnectionProfile profileTmp = (ConnectionProfile)con;
					if (profileTmp.getConnectionConfiguration().getName()==null)
						continue;
					System.out.println(profileTmp.getConnectionConfiguration().getName());
				}
			}
			System.exit(0);
		}

		// If the server did not grant full write mode, the process exits with -4 without printing
		// a message.
		if (cs.getWriteMode() != ConfigurationServerFactory.WriteMode.ALL) {
			System.exit(-4);
		}

		if (args.length < 2) {
			System.err.println(I18nHandler.i18n.tr("Missing parameter profile name."));
			System.exit(-1);
		}
		String profileName = args[1];
		// remove and alter must find an existing profile, while add must not, as checked just
		// below.
		if (command.equalsIgnoreCase("remove") || command.equalsIgnoreCase("alter")) {
			profile = cpc.findProfile(args[1]);
			if (profile == null){
				System.err.println(I18nHandler.i18n.tr("Profile {0} not found.", args[1]));
				System.exit(-2);
			}
		}
		if (command.equalsIgnoreCase("remove")) {
			cpc.removeConnnectionConfiguration(profile);
			System.exit(0);
		}

		if (command.equalsIgnoreCase("add") && cpc.findProfile(args[1]) != null){
			System.err.println(I18nHandler.i18n.tr("Profile {0} already exists.", args[1]));
			System.exit(-2);
		}

		ConnectionProfile newProfile = null;
		// add builds a fresh EXASolution profile tied to cpc; alter edits a copy, so a parse error
		// that exits with -1 leaves the stored profile unchanged.
		if (profile == null)
			newProfile = new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(), new EXASolutionConnectionConfiguration(cs), cpc);
		else
			newProfile = (ConnectionProfile) profile.copy();

		// The profile options returned for newProfile write into newProfile while the command line
		// is processed.
		CommandlineParser cl = new CommandlineParser(null);
		for (CommandlineParameterDefinition par : EXAplus.getProfileParameters(cl, newProfile))
			cl.addParameter(par);

		cl.addParameter(new CommandlineParameterDefinition("help", 0, false) {
			@Override
			public void onProcess(EXAplusEnvironment env, String arg) throws IllegalArgumentException {
				EXAplusProfiles.help();
			}
		});

		// configDir is accepted after the profile name so that it parses without error; its
		// handler does nothing.
		cl.addParameter(new CommandlineParameterDefinition("configDir", 1, false) {
			@Override
			public void onProcess(EXAplusEnvironment env, String arg) throws IllegalArgumentException {
			}
		});

		// Keeps only the tokens after the command and the profile name; for example,
		// {"add","p1","x","y"} gives {"x","y"}.
		String[] cmdlineArgs = new String[args.length-2];
		System.arraycopy(args, 2, cmdlineArgs, 0, cmdlineArgs.length);
		try {
			cl.setInput(cmdlineArgs);
			cl.processCommandline();
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
			System.exit(-1);
		}

		// alter writes the parsed settings into the stored profile's configuration; add names the
		// new profile and registers it with cpc.
		if (profile != null)
			newProfile.getConnectionConfiguration().copyTo(profile.getConnectionConfiguration());
		else {
			newProfile.getConnectionConfiguration().setName(profileName);
			cpc.addConnectionConfiguration(newProfile);
		}
		System.exit(0);
	}

	private static void checkCommand(String[] args) {
		for (String elem : new String[] {
				"show", "add" ,"remove", "alter"
		}){
			if (args[0].equalsIgnoreCase(elem))
				return;
		}
		help();
	}

	private static void help() {
		System.out.print(APPNAME + " ");
		System.out.println(EXAplus.getCopyright());
		try {
			InputStream is = Utils.getI18nTextInputStream("com/fenrovik/exaplus/PROFILES");
		    InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			StringBuilder str = new StringBuilder();
		    // The text is read one character at a time as UTF-8 until the reader returns -1.
		    int ci = isr.read();
		    while (ci != -1) {
		      char ch = (char) ci;
		      str.append(ch);
		      ci = isr.read();
		    }

		    String text = str.toString().replaceAll("\\[BINAPP\\]", BINAPP);
		    System.out.println(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
