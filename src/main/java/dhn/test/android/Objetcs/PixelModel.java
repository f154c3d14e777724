package dhn.test.android.Objetcs;

/**
 * One entry of the snow/pixel panel: the image path and whether it is selected.
 */
public class PixelModel {
    public String Pixel;
    public boolean isSelected;

    public PixelModel(String pixel, boolean isSelected) {
        this.Pixel = pixel;
        this.isSelected = isSelected;
    }
}
