/*
 * Reads and writes the templates configuration through a configuration server rooted at a fresh
 * temporary directory. One test checks that an empty directory yields the program's built-in tree.
 * The other writes a templates.xml by hand, moves a template within the tree it reads, copies the
 * configuration out and back as the preferences dialog does, and writes it. It then checks that a
 * new read-only server reads back the same tree. dump turns a tree into a string so that two trees
 * can be compared.
 */
package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory.ReadMode;
import com.fenrovik.configurationserver.ConfigurationServerFactory.WriteMode;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The templates configuration as the configuration server reads and writes it.
 */
public class TemplateConfigurationTest extends TestCase {

	/**
	 * Created anew for each test in setUp and removed in tearDown.
	 */
	File dir;

	@Override
	protected void setUp() throws IOException {
		dir = Files.createTempDirectory("templates").toFile();
	}

	@Override
	protected void tearDown() {
		// The files inside are deleted first, because File.delete removes only an empty directory.
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}

	TemplateConfiguration templates(ReadMode readMode, WriteMode writeMode) {
		// Each call builds a new server on dir; NONE is used only to read back, and MERGABLE is
		// used where the test writes.
		ConfigurationServer server = ConfigurationUtils.getConfigurationServer(null, "exasuite", readMode, writeMode, false, dir.getPath(), null);
		return (TemplateConfiguration) server.getConfiguration("templates");
	}

	/**
	 * Every field of every node, in tree order.
	 */
	static String dump(TemplateNode node) {
		// A directory prints its text and bracketed children, each child followed by a space; a
		// template prints name|statement|comment|style. For example, T2 with no desc and no style
		// prints as "T2|select 2|null|".
		if (node instanceof Directory) {
			StringBuilder b = new StringBuilder("dir(" + ((Directory) node).getText() + ")[");
			for (TemplateNode child : node.getChildren()) {
				b.append(dump(child)).append(' ');
			}
			return b.append(']').toString();
		}
		Template t = (Template) node;
		return t.getName() + "|" + t.getStatement() + "|" + t.getComment() + "|" + t.getStyle();
	}

	public void testStartsWithTheTemplatesOfTheProgram() {
		Directory root = templates(ReadMode.READ, WriteMode.NONE).getRootTemplateDirectory();
		// With no templates.xml in dir, the three top-level entries are the program's own.
		assertEquals(3, root.getChildren().size());
		Directory sql = (Directory) root.getChildren().get(0);
		assertEquals("SQL", sql.getName());
		Template first = (Template) sql.getChildren().get(0);
		assertEquals("CREATE SCHEMA my_schema;", first.getStatement());
		assertNotNull(first.getComment());
	}

	public void testSavedArrangementIsReadBack() throws IOException {
		// The statement holds "&amp;lt;", which the XML parser reads as the text "&lt;"; the final
		// assertion shows that this text is kept as it is.
		Files.write(new File(dir, "templates.xml").toPath(), ("<templates>"
				+ "<directory><name>Mine</name>"
				+ "<template style=\"LUA\"><name>T1</name><statement>a &amp;lt; b\nc</statement><desc>d1</desc></template>"
				+ "<directory><name>Sub</name><template><name>T2</name><statement>select 2</statement></template></directory>"
				+ "</directory>"
				+ "<template style=\"SQL\"><name>Top</name><statement>select 1</statement><desc>top</desc></template>"
				+ "</templates>").getBytes(StandardCharsets.UTF_8));
		TemplateConfiguration written = templates(ReadMode.READ, WriteMode.MERGABLE);
		Directory root = written.getRootTemplateDirectory();
		assertEquals(2, root.getChildren().size());
		// move the last template to the front of the directory, as drag and drop does
		Directory mine = (Directory) root.getChildren().get(0);
		TemplateNode top = root.getChildren().get(1);
		// Removed before it is added, so the node is never in two directories at once.
		root.remove(top);
		mine.add(0, top);
		// Taken after the move and before the copy and the write, so the later reads must
		// reproduce the moved arrangement.
		String expected = dump(root);
		// the preferences dialog edits a copy and copies it back on OK
		((TemplateConfiguration) written.copy()).copyTo(written);

		List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
		written.getConfigurationServer().writeConfig(errors, new String[] { "templates" });
		assertEquals(0, errors.size());

		assertEquals(expected, dump(templates(ReadMode.READ, WriteMode.NONE).getRootTemplateDirectory()));
		// Top now comes first inside Mine, ahead of T1 and Sub, and the root holds only Mine.
		assertEquals("dir(null)[dir(Mine)[Top|select 1|top|SQL T1|a &lt; b\nc|d1|LUA dir(Sub)[T2|select 2|null| ] ] ]", expected);
	}
}
