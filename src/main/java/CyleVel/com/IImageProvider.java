package CyleVel.com;

public interface IImageProvider extends ILoadPersist {

    /**
     * Genrate image in memory
     * 
     * @param width
     *            width
     * @param height
     *            height
     * @return image
     */
    Object GenerateImage(int width, int height);
 
    void setCompression(String compression);

    /**
     * Typed as Object, so callers cast to the concrete image type.
     */
    java.lang.Object getImage();
}
