/*
 * Builds a one-element array holding the settings to export. The settings come from the given
 * OtherConfiguration or, when that is null, from the "exaplus" entry of the "exasuite"
 * configuration server read from configDir. On macOS the element is a MAX_MEMORY_USAGE assignment;
 * on other systems it is the configured Java properties string. main prints the result for the
 * config directory found in its arguments.
 */
package com.fenrovik.exaplus;

import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.exaplus.configuration.EXAplusConfiguration;
import com.fenrovik.exaplus.configuration.OtherConfiguration;

public class EXAplusExportConfig {
	private String[] exportedConfig;

	public EXAplusExportConfig(String configDir, OtherConfiguration configuration) {
		ConfigurationServerFactory.ReadMode rm = ConfigurationServerFactory.ReadMode.READ;
		ConfigurationServerFactory.WriteMode wm = ConfigurationServerFactory.WriteMode.NONE;
		OtherConfiguration otherConfig;

		// A null configuration makes the constructor open the server read-only (write mode NONE)
		// and print the loaded configuration to standard output.
		if (configuration == null){
			ConfigurationServer cs = ConfigurationUtils.getConfigurationServer(null, "exasuite", rm, wm, true, configDir, null);
			EXAplusConfiguration config = (EXAplusConfiguration) cs.getConfiguration("exaplus");
			System.out.println(config.toString());
			otherConfig = config.getOtherConfiguration();
		}
		else
			otherConfig = configuration;

		exportedConfig = new String[1];
		// The "mac" test is lower-cased but the "OS X" test is case-sensitive; for example,
		// os.name "Mac OS X" already matches the first test.
		if (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1 ||  
            System.getProperty("os.name").indexOf("OS X") > -1 ) {
			exportedConfig[0] = "MAX_MEMORY_USAGE="+ otherConfig.getMaxMemoryUsage();
		}
		else exportedConfig[0] = otherConfig.getJavaProperties();
	}

	public String[] getExportedConfig() {
		return exportedConfig;
	}

	public static void main(String args[]) {
		EXAplusExportConfig etc = new EXAplusExportConfig(EXAplus.grepConfigDir(args), null);
		System.out.println("config: " + etc.toString());
		System.out.println(EXAplus.grepConfigDir(args));
		for (String elem : etc.getExportedConfig()){
			System.out.println(elem);
		}
	}

}
