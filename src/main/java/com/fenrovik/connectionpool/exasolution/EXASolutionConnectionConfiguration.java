/*
 * Holds the database connection settings beyond the base class's: host:port, fetch size, query
 * timeout, login kind, encryption mode and extra JDBC parameters. getURL builds the JDBC URL from
 * host:port, encryption and the extra parameters, while the fetch size and query timeout stay out
 * of it. serialize and deserialize map each setting to a profile attribute after the base class
 * has handled its own, and copyTo copies them after the base fields.
 */
package com.fenrovik.connectionpool.exasolution;

import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.connectionpool.AbstractConnectionConfiguration;
import com.fenrovik.connectionpool.ConnectionEncryptionMode;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.exaplus.configuration.Encrypter;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * The settings of an EXASolution connection. The command line finds the setters by reflection,
 * so their names and (boxed) parameter types must stay as they are.
 */
public class EXASolutionConnectionConfiguration extends AbstractConnectionConfiguration {

	public static final String DEFAULT_CONNECTION_STRING = "localhost:8563";

	/**
	 * Used until setConnectionString or a stored connectionString attribute replaces it.
	 */
	private String connectionString = DEFAULT_CONNECTION_STRING;
	private Integer fetchSize;
	private Integer queryTimeOut;
	/**
	 * False means user and password login, the default.
	 */
	private boolean krbLogin;
	/**
	 * Starts OFF, so the URL gets encryption=0 until the mode is set to ON.
	 */
	private ConnectionEncryptionMode connectionEncryptionMode = ConnectionEncryptionMode.OFF;
	private String jdbcParam;

	/**
	 * @param configurationServer may be null
	 */
	public EXASolutionConnectionConfiguration(ConfigurationServer configurationServer) {
		super(configurationServer);
	}

	/**
	 * host:port of the database.
	 */
	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	/**
	 * Rows fetched at once, null for the driver's default.
	 */
	public Integer getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(Integer fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * Seconds a statement may run, null for no limit.
	 */
	public Integer getQueryTimeOut() {
		return queryTimeOut;
	}

	public void setQueryTimeOut(Integer queryTimeOut) {
		this.queryTimeOut = queryTimeOut;
	}

	/**
	 * Log in with Kerberos instead of user and password.
	 */
	public void setKrbLogin() {
		this.krbLogin = true;
	}

	/**
	 * Log in with user and password.
	 */
	public void setUsernameLogin() {
		this.krbLogin = false;
	}

	public boolean isKrbLogin() {
		return krbLogin;
	}

	public ConnectionEncryptionMode getConnectionEncryptionMode() {
		return connectionEncryptionMode;
	}

	public void setConnectionEncryptionMode(ConnectionEncryptionMode connectionEncryptionMode) {
		this.connectionEncryptionMode = connectionEncryptionMode;
	}

	/**
	 * Further key=value;... pairs for the JDBC URL, null for none.
	 */
	public String getJDBCParam() {
		return jdbcParam;
	}

	public void setJDBCParam(String jdbcParam) {
		this.jdbcParam = jdbcParam;
	}

	/**
	 * jdbc:exa:host:port with the encryption and the further JDBC parameters.
	 */
	public String getURL() {
		StringBuilder url = new StringBuilder("jdbc:exa:").append(connectionString);
		// Only ON gives 1; any other mode gives 0.
		url.append(";encryption=").append(connectionEncryptionMode == ConnectionEncryptionMode.ON ? "1" : "0");
		if (jdbcParam != null && jdbcParam.trim().length() > 0) {
			String param = jdbcParam.trim();
			// A separator is added only when the parameters do not start with one: " debug=1 "
			// gives "jdbc:exa:localhost:8563;encryption=0;debug=1", and ";debug=1" gives the same.
			url.append(param.startsWith(";") ? "" : ";").append(param);
		}
		return url.toString();
	}

	@Override
	public boolean isLoginDataComplete() {
		// A Kerberos login needs no user or password, so it counts as complete whatever the base
		// class checks.
		return krbLogin || super.isLoginDataComplete();
	}

	public EXASolutionConnectionConfiguration copy() {
		EXASolutionConnectionConfiguration copy = new EXASolutionConnectionConfiguration(configurationServer);
		copyTo(copy);
		return copy;
	}

	@Override
	public void copyTo(Configuration target) {
		super.copyTo(target);
		EXASolutionConnectionConfiguration t = (EXASolutionConnectionConfiguration) target;
		t.setConnectionString(connectionString);
		t.setFetchSize(fetchSize);
		t.setQueryTimeOut(queryTimeOut);
		// Set directly because the two login setters take no argument.
		t.krbLogin = krbLogin;
		t.setConnectionEncryptionMode(connectionEncryptionMode);
		t.setJDBCParam(jdbcParam);
	}

	public IconProvider getIcon() {
		return IconProviderUtils.getIconshockIconProvider("database");
	}

	@Override
	public void serialize(Element profile, Encrypter encrypter) {
		super.serialize(profile, encrypter);
		setAttribute(profile, "connectionString", connectionString);
		setAttribute(profile, "fetchSize", fetchSize == null ? null : fetchSize.toString());
		setAttribute(profile, "queryTimeout", queryTimeOut == null ? null : queryTimeOut.toString());
		// Always written, so deserialize can tell the login kind; KERBEROS or USER.
		profile.setAttribute("login", krbLogin ? "KERBEROS" : "USER");
		profile.setAttribute("encryption", connectionEncryptionMode.toString());
		setAttribute(profile, "jdbcParam", jdbcParam);
	}

	@Override
	public void deserialize(Element profile, Encrypter encrypter, Collection<ConfigFileException> problems) {
		super.deserialize(profile, encrypter, problems);
		String value = getAttribute(profile, "connectionString");
		if (value != null) {
			setConnectionString(value);
		}
		// A missing or unreadable attribute yields null, so the value held before is cleared
		// rather than kept.
		setFetchSize(readInteger(profile, "fetchSize", problems));
		setQueryTimeOut(readInteger(profile, "queryTimeout", problems));
		// The DOM gives an empty string for a missing attribute, so a missing attribute or any
		// value other than KERBEROS (in any case) means user login.
		krbLogin = "KERBEROS".equalsIgnoreCase(profile.getAttribute("login"));
		value = getAttribute(profile, "encryption");
		if (value != null) {
			try {
				// Upper-cased with the English locale so that the case mapping does not depend on
				// the default locale: "on" becomes ON. An unknown name is reported and leaves the
				// current mode.
				setConnectionEncryptionMode(ConnectionEncryptionMode.valueOf(value.toUpperCase(Locale.ENGLISH)));
			} catch (IllegalArgumentException e) {
				problems.add(new ConfigFileException(I18nHandler.i18n.tr("Invalid encryption mode \"{0}\" in profile {1}.", value, getName())));
			}
		}
		setJDBCParam(getAttribute(profile, "jdbcParam"));
	}

	/**
	 * Reads an integer attribute: absent gives null, "abc" adds a problem and gives null, and "-3"
	 * is accepted, as only the panel rejects negatives.
	 */
	private Integer readInteger(Element profile, String attribute, Collection<ConfigFileException> problems) {
		String value = getAttribute(profile, attribute);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			problems.add(new ConfigFileException(I18nHandler.i18n.tr("\"{0}\" is not a numerical value.", value)));
			return null;
		}
	}

	@Override
	public void prettyPrint(PrintStream out) {
		super.prettyPrint(out);
		out.println(I18nHandler.i18n.tr("Connection string") + ": " + printable(connectionString));
		out.println(I18nHandler.i18n.tr("Login") + ": " + (krbLogin ? "Kerberos" : I18nHandler.i18n.tr("User and password")));
		out.println(I18nHandler.i18n.tr("Encryption") + ": " + connectionEncryptionMode);
		out.println(I18nHandler.i18n.tr("Fetch size") + ": " + printable(fetchSize));
		out.println(I18nHandler.i18n.tr("Query timeout") + ": " + printable(queryTimeOut));
		out.println(I18nHandler.i18n.tr("JDBC parameters") + ": " + printable(jdbcParam));
	}

	@Override
	protected String getConnectionText() {
		return connectionString;
	}
}
