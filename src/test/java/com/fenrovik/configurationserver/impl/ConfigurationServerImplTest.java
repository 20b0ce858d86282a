/*
 * Each test builds configuration servers on a new temp folder through ConfigurationUtils, varying
 * read mode, write mode and excluded names. It changes the favorites configuration, writes it,
 * then checks the folder's files and what a second server reads back. The exit tests start
 * ExitProgram in a child JVM on the same class path. The child adds a favorite and exits without
 * calling writeConfig, so any file it leaves is written during shutdown.
 */
package com.fenrovik.configurationserver.impl;

import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory.ReadMode;
import com.fenrovik.configurationserver.ConfigurationServerFactory.WriteMode;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.configuration.EXAplusConfiguration;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.gui.content.favorites.Directory;
import com.fenrovik.exaplus.gui.content.favorites.Favorite;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * What the read and write modes do to the files of a configuration folder, with the favorites as
 * the configuration.
 */
public class ConfigurationServerImplTest extends TestCase {

	/**
	 * Created in setUp and removed with everything in it by tearDown.
	 */
	File dir;

	@Override
	protected void setUp() throws IOException {
		dir = Files.createTempDirectory("configurationserver").toFile();
	}

	@Override
	protected void tearDown() {
		delete(dir);
	}

	/**
	 * Children are removed before their folder, because File.delete does not remove a non-empty
	 * directory. listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	ConfigurationServer server(File folder, ReadMode readMode, WriteMode writeMode, String[] excluded) {
		return ConfigurationUtils.getConfigurationServer(null, "exasuite", readMode, writeMode, false, folder.getPath(), excluded);
	}

	static void addFavorite(ConfigurationServer server, String statement) {
		Favorite favorite = new Favorite();
		favorite.setName(statement);
		favorite.setStatement(statement);
		((FavoriteConfiguration) server.getConfiguration("favorites")).addFavorite(favorite);
	}

	static List<String> favorites(ConfigurationServer server) {
		List<String> result = new ArrayList<String>();
		for (Favorite favorite : ((FavoriteConfiguration) server.getConfiguration("favorites")).getRootFavoriteDirectory().getAllFavorites()) {
			result.add(favorite.getStatement());
		}
		return result;
	}

	List<ConfigFileException> write(ConfigurationServer server) {
		List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
		// Writes only the favorites configuration. Problems are collected in the list, so an empty
		// list means the write went through.
		server.writeConfig(errors, new String[] {"favorites"});
		return errors;
	}

	File favoritesFile() {
		return new File(dir, "favorites.xml");
	}

	public void testSavedByOneServerReadByAnother() throws IOException {
		ConfigurationServer writer = server(dir, ReadMode.READ, WriteMode.MERGABLE, null);
		addFavorite(writer, "SELECT 1");
		// getConfiguration hands back the same object each time, so changes made through one call
		// are the ones the later write sees.
		assertSame(writer.getConfiguration("favorites"), writer.getConfiguration("favorites"));
		Directory directory = new Directory();
		Favorite nested = new Favorite();
		nested.setStatement("SELECT 2");
		directory.add(nested);
		((FavoriteConfiguration) writer.getConfiguration("favorites")).getRootFavoriteDirectory().add(directory);
		assertEquals(new ArrayList<ConfigFileException>(), write(writer));

		ConfigurationServer reader = server(dir, ReadMode.READ, WriteMode.NONE, null);
		// The reported path is canonical and ends with the separator.
		assertEquals(dir.getCanonicalPath() + File.separator, reader.getPath());
		assertEquals(List.of("SELECT 1", "SELECT 2"), favorites(reader));
	}

	/**
	 * The main window's position, size and state are read back as they were saved.
	 */
	public void testWindowGeometrySavedAndRestored() {
		// Unlike the server helper, this passes true for the boolean argument.
		ConfigurationServer writer = ConfigurationUtils.getConfigurationServer(null, "exasuite", ReadMode.READ, WriteMode.MERGABLE, true, dir.getPath(), null);
		WindowConfiguration window = ((EXAplusConfiguration) writer.getConfiguration("exaplus")).getWindowConfiguration();
		window.setWindowPosX(10);
		window.setWindowPosY(20);
		window.setWindowWidth(800);
		window.setWindowHeight(600);
		window.setWindowState(6);
		List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
		writer.writeConfig(errors, new String[] {"exaplus"});
		assertEquals(List.of(), errors);

		ConfigurationServer reader = ConfigurationUtils.getConfigurationServer(null, "exasuite", ReadMode.READ, WriteMode.NONE, true, dir.getPath(), null);
		window = ((EXAplusConfiguration) reader.getConfiguration("exaplus")).getWindowConfiguration();
		// All five values go into one string, so a failure shows them together.
		assertEquals("10,20 800x600 6", window.getWindowPosX() + "," + window.getWindowPosY() + " " + window.getWindowWidth() + "x"
				+ window.getWindowHeight() + " " + window.getWindowState());
	}

	public void testDoNotReadKeepsTheDefaults() {
		ConfigurationServer writer = server(dir, ReadMode.READ, WriteMode.MERGABLE, null);
		addFavorite(writer, "SELECT 1");
		write(writer);

		// DO_NOT_READ ignores the saved file, so the list stays empty even though SELECT 1 was
		// written.
		assertEquals(List.of(), favorites(server(dir, ReadMode.DO_NOT_READ, WriteMode.NONE, null)));
	}

	public void testNoneWritesNothingAndSaysSo() {
		File folder = new File(dir, "new");
		ConfigurationServer server = server(folder, ReadMode.READ, WriteMode.NONE, null);
		addFavorite(server, "SELECT 1");

		// NONE turns the write down with exactly one error and does not create the missing folder.
		assertEquals(1, write(server).size());
		assertFalse(folder.exists());
	}

	public void testNullModesReadAndWriteNothing() throws IOException {
		ConfigurationServer writer = server(dir, ReadMode.READ, WriteMode.MERGABLE, null);
		addFavorite(writer, "SELECT 1");
		write(writer);
		byte[] saved = Files.readAllBytes(favoritesFile().toPath());

		// Null modes read nothing and refuse the write with one error. The file's bytes stay as
		// the earlier server saved them.
		ConfigurationServer server = server(dir, null, null, null);
		assertEquals(List.of(), favorites(server));
		addFavorite(server, "SELECT 2");
		assertEquals(1, write(server).size());
		assertEquals(new String(saved, StandardCharsets.UTF_8), new String(Files.readAllBytes(favoritesFile().toPath()), StandardCharsets.UTF_8));

		File missing = new File(dir, "missing");
		ConfigurationServer nowhere = server(missing, null, null, null);
		// protect on a folder that does not exist leaves it absent.
		nowhere.protect(new File(nowhere.getPath()));
		assertFalse(missing.exists());
	}

	public void testExcludedNamesAreNeitherReadNorWritten() throws IOException {
		ConfigurationServer writer = server(dir, ReadMode.READ, WriteMode.MERGABLE, null);
		addFavorite(writer, "SELECT 1");
		write(writer);
		long saved = favoritesFile().lastModified();

		// Excluding favorites skips both reading and writing with no error reported. The unchanged
		// lastModified shows the file was not touched, and a server with no exclusions still reads
		// the old entry.
		ConfigurationServer server = server(dir, ReadMode.READ, WriteMode.MERGABLE, new String[] {"favorites"});
		assertEquals(List.of(), favorites(server));
		assertEquals(0, write(server).size());
		assertEquals(saved, favoritesFile().lastModified());
		assertEquals(List.of("SELECT 1"), favorites(server(dir, ReadMode.READ, WriteMode.NONE, null)));
	}

	public void testUnreadableFileIsKeptAsBackup() throws IOException {
		// An unclosed root element makes the file unreadable. Reading then yields an empty list,
		// and the original text is found in favorites.xml.bak.
		Files.write(favoritesFile().toPath(), "<favorites>".getBytes(StandardCharsets.UTF_8));

		assertEquals(List.of(), favorites(server(dir, ReadMode.READ, WriteMode.NONE, null)));
		assertEquals("<favorites>", new String(Files.readAllBytes(new File(dir, "favorites.xml.bak").toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Runs ExitProgram in another VM and returns the write mode it was granted.
	 */
	String runExitProgram(WriteMode writeMode) throws Exception {
		// The child runs the same java executable and class path, and its stderr goes to this
		// process. Its stdout is read to the end before waitFor, so the child cannot stall on a
		// full pipe.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ExitProgram.class.getName(), dir.getPath(), writeMode.name())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// A non-zero exit means ExitProgram failed before printing its mode.
		assertEquals(0, process.waitFor());
		return out;
	}

	public void testAllWritesWhatWasUsedAtExit() throws Exception {
		assertEquals("ALL", runExitProgram(WriteMode.ALL));

		assertEquals(List.of("SELECT 1"), favorites(server(dir, ReadMode.READ, WriteMode.NONE, null)));
		// ALL saves the favorite added in the child, but no exaplus.xml appears, since the child
		// never loaded that configuration.
		assertFalse(new File(dir, "exaplus.xml").exists());
	}

	public void testMergableWritesNoFavoritesAtExit() throws Exception {
		assertEquals("MERGABLE", runExitProgram(WriteMode.MERGABLE));

		// Under MERGABLE the favorite added in the child is not saved at exit.
		assertFalse(favoritesFile().exists());
	}

	public void testAllIsGrantedToOneProgramPerFolder() throws Exception {
		// This server holds ALL on the folder while the test runs. The child asking for ALL on the
		// same folder is given MERGABLE and so saves nothing.
		assertEquals(WriteMode.ALL, server(dir, ReadMode.READ, WriteMode.ALL, null).getWriteMode());

		assertEquals("MERGABLE", runExitProgram(WriteMode.ALL));
		assertFalse(favoritesFile().exists());
	}

	/**
	 * Adds a favorite in the folder args[0] with write mode args[1], prints the granted write
	 * mode and ends through System.exit, as EXAplusProfiles does.
	 */
	public static class ExitProgram {

		public static void main(String[] args) {
			// args[1] must be the exact name of a WriteMode constant, or valueOf throws.
			ConfigurationServer server = ConfigurationUtils.getConfigurationServer(null, "exasuite", ReadMode.READ, WriteMode.valueOf(args[1]), false,
					args[0], null);
			addFavorite(server, "SELECT 1");
			System.out.println(server.getWriteMode());
			// Nothing in main writes, so the favorites file exists afterwards only if it was saved
			// during shutdown.
			System.exit(0);
		}
	}
}
