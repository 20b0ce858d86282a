package com.fenrovik.meta.exasolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyEnum;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;

/**
 * A database object with sub-elements. The sub-elements of a kind are loaded when first asked for and kept until
 * {@link #clearSubElements()}.
 */
public abstract class EXASolutionInternalNode extends EXASolutionNode implements HierarchyInternalNode {

    private final EXASolutionHierarchyEnum type;
    /**
     * Filled per kind by getLoadedSubElements and guarded by this object's lock.
     */
    private final Map<EXASolutionHierarchyEnum, List<? extends HierarchyNode>> subElements = new EnumMap<EXASolutionHierarchyEnum, List<? extends HierarchyNode>>(EXASolutionHierarchyEnum.class);

    protected EXASolutionInternalNode(EXASolutionHierarchyEnum type, HierarchyInternalNode parent, String name, String comment) {
        super(type, parent, name, comment);
        this.type = type;
    }

    @Override
    public EXASolutionHierarchyEnum getType() {
        return type;
    }

    /**
     * Reads the sub-elements of the given kind, one of the sub-hierarchy of this node's kind.
     */
    protected abstract List<? extends HierarchyNode> loadSubElements(EXASolutionHierarchyEnum subType) throws ConnectionException;

    /**
     * The loaded sub-elements of the given kind; the list must not be changed.
     */
    protected synchronized List<? extends HierarchyNode> getLoadedSubElements(Enum<? extends HierarchyEnum> subType) throws ConnectionException {
        // Kinds outside this node's sub-hierarchy give an empty list without asking the database.
        // This check also makes the casts below hold.
        if (!type.subHierarchy().contains(subType))
            return Collections.emptyList();
        List<? extends HierarchyNode> list = subElements.get(subType);
        // A failing load throws before anything is stored, so the next call tries again.
        if (list == null) {
            list = loadSubElements((EXASolutionHierarchyEnum) subType);
            subElements.put((EXASolutionHierarchyEnum) subType, list);
        }
        return list;
    }

    @Override
    public List<HierarchyNode> getSubElements(Enum<? extends HierarchyEnum> subType) throws ConnectionException {
        // A copy, so callers may change it without touching the cache.
        return new ArrayList<HierarchyNode>(getLoadedSubElements(subType));
    }

    @Override
    public HierarchyNode getSubElement(Enum<? extends HierarchyEnum> subType, String name) throws ConnectionException {
        // An exact match wins. Otherwise the name is folded as the database folds an unquoted
        // name, so my_table finds MY_TABLE.
        final List<? extends HierarchyNode> list = getLoadedSubElements(subType);
        for (HierarchyNode node : list) {
            if (node.getName().equals(name))
                return node;
        }
        final String upper = IdentifierUtils.sqlUpperCase(name);
        for (HierarchyNode node : list) {
            if (node.getName().equals(upper))
                return node;
        }
        return null;
    }

    /**
     * Forgets all loaded sub-elements.
     */
    public synchronized void clearSubElements() {
        subElements.clear();
    }
}
