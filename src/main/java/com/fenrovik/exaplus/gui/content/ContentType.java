/*
 * Lists the kinds of content panel a layout can hold; each constant is a factory that builds its
 * Content from the shared executor holder, GUI environment, tooltip engine and keystroke
 * component. ContentSerializer calls getInstance once per layout element, visits types in the
 * getBuildOrder sequence, and passes the map of contents created so far. The static initializer
 * derives that sequence from declaration order by moving Info to the end. Editor alone keeps
 * state, a counter that numbers its editors.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.TooltipEngine;
import com.fenrovik.exaplus.gui.content.databaseBrowser.DatabaseBrowserContent;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteContent;
import com.fenrovik.exaplus.gui.content.outline.OutlineContent;
import com.fenrovik.exaplus.gui.content.templates.TemplateContent;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A type of content in exaplus
 */
public enum ContentType {
    /**
     * Declaration order matters, because values() order is the base of the build order the static
     * block derives.
     */
    Editor {

        // This field belongs to the single Editor constant and lives as long as the enum class.
        // Numbering therefore carries over between deserializations: two editors get 1 and 2, and
        // the next layout load starts at 3.
        int editorNumber = 1;

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            EditorContent content = new EditorContent(executorHolder, guiEnvironment);
            // Post-increment assigns the current value, then advances the counter for the next
            // editor.
            content.setNumber(editorNumber++);
            return content;
        }

    }, Output {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            return new OutputContent(executorHolder);
        }

    }, ExtendedEditor {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            // An ExtendedEditor element produces a SplitContent, not an EditorContent, so it gets
            // no editor number.
            return new SplitContent(executorHolder, guiEnvironment);
        }

    }, SchemaBrowser {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            // SchemaBrowser and History are the constants that pass the tooltip engine on.
            return new DatabaseBrowserContent(executorHolder, tooltipEngine);
        }

    }, Info {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            return new InfoContent(executorHolder, guiEnvironment);
        }

    }, Connections {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            // Connections and Profiles take the connection pool from the GUI environment at
            // creation time.
            return new ConnectionContent(executorHolder,
                    guiEnvironment.getConnectionPool());
        }

    }, History {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            return new HistoryContent(executorHolder, guiEnvironment, tooltipEngine);
        }

    }, Favorites {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            // Favorites and Templates are the constants that receive the component used for key
            // strokes.
            return new FavoriteContent(executorHolder, guiEnvironment, tooltipEngine, componentForKeyStrokes);
        }

    }, Profiles {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            // This is the only constant whose content gets no executorHolder.
            return new ProfilesContent(guiEnvironment.getConnectionPool());
        }

    }, Templates {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            return new TemplateContent(executorHolder, guiEnvironment, componentForKeyStrokes);
        }

    }, Outline {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            return new OutlineContent(executorHolder);
        }

    }, SystemStatus {

        @Override
        public Content getInstance(ExecutorHolder executorHolder,
                EXAplusEnvironmentGUI guiEnvironment,
                Map<ContentType, List<Content>> previousConents,
                TooltipEngine tooltipEngine, JComponent componentForKeyStrokes) {
            return new SystemMonitorContent(executorHolder, guiEnvironment);
        }

    };

    /**
     * Return instance of Content with this type
     * @param executorHolder ExecutorHolder
     * @param environment EnvironmentGUI
     * @param previousContents previousContents, sorted by ContentType
     * @param tooltipEngine TooltipEngine
     * @param componentForKeyStrokes JComponent
     * @return Content
     */
    public abstract Content getInstance(
            ExecutorHolder executorHolder,
            EXAplusEnvironmentGUI environment,
            Map<ContentType, List<Content>> previousContents,
            TooltipEngine tooltipEngine, JComponent componentForKeyStrokes);

    /**
     * Holds the same constants as values(), reordered once at class initialisation.
     */
    static ContentType[] order;

    /**
     * Enum constants are initialised before this block runs, so values() is already complete here.
     */
    static
    {
        // values() hands back a fresh array on each call, which is then copied into order.
        order = new ContentType[ContentType.values().length];
        System.arraycopy(ContentType.values(), 0, order, 0, ContentType.values().length);
        // The loop stops before the last index and swaps Info with the last element. With Info at
        // index 4 of 12, the step i=4 moves SystemStatus to index 4 and Info to 11. The result is
        // Editor, Output, ExtendedEditor, SchemaBrowser, SystemStatus, Connections, History,
        // Favorites, Profiles, Templates, Outline, Info. Later steps never meet Info again, so the
        // swap happens at most once.
        for (int i=0; i<order.length-1; i++)
        {
            if (order[i]==Info)
            {
                order[i] = order[order.length-1];
                order[order.length-1]=Info;
            }
        }
    }

    /**
     * return order in which Instances have to be created to
     * resolve interdependencies.
     */
    public static ContentType[] getBuildOrder()
    {
        // The shared array itself is returned, not a copy, so a change by any caller would alter
        // the order for every later build.
        return order;
    }
}
