package dhn.test.android.Objetcs;

/**
 * One filter tile: the drawable name ("filter_0".."filter_19") and whether it is selected.
 */
public class FilterModel {
    public String Filter;
    public boolean isSelected;

    public FilterModel(String filter, boolean isSelected) {
        this.Filter = filter;
        this.isSelected = isSelected;
    }
}
