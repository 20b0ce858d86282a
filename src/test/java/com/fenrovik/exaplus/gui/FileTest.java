package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.exaplus.configuration.OtherConfiguration;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.FileEncodingSupportingFileChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;

import junit.framework.TestCase;

/**
 * SQL files in the main window: Save As with an encoding, Save, Recently Used, Open with an
 * encoding and saving on close, through the File menu and its file chooser.
 */
public class FileTest extends TestCase {

	static final String TEXT = "select '\u00e4' as x;";

	File dir;

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("FileTest").toFile();
	}

	@Override
	protected void tearDown() throws Exception {
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	/** In the chooser dialog with the title: picks the encoding and the file and approves. */
	private static void choose(String title, final File file, final String encoding) throws Exception {
		final Dialog dialog = GuiTestSupport.dialog(title);
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				encodings(dialog).setSelectedItem(encoding);
				FileEncodingSupportingFileChooser chooser = GuiTestSupport.find(dialog,
						FileEncodingSupportingFileChooser.class, null);
				chooser.setSelectedFiles(new File[] { file });
				chooser.approveSelection();
			}
		});
	}

	/** The combo box of the encodings below c. */
	private static JComboBox<?> encodings(Component c) {
		if (c instanceof JComboBox && indexOf((JComboBox<?>) c, "UTF-8") >= 0) {
			return (JComboBox<?>) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JComboBox<?> found = encodings(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int indexOf(JComboBox<?> combo, String item) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (item.equals(String.valueOf(combo.getItemAt(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** The selected content once it is an editor of the given file, or else not one of the old ones. */
	private static EditorContent selectedEditor(final File file, final List<Content> old) throws Exception {
		final EditorContent[] editor = new EditorContent[1];
		GuiTestSupport.waitUntil("an editor of " + file, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				EditorContent c = GuiTestSupport.selectedOpenEditor();
				if (c != null && (file != null ? file.equals(c.getAttachedFile()) : !old.contains(c))) {
					editor[0] = c;
					return true;
				}
				return false;
			}
		});
		return editor[0];
	}

	private static List<Content> editors() throws Exception {
		return new ArrayList<Content>(GuiTestSupport.window().getContent(ContentType.Editor));
	}

	private static String text(final EditorContent editor) throws Exception {
		return GuiTestSupport.edt(new Callable<String>() {
			public String call() {
				return editor.getEXAplusTextArea().getText();
			}
		});
	}

	/**
	 * Save As and Save write the text in the chosen encoding, the file reopens from Recently Used
	 * with that encoding, and a Save refused in the encoding error prompt leaves the file as it was.
	 */
	public void testSaveAsSaveAndRecentlyUsedWithEncoding() throws Exception {
		final File file = new File(dir, "latin1.sql");
		List<Content> old = editors();
		GuiTestSupport.clickMenu("File", "New SQL Editor");
		final EditorContent editor = selectedEditor(null, old);
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				editor.getEXAplusTextArea().setText(TEXT);
			}
		});
		GuiTestSupport.clickMenu("File", "Save As...");
		choose("Save SQL File", file, "ISO-8859-1");
		GuiTestSupport.waitUntil("saved " + file, new Callable<Boolean>() {
			public Boolean call() {
				return file.equals(editor.getAttachedFile());
			}
		});
		assertEquals(TEXT, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));

		// ISO-8859-1 has no euro sign; answering No keeps the old file
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				editor.getEXAplusTextArea().setText(TEXT + "\n-- \u20ac");
			}
		});
		GuiTestSupport.clickMenu("File", "Save...");
		final Dialog error = GuiTestSupport.dialog("Encoding error");
		GuiTestSupport.click(GuiTestSupport.button(error, "No"));
		GuiTestSupport.waitUntil("prompt closed", new Callable<Boolean>() {
			public Boolean call() {
				return !error.isShowing();
			}
		});
		assertTrue("file kept", file.isFile());
		assertEquals(TEXT, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));

		GuiTestSupport.edt(new Runnable() {
			public void run() {
				editor.getEXAplusTextArea().setText(TEXT + "\n-- \u00fc");
			}
		});
		GuiTestSupport.clickMenu("File", "Save...");
		assertEquals(TEXT + "\n-- \u00fc", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
		GuiTestSupport.clickMenu("File", "Close SQL Editor");

		GuiTestSupport.clickMenu("File", "Recently Used", file.getPath());
		EditorContent reopened = selectedEditor(file, null);
		assertEquals(TEXT + "\n-- \u00fc", text(reopened));
		assertEquals("ISO-8859-1", reopened.getEncoding());
		GuiTestSupport.clickMenu("File", "Close SQL Editor");
	}

	public void testOpenWithEncoding() throws Exception {
		File file = new File(dir, "utf8.sql");
		Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
		GuiTestSupport.window();
		GuiTestSupport.clickMenu("File", "Open...");
		choose("Open SQL file(s)", file, "UTF-8");
		final EditorContent opened = selectedEditor(file, null);
		assertEquals(TEXT, text(opened));

		// with saving on close set to always, closing the changed editor saves it without asking
		final OtherConfiguration other = GuiTestSupport.window().getEnvironment().getOtherConfiguration();
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				other.setSaveOnClose(ConfigurationQuestion.YES);
				opened.getEXAplusTextArea().setText(TEXT + " -- closed");
			}
		});
		try {
			GuiTestSupport.clickMenu("File", "Close SQL Editor");
		} finally {
			other.setSaveOnClose(ConfigurationQuestion.ASK);
		}
		assertEquals(TEXT + " -- closed", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
