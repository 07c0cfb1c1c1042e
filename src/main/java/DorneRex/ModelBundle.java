/*
 * Holds primary items, secondary expressions and model options together. The constructor copies
 * both arrays into new ObjectLists in array order. The getters return those same lists, so changes
 * made through them change the bundle itself.
 */
package DorneRex;

public final class ModelBundle {
	private ObjectList<PrimaryItem> primaryItems;
	private ObjectList<Expression> secondaryItems;
	private ModelOptions options;
	
	public ModelBundle(Expression[] secondaryItems, PrimaryItem[] primaryItems, ModelOptions modelOptions) {
		this.primaryItems = new ObjectList<PrimaryItem>();
		this.secondaryItems = new ObjectList<Expression>();
		// Both arrays must be non-null, because a for-each loop over a null array throws
		// NullPointerException.
		for(PrimaryItem primaryItem : primaryItems) {
			this.primaryItems.add(primaryItem);
		}
		for(Expression secondaryItem : secondaryItems) {
			this.secondaryItems.add(secondaryItem);
		}
		this.options = modelOptions;
	}

	/**
	 * @return the primaryItems
	 */
	public ObjectList<PrimaryItem> getPrimaryItems() {
		return primaryItems;
	}

	/**
	 * @return the secondaryItems
	 */
	public ObjectList<Expression> getSecondaryItems() {
		return secondaryItems;
	}

	/**
	 * @return the options
	 */
	public ModelOptions getOptions() {
		return options;
	}
	
}
