// Stand-in for BGABanner's local image bounds (cn.bingoogolapple.bgabanner.BGALocalImageSize): a
// local picture is scaled down by halves to fit maxWidth x maxHeight, but not below minWidth x minHeight.
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    final int maxWidth;
    final int maxHeight;
    final float minWidth;
    final float minHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }
}
