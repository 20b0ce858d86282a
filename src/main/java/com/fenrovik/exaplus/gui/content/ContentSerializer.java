/*
 * Rebuilds a window layout from a DOM element tree whose ExtComponent elements are split
 * containers, tabbed content containers or single contents. deserialize makes three passes in a
 * fixed order. First, collectContentNodes gathers every Content element under the root. Next,
 * buildContentFromNodes creates one Content per element through its ContentType, in
 * ContentType.getBuildOrder sequence. Last, buildExtComponent walks the tree again, building
 * containers and looking each content up by its Element. The lookup works only because both walks
 * visit the same DOM node objects. The three fields are handed unchanged to every
 * ContentType.getInstance call.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.TooltipEngine;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class implementing deserialization of content positioning
 */
public class ContentSerializer {

    /**
     * Shared by every content this serializer creates; they are used only as arguments to
     * ContentType.getInstance.
     */
    final ExecutorHolder       executorHolder;
    final EXAplusEnvironmentGUI environment;
    final JComponent           componentForKeyStrokes;

    public ContentSerializer(ExecutorHolder executorHolder,
            EXAplusEnvironmentGUI environment, JComponent componentForKeyStrokes) {
        super();
        this.executorHolder = executorHolder;
        this.environment = environment;
        this.componentForKeyStrokes = componentForKeyStrokes;
    }

    /**
     * Contents must all exist before the container tree is built, because buildExtComponent only
     * looks them up and never creates them; the result is null when the root is not a recognised
     * ExtComponent.
     */
    public ExtComponent deserialize(Element rootElement, TooltipEngine tooltipEngine) {

        List<Element> contentNodes = new ArrayList<Element>();
        collectContentNodes(contentNodes, rootElement);

        Map<Element, Content> contentMap = buildContentFromNodes(contentNodes, tooltipEngine);

        return buildExtComponent(rootElement, contentMap);
    }

    private ExtComponent buildExtComponent(Element rootElement,
            Map<Element, Content> contentMap) {

        // Names and types are compared ignoring case here; a null return propagates, so a split
        // container can end up with a null side.
        if (!rootElement.getNodeName().equalsIgnoreCase("ExtComponent")) {
            return null;
        }

        if (rootElement.getAttribute("type").equalsIgnoreCase("SplitContainer")) {
            return buildSplitContainer(rootElement, contentMap);
        }

        if (rootElement.getAttribute("type").equalsIgnoreCase("ContentContainer")) {
            return buildContentContainer(rootElement, contentMap);
        }

        if (rootElement.getAttribute("type").equalsIgnoreCase("Content")) {
            // The Content was created and configured earlier; an element missing from the map
            // gives null.
            return contentMap.get(rootElement);
        }

        return null;

    }

    private ExtComponent buildContentContainer(Element containerElement,
            Map<Element, Content> contentMap) {

        ContentContainer contentContainer = new ContentContainer();
        Content focused = null;

        // Only direct children are scanned; non-element nodes such as whitespace text are skipped
        // by the instanceof check.
        for (Node node = containerElement.getFirstChild(); node != null; node = node.getNextSibling()) {

            if (node instanceof Element) {

                // A single child element with another name discards the whole container, not just
                // that child.
                if (!node.getNodeName().equalsIgnoreCase("ExtComponent")) {
                    return null;
                }

                Element element = (Element) node;

                // ExtComponent children of other types are skipped, so a nested container inside a
                // ContentContainer is not added.
                if (element.getAttribute("type").equalsIgnoreCase("Content")) {
                    Content tabContent = contentMap.get(element);
                    contentContainer.add(tabContent);
                    if (element.getAttribute("selected") != null &&
                        element.getAttribute("selected").equalsIgnoreCase(
                            "true")) {
                        // If several tabs are marked selected, the last one wins because each
                        // match overwrites focused.
                        focused = tabContent;
                    }
                }

            }
        }

        if (focused != null) {
            contentContainer.showContent(focused);
        }

        String showSingleTab = containerElement.getAttribute("showSingleTab");
        if (showSingleTab != null && showSingleTab.equalsIgnoreCase("true")) {
            contentContainer.setShowSingleTab(true);
        }
        // apply runs only after all tabs are added and the showSingleTab flag is set.
        contentContainer.apply(containerElement);

        return contentContainer;
    }

    private ExtComponent buildSplitContainer(Element containerElement,
            Map<Element, Content> contentMap) {

        ExtComponent leftComponent = null, rightComponent = null;
        int orientation = JSplitPane.HORIZONTAL_SPLIT;
        int dividerLocation = -1; // -1 means no divider location defined

        for (Node node = containerElement.getFirstChild(); node != null; node = node.getNextSibling()) {

            if (node instanceof Element) {

                Element element = (Element) node;

                // Position is matched case-sensitively with equals, unlike type and element names.
                // A later child with the same side replaces the earlier one.
                if (element.getAttribute("position").equals("left") ||
                    element.getAttribute("position").equals("top")) {

                    leftComponent = buildExtComponent(element, contentMap);

                } else if (element.getAttribute("position").equals("right") ||
                           element.getAttribute("position").equals("bottom")) {

                    rightComponent = buildExtComponent(element, contentMap);

                } else if (element.getNodeName().equalsIgnoreCase("Divider")) {

                    String orientationString = element.getAttribute("orientation");

                    if (orientationString != null) {

                        // Any other orientation text leaves the default HORIZONTAL_SPLIT in place.
                        if (orientationString.equalsIgnoreCase("HORIZONTAL")) {
                            orientation = JSplitPane.HORIZONTAL_SPLIT;
                        }

                        if (orientationString.equalsIgnoreCase("VERTICAL")) {
                            orientation = JSplitPane.VERTICAL_SPLIT;
                        }

                    }

                    String divLocString = element.getAttribute("location");
                    if (divLocString != null) {
                        try {
                            // For example location="250" sets 250, while "abc" leaves -1. An
                            // explicit "-1" is treated the same as no location.
                            dividerLocation = Integer.valueOf(divLocString);
                        } catch (NumberFormatException e) {
                            // do not define divider location
                        }
                    }

                }

            }

        }

        // Either side may be null if no child matched it or its build returned null.
        SplitContainer container = new SplitContainer(orientation, leftComponent, rightComponent);

        if (dividerLocation != -1) {
            container.setDividerLocation(dividerLocation);
        }

        return container;

    }

    private Map<Element, Content> buildContentFromNodes(
            List<Element> contentNodes, TooltipEngine tooltipEngine) {

        Map<Element, Content> contentMap = new HashMap<Element, Content>();

        // An empty list is stored for every type so that the lookups below never return null.
        Map<ContentType, List<Element>> buildMap = new EnumMap<ContentType, List<Element>>(ContentType.class);

        for (ContentType type : ContentType.values()) {
            buildMap.put(type, new ArrayList<Element>());
        }

        for (Element element : contentNodes) {
            // valueOf needs the exact, case-sensitive constant name; an unknown name throws
            // IllegalArgumentException and aborts the whole deserialize.
            buildMap.get(ContentType.valueOf(element.getAttribute("content-type"))).add(element);
        }

        // Grows as contents are built and is passed as previousContents. Each getInstance
        // therefore sees the contents of types earlier in the build order, plus earlier ones of
        // its own type.
        Map<ContentType, List<Content>> creationMap = new HashMap<ContentType, List<Content>>();

        for (ContentType type : ContentType.values()) {
            creationMap.put(type, new ArrayList<Content>());
        }

        // Types follow getBuildOrder, with Info last; within one type, elements keep document
        // order.
        for (ContentType type : ContentType.getBuildOrder()) {

            for (Element element : buildMap.get(type)) {

                Content content = type.getInstance(executorHolder,
                        environment, creationMap,
                        tooltipEngine, componentForKeyStrokes);

                // The content reads its own settings before it is registered and becomes visible
                // to later getInstance calls.
                content.apply(element);

                creationMap.get(type).add(content);

                contentMap.put(element, content);

            }

        }

        return contentMap;

    }

    /**
     * Depth-first, document-order collection. Non-ExtComponent elements and ExtComponents of other
     * types are skipped together with their whole subtrees.
     */
    protected void collectContentNodes(List<Element> contentNodes, Node root) {

        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {

            if (node instanceof Element && node.getNodeName().equalsIgnoreCase("ExtComponent")) {

                Element element = (Element) node;

                if (element.getAttribute("type").equalsIgnoreCase("SplitContainer")) {
                    collectContentNodes(contentNodes, node);
                } else if (element.getAttribute("type").equalsIgnoreCase(
                    "ContentContainer")) {
                    collectContentNodes(contentNodes, node);
                } else if (element.getAttribute("type").equalsIgnoreCase("Content")) {
                    contentNodes.add(element);
                }

            }

        }
    }

}
