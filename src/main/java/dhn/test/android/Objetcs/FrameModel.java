package dhn.test.android.Objetcs;

/**
 * One frame tile: the drawable name and whether it is selected.
 */
public class FrameModel {
    public String Frame;
    public boolean isSelected;

    public FrameModel(String frame, boolean isSelected) {
        this.Frame = frame;
        this.isSelected = isSelected;
    }
}
