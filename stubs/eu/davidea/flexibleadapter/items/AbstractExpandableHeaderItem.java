package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * Stand-in for FlexibleAdapter 5.0's AbstractExpandableHeaderItem: a section header that holds
 * its items as sub items. It starts expanded, shown and not selectable.
 */
public abstract class AbstractExpandableHeaderItem<VH extends ExpandableViewHolder, S extends ISectionable>
        extends AbstractExpandableItem<VH, S> implements IHeader<VH> {

    public AbstractExpandableHeaderItem() {
        setExpanded(true);
        setHidden(false);
        setSelectable(false);
    }
}
