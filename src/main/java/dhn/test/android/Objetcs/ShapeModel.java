package dhn.test.android.Objetcs;

/**
 * One blur shape: the drawable name ("shape_0".."shape_7") and whether it is selected.
 */
public class ShapeModel {
    public String Shape;
    public boolean isSelected;

    public ShapeModel(String shape, boolean isSelected) {
        this.Shape = shape;
        this.isSelected = isSelected;
    }
}
