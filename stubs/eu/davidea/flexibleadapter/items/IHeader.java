package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Stand-in for FlexibleAdapter 5.0's IHeader: marks an item as the header of a section.
 */
public interface IHeader<VH extends FlexibleViewHolder> extends IFlexible<VH> {
}
